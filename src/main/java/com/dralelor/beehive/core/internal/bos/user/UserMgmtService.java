package com.dralelor.beehive.core.internal.bos.user;

import com.dralelor.beehive.core.bos.util.CoreService;

import java.rmi.RemoteException;

/**
 * The <code>UserMgmtService</code> interface declares a set of methods for
 * supporting user related operations.
 */
public interface UserMgmtService extends CoreService {

	/** name of this service, to be used for service registration */
	public static final String SERVICE_NAME = "UserMgmtService";

	/**
	 * Returns the user ID of a user.
	 *
	 * @param aLoginName
	 * 		login name of the user.
	 * @param aDomainName
	 * 		domain name of the user.
	 * @return
	 * 		the user ID if a user with the given
	 * 		login name and domain exists, <code>null</code> otherwise.
	 */
	public String getUserID(String aLoginName, String aDomainName) throws RemoteException;

}
