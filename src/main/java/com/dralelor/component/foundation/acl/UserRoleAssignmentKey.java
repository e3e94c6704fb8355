/*
 * Composite key of a role assignment, made of a role ID and a user ID. The two-argument
 * constructor and both setters reject null with a NullPointerException, so equals and hashCode can
 * dereference the fields directly. The no-argument constructor leaves both fields null until the
 * setters have run.
 */
package com.dralelor.component.foundation.acl;

import com.dralelor.beehive.orm.capi.common.ORMObjectKey;

/**
 * UserRoleAssignmentKey class.
 */
public class UserRoleAssignmentKey extends ORMObjectKey
{
    /** The logical version ID of this class. */
    private static final long serialVersionUID = -416911158L;

	public String getRoleID()
	{
		return this.roleID;
	}
	private String roleID;
	public void setRoleID(String roleID)
	{
        if (roleID == null)
        {
            throw new NullPointerException("Argument roleID is null.");
        }
		this.roleID = roleID;
	}

	public String getUserID()
	{
		return this.userID;
	}
	private String userID;
	public void setUserID(String userID)
	{
        if (userID == null)
        {
            throw new NullPointerException("Argument userID is null.");
        }
		this.userID = userID;
	}

	/**
	 * The public default constructor - used by the persistence engine.
	 */
	public UserRoleAssignmentKey()
    {

    }

	/**
	 * The public constructor.
	 * @param roleID
	 * @param userID
	 */
	public UserRoleAssignmentKey(String roleID, String userID)
	{
        if (roleID == null)
        {
            throw new NullPointerException("Argument roleID is null.");
        }
		this.roleID = roleID;
        if (userID == null)
        {
            throw new NullPointerException("Argument userID is null.");
        }
		this.userID = userID;
	}

    /** {@inheritDoc}. */
    @Override
    public int hashCode()
    {
        // Requires both IDs to be set. XOR makes the hash symmetric, so a key with role and user
        // swapped hashes the same; equals still tells such keys apart because it compares roleID
        // with roleID and userID with userID.
        int hash = 0;
        hash ^= this.roleID.hashCode();
        hash ^= this.userID.hashCode();
        return hash;
    }

    /** {@inheritDoc}. */
    @Override
    public boolean equals(Object anObject)
    {
        if (this == anObject)
        {
            return true;
        }
        else if (anObject != null)
        {
            // Exact class comparison rather than instanceof, so an instance of a subclass never
            // equals a plain key and equality stays symmetric.
            if (!(this.getClass().equals(anObject.getClass())))
            {
                return false;
            }
            else
            {
                UserRoleAssignmentKey that = (UserRoleAssignmentKey) anObject;
                if (!roleID.equals(that.roleID))
                {
                    return false;
                }
                if (!userID.equals(that.userID))
                {
                    return false;
                }
            }

            return true;
        }

        return false;
    }

    /** {@inheritDoc}. */
    @Override
    public String toString()
    {
        // A key with role R1 and user U1 renders as the fully qualified class name followed by
        // [R1, U1].
        StringBuilder buf = new StringBuilder(this.getClass().getName() + "[");
        buf.append(this.roleID);
        buf.append(", ");
        buf.append(this.userID);
        buf.append("]");

        return buf.toString();
    }

    
    
}
