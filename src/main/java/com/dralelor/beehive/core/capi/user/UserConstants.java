package com.dralelor.beehive.core.capi.user;

/**
 * Fixed login names for built-in accounts. Code matching on these strings depends on them staying
 * the same.
 */
public interface UserConstants
{
	/**
	 * Name of the standard administration user.
	 */

	static final String STANDARD_ADMIN_LOGIN = "admin";

	/**
	 * Name of the standard storefront user.
	 */

	static final String STOREFRONT_USER_LOGIN = "storefront";

}
