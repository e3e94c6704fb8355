/*
 * Tracker whose output prints each message to standard output with a fixed prefix.
 */
package com.dralelor.beehive.core.internal.sourcecode;

public class SystemOutTracker
    extends SimpleTracker
{
    @Override
    protected void output(String message)
    {
        System.out.println("*** SourceCodeTracker." + message);
    }

}
