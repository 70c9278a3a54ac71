/*
 * Holds five static executors created when the class loads. Each is a fixed-size pool of two or
 * four threads, wrapped by ThreadLifeCycleManager. Tasks beyond the running threads wait in an
 * unbounded queue, so submissions queue up rather than being rejected.
 */
package kd.imc.bdm.common.helper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import kd.bos.thread.ThreadLifeCycleManager;

/**
 * 开票各环节的异步线程池
 */
public class ThreadPoolsHelper {

    /** 开票失败记录 */
    public static final ExecutorService issueFailThreadPool = newFixedPool(2);

    /** 下载数电发票文件 */
    public static final ExecutorService checkAllEInvoiceFileThreadPool = newFixedPool(2);

    /** 发票同步到收票（RIM） */
    public static final ExecutorService invokeRimSaveInvoiceThreadPool = newFixedPool(2);

    /** 开票后回写及回调 */
    public static final ExecutorService issueEndWriteBackThreadPool = newFixedPool(4);

    /** 开票后推送、抬头及商品处理 */
    public static final ExecutorService issueEndAsyncThreadPool = newFixedPool(4);

    /**
     * Core size equals max size and core threads do not time out by default, so the 60-second
     * keep-alive never shrinks the pool. The capacity-free LinkedBlockingQueue accepts any number
     * of waiting tasks.
     */
    private static ExecutorService newFixedPool(int size) {
        return ThreadLifeCycleManager.wrapExecutorService(
                new ThreadPoolExecutor(size, size, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>()));
    }
}
