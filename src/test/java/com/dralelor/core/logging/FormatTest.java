/*
 * Checks that Format.format fills each {} with the next argument, drops surplus arguments, prints
 * a null argument as null and leaves a placeholder without an argument as {}.
 */
package com.dralelor.core.logging;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FormatTest
{
    @Test
    public void placeholdersTakeTheArgumentsInTurn()
    {
        assertEquals("Job [j1] failed. ThreadId: 7", Format.format("Job [{}] failed. ThreadId: {}", "j1", 7).toString());
        assertEquals("Calling X", Format.format("Calling {}", new Object[] {"X", "surplus"}).toString());
        assertEquals("a null and {}", Format.format("a {} and {}", (Object) null).toString());
    }
}
