package com.dralelor.beehive.core.internal.bos.authorization;

import com.dralelor.beehive.core.bos.util.CoreServiceImpl;
import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainConstants;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.domain.DomainProvider;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.user.User;
import com.dralelor.component.foundation.acl.AccessControlMgr;
import com.dralelor.component.foundation.acl.objpermission.FunctionalPermissionDefinition;
import com.dralelor.component.foundation.acl.objpermission.PermissionRegistry;
import com.dralelor.component.organization.capi.Organization;

import java.util.Iterator;
import java.util.Vector;

/**
 * The AuthorizationMgmtService exposes the permission definition to bos rpc services.
 * @see PermissionMgmtService
 */
public class AuthorizationMgmtServiceImpl
extends CoreServiceImpl
implements AuthorizationMgmtService
{
  //
  // Instance Members
  //

  private DomainMgr              domainMgr              = null;
  private PermissionRegistry     permissionRegistry     = null;
  private AccessControlMgr       accessControlMgr       = null;
  
  //
  // Methods
  //
  
    /**
    * This method provides the UUIDs of all non-system domains whose status is neither 3 nor 4
    * and in which the given user has the given permission.
    * @param aUserID a user id
    * @param aPermissionID a permission id
    * @exception SystemException if the domains cannot be determined
    */
    @Override
    public String[] getPermittedDomains(String aUserID,String aPermissionID)
    {
        try    
        {
            Vector permittedDomains = new Vector();        
            User user = new User(aUserID);
            FunctionalPermissionDefinition permission = permissionRegistry.getFunctionalPermissionDefinition(aPermissionID);
            // fetch all domains within the system
            Iterator domains = domainMgr.createDomainsIterator();
            // iterate over each of the domains
            
            while (domains.hasNext())
            {      
                // get the next domain
                Domain domain = (Domain) domains.next();
                // ignore system domains, domains with status 3 or 4 and domains without the user's permission
                if(!domain.isSystemDomain()&&domain.getStatus()!=DomainConstants.STATUS_TOBEDELETED
                        &&domain.getStatus()!=DomainConstants.STATUS_DISABLED&&isPermitted(user, permission, domain))
                {                
                    permittedDomains.addElement(domain.getUUID());
                }
            } // domains iterator
            
            // prepare and return the result
            
            String[] result = new String[permittedDomains.size()];
            permittedDomains.copyInto(result);
            
            return result;
        }
        catch (Exception e)
        {            
            // handle and wrap all exceptions
            Logger.log(LogScope.ERROR,"core",this,"core.StackTrace",e);
            throw new SystemException(e.toString());
        }
        
    } // getPermittedDomains()

    /**
     * Tells whether the user has the permission in the domain: an organization permission on the
     * domain's organization, a site permission on the domain if it is a custom site.
     * An unknown permission (null) is permitted nowhere.
     */
    private boolean isPermitted(User user, FunctionalPermissionDefinition permission, Domain domain)
    {
        Organization organization = domain.getOrganization();
        if (permission == null || organization == null)
        {
            return false;
        }
        if (!permission.isSitePermission())
        {
            return accessControlMgr.authorize(user, permission.getResourcePath(organization), permission.getPermission());
        }
        return domain.isCustomSite() && accessControlMgr.authorize(user,
                permission.getResourcePath(organization, DomainProvider.getSiteID(domain)), permission.getPermission());
    }
  
  /**
   * Service constructor.
   */
  public AuthorizationMgmtServiceImpl()
  {
    super();
    
    NamingMgr nm = NamingMgr.getInstance();
    
    domainMgr = (DomainMgr)nm.lookupManager("DomainMgr");
    permissionRegistry = (PermissionRegistry)nm.lookupManager("PermissionRegistry");
    accessControlMgr = (AccessControlMgr)nm.lookupManager("AccessControlMgr");
  }  
    
}
