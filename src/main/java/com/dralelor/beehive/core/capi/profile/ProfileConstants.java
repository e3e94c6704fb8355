package com.dralelor.beehive.core.capi.profile;

/**
 * This interface defines constants used with ProfileMgr API only.
 * Those constants are used for domain dependend profile creation.
 */
public interface ProfileConstants
{
	/**
	 * User profile created for.
	 */
	public final static int USER_PROFILE = 0;

	/**
	 * Unit profile created for.
	 */
	public final static int UNIT_PROFILE = 1;
}
