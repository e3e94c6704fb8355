/*
 * Manages organizations, each a persistent object tied to its own organization domain, a unit
 * attached under a site. Creation builds the domain first, then the organization object that
 * points at it, then a profile for the domain. Removal takes down the attached domain and then the
 * object. Lookups by domain or by name use a process-wide cache from organization domain UUID to
 * primary key, and the collaborating managers and the factory are fetched from NamingMgr on every
 * call.
 */
package com.dralelor.component.organization.internal.organization;

import com.dralelor.beehive.core.capi.common.CreateException;
import com.dralelor.beehive.core.capi.common.ManagerImpl;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.domain.DomainNameNotUniqueException;
import com.dralelor.beehive.core.capi.domain.PersistentObject;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOKey;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.profile.Profile;
import com.dralelor.beehive.core.capi.profile.ProfileMgr;
import com.dralelor.beehive.orm.capi.common.FindMode;
import com.dralelor.beehive.orm.capi.common.ORMQueryCollection;
import com.dralelor.component.foundation.acl.AccessControlMgr;
import com.dralelor.component.foundation.acl.AccessRole;
import com.dralelor.component.foundation.acl.ResourcePath;
import com.dralelor.component.foundation.acl.objpermission.FunctionalPermissionDefinition;
import com.dralelor.component.foundation.acl.objpermission.PermissionRegistry;
import com.dralelor.component.foundation.capi.common.NestedException;
import com.dralelor.component.foundation.internal.bmextensions.ExtensionMgr;
import com.dralelor.component.organization.capi.Organization;
import com.dralelor.component.organization.capi.OrganizationMgr;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class OrganizationMgrImpl extends ManagerImpl implements OrganizationMgr
{
    
    private static OrganizationMgrImpl singleton;

    /**
     * Created on the first call and reused after that; the private constructor makes this the only
     * way to obtain an instance.
     */
    public static OrganizationMgrImpl getInstance()
    {
        if (singleton == null)
        {
            singleton = new OrganizationMgrImpl();
        }
        return singleton;
    }
    
	/**
	 * Global cache from the organization domain's UUID to the Organization's primary key.
	 */
	private static final Map<String, PersistentObjectPOKey> organizationCache = Collections
			.synchronizedMap(new HashMap<String, PersistentObjectPOKey>(1));

    private OrganizationMgrImpl()
    {
    }
    
    /**
     * @param site the site in which this object is created
     * and which will be the owner of the organization domain
     */
    public Organization createOrganization(Domain site, String id, int typeCode )
        throws DomainNameNotUniqueException
    {
        Domain orgDomain = null;
        OrganizationPO org = null;
        try 
        {
            // The domain must exist before the organization object, whose organizationDomainID is
            // set from the domain's UUID. CreateException is wrapped in the unchecked
            // NestedException.
            orgDomain = getDomainMgr().createAttachedUnit(id, site);
        }
        catch(CreateException ex) {
            throw new NestedException(ex);
        }
        try
        {
        	// In this variant the object is created inside its own new organization domain, so
        	// that domain is both its owner and its organization domain.
        	org = getOrganizationHome().create(orgDomain);
        	org.setOrganizationDomainID(orgDomain.getUUID());
            org.setID(id);
            org.setTypeCode(typeCode);
            org.setState(0);
        }
        catch(CreateException ex)
        {
            throw new NestedException(ex);
        }
        // Runs after the object is set up. Profile failures are only logged, so the organization
        // is still returned.
        initializeOrganizationDomain(orgDomain);
        return org;
    }

    /**
     * This is different from simple createOrganization call,
     * in that we use an explicit owner, but attach the
     * new organization to a particular site.
     * @param site the site which will host organization
     * @param owner the owner if the organization
     */
    public Organization createOrganization(Domain site, Domain owner, String id, int typeCode )
            throws DomainNameNotUniqueException
    {
        Domain orgDomain = null;
        OrganizationPO org = null;
        try 
        {
            orgDomain = getDomainMgr().createAttachedUnit(id, site);
        }
        catch(CreateException ex) {
            throw new NestedException(ex);
        }
        try
        {
	        // Here the object lives in the given owner domain, while its organization domain is
	        // still attached under site.
	        org = getOrganizationHome().create(owner);
	        org.setOrganizationDomainID(orgDomain.getUUID());
            org.setID(id);
            org.setTypeCode(typeCode);
            org.setState(0);
        }
        catch(CreateException ex)
        {
            throw new NestedException(ex);
        }
        initializeOrganizationDomain(orgDomain);
        return org;
    }

    /**
     * @see com.dralelor.component.organization.capi.OrganizationMgr#getOrganizations(Domain)
     */
    public Iterator<? extends Organization> getOrganizations(Domain owner)
    {
    	// Selects organizations whose own domain is owner, matched by the owner's UUID, not the
    	// organization whose organization domain it is.
    	return getOrganizationHome().getObjectsByDomainID(owner.getUUID()).iterator();
    }
    
    public Organization getOrganizationByOrganizationDomain(Domain domain)
    {
    	if (domain == null)
    		return null;
    	
    	String key = domain.getUUID();
    	// A cached key is loaded with FindMode.CACHE_THEN_DATABASE. A miss runs the query, takes
    	// the first match and stores its key. When no organization is found, null is stored, so
    	// containsKey is true afterwards and the query is not repeated for that domain.
    	if (organizationCache.containsKey(key))
    	{
    		return getOrganizationHome().getObjectByPrimaryKey(organizationCache.get(key), FindMode.CACHE_THEN_DATABASE);
    	}
    	else
    	{
    		ORMQueryCollection<OrganizationPO> orgs = getOrganizationHome().getObjectsByOrganizationDomainID(key);
        	OrganizationPO org = orgs != null && !orgs.isEmpty() ? orgs.first() : null;
        	organizationCache.put(key, org == null ? null : (PersistentObjectPOKey)org.getPrimaryKey());
        	return org;
    	}
    }
    
    public Organization getOrganizationBySite(Domain site)
    {
    	return site == null ? null : site.getOrganization();
    }
    
    /**
     * @see com.dralelor.component.organization.capi.OrganizationMgr#getOrganizationForObject(PersistentObject)
     */
    public Organization getOrganizationForObject(PersistentObject obj)
    {
        if (obj == null)
            return null;
        // special case: 
        // all objects whose domain name starts with "Sites" belong to the pre-defined
        // Sites Organization.
        String domainName = obj.getDomain().getDomainName();
        // Only names that begin with "Sites" or "Customer-Sites" match, and they resolve to the
        // organization whose domain is named "Sites". Any other name yields null.
        if (! (domainName.startsWith("Sites") || domainName.startsWith("Customer-Sites")) )
            return null;
        return getOrganizationByID("Sites");
    }
    
    /**
     * @see com.dralelor.component.organization.capi.OrganizationMgr#removeOrganization(Organization)
     */
    public void removeOrganization(Organization organization)
    {
        if (organization == null) {
            return;
        }
        Domain orgDomain;
        orgDomain = organization.getOrganizationDomain();
        getDomainMgr().removeAttachedUnit(orgDomain);
        getOrganizationHome().remove(organization.getUUID());
    }
    
    /**
     * @see com.dralelor.component.organization.capi.OrganizationMgr#getOrganizationByID(String)
     */
    public Organization getOrganizationByID(String orgName)
    {
        Domain domain = getDomainMgr().getDomainByName(orgName);
        // Resolves the name to a domain first, then goes through the domain lookup, so this path
        // also uses organizationCache.
        return domain == null ? null : getOrganizationByOrganizationDomain(domain);
    }

    public Organization getOrganizationByUUID(String uuid)
    {
        return getOrganizationHome().getObjectByPrimaryKey(uuid);
    }
    
    /**
     * Updates/grants system specific roles for the given organization - e.g. administrator roles for
     * all the permissions in the organization domain.
     * @param organization for which the system roles are created 
     */
    public void updateSystemRoles(Organization organization)
    {
        AccessControlMgr mgr = getAccessControlMgr();
        // Both the administrator and the support role are obtained for the organization domain,
        // but the permissions below are granted only to the administrator role.
        AccessRole adminRole = mgr.obtainAdministratorRole(organization.getOrganizationDomain());
        mgr.obtainSupportRole(organization.getOrganizationDomain());
        
        getExtensionMgr().grantPermissionOnAllAdminMenues(adminRole, organization) ;
        
        PermissionRegistry objReg = (PermissionRegistry) NamingMgr.getInstance().lookupManager("PermissionRegistry");
        List<FunctionalPermissionDefinition> orgPermissions =
        objReg.getFunctionalPermissionDefinitions(FunctionalPermissionDefinition.ORGANIZATION_SCOPE);
        // Every organization-scope functional permission is granted to the administrator role, on
        // that permission's resource path for this organization.
        for (FunctionalPermissionDefinition def : orgPermissions) {
            ResourcePath path = def.getResourcePath(organization);
            mgr.grant(adminRole, path, def.getPermission());
        }
    }
    
    private void initializeOrganizationDomain( 
        Domain domain
    )
    {
        try 
        {
            // Creates the profile for the new domain and links it back through setProfileID.
            // Company, first and last name all default to the domain name, for example Acme for a
            // domain named Acme.
            Profile profile = getProfileMgr().createProfile( domain );
            domain.setProfileID( profile.getProfileID() );
            profile.getDataSheet().setCompanyName( domain.getDomainName() );
            profile.getDataSheet().setFirstName( domain.getDomainName() );
            profile.getDataSheet().setLastName( domain.getDomainName() );
        } 
        catch( CreateException ex ) 
        {
            // Logged at WARN and swallowed, so organization creation does not fail because a
            // profile could not be made.
            Logger.log( LogScope.WARN, "core", this, "core.Exception", ex );
        }
    }


    private OrganizationPOFactory getOrganizationHome()
    {
        // Looked up on each call rather than stored, like the manager helpers below.
        return (OrganizationPOFactory) NamingMgr.getInstance().lookupFactory(OrganizationPO.class);
    }

    private DomainMgr getDomainMgr()
    {
        return (DomainMgr) NamingMgr.getInstance().lookupManager("DomainMgr");
    }

    private ProfileMgr getProfileMgr()
    {
        return (ProfileMgr) NamingMgr.getInstance().lookupManager("ProfileMgr");
    }

    private ExtensionMgr getExtensionMgr() {
        return (ExtensionMgr) NamingMgr.getInstance().lookupManager( "ExtensionMgr" );
    }

    private AccessControlMgr getAccessControlMgr() {
        return (AccessControlMgr)NamingMgr.getInstance().lookupManager( "AccessControlMgr" );
    }

}
