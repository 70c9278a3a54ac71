// Part of the platform stand-in (kd.bos): opens transaction units.
package kd.bos.db.tx;

public class TX {

    private TX() {
    }

    public static TXHandle required() {
        return new TXHandle();
    }

    public static TXHandle requiresNew() {
        return new TXHandle();
    }
}
