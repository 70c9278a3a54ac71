// Part of the platform stand-in (kd.bos): a transaction unit. The in-memory store writes at once and has no undo,
// so a unit marked for rollback keeps what was written.
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {

    public void markRollback() {
        // 内存存储无回滚
    }

    @Override
    public void close() {
        // 内存存储即时生效，无需提交
    }
}
