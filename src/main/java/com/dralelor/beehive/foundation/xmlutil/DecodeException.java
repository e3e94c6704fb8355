package com.dralelor.beehive.foundation.xmlutil;

/**
 * This exception is thrown by the <code>decode</code> methods of
 * <code>XMLCodecs</code> when the object was not found or cannot be
 * created.
 * 
 */
public class DecodeException extends Exception {

    /**
     * Fixed so serialized instances stay compatible while the class is unchanged.
     */
    private static final long serialVersionUID = 1946412097L;

    /**
     * Basic <code>DecodeException</code> with no detail message.
     */
    public DecodeException() {
    }

    /**
     * <code>DecodeException</code> with a detail message.
     */
    public DecodeException(String msg) {
        super(msg);
    }

}
