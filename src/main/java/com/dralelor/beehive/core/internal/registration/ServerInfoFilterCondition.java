package com.dralelor.beehive.core.internal.registration;

import com.dralelor.beehive.foundation.util.FilterCondition;

/**
 * Additional filtering for the registered server set.
 */
public class ServerInfoFilterCondition extends FilterCondition {
    private static final long serialVersionUID = 1946412097L;
    
    private String status;
    
    /**
     * Constructor
     * @param status the status filter value
     */
    public ServerInfoFilterCondition(String status) {
        super();
        
        this.status = status;
    }
    
    /**
     * The method is called for each filtered object. If the filter
     * condition is valid, the given object will be part of the returned
     * object set.
     * @param anObject object to be tested
     * @return true if the filter condition is met by the object, or false otherwise
     */
    public boolean isValid(Object anObject) {
        // Objects of any other type never pass the filter.
        if (anObject instanceof ServerInformation) {
            ServerInformation info = (ServerInformation)anObject;
            // A null status accepts every ServerInformation; otherwise the status must match
            // exactly and case-sensitively, and a server with null status is rejected.
            if (status != null) {
                if  (!status.equals(info.getStatus())) {
                    return false;
                }
            }
            return true;
        }

        return false; 
    }
}
