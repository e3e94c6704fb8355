package com.dralelor.core.script.capi.debugger;

import com.dralelor.core.script.capi.ScriptingException;
import com.dralelor.core.script.internal.engine.ScriptContextFactory;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.debug.Debugger;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.Wrapper;

/**
 * Controls script threads while the engine debugs: breakpoints, halting at a line, stepping and
 * evaluating expressions in a halted thread. The engine reports the calls and lines of script
 * threads through {@link #enterFrame}, {@link #lineChanged}, {@link #exceptionThrown} and
 * {@link #exitFrame}; a client sends commands by thread ID.
 */
public class ScriptDebugController
{
    /** Command: resume the thread. */
    public static final int CMD_RUN = 0;
    /** Command: halt the thread at its next line. */
    public static final int CMD_SUSPEND = 1;
    /** Command: end the thread's script. */
    public static final int CMD_STOP = 2;
    /** Command: halt at the next line of the same or an outer call. */
    public static final int CMD_STEP_NEXT = 10;
    /** Command: halt at the next line, also inside called functions. */
    public static final int CMD_STEP_INTO = 11;
    /** Command: halt at the next line of an outer call. */
    public static final int CMD_STEP_OUT = 12;
    /** Command: halt at the next line of the same or an outer call. */
    public static final int CMD_STEP_OVER = 13;
    /** Command: keep-alive; changes nothing. */
    public static final int CMD_PING = 20;

    /**
     * How long a client waits for a halted thread to evaluate an expression.
     */
    private static final long EVALUATION_WAIT = 10000;

    private final Map<Integer, ThreadState> threads = new ConcurrentHashMap<>();
    private final ThreadLocal<ThreadState> current = new ThreadLocal<>();
    private final Set<String> breakpoints = ConcurrentHashMap.newKeySet();
    private final AtomicInteger nextId = new AtomicInteger(1);
    private volatile boolean breakOnException;
    private volatile boolean breakOnEnter;
    private volatile boolean active = true;

    /**
     * @param doBreak whether threads halt where a script throws
     */
    public void setBreakOnException(boolean doBreak)
    {
        this.breakOnException = doBreak;
    }

    /**
     * @param doBreak whether threads halt at the first line of a script
     */
    public void setBreakOnEnter(boolean doBreak)
    {
        this.breakOnEnter = doBreak;
    }

    /**
     * Sets a breakpoint.
     *
     * @param cartridgeName the cartridge of the script
     * @param scriptName the script file name
     * @param lineNumber the line
     */
    public void addBreakpoint(String cartridgeName, String scriptName, int lineNumber)
    {
        breakpoints.add(key(cartridgeName, scriptName, lineNumber));
    }

    /**
     * Removes a breakpoint.
     *
     * @param cartridgeName the cartridge of the script
     * @param scriptName the script file name
     * @param lineNumber the line
     */
    public void clearBreakpoint(String cartridgeName, String scriptName, int lineNumber)
    {
        breakpoints.remove(key(cartridgeName, scriptName, lineNumber));
    }

    /**
     * @return the breakpoints, each as cartridge name, script name and line
     */
    public List<String[]> getBreakpoints()
    {
        List<String[]> result = new ArrayList<>();
        for (String breakpoint : breakpoints)
        {
            result.add(breakpoint.split("\u0000", -1));
        }
        return result;
    }

    /**
     * Removes all breakpoints.
     */
    public void clearAllBreakpoints()
    {
        breakpoints.clear();
    }

    /**
     * @return the threads running scripts now
     */
    public ScriptThreadIdentifier[] getScriptThreads()
    {
        List<ScriptThreadIdentifier> ids = new ArrayList<>();
        for (ThreadState st : threads.values())
        {
            ids.add(st.id);
        }
        return ids.toArray(new ScriptThreadIdentifier[0]);
    }

    /**
     * @param threadId the thread ID
     * @return whether the thread is halted
     */
    public boolean hasHalted(int threadId)
    {
        ThreadState st = threads.get(threadId);
        return st != null && st.halted;
    }

    /**
     * Sends a command to a thread: a halted thread resumes, steps or stops; a running thread can be
     * suspended or stopped.
     *
     * @param threadId the thread ID
     * @param command one of the CMD_ constants
     */
    public void sendCommand(int threadId, int command)
    {
        ThreadState st = threads.get(threadId);
        if (st == null || command == CMD_PING)
        {
            return;
        }
        synchronized (st)
        {
            if (!st.halted)
            {
                if (command == CMD_SUSPEND)
                {
                    st.suspendRequested = true;
                }
                else if (command == CMD_STOP)
                {
                    st.stopRequested = true;
                }
                return;
            }
            if (command != CMD_SUSPEND)
            {
                st.command = command;
                st.notifyAll();
            }
        }
    }

    /**
     * Evaluates an expression in a call of a halted thread. The result is a list of [name, value,
     * type] lists: one for the expression itself, or with members set one per property of its
     * value. An evaluation error is returned as the throwable.
     *
     * @param threadId the thread ID
     * @param frameIndex the call, 0 for the innermost
     * @param expression the expression
     * @param members whether to list the properties of the value
     * @return the result, null if the thread is not halted
     */
    public Object evaluateExpression(int threadId, int frameIndex, String expression, boolean members)
    {
        ThreadState st = threads.get(threadId);
        if (st == null || !st.halted)
        {
            return null;
        }
        Evaluation ev = new Evaluation(frameIndex, expression, members);
        synchronized (st)
        {
            st.evaluations.add(ev);
            st.notifyAll();
            long end = System.currentTimeMillis() + EVALUATION_WAIT;
            while (!ev.done && st.halted && System.currentTimeMillis() < end)
            {
                try
                {
                    st.wait(100);
                }
                catch (InterruptedException ex)
                {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            st.evaluations.remove(ev);
        }
        return ev.done ? ev.result : new ScriptingException("The script thread did not evaluate the expression.");
    }

    /**
     * @param threadId the thread ID
     * @return the innermost call of a halted thread, null if it is not halted
     */
    public ScriptFrame getCurrentPosition(int threadId)
    {
        ThreadState st = threads.get(threadId);
        if (st == null || !st.halted)
        {
            return null;
        }
        synchronized (st)
        {
            return st.stack.peekFirst();
        }
    }

    /**
     * @param threadId the thread ID
     * @return the calls of a halted thread, innermost first; null if it is not halted
     */
    public ScriptFrame[] getCurrentStack(int threadId)
    {
        ThreadState st = threads.get(threadId);
        if (st == null || !st.halted)
        {
            return null;
        }
        synchronized (st)
        {
            return st.stack.toArray(new ScriptFrame[0]);
        }
    }

    /**
     * Called by the engine when a script thread enters a call.
     *
     * @param frame the call
     */
    public void enterFrame(ScriptFrame frame)
    {
        ThreadState st = current.get();
        if (st == null)
        {
            st = new ThreadState(new ScriptThreadIdentifier(nextId.getAndIncrement(), Thread.currentThread().getName()));
            current.set(st);
            threads.put(st.id.getId(), st);
            st.suspendRequested = breakOnEnter;
        }
        synchronized (st)
        {
            st.stack.addFirst(frame);
        }
    }

    /**
     * Called by the engine when a script thread leaves a call.
     */
    public void exitFrame()
    {
        ThreadState st = current.get();
        if (st == null)
        {
            return;
        }
        synchronized (st)
        {
            st.stack.pollFirst();
            if (st.stack.isEmpty())
            {
                threads.remove(st.id.getId());
                current.remove();
            }
        }
    }

    /**
     * Called by the engine when a script thread reaches a line; halts the thread at a breakpoint,
     * after a step or on request, until a client resumes it.
     *
     * @param cx the thread's context
     * @param lineNumber the line
     */
    public void lineChanged(Context cx, int lineNumber)
    {
        ThreadState st = current.get();
        if (st == null)
        {
            return;
        }
        ScriptFrame frame;
        boolean halt;
        synchronized (st)
        {
            frame = st.stack.peekFirst();
            if (frame == null)
            {
                return;
            }
            frame.setLineNumber(lineNumber);
            if (st.stopRequested)
            {
                st.stopRequested = false;
                throw new ScriptingException("Script stopped by the debugger.");
            }
            int depth = st.stack.size();
            ScriptLocation loc = frame.getLocation();
            halt = st.suspendRequested || breakpoints.contains(key(loc.getCartridgeName(), loc.getFileName(), lineNumber))
                || st.stepMode == CMD_STEP_INTO
                || ((st.stepMode == CMD_STEP_OVER || st.stepMode == CMD_STEP_NEXT) && depth <= st.stepDepth)
                || (st.stepMode == CMD_STEP_OUT && depth < st.stepDepth);
        }
        if (halt)
        {
            halt(cx, st);
        }
    }

    /**
     * Called by the engine when a script throws; halts the thread if asked to.
     *
     * @param cx the thread's context
     * @param ex the exception
     */
    public void exceptionThrown(Context cx, Throwable ex)
    {
        ThreadState st = current.get();
        if (st != null && breakOnException && !(ex instanceof ScriptingException))
        {
            halt(cx, st);
        }
    }

    /**
     * Called by the engine when a script thread reaches a debugger statement; halts the thread.
     *
     * @param cx the thread's context
     */
    public void debuggerStatement(Context cx)
    {
        ThreadState st = current.get();
        if (st != null)
        {
            halt(cx, st);
        }
    }

    /**
     * Switches the controller on or off; switching it off resumes all halted threads and forgets
     * the threads.
     *
     * @param on whether the controller is on
     */
    public void setActive(boolean on)
    {
        this.active = on;
        if (!on)
        {
            for (ThreadState st : threads.values())
            {
                synchronized (st)
                {
                    st.notifyAll();
                }
            }
            threads.clear();
        }
    }

    private void halt(Context cx, ThreadState st)
    {
        long start = System.currentTimeMillis();
        Object deadline = cx.getThreadLocal(ScriptContextFactory.DEADLINE);
        cx.removeThreadLocal(ScriptContextFactory.DEADLINE);
        int command = CMD_RUN;
        if (active)
        {
            threads.putIfAbsent(st.id.getId(), st);
        }
        try
        {
            synchronized (st)
            {
                st.halted = true;
                st.suspendRequested = false;
                st.stepMode = -1;
                st.command = null;
                while (active && st.command == null)
                {
                    Evaluation ev = st.evaluations.isEmpty() ? null : st.evaluations.get(0);
                    if (ev != null && !ev.done)
                    {
                        ev.result = evaluate(cx, st, ev);
                        ev.done = true;
                        st.evaluations.remove(0);
                        st.notifyAll();
                        continue;
                    }
                    try
                    {
                        st.wait(200);
                    }
                    catch (InterruptedException ex)
                    {
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
                if (st.command != null)
                {
                    command = st.command;
                }
                st.command = null;
                st.halted = false;
                if (command == CMD_STEP_INTO || command == CMD_STEP_OVER || command == CMD_STEP_NEXT || command == CMD_STEP_OUT)
                {
                    st.stepMode = command;
                    st.stepDepth = st.stack.size();
                }
                st.notifyAll();
            }
        }
        finally
        {
            if (deadline instanceof Long)
            {
                cx.putThreadLocal(ScriptContextFactory.DEADLINE, (Long)deadline + (System.currentTimeMillis() - start));
            }
        }
        if (command == CMD_STOP)
        {
            throw new ScriptingException("Script stopped by the debugger.");
        }
    }

    private Object evaluate(Context cx, ThreadState st, Evaluation ev)
    {
        ScriptFrame[] frames = st.stack.toArray(new ScriptFrame[0]);
        if (ev.frameIndex < 0 || ev.frameIndex >= frames.length)
        {
            return new ScriptingException("No call " + ev.frameIndex + " on the stack.");
        }
        Scriptable scope = frames[ev.frameIndex].getScope();
        Debugger debugger = cx.getDebugger();
        Object debuggerData = cx.getDebuggerContextData();
        cx.setDebugger(null, null);
        try
        {
            Object value = cx.evaluateString(scope, ev.expression, "[DEBUGGER EXPR: " + ev.expression + "]", 1, null);
            List<List<String>> result = new ArrayList<>();
            if (ev.members && value instanceof Scriptable && !(value instanceof Wrapper))
            {
                Scriptable obj = (Scriptable)value;
                for (Object id : obj.getIds())
                {
                    Object member = id instanceof Integer ? ScriptableObject.getProperty(obj, (Integer)id) : ScriptableObject.getProperty(obj, String.valueOf(id));
                    result.add(describe(String.valueOf(id), member));
                }
            }
            else
            {
                result.add(describe(ev.expression, value));
            }
            return result;
        }
        catch (RuntimeException ex)
        {
            return ex;
        }
        finally
        {
            cx.setDebugger(debugger, debuggerData);
        }
    }

    private static List<String> describe(String name, Object value)
    {
        List<String> prop = new ArrayList<>(3);
        prop.add(name);
        String text;
        String type;
        if (value == null)
        {
            text = "null";
            type = "null";
        }
        else if (value instanceof Undefined)
        {
            text = "undefined";
            type = "undefined";
        }
        else if (value instanceof Wrapper)
        {
            Object obj = ((Wrapper)value).unwrap();
            text = String.valueOf(obj);
            type = obj == null ? "null" : obj.getClass().getName();
        }
        else if (value instanceof Scriptable)
        {
            type = ((Scriptable)value).getClassName();
            try
            {
                text = Context.toString(value);
            }
            catch (RuntimeException ex)
            {
                text = "[" + type + "]";
            }
        }
        else
        {
            text = Context.toString(value);
            type = value instanceof String ? "String" : value instanceof Number ? "Number" : value instanceof Boolean ? "Boolean" : value.getClass().getName();
        }
        prop.add(text);
        prop.add(type);
        return prop;
    }

    private static String key(String cartridgeName, String scriptName, int lineNumber)
    {
        return (cartridgeName == null ? "" : cartridgeName) + '\u0000' + scriptName + '\u0000' + lineNumber;
    }

    /**
     * The debugger state of one script thread.
     */
    private static final class ThreadState
    {
        final ScriptThreadIdentifier id;
        final Deque<ScriptFrame> stack = new ArrayDeque<>();
        final List<Evaluation> evaluations = new ArrayList<>();
        volatile boolean halted;
        boolean suspendRequested;
        boolean stopRequested;
        Integer command;
        int stepMode = -1;
        int stepDepth;

        ThreadState(ScriptThreadIdentifier id)
        {
            this.id = id;
        }
    }

    /**
     * An expression a client wants evaluated in a halted thread.
     */
    private static final class Evaluation
    {
        final int frameIndex;
        final String expression;
        final boolean members;
        volatile boolean done;
        volatile Object result;

        Evaluation(int frameIndex, String expression, boolean members)
        {
            this.frameIndex = frameIndex;
            this.expression = expression;
            this.members = members;
        }
    }
}
