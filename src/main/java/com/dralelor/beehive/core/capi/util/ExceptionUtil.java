package com.dralelor.beehive.core.capi.util;

import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * Helpers for reporting exceptions.
 */
public final class ExceptionUtil
{
    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private ExceptionUtil()
    {
    }

    /**
     * @param throwable an exception
     * @return its stack trace, with those of its causes, as printed by
     *         {@link Throwable#printStackTrace()}
     */
    public static String getStacktrace( Throwable throwable )
    {
        return ExceptionUtils.getStackTrace( throwable );
    }
}
