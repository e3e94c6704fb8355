package com.dralelor.core.trace;

import com.dralelor.core.trace.impl.TraceController;

/**
 * Records the trace of the current thread's work: a trace is a tree of timed frames (an HTTP
 * request, the pipelines it runs, the templates they render) with messages. A trace starts with
 * {@link #topFrameStart(TraceType, String)}; while it runs, {@link #frameStart(TraceType, String)}
 * and {@link #frameEnd()} open and close nested frames and {@link #message(String)} adds a message
 * to the open frame. Outside a trace these calls do nothing. The frames are written to the log
 * "trace" as they end.
 */
public final class TraceAttributes
{
    /**
     * Only static helpers; never instantiated.
     */
    private TraceAttributes()
    {
    }

    /**
     * Starts a new trace on the current thread with its top frame. A trace already running on the
     * thread is ended first.
     *
     * @param type what the frame stands for
     * @param name the name of the frame, for example the servlet path
     */
    public static void topFrameStart(TraceType type, String name)
    {
        // All calls go to the one server controller, which keeps a separate trace for each thread.
        TraceController.controller.startTrace(type, name);
    }

    /**
     * Opens a frame inside the open frame of the current trace.
     *
     * @param type what the frame stands for
     * @param name the name of the frame
     */
    public static void frameStart(TraceType type, String name)
    {
        TraceController.controller.startFrame(type, name);
    }

    /**
     * Adds a message to the open frame of the current trace.
     *
     * @param message the message
     */
    public static void message(String message)
    {
        TraceController.controller.addMessage(message);
    }

    /**
     * Closes the open frame of the current trace; closing the top frame ends the trace.
     */
    public static void frameEnd()
    {
        // Calls must pair with frameStart. An extra frameEnd closes an outer frame, and closing
        // the top frame ends the trace.
        TraceController.controller.endFrame();
    }

    /**
     * @return the ID of the trace running on the current thread, 0 if there is none
     */
    public static long getCurrentTraceId()
    {
        // Trace IDs are never 0, so 0 reliably means "no trace".
        return TraceController.controller.getCurrentTraceId();
    }
}
