// Part of the platform stand-in (kd.bos): a property of an entity's metadata.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {

    String getName();
}
