package com.dralelor.beehive.core.capi.cache;

/**
 * Base class for checked cache listener related exceptions.
 */
public class CacheListenerException extends java.lang.Exception {
    
    /**
     * Class version ID for serialization.
     */
    static final long serialVersionUID = -587643L;     
           
    /**
     * Constructor.
      */
    public CacheListenerException () {
         // superclass automatically invoked
    }    
           
    /**
     * Constructor with msg string.
     * @param msg exception description
      */
    public CacheListenerException (final String msg) {
        // Passes the message to Exception.
        super (msg) ;
    }   
    
}
