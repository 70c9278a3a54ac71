// Part of the platform stand-in (kd.bos): puts executors under the platform's thread life cycle; here their threads
// become daemon threads so that a pool left open does not keep the program alive.
package kd.bos.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class ThreadLifeCycleManager {

    private ThreadLifeCycleManager() {
    }

    public static ExecutorService wrapExecutorService(ThreadPoolExecutor executor) {
        executor.setThreadFactory(r -> {
            Thread thread = Executors.defaultThreadFactory().newThread(r);
            thread.setDaemon(true);
            return thread;
        });
        return executor;
    }
}
