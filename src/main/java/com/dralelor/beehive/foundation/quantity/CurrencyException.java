package com.dralelor.beehive.foundation.quantity;

/**
 * Indicates an operation on amounts of money in different currencies, such as adding or
 * comparing them.
 */
public class CurrencyException extends Exception
{
    /**
     * Changing this value makes previously serialized instances of this class unreadable.
     */
    private static final long serialVersionUID = 1946412097L;

    /**
     * Create a CurrencyException with the given text.
     * @param message The text of the exception, naming the currencies.
     */
    public CurrencyException( String message )
    {
        super( message );
    }
}
