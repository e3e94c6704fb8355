package com.dralelor.beehive.core.rapi.soap;

import java.rmi.RemoteException;

/**
 * A failed SOAP call. On the server a skeleton throws it and the SOAP endpoint answers with a SOAP
 * fault made of its fault code and message; on the client a stub throws it, or rebuilds it from
 * the fault the server sent.
 */
public class SOAPException extends RemoteException
{
    /**
     * Fixed so a serialized exception keeps the same class version ID when this class is
     * recompiled.
     */
    private static final long serialVersionUID = 1L;

    /** The fault code for faults caused by the request, e.g. a malformed parameter. */
    public static final String FAULT_CODE_CLIENT = "SOAP-ENV:Client";

    /** The fault code for faults raised while the server processed a valid request. */
    public static final String FAULT_CODE_SERVER = "SOAP-ENV:Server";

    /**
     * The SOAP fault code, e.g. "SOAP-ENV:Client" or "SOAP-ENV:Server".
     */
    private final String faultCode;

    /**
     * Constructs a <code>SOAPException</code> with message and fault code.
     *
     * @param message
     *            the error message, sent as the fault string
     * @param faultCode
     *            the SOAP fault code
     */
    public SOAPException(String message, String faultCode)
    {
        super(message);
        // Stored as given, without any check, so a code rebuilt from a server fault comes back
        // unchanged, even if it is null or not one of the two constants.
        this.faultCode = faultCode;
    }

    /**
     * Constructs a <code>SOAPException</code> with message, fault code and causing exception.
     *
     * @param message
     *            the error message, sent as the fault string
     * @param faultCode
     *            the SOAP fault code
     * @param cause
     *            the initial throwable to be wrapped
     */
    public SOAPException(String message, String faultCode, Throwable cause)
    {
        // RemoteException keeps the cause as its detail, and its getMessage appends it, e.g. "x;
        // nested exception is: ...".
        super(message, cause);
        this.faultCode = faultCode;
    }

    /**
     * Returns the SOAP fault code.
     *
     * @return the fault code, e.g. "SOAP-ENV:Client"
     */
    public String getFaultCode()
    {
        return this.faultCode;
    }
}
