/*
 * Deletes the domain stored under Domain through the domain manager, choosing site removal or
 * attached-unit removal by the domain's isSite flag. init caches the manager, so it must run
 * before execute.
 */
package com.dralelor.beehive.core.pipelet.domain;

import com.dralelor.beehive.core.capi.common.RemoveException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;

/**
 * This pipelet removes one domain from the storage.
 *	
 */
public class RemoveDomain extends Pipelet
{
	/** The domain manager. */
	private DomainMgr domainMgr;

	/* (non-Javadoc)
	 * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#init()
	 */
	@Override
	public void init()
	{
		this.domainMgr = (DomainMgr) NamingMgr.getInstance().lookupManager("DomainMgr");
	}

	/* (non-Javadoc)
	 * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#execute(com.dralelor.beehive.core.capi.pipeline.PipelineDictionary)
	 */
	@Override
	public int execute(final PipelineDictionary aPipelineDictionary)
		throws PipeletExecutionException
	{
		// Missing input is thrown as a failure, unlike a failed removal, which takes the error
		// exit.
		final Domain domainToBeRemoved = (Domain) aPipelineDictionary.get("Domain");

		if (domainToBeRemoved == null)
		{
			throw new PipeletExecutionException("Could not find domain to be removed in dictionary.");
		}

		// Logged before removal so the name and UUID are on record even when removal then fails.
		Logger.log(LogScope.DEBUG, "core", this, "core.Debug", "Domain to be removed: " + domainToBeRemoved.getDomainName()
				+ " (" + domainToBeRemoved.getUUID() + ").");

		try
		{
			// Only RemoveException is mapped to PIPELET_ERROR; any other exception from the
			// manager propagates out of execute.
			if (domainToBeRemoved.isSite())
			{
				this.domainMgr.removeSite(domainToBeRemoved);
			}
			else
			{
				this.domainMgr.removeAttachedUnit(domainToBeRemoved);
			}
		}
		catch (RemoveException e)
		{
			// Only the exception message is logged, not its stack trace.
			Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1", "Exception removing domain: " + e.getMessage());
			return PIPELET_ERROR;
		}

		return PIPELET_NEXT;
	}
}
