package com.dralelor.beehive.core.internal.redirect;

/**
 * This class represents an exception that reports about looping redirect URLs.
 */
public class RedirectUrlLoopException extends Exception {

    /**
     * Constructor
     */
    public RedirectUrlLoopException() {
        // The message names 5 redirects; changing the loop limit elsewhere does not update this
        // text.
        super("A redirect loop of 5 redirects has been detected and redirection has been stopped.");
    }

    /**
     * Create a new instance of <code>RedirectUrlLoopException</code> with the specified detail message.
     *
     * @param pMessage the detail message.
     */
    public RedirectUrlLoopException(String pMessage) {
        super(pMessage);
    }

    /**
     * Create a new instance of <code>RedirectUrlLoopException</code> with the specified cause.
     *
     * @param pCause the cause
     */
    public RedirectUrlLoopException(Throwable pCause) {
        super(pCause);
    }

    /**
     * Create a new instance of <code>RedirectUrlLoopException</code> with the specified detail message and cause.
     *
     * @param pMessage the detail message.
     * @param pCause the cause
     */
    public RedirectUrlLoopException(String pMessage, Throwable pCause) {
        super(pMessage, pCause);
    }
}
