package com.dralelor.beehive.core.internal.bos.authorization;

import com.dralelor.beehive.core.bos.util.CoreServiceImpl;
import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.localization.LocaleInformation;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.security.PermissionMgr;
import com.dralelor.beehive.core.internal.security.PermissionPO;

import java.util.Iterator;
import java.util.Vector;

/**
 * The PermissionMgmtService exposes access to the permission definition to
 * service consumers allowing the definition of permissions within the BOS
 * application. This implementation is based on the PermissionMgr.
 */
public class PermissionMgmtServiceImpl
    extends
        CoreServiceImpl
    implements
        PermissionMgmtService
    
{
    //
    // Instance Members
    //

        /**
         * The permission manager.
         */
        private PermissionMgr permissionMgr = null;
    
    //
    // Methods
    //
    
        /**
         * This method creates a permission transfer object from a permission materialization object.
         * Only the ID is taken over; the type ID is set to an empty string.
         * @param aPermission
         *        the permission materialization object for which to calculate the permission transfer object
         * @param aLocale
         *        the locale, currently not evaluated
         * @return the permission transfer object
         */
        private PermissionCtnr createPermissionCtnr( PermissionPO aPermission, LocaleInformation aLocale )
        throws SystemException
        {
            // create result
            PermissionCtnr permission = new PermissionCtnr();
            // set permission identifiers
            permission.setID( aPermission.getID() );
            // The type ID is an empty string, never null. The locale argument is not read.
            permission.setTypeID( "" );
            // done
            return permission;
        }
    
        /**
         * This method returns detailed information for all supported permissions.
         * @param aLocaleID the locale ID. If <code>null</code> is passed, the
         * lead locale is used.
         * @return a list of PermissionCtnr, one for each permission. An empty list
         * will be returned in case no permissions are found.
         */
        @Override
        public PermissionCtnr[] getAllPermissions(String aLocaleID)        
        {
            try
            {
                // Collects one container per permission, in the order the permission manager's
                // iterator returns them.
                Vector result = new Vector();
                
                // get default locale if no locale is given
                LocaleInformation locale = ( aLocaleID == null  ? getLeadLocale() : getLocale(aLocaleID) );
                
                // fetch all permissions
                Iterator permissions = permissionMgr.createPermissionsIterator();
                
                while (permissions.hasNext())
                {
                    // get the next permission
                    PermissionPO permission = (PermissionPO) permissions.next();
                    
                    // Every permission is taken over; none are filtered out.
                    result.addElement(createPermissionCtnr(permission, locale));
                    
                } // permissions iterator
                
                // prepare and return the result
                
                PermissionCtnr[] aResult = new PermissionCtnr[result.size()];
                // The array is sized exactly. With no permissions defined, the result is a
                // zero-length array.
                result.copyInto(aResult);
                
                return aResult;
            }
            // handle expected and unexpected errors
            catch (Throwable e)
            {
                // handle and wrap all throwables
                Logger.log(LogScope.ERROR,"core",this,"core.StackTrace",e);
                // Throwable is caught, so Errors are also turned into SystemException. The caller
                // sees only the cause's toString(), and the full trace goes to the log.
                throw new SystemException(e.toString());
            }
            
            
        } // getAllPermissions()
    
        /**
         * This method is no longer supported.
         * @param aLocaleID the locale ID.
         * @exception SystemException always
         */
        @Override
        public PermissionCtnr[] getAllPermissionTypes(String aLocaleID)        
        {
            // Always throws, whatever the argument. The SOAP stub still sends this call.
            throw new SystemException("Operation not supported anymore");			
        } // getAllPermissionTypes()
        
        /**
         * This method returns detailed information for all supported permissions;
         * the permission type is not evaluated.
         * @param aPermissionTypeID the identifier of the permission type.
         * @param aLocaleID the locale ID. If <code>null</code> is passed, the
         * lead locale is used.
         * @return a list of PermissionCtnr, one for each permission. An empty list
         * will be returned in case no permissions are found.
         */
        @Override
        public PermissionCtnr[] getPermissionsByType(String aPermissionTypeID, String aLocaleID)        
        {
            // The permission type ID is ignored, including null. Any type gives the same result as
            // getAllPermissions for the same locale.
            return getAllPermissions(aLocaleID);
        } // getPermissionsByType()
        
        /**
         * This method returns detailed information for the requested permissions.
         * The result is returned as a list of PermissionCtnr.
         * @param permissionIDs
         *         a list of non uuid2 permission IDs for which to retrieve permissions
         * @param aLocaleID
         *        the locale ID. If <code>null</code> is passed, the lead locale is used.
         * @return a list of PermissionCtnr with one entry for each of the
         * requested permission IDs; entries for unknown IDs are <code>null</code>.
         * @exception SystemException if this operation has failed
         */
        @Override
        public PermissionCtnr[] getPermissionsByID(String[] permissionIDs, String aLocaleID)        
        {
            try
            {
                // get default locale if no locale is given
                LocaleInformation locale = ( aLocaleID == null  ? getLeadLocale() : getLocale(aLocaleID) );
                
                // The result runs parallel to the input: result[i] belongs to permissionIDs[i],
                // and a duplicated ID yields a separate container at each position. A null array
                // raises NullPointerException, which is wrapped as SystemException.
                PermissionCtnr[] result = new PermissionCtnr[permissionIDs.length];
                
                for(int i=0; i<permissionIDs.length; i++)
                {
                    // fetch permission
                    PermissionPO permission = (PermissionPO)permissionMgr.getPermission(permissionIDs[i]);
                    
                    // An unknown ID is logged and leaves a null entry instead of failing the call,
                    // so callers must check each entry for null.
                    if (permission == null)
                        // just log the invalid permission
                        Logger.log(LogScope.ERROR,"core",this,"core.StackTrace", "Illegal permission ID detected: " + permissionIDs[i] );
                    else
                        result[i] = createPermissionCtnr(permission, locale);
                }
                
                // prepare and return the result
                return result;
            }
            // handle expected and unexpected errors
            catch (Throwable e)
            {
                // handle and wrap all throwables
                Logger.log(LogScope.ERROR,"core",this,"core.StackTrace",e);
                // Errors are wrapped too. Only e.toString() is passed on.
                throw new SystemException(e.toString());
            }
            
        } // getPermissionsByID()
    
    //
    // Constructor
    //
    
        /**
         * Service constructor.
         */
        public PermissionMgmtServiceImpl()
        {
            super();
            
            NamingMgr nm = NamingMgr.getInstance();
            
            // Looked up once at construction and shared by all calls on this instance.
            this.permissionMgr = (PermissionMgr)nm.lookupManager("PermissionMgr");
        } // PermissionMgmtServiceImpl()
    
} // PermissionMgmtServiceImpl
