package com.dralelor.beehive.orm.capi.transaction;

import com.dralelor.beehive.orm.capi.engine.ORMEngine;

/**
 * A runnable whose work runs inside an ORM context of its thread.
 */
public abstract class ORMRunnable implements Runnable
{
    /**
     * Creates the runnable.
     */
    public ORMRunnable()
    {
    }

    /**
     * The work, run inside an ORM context.
     */
    public abstract void ormRun();

    /**
     * Enters a context, runs {@link #ormRun()} and exits the context.
     */
    @Override
    public void run()
    {
        // enter is called outside the try so that a failed enter is never followed by an unmatched
        // exit.
        enter();
        try
        {
            ormRun();
        }
        finally
        {
            exit();
        }
    }

    /**
     * Enters an ORM context for the current thread (nested entries share the context).
     */
    public static void enter()
    {
        // Every enter on a thread must be matched by exactly one exit on the same thread. Nested
        // entries share one context.
        ORMEngine.getInstance().getContextManager().enter();
    }

    /**
     * Exits the ORM context of the current thread; the last exit closes it.
     */
    public static void exit()
    {
        // Only the exit matching the outermost enter closes the context; inner exits leave it
        // open.
        ORMEngine.getInstance().getContextManager().exit();
    }

    /**
     * Runs a runnable inside an ORM context.
     *
     * @param runnable the runnable
     */
    public static void run(Runnable runnable)
    {
        enter();
        try
        {
            runnable.run();
        }
        finally
        {
            exit();
        }
    }
}
