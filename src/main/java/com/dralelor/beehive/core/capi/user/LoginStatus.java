/*
 * Outcomes UserMgr.login returns for a login checked without a password, each with a fixed message
 * key.
 */
package com.dralelor.beehive.core.capi.user;

public enum LoginStatus
{
	USER_UNKNOWN("UnableToFindMembershipData"),
	LOGIN_ERROR("GeneralError"),
	SUCCESS("Success");

	private final String msg;

	private LoginStatus(String msg)
	{
		this.msg = msg;
	}

	public String getMessage()
	{
		return this.msg;
	}
}
