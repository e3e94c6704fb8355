/*
 * Checks that the core API exceptions keep the exception they wrap: as the cause, as the message
 * when no message is given, and in the printed stack trace.
 */
package com.dralelor.beehive.core.capi.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.IOException;

import org.junit.Test;

import com.dralelor.beehive.core.capi.util.ExceptionUtil;

/**
 * The exceptions of the core API carry their cause into the logs.
 */
public class ExceptionsTest
{
    @Test
    public void exceptionsCarryTheirCause()
    {
        IOException io = new IOException("disk full");
        SystemException wrapped = new SystemException("cannot write", io);
        assertSame(io, wrapped.getCause());
        assertEquals("cannot write", wrapped.getMessage());
        // With only a cause, the message falls back to the cause's toString, which is the class
        // name followed by its message.
        assertEquals(io.toString(), new SystemException(io).getMessage());
        assertSame(io, new CreateException(io).getCause());
        // The stack trace text must include the cause's section, so logs show what was wrapped.
        assertTrue(ExceptionUtil.getStacktrace(wrapped).contains("Caused by: java.io.IOException: disk full"));
    }
}
