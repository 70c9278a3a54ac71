// Part of the platform stand-in (kd.bos): opens transaction units, kept per thread (innermost first).
package kd.bos.db.tx;

import java.util.ArrayDeque;
import java.util.Deque;

public class TX {

    private static final ThreadLocal<Deque<TXHandle>> OPEN = ThreadLocal.withInitial(ArrayDeque::new);

    private TX() {
    }

    /** 已有单元时加入之，否则开新单元 */
    public static TXHandle required() {
        TXHandle current = current();
        return current == null ? requiresNew() : new TXHandle(current);
    }

    public static TXHandle requiresNew() {
        TXHandle unit = new TXHandle(null);
        OPEN.get().push(unit);
        return unit;
    }

    /** 本线程最内层的单元，没有时为 null */
    public static TXHandle current() {
        return OPEN.get().peek();
    }

    static void closed(TXHandle unit) {
        OPEN.get().remove(unit);
    }
}
