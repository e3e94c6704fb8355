package com.dralelor.beehive.core.internal.bos.authorization;

import com.dralelor.beehive.core.bos.util.CoreServiceImpl;
import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainConstants;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;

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
  
  //
  // Methods
  //
  
    /**
    * This method provides the UUIDs of all non-system domains whose status is neither 3 nor 4.
    * The given user and permission are not evaluated.
    * @param aUserID a user id
    * @param aPermissionID a permission id
    * @exception SystemException if the domains cannot be determined
    */
    @Override
    public String[] getPermittedDomains(String aUserID,String aPermissionID)
    {
        try    
        {
            // Collects the UUIDs in the order the domain iterator returns them, and the result
            // array keeps that order.
            Vector permittedDomains = new Vector();        
            // fetch all domains within the system
            Iterator domains = domainMgr.createDomainsIterator();
            // iterate over each of the domains
            
            while (domains.hasNext())
            {      
                // get the next domain
                Domain domain = (Domain) domains.next();
                // ignore system domains and domains with status 3 or 4
                if(!domain.isSystemDomain()&&domain.getStatus()!=DomainConstants.STATUS_TOBEDELETED
                        &&domain.getStatus()!=DomainConstants.STATUS_DISABLED)
                {                
                    // Only the UUID is taken over. Users and permissions play no part, so every
                    // caller gets the same list.
                    permittedDomains.addElement(domain.getUUID());
                }
            } // domains iterator
            
            // prepare and return the result
            
            String[] result = new String[permittedDomains.size()];
            // The array is sized exactly, so it has no trailing nulls. If no domain matches, a
            // zero-length array is returned rather than null.
            permittedDomains.copyInto(result);
            
            return result;
        }
        catch (Exception e)
        {            
            // handle and wrap all exceptions
            Logger.log(LogScope.ERROR,"core",this,"core.StackTrace",e);
            // Only e.toString() reaches the caller. The stack trace is kept in the log written
            // just above.
            throw new SystemException(e.toString());
        }
        
    } // getPermittedDomains()
  
  /**
   * Service constructor.
   */
  public AuthorizationMgmtServiceImpl()
  {
    super();
    
    NamingMgr nm = NamingMgr.getInstance();
    
    // The manager is looked up once per service instance and reused by every call.
    domainMgr = (DomainMgr)nm.lookupManager("DomainMgr");
  }  
    
}
