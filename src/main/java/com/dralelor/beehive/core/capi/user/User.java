package com.dralelor.beehive.core.capi.user;

import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.profile.Profile;
import com.dralelor.beehive.core.capi.profile.ProfileMgr;
import com.dralelor.beehive.core.capi.request.Session;
import com.dralelor.beehive.core.capi.request.SessionMgr;
import com.dralelor.beehive.core.capi.util.UUIDMgr;
import com.dralelor.component.foundation.acl.AccessControlMgr;
import com.dralelor.component.foundation.acl.AccessRole;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Identifies a user in the system. This is an anonymous user or a registered user. For each authentication
 * domain (also referred to as customer group) in which the user provides personal data such as
 * the profile data, a generated UUID-based foreign key is generated. This key serves as
 * the domain-specific identifier for the given user.
 *
 */
public class User implements Serializable
{
    private static final long serialVersionUID = 1946412097L;
    /**
     * Package-private and not final, so code in the same package can change it. Doing so alters
     * equals and hashCode for an instance already stored in a hash collection.
     */
    String id;

    /**
     * The default constructor for a user instance. Assigns an automatically generated, globally unique
     * id to the user.
     */
    public User()
    {
        // A generated id means this user starts out with no profile, unless one is later linked to
        // the id.
        this.id = UUIDMgr.getInstance().createUUIDString();
    }

    /**
     * This constructor is used by higher level components which instantiate user
     * objects. Defines the user id to be used. The caller is responsible for assigning
     * unique user ids.
     */
    public User(String anId)
    {
        // Blank ids are rejected, and the stored id is trimmed, so " a1 " and "a1" name the same
        // user.
        if (anId == null || anId.trim().length() == 0)
        {
            throw new IllegalArgumentException("Illegal user id: " + anId);
        }

        this.id = anId.trim();
    }

    /**
     * Returns the id assigned to the user.
     */
    public String getID()
    {
        return (this.id);
    }

    /**
     * Returns a human readable string representation of this instance.
     */
    public String toString()
    {
        return "User: " + this.id;
    }

    /**
     * Compares this user with another user. The other object must be a user,
     * and their id's must be identical.
     */
    public boolean equals(Object otherObj)
    {
        // Only the id is compared, so a ProfileBasedUser and a plain User with the same id are
        // equal.
        if (otherObj instanceof User)
        {
            User otherUser = (User) otherObj;

            if (this.id.equals(otherUser.getID()))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Produces a hash code based on the user id.
     */
    public int hashCode()
    {
        return this.id.hashCode();
    }

    /**
     * Checks if the user is an anonymous user, i.e. a user who doesn't have
     * a user account in this domain.
     *
     */
    public boolean isAnonymous()
    {
        return !isRegistered();
    }

    /**
     * Checks if the user is a registered user, i.e. is a user who has a user
     * account in a certain domain.
     */
    public boolean isRegistered()
    {
        // Each call looks up ProfileMgr and loads the profile. isAnonymous and the role getters
        // therefore pay this cost on every call.
        return (getProfile() != null);
    }

    /**
     * Return TRUE if the user is logged in. Otherwise return FALSE.<p/>
     * <pre>
     * --> The user passed in is logged in if there is an active Session AND
     * 	  ' that session is for the passed in user AND
     *    ' that session is logged in
     * </pre>
     */
    public boolean isAuthenticated()
    {
        SessionMgr sessionMgr = getSessionMgr();
        Session session = sessionMgr.getCurrentSession();

        // check that there is a current session, that it belongs to this
        // user, and that it is logged in
        if (session != null && this.equals(session.getUser()) && session.isUserLoggedIn())
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Provides access to the profile associated with this user.
     * Returns NULL if the user is an anonymous user.
     */
    public Profile getProfile()
    {
        return (getProfileMgr().getProfile(this));
    }

    /**
     * Returns true if the user has the store support role assigned, i.e. is
     * a "Store Manager" user. False otherwise.
     * @return true if the user has the store support role assigned, i.e. is
     * a "Store Manager" user. False otherwise.
     */
    public boolean isSupportUser()
    {
        if (isRegistered())
        {
            // The support role is resolved per profile domain, so the same person may be a support
            // user in one domain and not in another.
            AccessRole supportRole = getAccessControlMgr().obtainSupportRole(getProfile().getDomain());
            return getAccessControlMgr().isMember(this, supportRole);
        }
        return false;
    }

    /**
     * Checks if the user is locked.
     * @return true if the user is locked.
     */
    public boolean isLocked()
    {
        return getUserMgr().isLockedUser(this);
    }

    /**
     * Checks if the user is disabled.
     * @return true if the user is disabled.
     */
    public boolean isDisabled()
    {
        return getUserMgr().isDisabledUser(this);
    }

    /**
     * Returns all access roles explicitly assigned to this user.
     *
     * @return a collection of AccessRole objects. It may be empty, but not null.
     */
    public Collection<AccessRole> getAccessRoles()
    {
        // Anonymous users get a fresh empty mutable list and never reach AccessControlMgr.
        if (isAnonymous())
        {
            return new ArrayList<>();
        }
        else
        {
            return getAccessControlMgr().getAccessRoles(this);
        }
    }

    /**
     * Returns all access roles explicitly assigned to this user.
     *
     * @return a sorted collection of AccessRole objects. It may be empty, but not null.
     */
    public Collection<AccessRole> getSortedAccessRoles()
    {
        if (isAnonymous())
        {
            return new ArrayList<>();
        }
        else
        {
            return getAccessControlMgr().getSortedAccessRoles(this);
        }
    }

    /**
     * Retrieves all access roles not assigned to this user.
     *
     * @return a collection of the unassigned AccessRoles. It is empty for anonymous users.
     */
    public Collection<AccessRole> getUnassignedAccessRoles()
    {
        if (isAnonymous())
        {
            return new ArrayList<>();
        }
        else
        {
            return getAccessControlMgr().getUnassignedAccessRoles(this);
        }
    }

    /**
     * Convenience method for obtaining the SesssionMgr instance.
     */
    private SessionMgr getSessionMgr()
    {
        NamingMgr mgr = NamingMgr.getInstance();
        // Managers are looked up by name on every call and not cached. A missing registration
        // shows up as a null return at that point.
        return (SessionMgr) mgr.lookupManager("SessionMgr");
    }

    /**
     * Convenience method for obtaining the ProfileMgr instance.
     */
    private ProfileMgr getProfileMgr()
    {
        NamingMgr mgr = NamingMgr.getInstance();
        return (ProfileMgr) mgr.lookupManager("ProfileMgr");
    }

    /**
     * Convenience method for obtaining the UserMgr instance.
     */
    private UserMgr getUserMgr()
    {
        NamingMgr mgr = NamingMgr.getInstance();
        return (UserMgr) mgr.lookupManager(UserMgr.REGISTRY_NAME);
    }

    /**
     * Convenience method for obtaining the AccessControlMgr instance.
     */
    private AccessControlMgr getAccessControlMgr()
    {
        NamingMgr mgr = NamingMgr.getInstance();
        return (AccessControlMgr) mgr.lookupManager("AccessControlMgr");
    }
}
