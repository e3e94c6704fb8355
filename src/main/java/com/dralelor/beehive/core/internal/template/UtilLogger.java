package com.dralelor.beehive.core.internal.template;

/**
 * This interface provides methods to log debug message and exceptions from utility classes.
 *
 */
public interface UtilLogger {

    /**
     * Logs error message.
     *
     * @param msg String.
     */
    void logError( String msg );

    /**
     * Logs exception.
     *
     * @param err Exception to log.
     */
    void logError( Throwable err );

    /**
     * Logs debug message.
     *
     * @param msg String message.
     */
    void logDebug( String msg );
}
