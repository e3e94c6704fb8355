package com.dralelor.beehive.core.internal.bos.session;

import com.dralelor.beehive.core.bos.util.CoreService;

import java.rmi.RemoteException;

/**
 * The <code>SessionMgmtService</code> interface declares a set of methods for
 * supporting eMC connection management.
 */
public interface SessionMgmtService extends CoreService {

	/** name of this service, to be used for service registration */
	public static final String SERVICE_NAME = "SessionMgmtService";

	/**
	 * This method sets the timeout for the eMC connection.
	 *
	 * @param timeout
	 *		timeout of the eMC connection.
	 */
	public void setTimeout(int timeout) throws RemoteException;

	/**
	 * This method is called when the eMC session is closed.
	 */
	public void closeSession() throws RemoteException;

}
