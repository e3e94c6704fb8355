package com.dralelor.kernel;

import com.dralelor.core.activity.Activity;
import com.dralelor.core.activity.ActivityType;

import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * A scheduled thread pool that runs each task inside a system activity.
 */
public class ScheduledActivityThreadPoolExecutor extends ScheduledThreadPoolExecutor
{
    /**
     * Holds the activity entered in beforeExecute so that afterExecute, which runs on the same
     * worker thread, can exit it. Emptied after each task so a pooled thread carries no activity
     * into the next one.
     */
    private final ThreadLocal<Activity> taskActivity = new ThreadLocal<Activity>();
    private final String name;

    /**
     * @param name the name of the pool, used for the thread and activity names
     * @param corePoolSize the number of threads of the pool
     */
    public ScheduledActivityThreadPoolExecutor(String name, int corePoolSize)
    {
        super(corePoolSize, new ActivityThreadFactory(name));
        this.name = name;
    }

    /**
     * Enters the activity of the task on the worker thread.
     */
    @Override
    protected void beforeExecute(Thread thread, Runnable runnable)
    {
        super.beforeExecute(thread, runnable);
        this.taskActivity.set(Activity.enter(ActivityType.SYSTEM, this.name));
    }

    /**
     * Exits the activity of the task on the worker thread.
     */
    @Override
    protected void afterExecute(Runnable runnable, Throwable throwable)
    {
        super.afterExecute(runnable, throwable);
        Activity activity = this.taskActivity.get();
        // Cleared before the exit, so the thread-local is empty even if exit throws.
        this.taskActivity.remove();
        // Null if beforeExecute failed before it set the activity. An activity the task already
        // exited is not exited twice.
        if (activity != null && !activity.isExited())
        {
            activity.exit();
        }
    }
}
