package com.dralelor.beehive.core.capi.user;

import com.dralelor.beehive.core.capi.common.Manager;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.worksetsvc.client.WorksetType;

import java.util.Collection;

/**
 * Interface to be implemented by user workset manager implementations.
 */
public interface UserWorksetMgr extends Manager
{
   /**
    * The key used to look up the implementation through NamingMgr. Renaming it breaks lookups that
    * use this constant.
    */
   public final static String REGISTRY_NAME = "UserWorksetMgr";

   /**
    * Gets all {@link UserWorkset} instances for a domain.
    * 
    * @param domain the domain
    * 
    * @return all UserWorksets visible by the current user for the domain.
    * 
    */
   public Collection<UserWorkset> getAllWorksetsByDomain(Domain domain);
   
   /**
    * Gets a worksets instance for a given domain, user, worksetName and contentType.
    * 
    * @param domain the domain containing the workset.
    * @param user user who created the workset
    * @param worksetName workset name
    * @param contentType type of elements in the workset.
    * 
    * @return UserWorkset instance corresponding to the given parameters.
    * 
    */
   public UserWorkset getWorkset(Domain domain, String user, String worksetName, String contentType);

   /**
    * Creates an empty workset instance associated with the given parameters.
    * 
    * @param domain domain for which the workset will be created.
    * @param createdBy user who created the workset or will own it.
    * @param name the name of the workset to be created.
    * @param contentType type of elements that will be stored in the workset.
    * @param worksetType the type of workset
    * 
    * @return a UserWorkset instance.
    * 
    */
   public UserWorkset createWorkset(Domain domain, String createdBy, String name, String contentType, WorksetType worksetType);

   /**
    * Removes the given workset.
    * 
    * @param workset UserWorkset instance to be removed.
    */
   public void removeWorkset(UserWorkset workset);
}
