package com.dralelor.core.script.internal.engine;

import com.dralelor.core.script.capi.ScriptingException;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;

/**
 * Creates the Rhino contexts of the script engine: language version, optimization, the wrapping
 * of Java objects, the class shutter of restricted scripts and the observation of the run time,
 * which ends a script that runs past its deadline.
 */
public class ScriptContextFactory extends ContextFactory
{
    /**
     * Context thread local: the time (ms since the epoch, a Long) after which the running script
     * is ended; none for no limit.
     */
    public static final String DEADLINE = "dralelor.script.deadline";

    /**
     * Context thread local: Boolean.TRUE while an unrestricted (system) script runs.
     */
    public static final String UNRESTRICTED = "dralelor.script.unrestricted";

    /**
     * The number of instructions between two checks of the deadline.
     */
    private static final int OBSERVER_THRESHOLD = 10000;

    /**
     * Read in makeContext on whichever thread creates a context, so it is volatile; a change
     * applies only to contexts made afterwards.
     */
    private volatile int optimizationLevel = 9;

    /**
     * Sets the optimization level of contexts created from now on: -1 interprets scripts, 0 to 9
     * compiles them to Java byte code.
     *
     * @param level the level
     */
    public void setOptimizationLevel(int level)
    {
        this.optimizationLevel = level;
    }

    @Override
    protected Context makeContext()
    {
        Context cx = super.makeContext();
        cx.setLanguageVersion(Context.VERSION_ES6);
        cx.setOptimizationLevel(optimizationLevel);
        // Makes compiled code (levels 0 to 9) count its instructions as well; without it only
        // interpreted scripts would reach observeInstructionCount, so compiled scripts would never
        // time out.
        cx.setGenerateObserverCount(true);
        // The deadline is checked once per 10000 instructions, so a script can run a little past
        // it before it is ended.
        cx.setInstructionObserverThreshold(OBSERVER_THRESHOLD);
        cx.setWrapFactory(new ScriptWrapFactory());
        cx.setClassShutter(new ScriptClassShutter());
        return cx;
    }

    /**
     * Ends the running script when its deadline has passed.
     */
    @Override
    protected void observeInstructionCount(Context cx, int instructionCount)
    {
        Object deadline = cx.getThreadLocal(DEADLINE);
        // A missing or non-Long value means no limit; the comparison is strict, so a script still
        // runs at exactly the deadline.
        if (deadline instanceof Long && System.currentTimeMillis() > (Long)deadline)
        {
            throw new ScriptingException("Script timeout: the script ran past its time limit and was ended.");
        }
    }

    /**
     * @param cx a context
     * @return whether the script running in the context is unrestricted
     */
    public static boolean isUnrestricted(Context cx)
    {
        // Only Boolean.TRUE counts; a null context or an absent value means restricted.
        return cx != null && Boolean.TRUE.equals(cx.getThreadLocal(UNRESTRICTED));
    }
}
