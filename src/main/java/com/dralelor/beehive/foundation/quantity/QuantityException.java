package com.dralelor.beehive.foundation.quantity;

/**
 * <p>
 * An exception that occurs during inconsistent quantity undertakings
 * </p>
 * 
 */

public class QuantityException extends Exception
{
    /**
     * Constructs an instance of <code>QuantityException</code> with default detailed message.
     */
    public QuantityException()
    {
        super();
    }

    /**
     * Constructs an instance of <code>QuantityException</code> with the specified detail message.
     * 
     * @param msg the detail message.
     */
    public QuantityException(String msg)
    {
        // The message is the only detail; no cause is carried.
        super(msg);
    }
}
