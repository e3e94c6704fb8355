package com.dralelor.core.script.internal.engine;

import com.dralelor.core.script.capi.debugger.ScriptDebugController;
import com.dralelor.core.script.capi.debugger.ScriptFrame;
import com.dralelor.core.script.profiler.ScriptProfilerController;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.debug.DebugFrame;
import org.mozilla.javascript.debug.DebuggableScript;
import org.mozilla.javascript.debug.Debugger;

/**
 * The Rhino debugger of the engine: it reports every call and line of interpreted scripts to the
 * debug controller (when debugging) and the time of every call to the profiler (when profiling).
 */
public class ScriptDebugHook implements Debugger
{
    /**
     * Either of these may be null; every callback checks before using it.
     */
    private final ScriptDebugController debugController;
    private final ScriptProfilerController profiler;

    /**
     * @param debugController the debug controller, null when not debugging
     * @param profiler the profiler, null when not profiling
     */
    public ScriptDebugHook(ScriptDebugController debugController, ScriptProfilerController profiler)
    {
        this.debugController = debugController;
        this.profiler = profiler;
    }

    @Override
    public void handleCompilationDone(Context cx, DebuggableScript fnOrScript, String source)
    {
        // sources are read from the script files, nothing to keep
    }

    @Override
    public DebugFrame getFrame(Context cx, DebuggableScript fnOrScript)
    {
        // A new frame for every call, so start and entered belong to one call, even in recursion.
        return new Frame(fnOrScript);
    }

    /**
     * One call of a function or script.
     */
    private final class Frame implements DebugFrame
    {
        private final DebuggableScript script;
        private long start;
        private boolean entered;

        Frame(DebuggableScript script)
        {
            this.script = script;
        }

        @Override
        public void onEnter(Context cx, Scriptable activation, Scriptable thisObj, Object[] args)
        {
            // Taken on every entry, even when not debugging, because the profiler reads it in
            // onExit.
            start = System.nanoTime();
            if (debugController != null)
            {
                // A top-level script has no function name, so it is recorded with an empty one.
                String function = script.isFunction() ? script.getFunctionName() : "";
                debugController.enterFrame(new ScriptFrame(script.getSourceName(), function, activation));
                // Set only after enterFrame, so the other callbacks and exitFrame reach the
                // controller only for frames it was told about, keeping its frames balanced.
                entered = true;
            }
        }

        @Override
        public void onLineChange(Context cx, int lineNumber)
        {
            if (debugController != null && entered)
            {
                debugController.lineChanged(cx, lineNumber);
            }
        }

        @Override
        public void onExceptionThrown(Context cx, Throwable ex)
        {
            if (debugController != null && entered)
            {
                debugController.exceptionThrown(cx, ex);
            }
        }

        @Override
        public void onExit(Context cx, boolean byThrow, Object resultOrException)
        {
            if (profiler != null)
            {
                String function = script.isFunction() ? script.getFunctionName() : "";
                // Also recorded when the call ends by a throw. The key is source and function,
                // e.g. "cart.js#total"; the time is in nanoseconds.
                profiler.record(script.getSourceName() + "#" + function, System.nanoTime() - start);
            }
            if (debugController != null && entered)
            {
                // Cleared before exitFrame, so a second onExit does not leave the frame twice.
                entered = false;
                debugController.exitFrame();
            }
        }

        @Override
        public void onDebuggerStatement(Context cx)
        {
            if (debugController != null && entered)
            {
                debugController.debuggerStatement(cx);
            }
        }
    }
}
