package com.dralelor.component.foundation.acl;

public interface AccessibleResource
{
	/**
	 * Returns the path defining the resource.
	 * If a resource of the given class and type does not support sub paths, {@code null} or an empty string
	 * have to be returned to indicate this.
	 */
	String getResourcePath();
	/**
	 * Together with the path and type, this gives the parts a resource path is generated from.
	 */
	ResourceConstants.ResourceClass getResourceClass();
	String getResourceType();
}
