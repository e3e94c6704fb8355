package com.dralelor.component.foundation.capi.common;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * When an exception like {@link java.io.IOException} is neither a {@link com.dralelor.beehive.core.capi.common.CartridgeException} or a {@link com.dralelor.beehive.core.capi.common.SystemException}
 * then the {@link NestedException} is used to encapsulate the thrown exception.
 *  
 */

public class NestedException extends RuntimeException {

    private Throwable thrown;



    public NestedException(Throwable t) {
        // Super is never given a cause or message; every accessor delegates to thrown, so a null
        // argument makes them throw NullPointerException.
        thrown = t;
    }



    public Throwable fillInStackTrace() {
        // Called by the superclass constructor before thrown is set, hence the null check;
        // afterwards it refreshes the wrapped exception's stack trace.
        return (thrown == null) ? null : thrown.fillInStackTrace();
    }



    public String getMessage() {
        return thrown.getMessage();
    }



    public String getLocalizedMessage() {
        return thrown.getLocalizedMessage();
    }



    public String toString() {
        return thrown.toString();
    }



    public void printStackTrace() {
        thrown.printStackTrace();
    }



    public void printStackTrace(PrintStream s) {
        thrown.printStackTrace(s);
    }



    public void printStackTrace(PrintWriter s) {
        thrown.printStackTrace(s);
    }
}
