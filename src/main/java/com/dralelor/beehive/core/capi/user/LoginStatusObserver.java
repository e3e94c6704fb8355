package com.dralelor.beehive.core.capi.user;

/**
 * Implementations receive the User after the login or logout has happened. Slow work in these
 * callbacks delays that step.
 */
public interface LoginStatusObserver
{
	/**
	 * Gets notified when user login is performed.
	 * @param user User for which login has been performed.
	 */
	public void notifyLogin(User user);

	/**
	 * Gets notified when user logout is performed.
	 * @param user User for which logout has been performed.
	 */
	public void notifyLogout(User user);

}
