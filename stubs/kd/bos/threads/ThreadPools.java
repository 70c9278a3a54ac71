// Part of the platform stand-in (kd.bos): fire-and-forget tasks. The stand-in runs them at once on the calling thread
// (so they see its request context), logging what they throw instead of passing it to the caller.
package kd.bos.threads;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class ThreadPools {

    private static final Log log = LogFactory.getLog(ThreadPools.class);

    private ThreadPools() {
    }

    public static void executeOnce(String name, Runnable task) {
        try {
            task.run();
        } catch (RuntimeException e) {
            log.error("task " + name + " failed", e);
        }
    }

    public static void executeOnceIncludeRequestContext(String name, Runnable task) {
        executeOnce(name, task);
    }
}
