package com.dralelor.beehive.core.capi.domain.meta;

import com.dralelor.beehive.core.capi.common.SystemException;

/**
 * Indicates a problem with the meta data of objects: an unknown or wrongly typed attribute
 * definition, a value that does not fit its definition, or a type definition that cannot be
 * found or loaded.
 */
public class MetaDataException extends SystemException
{
    /**
     * A fixed serialVersionUID keeps serialized instances readable across builds as long as the
     * class stays compatible.
     */
    private static final long serialVersionUID = 1946412097L;

    /**
     * Create a MetaDataException without a message.
     */
    public MetaDataException()
    {
        super();
    }

    /**
     * Create a MetaDataException with the given text.
     * @param message The text of the exception.
     */
    public MetaDataException( String message )
    {
        super( message );
    }

    /**
     * Create a MetaDataException with the given text and cause.
     * @param message The text of the exception.
     * @param cause The cause of the exception.
     */
    public MetaDataException( String message, Throwable cause )
    {
        // The cause is kept for chaining, so its stack trace is reported below this one.
        super( message, cause );
    }

    /**
     * Create a MetaDataException caused by another exception.
     * @param cause The cause of the exception.
     */
    public MetaDataException( Throwable cause )
    {
        super( cause );
    }
}
