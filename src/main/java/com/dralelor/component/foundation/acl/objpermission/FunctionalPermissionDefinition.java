package com.dralelor.component.foundation.acl.objpermission;

import com.dralelor.component.foundation.acl.Permission;
import com.dralelor.component.foundation.acl.ResourceConstants;
import com.dralelor.component.foundation.acl.ResourcePath;
import com.dralelor.component.foundation.acl.objpermission.binding.JAXFunctionalPermissionDefinition;
import com.dralelor.component.organization.capi.Organization;

public class FunctionalPermissionDefinition
{
	/** identifier for a role is ORG scoped. */
	public static String ORGANIZATION_SCOPE = "Organization";
	/** identifier for a role is Site scoped. */
	public static String SITE_SCOPE = "Site";

	// Use JABX generated data structure as an delegate
	private JAXFunctionalPermissionDefinition jDef;

	// permission to be assigned to a role in order to "explain" the definition
	// wrap String ID and type in permission object
	private Permission permission;

	/**
	 * Default private constructor
	 */
	private FunctionalPermissionDefinition()
	{
	}

	/**
	 * Default CTR
	 * @param jDef is a JABX generated data structure created from the functional-permissions.xml file
	 */
	protected FunctionalPermissionDefinition(JAXFunctionalPermissionDefinition jDef)
	{
		this.jDef = jDef;
		// The permission is fixed at construction as FUNCTIONAL with the XML permission id, so
		// equality with it depends only on that id.
		permission = new Permission(ResourceConstants.PermissionType.FUNCTIONAL, jDef.getPermissionId());
	}

	/**
	 * Returns the permission to be assigned to a Role if a user needs to inherit
	 * this functional permission
	 * @return
	 */
	public Permission getPermission()
	{
		return permission;
	}

	/**
	 * Returns the scope of this definition
	 *
	 * @return the scope is either "Organization" or "Site"
	 */
	public String getScope()
	{
		return jDef.getPermissionScope().value();
	}

	/**
	 * Returns description of this functional permission
	 * @return
	 */
	public String getDescription()
	{
		return jDef.getDescription();
	}

	/**
	 * Return true if the permission is only valid for a site
	 * @return
	 */
	public boolean isSitePermission()
	{
		// Any scope other than exactly "Site" counts as organization scope.
		return SITE_SCOPE.equals(getScope());
	}

	/**
	 * Returns the resource path used to construct permits/explains facade calls
	 *
	 * @param org the passed organization
	 *
	 * @return resource path
	 */
	public ResourcePath getResourcePath(Organization org)
	{
		// Passes no site, so for a site-scoped definition this throws IllegalArgumentException;
		// use the overload with a site.
		return new FunctionalPermResourcePath(this, org, null);
	}

	/**
	 * Returns the resource path used to construct permits/explains facade calls
	 *
	 * @param org the passed organization
	 * @param site the site name
	 *
	 * @return resource path
	 */
	public ResourcePath getResourcePath(Organization org, String site)
	{
		return new FunctionalPermResourcePath(this, org, site);
	}

}
