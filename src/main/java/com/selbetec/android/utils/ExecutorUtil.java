/*
 * Builds two fixed-size pools of daemon threads when the class loads, and the whole app shares
 * them: a task pool sized from the CPU count and a two-thread thumbnail pool.
 */
package com.selbetec.android.utils;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's shared background pools: one for tasks (API calls, database work), one for
 * thumbnails so image work never queues behind them.
 */
public final class ExecutorUtil {
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    /**
     * One more thread than there are cores, and at least two: 4 cores give 5 threads, and 1 core
     * gives 2.
     */
    public static final Executor THREAD_POOL_EXECUTOR = newPool("task", Math.max(2, CPU_COUNT + 1));

    public static final Executor THUMB_POOL_EXECUTOR = newPool("thumb", 2);

    private ExecutorUtil() {}

    /**
     * A fixed number of daemon threads over an unbounded queue; idle threads time out.
     */
    private static Executor newPool(final String name, int size) {
        // Threads are named after the pool with a counter starting at 1, as in task #1 and task
        // #2; the counter keeps rising as timed-out threads are replaced.
        ThreadFactory threadFactory = new ThreadFactory() {
            private final AtomicInteger count = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, name + " #" + count.getAndIncrement());
                // Daemon threads do not keep the VM from exiting.
                thread.setDaemon(true);
                return thread;
            }
        };
        // Core and maximum sizes are equal and the queue is unbounded, so the pool never grows
        // past size and never rejects work; extra tasks wait in order.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(size, size, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), threadFactory);
        // Lets even core threads end after 30 seconds idle; new ones start when work arrives.
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }
}
