package com.dralelor.beehive.core.internal.bos.pxi;

/**
 * PXIBORegisterException.
 * 
 */
public class PXIBORegisterException extends Exception
{
    /**
     * Changing this value breaks deserialization of previously serialized instances.
     */
    private static final long serialVersionUID = 1946412097;

    /** Exception message. */
    String message;

    /**
     * PXIBORegisterException constructor.
     */
    public PXIBORegisterException()
    {
        // nothing to do
    };

    /**
     * PXIBORegisterException constructor.
     * @param aMessage message
     */
    public PXIBORegisterException(String aMessage)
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
