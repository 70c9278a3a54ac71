/*
 * Creates thread pools whose executors are wrapped by the platform's ThreadLifeCycleManager, with
 * a no-argument variant sized from the processor count.
 */
package kd.imc.sim.common.helper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import kd.bos.thread.ThreadLifeCycleManager;
import kd.sdk.annotation.SdkDeprecated;

/**
 * @desc 线程池帮助类
 */
public class ExecutorServiceHelper {

    /**
     * cpu核数
     */
    public static final int cpuNum = Runtime.getRuntime().availableProcessors();

    /**
     * 已弃用，请使用newFixedExcecutorService(int corePoolSize, int maxPoolSize)方法
     */
    @SdkDeprecated
    public static ExecutorService newFixedExcecutorService() {
        // Core size is the processor count and max is double it, so 4 processors give 4 core and 8
        // max threads.
        int corePoolSize=cpuNum;
        int maxPoolSize=cpuNum<<1;
        return newFixedExcecutorService(corePoolSize, maxPoolSize);
    }

    /**
     * BOS线程生命周期管理-固定线程池
     */
    public static ExecutorService newFixedExcecutorService(int corePoolSize,int maxPoolSize) {
        // The queue is unbounded, so the pool never grows past corePoolSize. The maximum size and
        // the 50 ms keep-alive for extra threads then have no effect.
        ThreadPoolExecutor poolExecutor = new ThreadPoolExecutor(
                corePoolSize,
                maxPoolSize,
                50,
                TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>()
        );
        return ThreadLifeCycleManager.wrapExecutorService(poolExecutor);
    }
}
