/*
 * Lists the outcomes UserMgr.authenticate can report for a login and clear-text password check;
 * each value carries a fixed message key that getMessage returns unchanged.
 */
package com.dralelor.beehive.core.capi.user;

public enum AuthenticationStatus
{
	USER_LOCKED("AccountLocked"),
	USER_DISABLED("NotAllowedToLogIn"),
	USER_UNKNOWN("UnableToFindMembershipData"),
	PWD_EXPIRED("PasswordExpired"),
	PWD_ERROR("IncorrectPassword"),
	AUTHENTICATION_ERROR("GeneralError"),
	SUCCESS("Success");

	private final String msg;

	private AuthenticationStatus(String msg)
	{
		this.msg = msg;
	}

	public String getMessage()
	{
		return this.msg;
	}
}
