// Part of the platform stand-in (kd.bos): a transaction unit. The store writes at once and keeps, per unit, the prior
// state of each record written in it; a unit closed after markRollback() puts those records back.
package kd.bos.db.tx;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;

public class TXHandle implements AutoCloseable {

    /** 加入的外层单元，自有单元时为 null */
    private final TXHandle outer;
    /** 单元内写过的记录写前的样子：实体 -> 主键 -> 旧记录（新增的为 null） */
    private final Map<String, Map<Long, DynamicObject>> priors = new HashMap<>();
    private boolean rollback;
    private boolean closed;

    TXHandle(TXHandle outer) {
        this.outer = outer;
    }

    public void markRollback() {
        if (outer != null) {
            outer.markRollback();
        } else {
            rollback = true;
        }
    }

    /** 记下记录在本单元内第一次写前的样子 */
    public void remember(String entity, Long pk, DynamicObject prior) {
        Map<Long, DynamicObject> records = priors.computeIfAbsent(entity, k -> new HashMap<>());
        if (!records.containsKey(pk)) {
            records.put(pk, prior == null ? null : DataStore.copy(prior));
        }
    }

    @Override
    public void close() {
        if (outer != null || closed) {
            return;
        }
        closed = true;
        TX.closed(this);
        if (rollback) {
            DataStore.restore(priors);
        }
    }
}
