package com.dralelor.core.activity;

/**
 * A handle on the activity of the calling thread. One reference may be kept in a field and used
 * from any thread: it always answers the activity of the thread that asks.
 */
public class ActivityReference
{
    /**
     * @return the activity entered on the calling thread, or null if there is none
     */
    public Activity getActivity()
    {
        // Holds no state. The result depends only on the calling thread.
        return Activity.current();
    }
}
