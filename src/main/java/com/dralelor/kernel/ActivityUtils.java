package com.dralelor.kernel;

import com.dralelor.core.activity.Activity;
import com.dralelor.core.activity.ActivityType;

/**
 * Helpers to run the current thread inside an activity.
 */
public final class ActivityUtils
{
    private ActivityUtils()
    {
    }

    /**
     * Enters a system activity on the current thread, unless the thread already has an activity.
     * The caller exits it through {@link Activity#exit()} (for example through an
     * {@link com.dralelor.core.activity.ActivityReference}) when the thread's work is done.
     *
     * @param name the name of the work, for example "bootstrap"
     * @return the current activity of the thread
     */
    public static Activity enterSystemThread(String name)
    {
        // An existing activity is returned as it is. Exiting it ends an activity that this call
        // did not enter.
        Activity current = Activity.current();
        if (current != null)
        {
            return current;
        }
        // Only this path enters a new activity, with the given name.
        return Activity.enter(ActivityType.SYSTEM, name);
    }
}
