package com.dralelor.beehive.core.rapi.soap;

/**
 * Thrown by a SOAP stub when the server cannot be reached: the connection to the SOAP endpoint
 * could not be opened, or the request could not be sent.
 */
public class ConnectException extends SOAPException
{
    private static final long serialVersionUID = 1L;

    /**
     * Constructs a <code>ConnectException</code> with message.
     *
     * @param message
     *            the error message
     */
    public ConnectException(String message)
    {
        // The fault code is fixed to FAULT_CODE_CLIENT, so callers cannot pass another one.
        super(message, FAULT_CODE_CLIENT);
    }

    /**
     * Constructs a <code>ConnectException</code> with message and causing exception.
     *
     * @param message
     *            the error message
     * @param cause
     *            the initial throwable, e.g. the I/O failure of the connection
     */
    public ConnectException(String message, Throwable cause)
    {
        // Same fixed fault code as the other constructor; the cause is kept for the underlying I/O
        // failure.
        super(message, FAULT_CODE_CLIENT, cause);
    }
}
