package com.dralelor.core.locale;

import com.dralelor.core.activity.Activity;

/**
 * A handle on the data locale of the calling thread's activity: the locale in which the current
 * work reads and writes localized data. One reference may be kept and used from any thread.
 */
public class LocaleReference
{
    /**
     * @return the locale ID of the current activity's data, or null if there is no activity or it
     *         has no data locale
     */
    public String getDataLocaleId()
    {
        Activity activity = Activity.current();
        // Reading is lenient: there is no error when the thread has no activity.
        return activity == null ? null : activity.getDataLocaleId();
    }

    /**
     * @param localeId the locale ID of the current activity's data
     * @throws IllegalStateException if the calling thread has no activity
     */
    public void setDataLocaleId(String localeId)
    {
        Activity activity = Activity.current();
        // Writing is strict: the locale is stored on the activity, so without one there is nowhere
        // to keep it.
        if (activity == null)
        {
            throw new IllegalStateException("No activity on thread " + Thread.currentThread().getName());
        }
        activity.setDataLocaleId(localeId);
    }
}
