package com.dralelor.core.activity;

/**
 * Runs a task in an activity of its own that continues the context of the activity that created
 * it, whatever thread the task ends up on.
 */
public class ActivityRunnable implements Runnable
{
    private final Runnable task;
    private final Activity origin;

    private ActivityRunnable(Runnable task, Activity origin)
    {
        this.task = task;
        this.origin = origin;
    }

    /**
     * Wraps a task so that it runs in an activity that carries the context (session, group,
     * locale, trace, log level) of the calling thread's current activity.
     *
     * @param task the task
     * @return the wrapped task
     */
    public static Runnable decorate(Runnable task)
    {
        if (task == null)
        {
            throw new NullPointerException("task");
        }
        // The origin is captured on the submitting thread and is null if that thread has no
        // activity. Its context is read at run time, so changes made to it after decorate are
        // still inherited.
        return new ActivityRunnable(task, Activity.current());
    }

    /**
     * Enters the activity, runs the task and exits the activity again.
     */
    @Override
    public void run()
    {
        // The origin's type is used when present. Otherwise the type is SYSTEM.
        ActivityType type = this.origin != null && this.origin.getType() != null ? this.origin.getType() : ActivityType.SYSTEM;
        Activity activity = Activity.enter(type, Thread.currentThread().getName());
        try
        {
            if (this.origin != null)
            {
                // enter already inherited from any activity current on the running thread. This
                // call overwrites that context with the origin's.
                activity.inheritFrom(this.origin);
            }
            this.task.run();
        }
        finally
        {
            // The activity is exited even if the task throws, so the running thread gets its
            // previous activity back.
            activity.exit();
        }
    }
}
