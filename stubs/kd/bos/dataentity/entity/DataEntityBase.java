// Part of the platform stand-in (kd.bos): base of the platform's data entities.
package kd.bos.dataentity.entity;

public abstract class DataEntityBase {

    public abstract Object getPkValue();
}
