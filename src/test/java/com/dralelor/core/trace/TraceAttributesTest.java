/*
 * Checks the static TraceAttributes calls against the TraceController. With no activity entered,
 * frame and message calls do nothing and the trace id stays 0. Inside a storefront activity, a top
 * frame starts a trace with a positive id that nested frames share. Ending that top frame stops
 * tracing and clears the activity's trace flag.
 */
package com.dralelor.core.trace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dralelor.core.activity.Activity;
import com.dralelor.core.activity.ActivityType;
import com.dralelor.core.trace.impl.TraceController;

import org.junit.Test;

public class TraceAttributesTest
{
    @Test
    public void framesOutsideATraceDoNothing()
    {
        TraceAttributes.frameStart(TraceType.PIPELINE, "p");
        TraceAttributes.message("m");
        TraceAttributes.frameEnd();
        assertFalse(TraceController.controller.isTracing());
        assertEquals(0L, TraceAttributes.getCurrentTraceId());
    }

    @Test
    public void traceEndsWithItsTopFrameAndClearsTheActivityFlag()
    {
        Activity activity = Activity.enter(ActivityType.STOREFRONT, "request");
        try
        {
            TraceAttributes.topFrameStart(TraceType.HTTP, "/servlet");
            // The flag is set after the top frame starts, and ending that frame resets it.
            activity.setTrace(true);
            long id = TraceAttributes.getCurrentTraceId();
            assertTrue(id > 0);

            TraceAttributes.frameStart(TraceType.PIPELINE, "Home-Show");
            TraceAttributes.frameEnd();
            assertTrue(TraceController.controller.isTracing());
            assertEquals(id, TraceAttributes.getCurrentTraceId());

            // This ends the top frame, the last one open, which ends the trace.
            TraceAttributes.frameEnd();
            assertFalse(TraceController.controller.isTracing());
            assertFalse(activity.isTrace());
        }
        finally
        {
            activity.exit();
        }
    }
}
