/*
 * Filters a domain's cartridge names down to those the cartridge manager can resolve and stores
 * them as an iterator under CartridgeNames. The domain comes from Domain, the domain manager
 * supplies the names in its own order, and the cartridge manager decides which names are kept.
 */
package com.dralelor.beehive.core.pipelet.domain;

import com.dralelor.beehive.core.capi.cartridge.Cartridge;
import com.dralelor.beehive.core.capi.cartridge.CartridgeMgr;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;

import java.util.ArrayList;

/**
 * Returns the assigned cartridges for a specific domain. Only cartridges that are currently loaded are used.
 * 
 */
public class GetAssignedCartridgesForDomain extends Pipelet
{
	/** The cartridge names. */
	public static final String DN_CARTRIDGE_NAMES_ITERATOR = "CartridgeNames";

	/* (non-Javadoc)
	 * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#execute(com.dralelor.beehive.core.capi.pipeline.PipelineDictionary)
	 */
	@Override
	public int execute(final PipelineDictionary dict)
		throws PipeletExecutionException
	{
		final Domain domain = (Domain) dict.get("Domain");

		if (domain == null)
		{
			throw new PipeletExecutionException("No domain object found in pipeline dictionary.");
		}

		final CartridgeMgr cartridgeMgr = (CartridgeMgr) NamingMgr.getInstance().lookupManager("CartridgeMgr");
		final DomainMgr domainMgr = (DomainMgr) NamingMgr.getInstance().lookupManager("DomainMgr");

		final ArrayList<String> loadedCartridges = new ArrayList<String>();

		// The order from getCartridgeNames is kept, and a name is dropped when getCartridge
		// returns null for it; for example, [a, b, c] where only b resolves to null gives [a, c].
		// Duplicate names stay duplicated.
		for (String cartridgeName : domainMgr.getCartridgeNames(domain))
		{
			final Cartridge cartridge = cartridgeMgr.getCartridge(cartridgeName);

			if (cartridge != null)
			{
				loadedCartridges.add(cartridgeName);
			}
		}

		// An empty result still stores an iterator with no elements, so the key is set whenever
		// the next exit is taken.
		dict.put(DN_CARTRIDGE_NAMES_ITERATOR, loadedCartridges.iterator());

		return PIPELET_NEXT;
	}
}
