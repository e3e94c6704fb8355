/*
 * Stores the domains that the domain manager reports as to be deleted under Domains. The query is
 * narrowed to CurrentDomain when one is present and is unrestricted otherwise.
 */
package com.dralelor.beehive.core.pipelet.domain;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;

import java.util.Iterator;

/**
 * This pipelet queries the domains to be deleted. 
 * 
 */
public class DetermineToBeDeletedDomains extends Pipelet
{
	/** The domain list. */
	public static final String DN_DOMAINS = "Domains";

	/* (non-Javadoc)
	 * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#execute(com.dralelor.beehive.core.capi.pipeline.PipelineDictionary)
	 */
	@Override
	public int execute(final PipelineDictionary aPipelineDictionary)
	{
		// Looked up on each call, since no init override keeps it in a field.
		final DomainMgr domainMgr = (DomainMgr) NamingMgr.getInstance().lookupManager("DomainMgr");

		final Domain domain = (Domain) aPipelineDictionary.get("CurrentDomain");
		Iterator domains = null;

		// A missing CurrentDomain is not an error here; it selects the no-argument query instead.
		if (domain != null)
		{
			domains = domainMgr.getDomainsToBeDeleted(domain);
		}
		else
		{
			domains = domainMgr.getDomainsToBeDeleted();
		}

		// The stored value is an Iterator, so a later step can walk it only once.
		aPipelineDictionary.put(DN_DOMAINS, domains);

		return PIPELET_NEXT;
	}
}
