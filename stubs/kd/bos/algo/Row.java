// Part of the platform stand-in (kd.bos): one row of a DataSet.
package kd.bos.algo;

public interface Row {

    Object get(String field);

    String getString(String field);

    Long getLong(String field);
}
