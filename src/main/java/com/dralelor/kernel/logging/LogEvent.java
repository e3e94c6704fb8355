package com.dralelor.kernel.logging;

import com.dralelor.beehive.core.capi.log.LogScope;

import java.io.Serializable;

/**
 * A log message with the context of the request it was logged in. Log events are handed to the
 * kernel loggers as the log4j message; a renderer or layout turns them into text.
 */
public interface LogEvent extends Serializable
{
    /**
     * @return the log category
     */
    String getCategory();

    /**
     * @return the name of the site of the request, or "-"
     */
    String getSiteName();

    /**
     * @return the scope the event was logged in
     */
    LogScope getLogScope();

    /**
     * @return the ID of the message, or "-"
     */
    String getEventID();

    /**
     * @return the ID of the server, or "-"
     */
    String getServerID();

    /**
     * @return the type of the request, or "-"
     */
    String getRequestType();

    /**
     * @return the ID of the request, or "-"
     */
    String getRequestID();

    /**
     * @return the ID of the session, or "-"
     */
    String getSessionID();

    /**
     * @return the formatted message
     */
    String getEventMessage();

    /**
     * @return the throwable logged with the message, or null
     */
    Throwable getException();

    /**
     * @return the name of the class that logged, or "-"
     */
    String getClassName();

    /**
     * @return true if debug logging was enabled when the event was made
     */
    boolean isDebugEnabled();

    /**
     * @return the run time the event reports, in milliseconds
     */
    long getRuntime();

    /**
     * @return text written on a line of its own before the event, or null
     */
    String getPrefix();
}
