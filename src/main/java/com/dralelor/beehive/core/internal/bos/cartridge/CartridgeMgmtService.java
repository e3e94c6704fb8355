package com.dralelor.beehive.core.internal.bos.cartridge;

import com.dralelor.beehive.core.bos.util.BOService;

import java.rmi.RemoteException;

/**
 * Service for querying the started cartridges.
 */
public interface CartridgeMgmtService extends BOService
{
	/** dralelor internal name of this service */
	final static String SERVICE_NAME = "CartridgeMgmtService";

	/**
	 * Returns an array of containers which represent the list of started cartridges.
	 * 
	 * @return the array of cartridges currently started
	 * @throws RemoteException in case of a severe error.
	 */
	CartridgeCtnr[] getStartedCartridges() throws RemoteException;

	/**
	 * Returns the list of cartridges currently enabled for the site specified by <code>aSiteID</code>.
	 * 
	 * @param aSiteID the UUID of a site to retrieve enabled cartridges for.
	 * @return the cartridges that are enabled for the specified site. If no cartridges are installed for the site,
	 *         an empty array is returned. A site might have no cartridges installed even if globally some cartridges are 
	 *         installed.
	 * @throws RemoteException in case of a severe error.
	 */
	CartridgeCtnr[] getStartedSiteCartridges( String aSiteID ) throws RemoteException;

	/**
	 * Return extended array of cartridge names including all cartridges that a specified cartridge list depends on.
	 *  
	 * @param cartridgeIDs the cartridge ids to validate
	 * @return the array of validated cartridge names
	 * @throws RemoteException in case of an error
	 */
	String[] getValidatedCartridgeList( String[] cartridgeIDs ) throws RemoteException;

}
