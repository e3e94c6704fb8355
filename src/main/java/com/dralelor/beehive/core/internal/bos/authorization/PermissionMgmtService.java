package com.dralelor.beehive.core.internal.bos.authorization;

import com.dralelor.beehive.core.bos.util.CoreService;

import java.rmi.RemoteException;

/**
 * The PermissionMgmtService exposes access to the permission definition to service
 * consumers allowing the definition of permissions within the BOS application.
 */
public interface PermissionMgmtService
    extends
        CoreService,
        IPermissionMgmtServiceConstants
    
{
    //
    // Static Members
    //
    
        /**
         * The name of this service. Use the service name to address a specific service from within the same datacell.
         * @see NamingMgr#lookupService
         */
        public final static String SERVICE_NAME = "PermissionMgmtService";
        
    //
    // Methods
    //
    
        /**
         * This method returns detailed information for all supported permissions.
         * @param aLocaleID the locale ID. If <code>null</code> is passed, the
         * lead locale is used.
         * @return a list of PermissionCtnr, one for each permission. An empty list
         * will be returned in case no permissions are found.
         */
        public PermissionCtnr[] getAllPermissions(String aLocaleID)        
            throws RemoteException;
        
        /**
         * This method is no longer supported.
         * @param aLocaleID the locale ID.
         * @return never returns normally.
         */
        public PermissionCtnr[] getAllPermissionTypes(String aLocaleID)        
            throws RemoteException;
        
        /**
         * This method returns detailed information for all supported permissions.
         * The result is returned as a list of PermissionCtnr.
         * @param aPermissionTypeID the identifier of the permission type.
         * @param aLocaleID the locale ID. If <code>null</code> is passed, the
         * lead locale is used.
         * @return a list of PermissionCtnr, one for each permission. An empty list
         * will be returned in case no permissions are found.
         */
        public PermissionCtnr[] getPermissionsByType(String aPermissionTypeID, String aLocaleID)        
            throws RemoteException;
        
        /**
         * This method returns detailed information for the requested permissions.
         * The result is returned as a list of PermissionCtnr.
         * @param permissionIDs
         *         a list of non uuid2 permission IDs for which to retrieve permissions
         * @param aLocaleID the locale ID. If <code>null</code> is passed, the
         * lead locale is used.
         * @return a list of PermissionCtnr with one entry for each of the
         * requested permission IDs; entries for unknown IDs are <code>null</code>.
         */
        public PermissionCtnr[] getPermissionsByID(String[] permissionIDs, String aLocaleID)        
            throws RemoteException;
        
    
}
