package com.dralelor.component.foundation.acl;

import com.dralelor.beehive.core.capi.domain.PersistentObjectPO;
import com.dralelor.beehive.orm.capi.annotation.ORMAttribute;
import com.dralelor.beehive.orm.capi.annotation.ORMClass;
import com.dralelor.beehive.orm.capi.annotation.ORMForeignKey;
import com.dralelor.beehive.orm.capi.annotation.ORMRelation;
import com.dralelor.beehive.orm.capi.common.accessor.AttributeAccessor;
import com.dralelor.beehive.orm.capi.common.accessor.ToOneRelationAccessor;

@ORMClass(factoryClass=ACLFactory.class)
public class ACL extends PersistentObjectPO
{
    @ORMAttribute(columnType = "VARCHAR(2400)")
    public static AttributeAccessor<String> resourcePath;
    
    @ORMAttribute(columnType = "VARCHAR(28)")
    public static AttributeAccessor<String> roleID;

    /**
     * Read through safeGet in getPermissionType, so an unset value comes back as a primitive
     * default instead of null.
     */
    public static AttributeAccessor<Integer> permissionType;
    
    public static AttributeAccessor<String> permission;
    
    /**
     * roleID is the foreign key to the role's UUID, not to the readable AccessRole ID such as
     * "Administrator".
     */
    @ORMRelation(inverse = "acl", foreignKey = @ORMForeignKey(source = "roleID", target = "UUID"), required = true)
    public static ToOneRelationAccessor<AccessRole> role;
    
    /**
     * Returns the resource path.
     * 
     * @return The resource path
     */
    public String getResourcePath()
    {
        return resourcePath.get(this);
    }

    /**
     * Sets the resource path as a plain string.
     * 
     * @param aValue The resource path.
     * @see #getResourcePath()
     */
    public void setResourcePath(final String aValue)
    {
        resourcePath.set(this, aValue);
    }

    /**
     * Returns the role ID.
     * 
     * @return The role ID
     */
    public String getRoleID()
    {
        return roleID.get(this);
    }

    /**
     * Sets the role ID.
     * 
     * @param aValue The role ID.
     * @see #getRoleID()
     */
    public void setRoleID(final String aValue)
    {
        roleID.set(this, aValue);
    }

    /**
     * Returns the permission type for this ACL.
     *
     * @return The permission type.
     */
    public int getPermissionType()
    {
        // Use getPermissionTypeObj to tell an unset type apart from a real value.
        return permissionType.safeGet(this);
    }

    /**
     * Sets the permission type for this ACL.
     * 
     * @param type
     *            The permission type.
     */
    public void setPermissionType(final Integer type)
    {
        permissionType.set(this, type);
    }

    /**
     * Returns the permission type for this ACL. or <code>null</code> if it is not set.
     * 
     * @return The permission type.
     */
    public Integer getPermissionTypeObj()
    {
        return permissionType.get(this);
    }

    /**
     * Returns the a representation for the permission.
     * 
     * @return the permission.
     */
    public String getPermission()
    {
        return permission.get(this);
    }

    /**
     * Sets a representation for the permission.
     *
     * @param value
     *            the permission.
     */
    public void setPermission(final String value)
    {
        permission.set(this, value);
    }

    /**
     * Returns the access role this ACL belongs to.
     * 
     * @return The access role.
     */
    public AccessRole getRole()
    {
        return role.get(this);
    }

    /**
     * Associates this ACL with the given access role.
     * 
     * @param instance the access role
     */
    public void setRole(AccessRole instance)
    {
        role.set(this, instance);
    }

    
}
