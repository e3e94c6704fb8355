package com.dralelor.kernel;

import com.dralelor.core.activity.Activity;
import com.dralelor.core.activity.ActivityType;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A thread pool that runs each task inside an activity of a given type. Subclasses that override
 * {@link #beforeExecute(Thread, Runnable)} or {@link #afterExecute(Runnable, Throwable)} call the
 * super method so that the activity is entered and exited.
 */
public class ActivityThreadPoolExecutor extends ThreadPoolExecutor
{
    /**
     * This is thread-local because the workers of one pool run tasks at the same time. Each worker
     * keeps its own task's activity from beforeExecute to afterExecute.
     */
    private final ThreadLocal<Activity> taskActivity = new ThreadLocal<Activity>();
    private final ActivityType activityType;
    private final String name;

    /**
     * @param name the name of the pool, used for the thread and activity names
     * @param corePoolSize the number of threads kept in the pool
     * @param maximumPoolSize the maximum number of threads
     * @param keepAliveTime the time idle threads above the core size are kept
     * @param unit the unit of keepAliveTime
     * @param workQueue the queue of waiting tasks
     * @param activityType the type of the activity each task runs in
     */
    public ActivityThreadPoolExecutor(String name, int corePoolSize, int maximumPoolSize, long keepAliveTime,
                    TimeUnit unit, BlockingQueue<Runnable> workQueue, ActivityType activityType)
    {
        // Workers come from ActivityThreadFactory, so each one runs in a system activity for its
        // whole life. beforeExecute enters one more activity for each task.
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, new ActivityThreadFactory(name));
        this.name = name;
        this.activityType = activityType;
    }

    /**
     * @param name the name of the pool, used for the thread and activity names
     * @param corePoolSize the number of threads kept in the pool
     * @param maximumPoolSize the maximum number of threads
     * @param keepAliveTime the time idle threads above the core size are kept
     * @param unit the unit of keepAliveTime
     * @param workQueue the queue of waiting tasks
     * @param activityType the type of the activity each task runs in
     * @param handler what to do with a task the pool cannot take
     */
    public ActivityThreadPoolExecutor(String name, int corePoolSize, int maximumPoolSize, long keepAliveTime,
                    TimeUnit unit, BlockingQueue<Runnable> workQueue, ActivityType activityType,
                    RejectedExecutionHandler handler)
    {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, new ActivityThreadFactory(name), handler);
        this.name = name;
        this.activityType = activityType;
    }

    /**
     * Enters the activity of the task on the worker thread.
     */
    @Override
    protected void beforeExecute(Thread thread, Runnable runnable)
    {
        super.beforeExecute(thread, runnable);
        // If this throws, ThreadPoolExecutor runs neither the task nor afterExecute, and the
        // worker ends.
        this.taskActivity.set(Activity.enter(this.activityType, this.name));
    }

    /**
     * Exits the activity of the task on the worker thread.
     */
    @Override
    protected void afterExecute(Runnable runnable, Throwable throwable)
    {
        // ThreadPoolExecutor calls afterExecute in a finally block, so the activity is exited even
        // when the task throws.
        super.afterExecute(runnable, throwable);
        Activity activity = this.taskActivity.get();
        // The entry is removed so that a reused worker never sees the previous task's activity.
        this.taskActivity.remove();
        // This skips an activity that the task has already exited itself, so it is not exited
        // twice.
        if (activity != null && !activity.isExited())
        {
            activity.exit();
        }
    }
}
