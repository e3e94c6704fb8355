/*
 * Bridges a studio debugger client to the script engine's debug controller through a single shared
 * instance. registerClient turns engine debugging on and stores the controller. unregisterClient
 * turns it off and drops the controller. Between those calls, the breakpoint, thread-control,
 * stepping and inspection methods forward to the controller and convert its results into
 * StudioData types. With no controller stored, each of these methods returns at once, handing back
 * nothing, null or an empty array.
 */
package com.dralelor.beehive.core.internal.studiosvc;

import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.shared.studiosvc.StudioData.Breakpoint;
import com.dralelor.beehive.shared.studiosvc.StudioData.ObjectMember;
import com.dralelor.beehive.shared.studiosvc.StudioData.Position;
import com.dralelor.beehive.shared.studiosvc.StudioData.ScriptThread;
import com.dralelor.core.script.capi.Engine;
import com.dralelor.core.script.capi.debugger.ScriptDebugController;
import com.dralelor.core.script.capi.debugger.ScriptFrame;
import com.dralelor.core.script.capi.debugger.ScriptLocation;
import com.dralelor.core.script.capi.debugger.ScriptThreadIdentifier;
import com.dralelor.kernel.Kernel;

import java.util.ArrayList;
import java.util.List;

import org.mozilla.javascript.EcmaError;

/**
 * Script debugger client interface.
 * Connection is made by the registerClient() call, terminated by unregisterClient().
 * While active, communication is managed in the singleton object.
 */
public class SXI
{
    /**
     * Created eagerly when the class loads, so getInstance needs no locking and every caller
     * shares the same controller field.
     */
    private static final SXI singletonInstance = new SXI();
    /**
     * Set only by registerClient and cleared by unregisterClient; the null checks throughout treat
     * null as "no client connected".
     */
    private ScriptDebugController controller;

    private SXI()
    {
        // Private constructor for singleton
    }

    /**
     * Get the singleton sxi object.
     *
     * @return SXI
     */
    public static SXI getInstance()
    {
        return singletonInstance;
    }

    /**
     * Turns on engine debugging before asking the engine for its controller; calling it again
     * replaces the stored controller with whatever the engine returns then.
     */
    public synchronized void registerClient()
    {
        Engine engine = Kernel.getInstance().getBean(Engine.class);
        engine.setDebugging(true);
        controller = engine.getDebuggerController();

        Logger.log(LogScope.DEBUG, "core", null, "sxi.registered", "Script debugger client registered.");
    }

    /**
     * Switches engine debugging off and then clears the controller, so later commands become
     * no-ops until the next registerClient.
     */
    public synchronized void unregisterClient()
    {
        Logger.log(LogScope.DEBUG, "core", null, "sxi.unregistered", "Script debugger client unregistered.");

        Engine engine = Kernel.getInstance().getBean(Engine.class);
        engine.setDebugging(false);

        controller = null;
    }

    public synchronized void setBreakOnException(boolean doBreak)
    {
        if (controller == null)
        {
            return;
        }

        controller.setBreakOnException(doBreak);
    }

    public boolean getBreakOnException()
    {
        return false;
    }

    public synchronized void setBreakOnEnter(boolean doBreak)
    {
        if (controller == null)
        {
            return;
        }

        controller.setBreakOnEnter(doBreak);
    }

    public boolean getBreakOnEnter()
    {
        return false;
    }

    public synchronized void setBreakpoint(String cartridgeName, String scriptName, int lineNumber, int state)
    {
        if (controller == null)
        {
            return;
        }

        // state is not used
        controller.addBreakpoint(cartridgeName, scriptName, lineNumber);
    }

    public synchronized void clearBreakpoint(String cartridgeName, String scriptName, int lineNumber)
    {
        if (controller == null)
        {
            return;
        }

        controller.clearBreakpoint(cartridgeName, scriptName, lineNumber);
    }

    public synchronized void clearAllBreakpoints()
    {
        if (controller == null)
        {
            return;
        }

        controller.clearAllBreakpoints();
    }

    /**
     * Returns the script breakpoints of the registered client, an empty array when none is registered.
     */
    public synchronized Breakpoint[] getBreakpoints()
    {
        List<Breakpoint> result = new ArrayList<Breakpoint>();
        for (String[] breakpoint : controller == null ? new ArrayList<String[]>() : controller.getBreakpoints())
        {
            // Each controller entry is read as an array of at least three strings; the third is
            // parsed with Integer.parseInt, so a non-numeric value throws NumberFormatException,
            // and the fourth Breakpoint argument is always 0.
            result.add(new Breakpoint(breakpoint[0], breakpoint[1], Integer.parseInt(breakpoint[2]), 0));
        }
        return result.toArray(new Breakpoint[result.size()]);
    }

    public synchronized void enableAllBreakpoints()
    {
        // not implemented
    }

    public synchronized void disableAllBreakpoints()
    {
        // not implemented
    }

    /**
     * Builds one ScriptThread per identifier the controller reports, in the controller's order,
     * looking up a position only for threads the controller says have halted.
     */
    public synchronized ScriptThread[] getScriptThreads()
    {
        if (controller == null)
        {
            return new ScriptThread[0];
        }

        ScriptThreadIdentifier[] ids = controller.getScriptThreads();
        ScriptThread[] threadIds = new ScriptThread[ids.length];
        for (int i=0; i<ids.length; i++)
        {
            int id = ids[i].getId();

            Position position = null;
            if (controller.hasHalted(id))
            {
                position = getHaltedScriptPosition(id);
            }

            // The halted flag is derived from the position rather than from hasHalted, so a halted
            // thread whose current frame is null is reported as not halted and without a position.
            threadIds[i] = new ScriptThread(id, position != null, position);
        }

        Logger.log(LogScope.DEBUG, "core", null, "sxi.getScriptThreads", "Returning script '" + threadIds.length + "' threads");

        return threadIds;
    }

    public synchronized void ping()
    {
        if (controller == null)
        {
            return;
        }

        // Sends CMD_PING to every thread the controller currently reports; with no threads nothing
        // is sent.
        ScriptThreadIdentifier[] ids = controller.getScriptThreads();
        for (int i=0; i<ids.length; i++)
        {
            int id = ids[i].getId();
            controller.sendCommand(id, ScriptDebugController.CMD_PING);
        }
    }

    public synchronized void suspend(int threadId)
    {
        if (controller == null)
        {
            return;
        }

        controller.sendCommand(threadId, ScriptDebugController.CMD_SUSPEND);
    }

    public synchronized void stop(int threadId)
    {
        // engine debugging is switched off whenever a thread is stopped
        Engine engine = Kernel.getInstance().getBean(Engine.class);
        engine.setDebugging(false);

        if (controller == null)
        {
            return;
        }

        controller.sendCommand(threadId, ScriptDebugController.CMD_STOP);
    }

    public synchronized void run(int threadId)
    {
        if (controller == null)
        {
            return;
        }

        controller.sendCommand(threadId, ScriptDebugController.CMD_RUN);
    }

    /**
     * Runs only the threads that getScriptThreads flags as halted; threads that are running are
     * left alone.
     */
    public synchronized void resumeAllScripts()
    {
        if (controller == null)
        {
            return;
        }

        ScriptThread[] threads = null;
        try
        {
            // failures while collecting the threads are ignored
            threads = getScriptThreads();
        }
        catch (Throwable t)
        {

        }

        if (threads != null && threads.length > 0)
        {
            Logger.log(LogScope.DEBUG, "core", null, "sxi.resumeAllScripts", "Resuming '" + threads.length + "' script threads");

            for (int i = 0; i < threads.length; ++i)
            {
                // Each run call is wrapped on its own, so a failure on one thread does not stop
                // the remaining halted threads from being resumed.
                if (threads[i].isHalted)
                {
                    try
                    {
                        // Calling the synchronized run from inside this synchronized method is
                        // allowed because Java monitors are reentrant on the same thread.
                        run(threads[i].threadId);
                    }
                    catch (Throwable ignore)
                    {
                    }
                }
            }
        }
    }

    /**
     * The four step methods differ only in the command constant sent to the given thread.
     */
    public synchronized void stepInto(int threadId)
    {
        if (controller == null)
        {
            return;
        }

        controller.sendCommand(threadId, ScriptDebugController.CMD_STEP_INTO);
    }

    public synchronized void stepOver(int threadId)
    {
        if (controller == null)
        {
            return;
        }

        controller.sendCommand(threadId, ScriptDebugController.CMD_STEP_OVER);
    }

    public synchronized void stepOut(int threadId)
    {
        if (controller == null)
        {
            return;
        }

        controller.sendCommand(threadId, ScriptDebugController.CMD_STEP_OUT);
    }

    public synchronized void stepNext(int threadId)
    {
        if (controller == null)
        {
            return;
        }

        controller.sendCommand(threadId, ScriptDebugController.CMD_STEP_NEXT);
    }

    /**
     * Returns a member only when the converted result has exactly one row; zero or several rows
     * give null, while a null or failed evaluation gives a single message row.
     */
    public ObjectMember getExpressionValue(String expression, int threadId, int frameIndex)
    {
        if (controller == null)
        {
            return null;
        }

        // Passes false as the last evaluateExpression argument, where getObjectMembers passes true
        // for the same expression, thread and frame.
        Object result = controller.evaluateExpression(threadId, frameIndex, expression, false);

        ObjectMember[] mem = handleExpressionResult(expression, result);
        if (mem.length == 1)
        {
            return mem[0];
        }

        return null;
    }

    public ObjectMember[] getObjectMembers(String expression, int threadId, int frameIndex)
    {
        if (controller == null)
        {
            return new ObjectMember[0];
        }

        Object result = controller.evaluateExpression(threadId, frameIndex, expression, true);
        return handleExpressionResult(expression, result);
    }

    /**
     * Turns an evaluation result into ObjectMember rows; each row of the list is read as key,
     * value and type at indexes 0, 1 and 2, and null rows are skipped.
     */
    private ObjectMember[] handleExpressionResult(String expression, Object result)
    {
        // A null result becomes a single synthetic row of type "String", so callers always get one
        // row to display.
        if (result == null)
        {
            List<List<String>> newResult = new ArrayList<List<String>>();
            List<String> prop = new ArrayList<String>();
            prop.add(expression);
            prop.add("no result found");
            prop.add("String");
            newResult.add(prop);
            result = newResult;
        }
        else if (result instanceof Throwable)
        {
            String message = null;
            // An EcmaError contributes its script-level error message and any other Throwable its
            // getMessage text, giving for example "Evaluation Error: x is not defined".
            if (result instanceof EcmaError)
            {
                message = ((EcmaError)result).getErrorMessage();
            }
            else
            {
                message = ((Throwable)result).getMessage();
            }

            List<List<String>> newResult = new ArrayList<List<String>>();
            List<String> prop = new ArrayList<String>();
            prop.add(expression);
            prop.add("Evaluation Error: " + message);
            prop.add("String");
            newResult.add(prop);
            result = newResult;
        }

        // Any non-null, non-Throwable result is assumed to be a List of row lists; another type
        // would throw ClassCastException here.
        List members = (List)result;

        ArrayList<ObjectMember> list = new ArrayList<ObjectMember>();
        for (int i=0; i<members.size(); i++)
        {
            List prop = (List)members.get(i);

            if (prop != null)
            {
                String key  = prop.get(0).toString();
                String value = prop.get(1).toString();
                String type = prop.get(2).toString();

                // Keys that start with a digit are shown as index accessors, so key "0" becomes
                // "[0]".
                if (Character.isDigit(key.charAt(0)))
                    key = '[' + key + ']';

                ObjectMember mem = new ObjectMember(key, value, type);
                list.add(mem);
            }
        }

        return list.toArray(new ObjectMember[0]);
    }

    /**
     * Maps the controller's current frame to cartridge, file, function and line; gives null
     * without a controller or a current frame.
     */
    public synchronized Position getHaltedScriptPosition(int threadId)
    {
        if (controller == null)
        {
            return null;
        }

        ScriptFrame frame = controller.getCurrentPosition(threadId);
        if (frame != null)
        {
            ScriptLocation location = frame.getLocation();
            return new Position(location.getCartridgeName(), location.getFileName(), location.getFunctionName(), location.getLineNumber());
        }

        return null;
    }

    /**
     * Converts every frame of the controller's current stack to a Position, keeping the
     * controller's frame order; a null stack gives an empty array.
     */
    public synchronized Position[] getHaltedScriptCallStack(int threadId)
    {
        if (controller == null)
        {
            return new Position[0];
        }

        ScriptFrame[] frames = controller.getCurrentStack(threadId);
        if (frames == null)
        {
            return new Position[0];
        }

        Position[] positions = new Position[frames.length];
        for (int i = 0; i < frames.length; ++i)
        {
            ScriptLocation location = frames[i].getLocation();
            Position p = new Position(location.getCartridgeName(), location.getFileName(), location.getFunctionName(), location.getLineNumber());
            positions[i] = p;
        }

        return positions;
    }
}
