package com.dralelor.beehive.core.internal.bos.authorization;

import java.io.Serializable;
import java.util.Vector;

/**
 * Authorization container. It holds the ID of a domain together with the
 * permissions that belong to it.
 */
public class AuthorizationCtnr
    implements Serializable
{
    /**
     * The Runtime DataType UID
     */
    static final long serialVersionUID = -587643L;
    //
    // Instance Members
    //
    
        public Vector permissions = null;
    

        
        /**
         * Both fields are public and start as null, so readers must check for null; the Vector's
         * element type is not fixed.
         */
        public String domainID = null;
    
	    
}
