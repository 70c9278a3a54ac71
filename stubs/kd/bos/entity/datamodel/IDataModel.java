// Part of the platform stand-in (kd.bos): the data model behind a form (field key -> value).
package kd.bos.entity.datamodel;

public interface IDataModel {

    Object getValue(String key);

    void setValue(String key, Object value);
}
