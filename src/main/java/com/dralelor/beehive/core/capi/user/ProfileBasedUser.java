package com.dralelor.beehive.core.capi.user;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.profile.Profile;

/**
 * This implementation of a user is based on an existing profile.
 *
 */
public class ProfileBasedUser extends User
{

    private Profile userProfile;
    private static final long serialVersionUID = 20061117001L;

    /**
     * The user id is taken from the profile ID. A null or blank profile ID makes the User
     * constructor throw IllegalArgumentException.
     */
    public ProfileBasedUser(Profile aUserProfile)
    {
        super(aUserProfile.getProfileID());
        userProfile = aUserProfile;
    }

    /**
     * This implementation returns the profile this user was created from.
     */
    @Override
    public Profile getProfile() throws SystemException
    {
        // Returns the profile held in this object without asking ProfileMgr, so a user built from
        // a profile counts as registered.
        return userProfile;
    }
}
