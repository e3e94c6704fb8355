package com.dralelor.beehive.core.capi.staging.process;

/**
 * The Class PublicationException.
 */
public class PublicationException extends StagingProcessException
{
    /** Pseudo constant to allow for recursive serialization of the object. */
    private static final long serialVersionUID = -7440046035874348277L;

    /**
     * @param messageKey
     */
    public PublicationException(String messageKey)
    {
        // Only the message key is passed on; there is no cause.
        super(messageKey);
    }

    /**
     * @param messageKey
     * @param th
     */
    public PublicationException(String messageKey, Throwable th)
    {
        // Keeps the throwable as the cause.
        super(messageKey, th);
    }

    /**
     * @param messageKey
     * @param s
     */
    public PublicationException(String messageKey, String s)
    {
        // Passes the extra string on with the message key.
        super(messageKey, s);
    }

    /**
     * @param messageKey
     * @param th
     * @param s
     */
    public PublicationException(String messageKey, Throwable th, String s)
    {
        // Passes cause and extra string on together.
        super(messageKey, th, s);
    }
}
