/*
 * Builds two thread pools with equal sizes and 128-slot queues when the class loads, and publishes
 * the second as executor, which LevelListAdapter uses for thumbnail tasks. Threads are named
 * "AsyncTask #n", counted from 1 per factory. Idle threads, core ones included, end after 30
 * seconds.
 */
package ru.galnero.differences.fivedef;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskExecutors {
    public static final int cpuCount = Runtime.getRuntime().availableProcessors();
    /**
     * Gives two to four core threads. With 8 CPUs it is min(7, 4) = 4; with 2 CPUs it is max(2, 1)
     * = 2.
     */
    public static final int corePoolSize = Math.max(2, Math.min(cpuCount - 1, 4));
    /**
     * With 8 CPUs this allows 17 threads. Threads beyond the core start only once the queue holds
     * 128 tasks.
     */
    public static final int maxPoolSize = 2 * cpuCount + 1;
    /**
     * Once the queue is full and maxPoolSize threads are busy, execute throws
     * RejectedExecutionException under the default abort policy.
     */
    public static final BlockingQueue<Runnable> parallelQueue = new LinkedBlockingQueue<>(128);
    public static final BlockingQueue<Runnable> serialQueue = new LinkedBlockingQueue<>(128);
    public static final ThreadFactory parallelThreadFactory = new ParallelThreadFactory();
    public static final ThreadFactory serialThreadFactory = new SerialThreadFactory();
    public static final Executor executor;

    static {
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(
                corePoolSize,
                maxPoolSize,
                30,
                TimeUnit.SECONDS,
                parallelQueue,
                parallelThreadFactory
        );
        // Core threads time out as well, so an idle pool shrinks to zero threads.
        threadPoolExecutor.allowCoreThreadTimeOut(true);

        ThreadPoolExecutor serialExecutor = new ThreadPoolExecutor(
                corePoolSize,
                maxPoolSize,
                30,
                TimeUnit.SECONDS,
                serialQueue,
                serialThreadFactory
        );
        serialExecutor.allowCoreThreadTimeOut(true);
        executor = serialExecutor;
    }

    public static class ParallelThreadFactory implements ThreadFactory {
        /**
         * Starts at 1 and increments atomically, so threads created at the same time still get
         * distinct numbers.
         */
        public final AtomicInteger threadCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "AsyncTask #" + threadCount.getAndIncrement());
        }
    }

    public static class SerialThreadFactory implements ThreadFactory {
        public final AtomicInteger threadCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "AsyncTask #" + threadCount.getAndIncrement());
        }
    }
}
