/*
 * Exception for failures during replication, such as the pre-replication hook wrapping any error
 * under key ISH-CORE-2106; every constructor passes its arguments unchanged to
 * StagingProcessException.
 */
package com.dralelor.beehive.core.capi.staging.process;

/**
 * The Class ReplicationException.
 */
public class ReplicationException extends StagingProcessException
{
    /** Pseudo constant to allow for recursive serialization of the object. */
    private static final long serialVersionUID = -4103801444525126062L;

    public ReplicationException(String messageKey)
    {
        super(messageKey);
    }

    /**
     * Keeps the underlying failure as the cause; the pre-replication hook uses this form.
     */
    public ReplicationException(String messageKey, Throwable th)
    {
        super(messageKey, th);
    }

    public ReplicationException(String messageKey, String s)
    {
        super(messageKey, s);
    }

    public ReplicationException(String messageKey, Throwable th, String s)
    {
        super(messageKey, th, s);
    }
}
