package com.dralelor.component.foundation.acl;

import com.dralelor.beehive.core.capi.domain.LegacyUtils;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.component.organization.capi.Organization;
import com.dralelor.component.organization.capi.OrganizationMgr;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 * The resource path specifies the resource for which an access check is executed during resolution.
 * The current implementation uses a similar notation as the resource paths in the current authorization mechanism of core.
 * This allows a seamless integration with the existing evasion/access check API and infrastructure.
 * 
 * NOTE As such the actual scheme of the path must be treated opaque and may not be processed by clients directly
 * but just passed to the resolver (evasion) facility of access role mgr along with a permission.
 * </pre>
 * The path is automatically generated for {@link AccessibleResource} implementation.
 */

public class ResourcePath
{
	/**
	 * Each path has the form {ResourceClass}/{ResourceType}/{Organization ID}/[{Sub Path Element}/... ].
	 */ 

	/** The resource class. */
	private ResourceConstants.ResourceClass resourceClass;;
	/** The resource type. E.g For OBJECT/Pricebook class the type could be "SPL" or "Campaign" */
	private String type;
	/** The organization. */
	private Organization organization;
	/** The sub path. Might be empty. */
	private String subPath;
	
	/**
	 * Generates the path from the resource resourceClass, resource type, organization and sub path.
	 */
	@Override
	public String toString() 
	{
		// A blank or whitespace-only sub path is dropped together with its delimiter, e.g.
		// "OBJECT/Site/Sites" instead of "OBJECT/Site/Sites/".
		if (subPath == null || subPath.trim().length() <= 0)
			return resourceClass + ResourceConstants.ResourcePathDelimiter + type + ResourceConstants.ResourcePathDelimiter + LegacyUtils.safeGet(organization.getID());
		else
			return resourceClass + ResourceConstants.ResourcePathDelimiter + type + ResourceConstants.ResourcePathDelimiter + LegacyUtils.safeGet(organization.getID()) + ResourceConstants.ResourcePathDelimiter + subPath;
	}
	
	/**
	 * Copies this path into the passed path.
	 * Sealed method to protected from any overriding behavior.
	 *
	 * @param target target path
	 */
	public final void copyInto(ResourcePath target)
	{
		// Copies field references, so the target shares the same Organization instance.
		if (target == null) throw new IllegalArgumentException("Passed resource path is null!");
		target.setResourceClass(getResourceClass());
		target.setResourceType(getResourceType());
		target.setOrganization(getOrganization());
		target.setSubPath(getSubPath());
	}
	
	/**
	 * Returns a resource path from the passed path String.
	 * Sealed method to protected from any overriding behavior.
	 *
	 * @param path the path
	 * @return the resource path
	 */
	/*
	 * NOTE call factory instead?
	 */
	public static final ResourcePath fromString(String path) 
	{
    	if (path == null || path.trim().length() == 0)
    		throw new IllegalArgumentException("Passed path is null or empty");
    	// The limit of 4 keeps any further delimiters inside the sub path, so
    	// "OBJECT/Site/Sites/a/b" yields the sub path "a/b".
    	String[] elements = path.split(ResourceConstants.ResourcePathDelimiter, 4);
    	// Class, type and organization ID are mandatory; fewer than three elements cannot name an
    	// organization.
    	if (elements.length < 3)
    		throw new IllegalArgumentException("Not a valid path '" + path + "'!");
   	
    	// resource class
    	ResourceConstants.ResourceClass resClass = ResourceConstants.ResourceClass.valueOf(elements[0]);
    	// Enum valueOf throws IllegalArgumentException for an unknown name instead of returning
    	// null, so this check is never reached with null.
    	if (resClass == null) throw new IllegalArgumentException("Invalid resource class '" + elements[0] + "' in path '" + path + "'!");
    	
    	// org
        OrganizationMgr organizationMgr = (OrganizationMgr) NamingMgr.getInstance().lookupManager("OrganizationMgr");
        // The organization must already exist; the path string alone is not enough to build a
        // ResourcePath.
        Organization organization = organizationMgr.getOrganizationByID(elements[2]);
        if (organization == null) throw new IllegalArgumentException("Unknown organization '" + elements[2] + "' in path '" + path + "'!");

		// create the path
    	ResourcePath r = new ResourcePath();
    	r.setResourceClass(resClass);
    	r.setResourceType(elements[1]);
    	r.setOrganization(organization);
    	// A path without a sub path gets an empty string, never null, so toString emits the short
    	// form.
    	if (elements.length == 4)
    		r.setSubPath(elements[3]);
    	else
    		r.setSubPath("");
    	
        return r;
	}
	
    
	/**
	 * Gets the resource resourceClass.
	 * Sealed method to protected from any overriding behavior.
	 *
	 * Each permission belongs to a class and access decisions are 
	 * only made for permissions of the same class.
	 * Permissions belonging to different classes cannot override each others
	 * Permission from class can only override permissions from it's own class.
	 *
	 * @return the resourceClass the resource resourceClass
	 */
	public final ResourceConstants.ResourceClass getResourceClass()
	{
		return resourceClass;
	}

	/**
	 * Sets the resource resourceClass.
	 * Sealed method to protected from any overriding behavior.
	 *
	 * @param resourceClass the resourceClass to set
	 */
	protected final void setResourceClass(ResourceConstants.ResourceClass resourceClass)
	{
		this.resourceClass = resourceClass;
	}

	/**
	 * Gets the resource/resource type.
	 * Sealed method to protected from any overriding behavior.
	 *
	 * The resource type is a further refinement of the class 
	 * and specifies a certain resource for which the permission is granted.
	 *
	 * @return the resourceType
	 */
	public final String getResourceType()
	{
		return type;
	}

	/**
	 * Sets the resource type
	 * Sealed method to protected from any overriding behavior.
	 *
	 * @param type the resourceType to set
	 */
	protected final void setResourceType(String type)
	{
		this.type = type;
	}

	/**
	 * Gets the resource organization
	 * Sealed method to protected from any overriding behavior.
	 *
	 * @return the organization
	 */
	public final Organization getOrganization()
	{
		return organization;
	}

	/**
	 * Sets the resource organization
	 * Sealed method to protected from any overriding behavior.
	 *
	 * @param org the organization to set
	 */
	protected final void setOrganization(Organization org)
	{
		this.organization = org;
	}

	/**
	 * Gets the resource sub path.
	 * Sealed method to protected from any overriding behavior.
	 *
	 * @return the subPath the sub path
	 */
	public final String getSubPath()
	{
		return subPath;
	}

	/**
	 * Sets the resource sub path.
	 * Sealed method to protected from any overriding behavior.
	 *
	 * @param path the path to set
	 */
	protected final void setSubPath(String path)
	{
		this.subPath = path;
	}
	
	/**
	 * Returns {@code true} if this instance is valid for the passed resource class (independent of the permission terms).
	 * 
	 * @param resourceClass passed resource resourceClass
	 * @return result {@code true} if valid, otherwise {@code false}
	 */
	public boolean isValidResourceClass(ResourceConstants.ResourceClass resourceClass)
	{
		// The base path accepts every class; subclasses narrow this.
		return true;
	}

	/**
	 * Returns {@code true} if this instance is valid for the passed resource type (independent of the permission terms).
	 * 
	 * @param resourceType passed resource type
	 * @return result {@code true} if valid, otherwise {@code false}
	 */
	public boolean isValidResourceType(String resourceType)
	{
		// The base path accepts every type; subclasses narrow this.
		return true;
	}

	/**
	 * Returns {@code true} if this instance is valid for the passed sub path (independent of the permission terms).
	 * 
	 * @param errorMsg receives the message if subPath is invalid
	 * @return result {@code true} if valid, otherwise {@code false}
	 */
	public boolean isValidSubPath(String subPath, Organization org, List<String> errorMsg)
	{
		// The base path accepts every sub path and adds nothing to errorMsg.
		return true;
	}
	
	/**
	 * Returns {@code true} if this instance is valid with the given permission definition.
	 * 
	 * @param permission permission to be tested against this path
	 * @return result {@code true} if valid, otherwise {@code false}
	 */
	public boolean isValidPermission(String permission)
	{
		// Only null is rejected here; any non-null permission string counts as valid for the base
		// path.
		if (permission == null) return false;
		return true;
	}
	
	/**
	 * Returns {@code true} if this instance is valid with the given permission definition.
	 * 
	 * @param permission permission to be tested against this path
	 * @return result {@code true} if valid, otherwise {@code false}
	 */
	public boolean isValidPermission(Permission permission)
	{
		if (permission == null) return false;
		return true;
	}
	
	/**
	 * Returns a list of resource types applicable for this resource path.
	 * 
	 * @return resource types
	 */
	public List<String> getApplicableResourceTypes() 
	{
		// A new mutable list on each call; the base path declares no resource types.
		return new ArrayList<String>();
	}
}
