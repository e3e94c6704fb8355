package com.dralelor.core.trace.impl;

import com.dralelor.core.activity.Activity;
import com.dralelor.core.trace.TraceType;
import com.dralelor.kernel.logging.KernelLogger;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.ThreadLocalRandom;

import org.apache.log4j.Logger;

/**
 * Keeps the trace running on each thread and writes its frames to the log "trace" (level INFO) as
 * they end: "trace &lt;id&gt; &lt;depth&gt; &lt;type&gt; '&lt;name&gt;' &lt;ms&gt; ms". When a trace
 * ends, the trace flag of the thread's activity is cleared, so that the next work on the thread
 * is sampled anew.
 */
public class TraceController
{
    /** The controller of the server. */
    public static final TraceController controller = new TraceController();

    /**
     * Every line goes to the log "trace" at INFO, so that logger's level decides whether traces
     * are written at all.
     */
    private static final Logger LOG = KernelLogger.getKernelLoggerByName("trace");

    private static final class Frame
    {
        final TraceType type;
        final String name;
        /**
         * The start is taken when the frame is built, which is when it is pushed.
         */
        final long start = System.nanoTime();

        Frame(TraceType type, String name)
        {
            this.type = type;
            this.name = name;
        }
    }

    private static final class Trace
    {
        final long id;
        final Deque<Frame> frames = new ArrayDeque<Frame>();

        Trace(long id)
        {
            this.id = id;
        }
    }

    /**
     * A thread has at most one trace. endTrace removes the entry, so a pooled thread does not
     * carry it into unrelated work.
     */
    private final ThreadLocal<Trace> current = new ThreadLocal<Trace>();

    /**
     * @return true if a trace runs on the current thread
     */
    public boolean isTracing()
    {
        return this.current.get() != null;
    }

    /**
     * @return the ID of the trace running on the current thread, 0 if there is none
     */
    public long getCurrentTraceId()
    {
        Trace trace = this.current.get();
        return trace == null ? 0L : trace.id;
    }

    /**
     * Starts a trace on the current thread with its top frame, ending a trace that still runs.
     *
     * @param type what the top frame stands for
     * @param name the name of the top frame
     */
    public void startTrace(TraceType type, String name)
    {
        // A trace that was never closed is flushed first, and its open frames are logged as "not
        // ended".
        if (this.current.get() != null)
        {
            endTrace();
        }
        long id;
        do
        {
            // Masking the sign bit keeps the ID non-negative. 0 is drawn again because
            // getCurrentTraceId uses 0 for "no trace".
            id = ThreadLocalRandom.current().nextLong() & Long.MAX_VALUE;
        }
        while (id == 0L);
        Trace trace = new Trace(id);
        trace.frames.push(new Frame(type, name));
        this.current.set(trace);
    }

    /**
     * Opens a frame in the running trace; does nothing without one.
     *
     * @param type what the frame stands for
     * @param name the name of the frame
     */
    public void startFrame(TraceType type, String name)
    {
        Trace trace = this.current.get();
        if (trace != null)
        {
            trace.frames.push(new Frame(type, name));
        }
    }

    /**
     * Writes a message of the open frame of the running trace; does nothing without one.
     *
     * @param message the message
     */
    public void addMessage(String message)
    {
        Trace trace = this.current.get();
        if (trace != null && !trace.frames.isEmpty())
        {
            // The depth is the number of open frames, so a message logs at the depth of the frame
            // it belongs to.
            LOG.info("trace " + trace.id + " " + trace.frames.size() + " message '" + message + "'");
        }
    }

    /**
     * Closes and writes the open frame of the running trace; closing the top frame ends the
     * trace. Does nothing without a trace.
     */
    public void endFrame()
    {
        Trace trace = this.current.get();
        if (trace == null)
        {
            return;
        }
        if (!trace.frames.isEmpty())
        {
            // The depth is taken before the pop, so the top frame logs 1 and a frame inside it
            // logs 2.
            int depth = trace.frames.size();
            Frame frame = trace.frames.pop();
            // Division truncates: 1,999,999 ns logs as 1 ms.
            long millis = (System.nanoTime() - frame.start) / 1000000L;
            LOG.info("trace " + trace.id + " " + depth + " " + frame.type + " '" + frame.name + "' " + millis + " ms");
        }
        // An empty stack means the top frame just closed. This is checked outside the pop branch
        // so an empty trace also ends.
        if (trace.frames.isEmpty())
        {
            endTrace();
        }
    }

    private void endTrace()
    {
        Trace trace = this.current.get();
        // The entry is removed first, so the thread is free of the trace even if logging or the
        // activity call throws.
        this.current.remove();
        while (trace != null && !trace.frames.isEmpty())
        {
            Frame frame = trace.frames.pop();
            // After the pop, size + 1 is the depth the frame had while it was open.
            LOG.info("trace " + trace.id + " " + (trace.frames.size() + 1) + " " + frame.type + " '" + frame.name + "' not ended");
        }
        // Clearing the flag makes the next work on this thread be sampled anew.
        Activity activity = Activity.current();
        if (activity != null)
        {
            activity.setTrace(false);
        }
    }
}
