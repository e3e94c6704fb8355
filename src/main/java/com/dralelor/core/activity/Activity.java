package com.dralelor.core.activity;

import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Level;
import org.apache.log4j.MDC;

/**
 * A unit of work that runs on one thread: a request, a job, a task of a background pool. An
 * activity is entered on a thread and exited on the same thread; while it is entered it is the
 * current activity of that thread. Activities entered on a thread that already has one stack up:
 * exiting the inner activity makes the outer one current again.
 * <p>
 * The activity ID is put into the log4j MDC under "id" so that log lines carry it.
 */
public class Activity
{
    /** MDC key of the activity ID. */
    public static final String MDC_ID = "id";

    /**
     * IDs start at 1. getAndIncrement is atomic, so activities entered at the same time on
     * different threads never share an ID.
     */
    private static final AtomicLong NEXT_ID = new AtomicLong(1);

    /**
     * Each thread sees only its own current activity. The chain back to the activities it entered
     * earlier runs through the outer field.
     */
    private static final ThreadLocal<Activity> CURRENT = new ThreadLocal<Activity>();

    private final long id;
    private final String name;
    private final Activity outer;
    /**
     * Captured when the activity is made, which is always inside enter on the entering thread.
     * exit compares the calling thread against it.
     */
    private final Thread thread;
    /**
     * These fields are volatile because other threads may read them, for example an
     * ActivityRunnable that inherits from this activity on a pool thread.
     */
    private volatile ActivityType type;
    private volatile String externalId;
    private volatile String groupId;
    private volatile String sessionId;
    private volatile String dataLocaleId;
    private volatile boolean trace;
    private volatile Level logLevel;
    private volatile boolean exited;

    private Activity(ActivityType type, String name, Activity outer)
    {
        this.id = NEXT_ID.getAndIncrement();
        this.type = type;
        this.name = name;
        this.outer = outer;
        this.thread = Thread.currentThread();
    }

    /**
     * Enters a new activity on the current thread; it becomes the current activity until it is
     * exited.
     *
     * @param type the kind of work
     * @param name a name for logs, for example the pool or thread name
     * @return the entered activity
     */
    public static Activity enter(ActivityType type, String name)
    {
        // Read before the new activity is set as current, so a nested activity can return to this
        // one on exit.
        Activity outer = CURRENT.get();
        Activity activity = new Activity(type, name, outer);
        if (outer != null)
        {
            // A nested activity starts with the outer one's session, group, locale, trace and log
            // level. Its type and name come from the arguments.
            activity.inheritFrom(outer);
        }
        CURRENT.set(activity);
        // Set after CURRENT, so from here on log lines carry the new ID.
        MDC.put(MDC_ID, String.valueOf(activity.id));
        return activity;
    }

    /**
     * @return the activity entered on the current thread, or null if there is none
     */
    public static Activity current()
    {
        return CURRENT.get();
    }

    /**
     * Copies the context of another activity (session, group, locale, trace and log level) into
     * this one, as a task does that continues the work of the activity that submitted it.
     *
     * @param source the activity to copy from
     */
    public void inheritFrom(Activity source)
    {
        this.externalId = source.externalId;
        this.groupId = source.groupId;
        this.sessionId = source.sessionId;
        this.dataLocaleId = source.dataLocaleId;
        this.trace = source.trace;
        this.logLevel = source.logLevel;
    }

    /**
     * Exits this activity. The activity entered before it on this thread becomes current again.
     * Exiting an activity twice, or on another thread than the one it was entered on, is an error.
     */
    public void exit()
    {
        // The thread is checked before the exited flag. A failed exit on a foreign thread
        // therefore leaves the activity open, so its own thread can still exit it.
        if (Thread.currentThread() != this.thread)
        {
            throw new IllegalStateException("Activity " + this.id + " entered on thread " + this.thread.getName()
                            + " cannot be exited on thread " + Thread.currentThread().getName());
        }
        if (this.exited)
        {
            throw new IllegalStateException("Activity " + this.id + " was already exited");
        }
        // Marked before the current activity is switched, so a second exit fails even though
        // current no longer points here.
        this.exited = true;
        // Activities entered inside this one and never exited are dropped with it.
        if (this.outer != null)
        {
            CURRENT.set(this.outer);
            // The MDC goes back to the outer ID so that log lines match the activity that is now
            // current.
            MDC.put(MDC_ID, String.valueOf(this.outer.id));
        }
        else
        {
            // remove drops the thread's entry entirely. On a pooled thread, the next task then
            // sees no activity.
            CURRENT.remove();
            MDC.remove(MDC_ID);
        }
    }

    /**
     * @return true once the activity was exited
     */
    public boolean isExited()
    {
        return this.exited;
    }

    /**
     * @return the ID of the activity, unique in this process
     */
    public long getId()
    {
        return this.id;
    }

    /**
     * @return the name given when the activity was entered
     */
    public String getName()
    {
        return this.name;
    }

    /**
     * @return the kind of work
     */
    public ActivityType getType()
    {
        return this.type;
    }

    /**
     * @param type the kind of work
     */
    public void setType(ActivityType type)
    {
        this.type = type;
    }

    /**
     * @return the ID the outside world knows this work by, for example the request ID
     */
    public String getExternalId()
    {
        return this.externalId;
    }

    /**
     * @param externalId the ID the outside world knows this work by
     */
    public void setExternalId(String externalId)
    {
        this.externalId = externalId;
    }

    /**
     * @return the ID that groups the log lines of this activity, for example the simple request ID
     */
    public String getGroupId()
    {
        return this.groupId;
    }

    /**
     * @param groupId the ID that groups the log lines of this activity
     */
    public void setGroupId(String groupId)
    {
        this.groupId = groupId;
    }

    /**
     * @return the ID of the session the activity works for, or null
     */
    public String getSessionId()
    {
        return this.sessionId;
    }

    /**
     * @param sessionId the ID of the session the activity works for
     */
    public void setSessionId(String sessionId)
    {
        this.sessionId = sessionId;
    }

    /**
     * @return the locale ID of the data the activity reads and writes, or null
     */
    public String getDataLocaleId()
    {
        return this.dataLocaleId;
    }

    /**
     * @param dataLocaleId the locale ID of the data the activity reads and writes
     */
    public void setDataLocaleId(String dataLocaleId)
    {
        this.dataLocaleId = dataLocaleId;
    }

    /**
     * @return true if the work of this activity is traced
     */
    public boolean isTrace()
    {
        return this.trace;
    }

    /**
     * @param trace true to trace the work of this activity
     */
    public void setTrace(boolean trace)
    {
        this.trace = trace;
    }

    /**
     * @return the log level that applies to this activity instead of the logger levels, or null
     */
    public Level getLogLevel()
    {
        return this.logLevel;
    }

    /**
     * @param logLevel the log level that applies to this activity instead of the logger levels;
     *            null to use the logger levels
     */
    public void setLogLevel(Level logLevel)
    {
        this.logLevel = logLevel;
    }

    @Override
    public String toString()
    {
        // Only ID, type and name are shown. Context such as the session is left out.
        return "Activity[" + this.id + ", " + this.type + ", " + this.name + "]";
    }
}
