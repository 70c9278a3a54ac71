// Part of the platform stand-in (kd.bos): the distributed lock, as an in-process lock per key.
package kd.bos.dlock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class DLock implements AutoCloseable {

    private static final Map<String, ReentrantLock> LOCKS = new ConcurrentHashMap<>();

    private final ReentrantLock lock;
    private int held;

    private DLock(String key) {
        this.lock = LOCKS.computeIfAbsent(key, k -> new ReentrantLock());
    }

    public static DLock create(String key) {
        return new DLock(key);
    }

    public static DLock create(String key, String desc) {
        return new DLock(key);
    }

    public void lock() {
        lock.lock();
        held++;
    }

    public boolean tryLock() {
        return counted(lock.tryLock());
    }

    public boolean tryLock(long waitMillis) {
        try {
            return counted(lock.tryLock(waitMillis, TimeUnit.MILLISECONDS));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    private boolean counted(boolean locked) {
        if (locked) {
            held++;
        }
        return locked;
    }

    /** 释放本对象持有的一次锁；未持有时不做任何事 */
    public void unlock() {
        if (held > 0 && lock.isHeldByCurrentThread()) {
            lock.unlock();
            held--;
        }
    }

    @Override
    public void close() {
        while (held > 0 && lock.isHeldByCurrentThread()) {
            unlock();
        }
    }
}
