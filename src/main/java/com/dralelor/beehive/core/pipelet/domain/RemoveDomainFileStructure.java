/*
 * Deletes the directory tree a domain uses on disk and, for a non-site domain, also its entry in
 * the active site units directory. The path comes from domain names: a site uses its own site base
 * directory, and a unit uses the units folder under its owning site's base directory.
 */
package com.dralelor.beehive.core.pipelet.domain;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.file.FileUtils;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;

import java.io.File;

/**
 * This pipelet removes the directory/file structure used by a domain from the storage.
 */
public class RemoveDomainFileStructure extends Pipelet
{
	@Override
	public int execute(final PipelineDictionary aPipelineDictionary)
		throws SystemException, PipeletExecutionException
	{
		final Domain domain = (Domain) aPipelineDictionary.get("Domain");

		if (domain == null)
		{
			throw new PipeletExecutionException("Could not find domain to be removed.");
		}

		final DomainMgr domainMgr = (DomainMgr) NamingMgr.getInstance().lookupManager("DomainMgr");

		final String domainName = domain.getDomainName();
		String directoryPath = null;

		if (domain.isSite())
		{
			directoryPath = FileUtils.getSiteBaseDirectory(domainName);
		}
		else
		{
			final Domain site = domain.getSite();

			// A unit without an owning site cannot have its path built, so nothing is removed, not
			// even the active units entry, and the error exit is taken.
			if (site == null)
			{
				Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1",
						"Could not get site for domain to be removed: " + domainName);
				return PIPELET_ERROR;
			}

			// For unit U of site S this gives getSiteBaseDirectory("S") + separator + "units" +
			// separator + "U".
			directoryPath = FileUtils.getSiteBaseDirectory(site.getDomainName()) + File.separator + "units" + File.separator
					+ domainName;
		}

		final File domainDirectory = new File(directoryPath);

		// A missing directory, or a plain file at that path, only produces a warning, and the step
		// still returns next.
		if (domainDirectory.exists() && domainDirectory.isDirectory())
		{
			domainMgr.removeFileStructure(domainDirectory);
		}
		else
		{
			Logger.log(LogScope.WARN, "core", this, "core.StdInfo1", "Could not find directory '" + directoryPath
					+ "' for domain '" + domainName + "'.");
		}

		// Runs whether or not the directory was found and removed.
		if (!domain.isSite())
		{
			// remove entry in active site units directory
			domainMgr.removeActiveSiteUnitsDirectory(domain);
		}

		return PIPELET_NEXT;
	}
}
