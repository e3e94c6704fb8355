/*
 * Builds and checks the resource path for one functional permission definition. The class is
 * always OBJECT, the type is Site for site-scoped definitions and Organization otherwise, and the
 * sub path holds a site name only for site scope. The single-argument constructor leaves
 * organization and sub path unset, so the inherited toString needs an organization from the
 * three-argument form first. The isValid overrides narrow the base class's accept-all checks to
 * this definition's permission, its scope and, for site scope, an existing site domain.
 */
package com.dralelor.component.foundation.acl.objpermission;

import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.component.foundation.acl.Permission;
import com.dralelor.component.foundation.acl.ResourceConstants;
import com.dralelor.component.foundation.acl.ResourcePath;
import com.dralelor.component.organization.capi.Organization;

import java.util.ArrayList;
import java.util.List;

/**
 * Resource path for functional permissions.
 */
public class FunctionalPermResourcePath extends ResourcePath
{
	/** The defining permission definition. */
	private final FunctionalPermissionDefinition definition;
	
	/**
	 * Passed definition has to be valid!
	 * 
	 * @param definition the definition
	 */
	public FunctionalPermResourcePath(FunctionalPermissionDefinition definition)
	{
		if (definition == null) throw new IllegalArgumentException("Passed functional permission definition is null!");
		setResourceClass(ResourceConstants.ResourceClass.OBJECT);
		if (definition.isSitePermission())
			setResourceType(FunctionalPermissionDefinition.SITE_SCOPE);
		else
			setResourceType(FunctionalPermissionDefinition.ORGANIZATION_SCOPE);
		this.definition = definition;
	}

	/**
	 * Creates path for specified definition and Organization. 
	 * Path with sub path is only possible if definition is site specific.
	 *
	 * @param definition the definition
	 * @param org the organization
	 * @param site the site ID
	 */
	public FunctionalPermResourcePath(FunctionalPermissionDefinition definition, Organization org, String site)
	{
		this(definition);
		if (org == null) throw new IllegalArgumentException("Passed organization is null!");
		// A site-scoped definition needs a non-blank site. For organization scope the site
		// argument is ignored and the sub path becomes empty, which is why getResourcePath(org)
		// can pass null.
		if (definition.isSitePermission() && (site == null || site.trim().length() == 0)) 
			throw new IllegalArgumentException("Passed functional permission definition is site specific, but no site was passed to the constructor!");
		setOrganization(org);
		if (definition.isSitePermission())
			setSubPath(site);
		else
			setSubPath("");
	}
	
	@Override
	public boolean isValidPermission(Permission permission)
	{
		// Uses Permission.equals, so both the FUNCTIONAL type and the id string must match; a null
		// argument yields false.
		return definition.getPermission().equals(permission);
	}
	
	@Override
	public boolean isValidPermission(String permission)
	{
		// Compares only the id string and ignores the permission type; null yields false.
		return definition.getPermission().getValue().equals(permission);
	}
	
	@Override
	public boolean isValidResourceClass(ResourceConstants.ResourceClass resourceClass)
	{
		return ResourceConstants.ResourceClass.OBJECT.equals(resourceClass);
	}

	@Override
	public boolean isValidResourceType(String resourceType)
	{
		// Checks against the definition's scope string, not against the type stored by the
		// constructor.
		return definition.getScope().equals(resourceType);
			
	}

	@Override
	public boolean isValidSubPath(String subPath, Organization org, List<String> errorMsg)
	{
		boolean siteSpecific = definition.isSitePermission();
		// Checks run in order and the first failure appends one message and returns false, so each
		// call adds at most one entry; errorMsg must be non-null whenever a check can fail.
		if (siteSpecific && (subPath == null || subPath.trim().length() == 0)) 
		{
			String msg = "Invalid sub path '" + subPath + "'! " +
					"Functional permission '" + definition.getPermission().getValue() 
					+ "' allows resource path with sub path only! Example: 'OBJECT/Site/Sites/SiteGenesis'";
			errorMsg.add(msg);
			return false;
		}

		// The sub path is known to be non-blank here for site scope. A delimiter would add path
		// elements, so 'A/B' is rejected while 'SiteGenesis' passes.
		if (siteSpecific && subPath.indexOf(ResourceConstants.ResourcePathDelimiter) != -1)
		{
			String msg = "Not a valid sub path '" + subPath + "'! "
					+ "Functional permission '" + definition.getPermission().getValue()
					+ "' is site specific and requires a valid site name as sub path! Example: 'OBJECT/Site/Sites/SiteGenesis'";
			errorMsg.add(msg);
			return false;
		}

		// check if sub path/site specification is correct (in case of site specific definition)
		if (siteSpecific)
		{
	        DomainMgr domainMgr = (DomainMgr) NamingMgr.getInstance().lookupManager("DomainMgr");
	        // The site domain name is the organization's domain name, a hyphen and the sub path,
	        // so domain 'D' and sub path 'S' look up 'D-S'; org must be non-null here.
	        String siteName = org.getOrganizationDomain().getDomainName() + "-" + subPath;
	        if (domainMgr.getDomainByName(siteName) == null)
	        {
				String msg = "Invalid sub path '" + subPath + "'! Site '" + subPath + "' does not exist!";
				errorMsg.add(msg);
				return false;
	        }
		}
		
		if (!siteSpecific)
		{		
			// Organization scope accepts only a null or blank sub path.
			if (subPath != null && subPath.trim().length() > 0)
			{
				String msg = "Invalid sub path '" + subPath + "'! "
						+ "Functional permission '" + definition.getPermission().getValue()
						+ "' allows resource path w/o a subpath only! Example: 'OBJECT/Organization/Sites'";
				errorMsg.add(msg);
				return false;
			}
		}
		
		return true;
	}
	
	@Override
	public List<String> getApplicableResourceTypes() 
	{
		// Lists both scope types whatever this path's own definition is.
		List<String> result = new ArrayList<String>();
		result.add(FunctionalPermissionDefinition.SITE_SCOPE);
		result.add(FunctionalPermissionDefinition.ORGANIZATION_SCOPE);
		return result;
	}
}
