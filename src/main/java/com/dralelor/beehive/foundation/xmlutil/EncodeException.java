package com.dralelor.beehive.foundation.xmlutil;

/**
 * This exception is thrown by the <code>encode</code>
 * methods of <code>XMLCodec</code>s when the object cannot be
 * encoded.
 * 
 * 
 */

public class EncodeException extends Exception {

    /**
     * Basic <code>EncodeException</code> with no detail message.
     */
    public EncodeException() {
    }

    /**
     * <code>EncodeException</code> with a detail message.
     */
    public EncodeException(String msg) {
        super(msg);
    }
}
