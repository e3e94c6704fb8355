package com.dralelor.core.script.capi.debugger;

/**
 * Identifies a thread that runs scripts while the debugger is on.
 */
public class ScriptThreadIdentifier
{
    private final int id;
    private final String threadName;

    /**
     * @param id the debugger's ID of the thread
     * @param threadName the name of the Java thread
     */
    public ScriptThreadIdentifier(int id, String threadName)
    {
        // Clients address threads by this ID; the Java thread name need not be unique.
        this.id = id;
        this.threadName = threadName;
    }

    /**
     * @return the debugger's ID of the thread
     */
    public int getId()
    {
        return id;
    }

    /**
     * @return the name of the Java thread
     */
    public String getThreadName()
    {
        return threadName;
    }

    @Override
    public String toString()
    {
        return id + " (" + threadName + ")";
    }
}
