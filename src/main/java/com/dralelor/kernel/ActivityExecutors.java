package com.dralelor.kernel;

import com.dralelor.core.activity.ActivityType;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Factory methods for executors whose tasks run inside activities, in the manner of
 * {@link java.util.concurrent.Executors}.
 */
public final class ActivityExecutors
{
    /**
     * A holder of static factory methods; never instantiated.
     */
    private ActivityExecutors()
    {
    }

    /**
     * @param name the name of the pool
     * @param corePoolSize the number of threads
     * @return a scheduled executor whose tasks run in system activities
     */
    public static ScheduledExecutorService newScheduledThreadPool(String name, int corePoolSize)
    {
        return new ScheduledActivityThreadPoolExecutor(name, corePoolSize);
    }

    /**
     * @param name the name of the pool
     * @return a scheduled executor with one thread whose tasks run in system activities
     */
    public static ScheduledExecutorService newSingleThreadScheduledExecutor(String name)
    {
        return new ScheduledActivityThreadPoolExecutor(name, 1);
    }

    /**
     * @param name the name of the pool
     * @return an executor with one thread that runs the tasks one after the other, in submission
     *         order, each in a system activity
     */
    public static ExecutorService newSingleThreadExecutor(String name)
    {
        // Core and maximum are both 1 with an unbounded queue. Tasks never overlap and are never
        // rejected for capacity, but the queue can grow without limit.
        return new ActivityThreadPoolExecutor(name, 1, 1, 0L, TimeUnit.MILLISECONDS,
                        new LinkedBlockingQueue<Runnable>(), ActivityType.SYSTEM);
    }
}
