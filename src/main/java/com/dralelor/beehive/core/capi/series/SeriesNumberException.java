package com.dralelor.beehive.core.capi.series;

/**
 * This is a simple exception indicating that an issue related to the generation
 * of series numbers has occurred.
 *
 */
public class SeriesNumberException extends RuntimeException {
    /**
     * Unchecked, so the throws clauses in SeriesNumberMgr are documentation only and callers are
     * not forced to catch it.
     */
    private static final long serialVersionUID = 1946412097L;

    /**
     * Create a new SeriesNumberException.
     */
    public SeriesNumberException() {
        super();
    }

    /**
     * Create a new SeriesNumberException with the specified message.
     *
     * @param message the exception's message
     */
    public SeriesNumberException(String message) {
        super(message);
    }

    /**
     * Creates a new SeriesNumberException for the given exception.
     *
     * @param message the exception's message
     * @param cause the exception's cause
     */
    public SeriesNumberException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Creates a new SeriesNumberException for the given exception.
     * 
     * @param cause the exception's cause
     */
    public SeriesNumberException(Throwable cause) {
        // The message is taken from the cause, as in RuntimeException(Throwable).
        super(cause);
    }
}
