package com.dralelor.kernel;

import com.dralelor.core.activity.Activity;
import com.dralelor.core.activity.ActivityType;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Creates named daemon threads whose work runs inside a system activity.
 */
public class ActivityThreadFactory implements ThreadFactory
{
    private final String name;
    /**
     * Starts at 1, so the first thread is "name-1". It is atomic because a pool may create threads
     * from several threads at once.
     */
    private final AtomicInteger count = new AtomicInteger(1);

    /**
     * @param name the prefix of the thread names; threads are named "name-1", "name-2", ...
     */
    public ActivityThreadFactory(String name)
    {
        this.name = name;
    }

    /**
     * Creates a thread that enters an activity, runs the task and exits the activity.
     *
     * @param task the task of the thread
     * @return the new, not yet started thread
     */
    @Override
    public Thread newThread(final Runnable task)
    {
        final String threadName = this.name + "-" + this.count.getAndIncrement();
        Thread thread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // The activity is entered inside run, so it belongs to the new thread and not to
                // the one that creates it.
                Activity activity = Activity.enter(ActivityType.SYSTEM, threadName);
                try
                {
                    task.run();
                }
                finally
                {
                    // The finally block exits the activity even when the task throws.
                    activity.exit();
                }
            }
        }, threadName);
        // Daemon threads do not keep the JVM from exiting.
        thread.setDaemon(true);
        return thread;
    }
}
