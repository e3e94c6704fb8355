package com.dralelor.beehive.core.capi.preference;

import com.dralelor.beehive.core.capi.common.SystemException;

/**
 * Base of the exceptions for reading and writing preferences: a preference that does not exist,
 * a value of the wrong type or out of range.
 */
public class PreferenceException extends SystemException
{
    /**
     * The fixed serial version keeps serialized instances readable across builds while the class
     * stays compatible; changing it makes older serialized exceptions fail to deserialize.
     */
    private static final long serialVersionUID = 1946412097L;

    /**
     * Create a PreferenceException with the given text.
     * @param message The text of the exception.
     */
    public PreferenceException( String message )
    {
        super( message );
    }

    /**
     * Create a PreferenceException with the given text and cause.
     * @param message The text of the exception.
     * @param cause The cause of the exception.
     */
    public PreferenceException( String message, Throwable cause )
    {
        super( message, cause );
    }
}
