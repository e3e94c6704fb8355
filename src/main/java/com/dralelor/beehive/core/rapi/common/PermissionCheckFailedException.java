/*
 * Thrown by ServiceImpl.signalPermissionCheckFailed, which declares no throws clause, so
 * SystemException is unchecked.
 */
package com.dralelor.beehive.core.rapi.common;

import com.dralelor.beehive.core.capi.common.SystemException;

/**
 * Indicates that a permission check failed.
 */
public class PermissionCheckFailedException extends SystemException
{
	private static final long serialVersionUID = 435423454615L;

	public PermissionCheckFailedException(String message)
	{
		super(message);
	}
}
