package com.dralelor.component.foundation.acl;

import com.dralelor.beehive.core.capi.domain.LegacyUtils;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPO;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.user.User;
import com.dralelor.beehive.orm.capi.annotation.ORMAttribute;
import com.dralelor.beehive.orm.capi.annotation.ORMClass;
import com.dralelor.beehive.orm.capi.annotation.ORMForeignKey;
import com.dralelor.beehive.orm.capi.annotation.ORMRelation;
import com.dralelor.beehive.orm.capi.common.accessor.AttributeAccessor;
import com.dralelor.beehive.orm.capi.common.accessor.ToManyRelationAccessor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@ORMClass(factoryClass=AccessRoleFactory.class)
public class AccessRole extends PersistentObjectPO
{
    @ORMAttribute(required = true)
    public static AttributeAccessor<String> ID;
    
    @ORMAttribute(columnType = "VARCHAR(4000)")
    public static AttributeAccessor<String> description;
    
    @ORMRelation(inverse = "role", foreignKey = @ORMForeignKey(source = "UUID", target = "roleID"))
    public static ToManyRelationAccessor<ACL> acl;
    
    @ORMRelation(inverse = "role", foreignKey = @ORMForeignKey(source = "UUID", target = "roleID"))
    public static ToManyRelationAccessor<UserRoleAssignment> users;

    /**
     * Returns all users who are members of this role.
     * 
     * @return A collection of users assigned to the role.
     */
    public Collection<User> getMembers()
    {
        // Membership goes through the registered manager, so its logic stays in one place.
        AccessControlMgr mgr = (AccessControlMgr) NamingMgr.getInstance().lookupManager(AccessControlMgr.REGISTRY_NAME);
        return mgr.getMembers(this);
    }
        
    /**
     * Verifies if the specified user is a member of this role.
     * 
     * @param user An existing user.
     * @return true If one of the user's role assignments points to this role. False otherwise.
     */
        
   public boolean isMember(User user)
   {
       AccessControlMgr mgr = (AccessControlMgr) NamingMgr.getInstance().lookupManager(AccessControlMgr.REGISTRY_NAME);       
       return mgr.isMember(user, this);
   }
        
   /**
    * Returns a collection of <code>ACL</code> instances which
    * are currently assigned to the role.  ACLs are sorted by resource path then permission.
    * 
    * @return A collection of <code>ACL</code> objects.
    */
   public List<ACL> getSortedAcl()
   {
   	  List<ACL> acls = new ArrayList<ACL>(getAcl());
   	  final Comparator<ACL> compare = new Comparator<ACL>() 
   	  {
		@Override
		public int compare(ACL acl1, ACL acl2) 
		{
			// Sorts by resource path and then by permission, both ignoring case; null values sort
			// as empty strings.
			int i = LegacyUtils.safeGet(acl1.getResourcePath()).compareToIgnoreCase(LegacyUtils.safeGet(acl2.getResourcePath()));
			if (i==0)
			{
				 return LegacyUtils.safeGet(acl1.getPermission()).compareToIgnoreCase(LegacyUtils.safeGet(acl2.getPermission()));
			}
			return i;
		} } ;
		Collections.sort( acls, compare );
   	   
   	  return acls;
   }
   
   public boolean isAdminRole()
   {
       // Administrator and Support are fixed literal role IDs that the manager protects from
       // removal and from ACL changes.
       return "Administrator".equals(getID());
   }
   
   public boolean isSupportRole()
   {
       return "Support".equals(getID());
   }

    public String getID()
    {
        return ID.get(this);
    }
    
    
    public void setID(final String aValue)
    {
        ID.set(this, aValue);
    }
   
    public String getDescription()
    {
        return description.get(this);
    }
    
    
    
    public void setDescription(final String aValue)
    {
        description.set(this, aValue);
    }
        

    public Collection<ACL> getAcl()
    {
        return acl.get(this);
    }
        

    public Collection<UserRoleAssignment> getUsers()
    {
        return users.get(this);
    }
        

    
}
