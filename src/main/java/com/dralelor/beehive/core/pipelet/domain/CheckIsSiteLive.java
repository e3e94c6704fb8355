/*
 * Lets a pipeline branch on the status the domain manager reports for the domain under
 * CurrentDomain. init looks the manager up once and keeps it in a field, and execute reads the
 * domain, asks for its status and picks the exit.
 */
package com.dralelor.beehive.core.pipelet.domain;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;

/**
 * Check whether site pointed to by current domain is live or not.
 */
public class CheckIsSiteLive extends Pipelet
{
	/** The domain manager. */
	protected DomainMgr domainMgr = null;

	/* (non-Javadoc)
	 * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#init()
	 */
	@Override
	public void init()
		throws SystemException
	{
		// Runs before execute; if it is skipped, domainMgr stays null and execute fails at the
		// status call.
		final NamingMgr registry = NamingMgr.getInstance();
		this.domainMgr = (DomainMgr) registry.lookupManager("DomainMgr");
	}

	/* (non-Javadoc)
	 * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#execute(com.dralelor.beehive.core.capi.pipeline.PipelineDictionary)
	 */
	@Override
	public int execute(final PipelineDictionary dict)
		throws SystemException, PipeletExecutionException
	{
		final Domain aSite = (Domain) dict.get("CurrentDomain");

		if (aSite == null)
		{
			throw new PipeletExecutionException("required input variable CurrentDomain not found in the pipeline dictionary");
		}

		final int status = domainMgr.getDomainStatus(aSite);

		// Only a status of exactly 1 goes on to the next exit, and every other value takes the
		// error exit; for example, status 1 gives PIPELET_NEXT, while 0 or 2 give PIPELET_ERROR.
		if (status != 1)
		{
			return PIPELET_ERROR;
		}

		return PIPELET_NEXT;
	}
}
