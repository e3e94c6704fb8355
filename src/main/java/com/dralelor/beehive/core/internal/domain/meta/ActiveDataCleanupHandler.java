/*
 * Cleanup job that removes obsolete active data site by site. For each site from DomainMgr that
 * has a site data domain, it logs the site and runs the task "cleanup.removeObsoleteActiveData".
 * The task gets the retention in days, the site data domain UUID, the site name and the
 * organization's domain ID. Sites without a site data domain are skipped, and the retention
 * property is read again for each site.
 */
package com.dralelor.beehive.core.internal.domain.meta;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.domain.DomainProvider;
import com.dralelor.beehive.core.capi.environment.PropertyMgr;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.internal.database.AbstractCleanupHandler;
import com.dralelor.core.logging.Format;
import com.dralelor.kernel.logging.KernelLogger;

import java.sql.Connection;
import java.util.Collection;
import java.util.Map;

import org.apache.log4j.Logger;

@SuppressWarnings( { "unchecked", "boxing" })
public class ActiveDataCleanupHandler extends AbstractCleanupHandler
{
	private static final Logger jobLogger = KernelLogger.getJobLog( ActiveDataCleanupHandler.class );

	public ActiveDataCleanupHandler( Connection con, StringBuilder logMessages, Map<String, String> parameterMap )
	{
		super( con, logMessages, parameterMap );
	}

	/*
	 * Start the cleanup task by cleaning each site individually.
	 * (non-Javadoc)
	 * 
	 * @see com.dralelor.beehive.core.internal.database.AbstractCleanupHandler#doCleanup()
	 */
	@Override
	protected void doCleanup()
	{
		DomainMgr domainMgr = (DomainMgr) NamingMgr.getInstance().lookupManager("DomainMgr");
		Collection<? extends Domain> allSites = domainMgr.getSites();
		for (Domain siteDomain : allSites)
		{
			Domain siteDataDomain = DomainProvider.getSiteDataDomain(siteDomain);
			if (siteDataDomain != null)
			{
				jobLogger.info(Format.format("[ActiveDataCleanupHandler] Processing Site '{}'.",
						new Object[] { siteDomain.getDomainName() }));
				// The four values are listed in the same order as the placeholders in the task
				// string; keep both in step when changing either.
				executeCleanupTask(
						"cleanup.removeObsoleteActiveData(:daysAgo, :siteDomainID, :siteDomainName, :orgDomainID)",
						new Object[] { getActiveDataDaysAgo(), siteDataDomain.getUUID(), siteDomain.getDomainName(),
								siteDomain.getOrganization().getDomainID() }, true);
			}
		}
	}

	private int getActiveDataDaysAgo()
	{
		PropertyMgr propertyMgr = PropertyMgr.getInstance();
		String daysAgoString = propertyMgr.getProperty("dralelor.activedatacleanuphandler.daysAgo");
		try
		{
			// A missing property also lands in the catch, because Integer.parseInt throws
			// NumberFormatException on null. So an absent value or one like "abc" gives 30, while
			// a negative value such as "-5" passes through unchanged.
			return Integer.parseInt(daysAgoString);
		}
		catch (NumberFormatException nfe)
		{
			return 30;
		}
	}
}
