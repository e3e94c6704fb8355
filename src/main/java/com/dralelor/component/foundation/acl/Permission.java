package com.dralelor.component.foundation.acl;

/**
 * Represents a Permission that can be granted to an user
 */
public class Permission
{

	private ResourceConstants.PermissionType type;
	private String value;
	
	/**
	 * Default private constructor
	 */
	private Permission()
	{
	}
	
	/**
	 * Creates a Permission with the specified type and value
	 * @param type  the permission type of the permission
	 * @param permission the String value that will identify the permission
	 */
	public Permission(ResourceConstants.PermissionType type, String permission)
	{
		this.type = type;
		this.value = permission;
	}
	
	/**
	 * Returns the PermissionType of the permission
	 */
	public ResourceConstants.PermissionType getType()
	{
		return type;
	}
	
	/**
	 * Returns the String value that identifies this permission
	 */
	public String getValue()
	{
		return this.value;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj)
	{
		if ( obj instanceof Permission)
		{
			Permission p = (Permission) obj;
			// Both type and value must match; a Permission built with a null type or value throws
			// here rather than returning false.
			return type.equals(p.getType()) && value.equals(p.getValue());
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode()
	{
		// The type's numeric form is weighted, so the same value under different types hashes
		// differently, e.g. 13*100 for FUNCTIONAL versus 13*2 for BUSINESSMGR.
		return 13 * type.intValue() + 17 * value.hashCode();
	}
}
