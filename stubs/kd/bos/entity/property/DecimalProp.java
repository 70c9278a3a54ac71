// Part of the platform stand-in (kd.bos): a decimal property of an entity.
package kd.bos.entity.property;

public class DecimalProp extends FieldProp {

    public DecimalProp(String name) {
        super(name);
    }
}
