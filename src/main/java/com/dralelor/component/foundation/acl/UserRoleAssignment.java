package com.dralelor.component.foundation.acl;

import com.dralelor.beehive.core.internal.profile.BasicProfilePO;
import com.dralelor.beehive.orm.capi.annotation.ORMAttribute;
import com.dralelor.beehive.orm.capi.annotation.ORMClass;
import com.dralelor.beehive.orm.capi.annotation.ORMForeignKey;
import com.dralelor.beehive.orm.capi.annotation.ORMRelation;
import com.dralelor.beehive.orm.capi.common.ORMObject;
import com.dralelor.beehive.orm.capi.common.accessor.AttributeAccessor;
import com.dralelor.beehive.orm.capi.common.accessor.ToOneRelationAccessor;

import java.util.Date;

/**
 * <pre>
 * A role assignment assigns an access role to an user.
 * Such a role assignment is mandatory to ensure that the user receives all (transitively) assigned permissions.
 *
 * A role assignment also captures the OCA info to the authorization (enforcement) system.
 *
 * Note Although ORM supports id generation strategies for non-primary composite key objects, we solely rely on natural unique key.
 * We just need a unique constraint but don't need a surrogate key and the Key object always needs to be specified for retrieval anyway.
 * </pre>
 */
@ORMClass(
		primaryKeyClass = UserRoleAssignmentKey.class,
		factoryClass = UserRoleAssignmentFactory.class)
public class UserRoleAssignment extends ORMObject
{
	/**
	 * roleID and userID together form the composite primary key, matching UserRoleAssignmentKey.
	 */
	@ORMAttribute(
			columnType = "VARCHAR(28)",
			primaryKey = true,
			required = true)
	public static AttributeAccessor<String> roleID;
	public String getRoleID()
	{
		return roleID.get(this);
	}

	@ORMAttribute(
			columnType = "VARCHAR(28)",
			primaryKey = true,
			required = true)
	public static AttributeAccessor<String> userID;
	public String getUserID()
	{
		return userID.get(this);
	}

	/**
	 * The OCA ordinal.
	 */
	@ORMAttribute(oca = true)
    public static AttributeAccessor<Integer> oca;
	/**
	 * Unboxing throws NullPointerException if the OCA attribute has not been set.
	 */
	public int getOca()
    {
        return oca.get(this);
    }

	/**
	 * The domain id assignment is scoped to.
	 */
	@ORMAttribute(columnType = "VARCHAR(28)")
	public static AttributeAccessor<String> domainID;
	public String getDomainID()
	{
		return domainID.get(this);
	}
	public void setDomainID(String aValue)
	{
		domainID.set(this, aValue);
	}

	/**
	 * The last modify timestamp.<br>
	 */
	@ORMAttribute(lastModified = true)
	public static AttributeAccessor<Date> lastModified;
	public Date getLastModified()
	{
		return lastModified.get(this);
	}
	public void setLastModified(Date aValue)
	{
		lastModified.set(this, aValue);
	}

	/**
	 * The assigned user.
	 */
	@ORMRelation(
			inverse = "roleAssignments",
			foreignKey = @ORMForeignKey(source = "userID", target = "UUID"),
			required = true)
	public static ToOneRelationAccessor<BasicProfilePO> profile;
	public BasicProfilePO getProfile()
	{
		return profile.get(this);
	}

	/**
	 * The assigned role.
	 */
	@ORMRelation(
			inverse = "users",
			foreignKey = @ORMForeignKey(source = "roleID", target = "UUID"),
			required = true)
	public static ToOneRelationAccessor<AccessRole> role;
	public AccessRole getRole()
	{
		return role.get(this);
	}

}
