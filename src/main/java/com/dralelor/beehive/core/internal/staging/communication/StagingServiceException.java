/*
 * Checked exception that StagingServiceClient throws when no target system URL can be resolved,
 * the HTTP call fails, or a response reports ERROR.
 */
package com.dralelor.beehive.core.internal.staging.communication;

/**
 Staging WebService communication exception.
 */
public class StagingServiceException extends Exception
{
    private static final long serialVersionUID = -7327073905618397824L;

    public StagingServiceException(String msg)
    {
        super(msg);
    }

    public StagingServiceException(String msg, Throwable cause)
    {
        super(msg, cause);
    }
}
