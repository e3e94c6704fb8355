package com.dralelor.beehive.core.capi.staging.process;

/**
 * A staging exception thrown if an error during the initialization of a staging
 * processor or a staging scheduler occurred.
 */
public class InitializationException
    extends StagingProcessException
{
    /**
     * UID for serialization
     */
    private static final long serialVersionUID = 1784069547096533127L;

    /**
     * Creates a new {@link InitializationException}.
     * 
     * @param msgCode
     *            the message code
     */
    public InitializationException(String msgCode)
    {
        // The message code selects the message text; no cause and no additional information are
        // attached.
        super(msgCode);
    }

    /**
     * Creates a new {@link InitializationException} encapsulating an existing
     * one.
     * 
     * @param msgCode
     *            the message code
     * @param th
     *            an existing exception
     */
    public InitializationException(String msgCode,
                                   Throwable th)
    {
        // Keeps the original throwable as the cause so its stack trace is not lost.
        super(msgCode, th);
    }

    /**
     * Creates a new {@link InitializationException} with an additional
     * parameter for the message text.
     * 
     * @param msgCode
     *            the message code
     * @param addInfo
     *            an additional information for the message text
     */
    public InitializationException(String msgCode,
                                   String addInfo)
    {
        // The additional text is supplied as a parameter to the message selected by the code.
        super(msgCode, addInfo);
    }

    /**
     * Creates a new {@link InitializationException} encapsulating an existing
     * one with an additional parameter for the message text.
     * 
     * @param msgCode
     *            the message code
     * @param th
     *            an existing exception
     * @param addInfo
     *            an additional information for the message text
     */
    public InitializationException(String msgCode,
                                   Throwable th,
                                   String addInfo)
    {
        // Combines cause and additional message parameter; the argument order matches the parent
        // constructor.
        super(msgCode, th, addInfo);
    }
}
