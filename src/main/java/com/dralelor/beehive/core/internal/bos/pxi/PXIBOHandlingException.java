package com.dralelor.beehive.core.internal.bos.pxi;

/**
 * PXIBOHandlingException.
 * 
 */
public class PXIBOHandlingException extends Exception
{
    /**
     * Changing this value breaks deserialization of previously serialized instances.
     */
    private static final long serialVersionUID = 1946412097;

    /** Exception message. */
    String message;

    /**
     * PXIBOHandlingException constructor.
     */
    public PXIBOHandlingException()
    {
        // nothing to do
    };

    /**
     * PXIBOHandlingException constructor.
     * @param aMessage message
     */
    public PXIBOHandlingException(String aMessage)
    {
        // The message is kept in this field, not passed to Exception, so getMessage is overridden
        // to return it.
        message = aMessage;
    };

    /**
     * @return message string
     */
    public String getMessage()
    {
        return message;
    }

}
