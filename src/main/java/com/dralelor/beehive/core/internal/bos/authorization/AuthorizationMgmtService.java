package com.dralelor.beehive.core.internal.bos.authorization;

import com.dralelor.beehive.core.bos.util.CoreService;

import java.rmi.RemoteException;

/**
 * The AuthorizationMgmtService exposes the permission definition to bos rpc services.
 * @see PermissionMgmtService
 */
public interface AuthorizationMgmtService
    extends
        CoreService
    
{
    //
    // Static Members
    //
    
        /**
         * The name of this service. Use the service name to address a specific service from within the same datacell.
         * @see NamingMgr#lookupService
         */
        public final static String SERVICE_NAME = "AuthorizationMgmtService";
    
   
    //
    // Methods
    //
    
        /**
         * This method provides a list of domain UUIDs for the given permission, in which the given user has
         * the permission.     
         * @param aUserID a user id.
         * @param aPermissionID a permission id.
         * @return The list of permitted domain UUIDs for this permission. An empty list will be returned in case no
         * domains are retrieved.
         */
        public String[] getPermittedDomains(String aUserID,String aPermissionID)        
            throws RemoteException;
        
       
    
}
