package com.dralelor.beehive.core.capi.staging.process;

import com.dralelor.beehive.core.capi.environment.PropertyMgr;
import com.dralelor.beehive.core.capi.file.FileUtils;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.staging.StagingConstants;
import com.dralelor.beehive.core.capi.staging.StagingFileMgr;
import com.dralelor.beehive.core.capi.staging.StagingGroup;
import com.dralelor.beehive.core.capi.staging.StagingProcessComponent;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Extends the BasicStagingProcessor by providing support for file related
 * replication. In its default implementation, this StagingProcessor uses the
 * StagingFileMgr to deploy new file versions to the file system and to switch
 * existing file versions to a newly deployed version.
 * 
 */
public class FileSystemStagingProcessor extends BasicStagingProcessor {

	/** Serial Version UID */
	private static final long serialVersionUID = 6475194009670204915L;

	/**
	 * Template Method which implements a hook that gets executed once at the
	 * beginning of the Content Deployment Process. The list provided to this
	 * method holds the set of StagingProcessComponents that will actually be
	 * processed by this StagingProcessor during this Content Deployment.
	 * 
	 * <p>
	 * This StagingProcessor uses this hook to prepare a tracking list for the
	 * string ID's of all switched sites.
	 * 
	 * @param ctx
	 *            the current staging context
	 * @param components
	 *            the list of StagingProcessComponents that will be processed.
	 */
	@SuppressWarnings("unchecked")
	public void onPrePublicationHook(StagingContext ctx,
			List<StagingProcessComponent> components)
			throws PublicationException {
		// Reuses an existing tracking list so sites already switched by an earlier processor in
		// the same deployment are not switched a second time.
		if (!ctx.containsKey("SwitchedSites")) {
			ctx.put("SwitchedSites", new ArrayList<String>());
		}

	}

	/**
	 * Template Method which implements a hook that gets executed once for every
	 * StagingProcessComponent. This hook makes sure that the
	 * ${domain_unit}/active_version symbolic link is switched to the staging
	 * version by calling the <code>FileUtils.switchStagingContent(String)</code>
	 * method.
	 * 
	 * <p>
	 * This StagingProcessor keeps track of the site ID to add it the
	 * "SwitchedSites" tracking list.
	 * 
	 * 
	 * @param ctx
	 *            the current staging context
	 * @param component
	 *            the StagingProcessComponent that specifies which replicate
	 *            transactions needs to be processed.
	 */
	@SuppressWarnings("unchecked")
	public void onPublicationHook(StagingContext ctx,
			StagingProcessComponent component) throws PublicationException {
		// The list is created in onPrePublicationHook; if that hook did not run for this context,
		// the contains call below throws and surfaces as ISH-CORE-2100.
		List<String> switchedSites = (List<String>) ctx.get("SwitchedSites");
		Connection con = null;

		try {
			con = getStagingMgr().getDBConnection();
			String domainName = getStagingMgr().getSiteNameFromEditingSystem(
					con, component.getStagingDomainID());

			if (domainName == null) {
				return;
			}

			// The "root" and "system" sites are never switched.
			if (systemSites.contains(domainName)) {
				return;
			}

			// A site without an active version has no file structure to switch yet, so it is
			// skipped rather than failing the deployment.
			if (FileUtils.getActiveVersion(domainName) == null) {
				return;
			}

			// Several components can belong to the same site; the tracking list makes each site
			// switch exactly once per deployment.
			if (!switchedSites.contains(domainName)) {
				Logger.log(StagingConstants.LOG_SCOPE, "staging", this,
						"ISH-CORE-2099", FileUtils
						.getActiveSiteBaseDirectory(domainName));
				FileUtils.switchStagingContent(domainName);
				switchedSites.add(domainName);
			}
		} catch (Exception ex) {
			throw new PublicationException("ISH-CORE-2100", ex);
		} finally {
			if (con != null) {
				// An exception thrown while closing replaces any exception already propagating
				// from the try block.
				try {
					con.close();
				} catch (Throwable ex) {
					throw new PublicationException("ISH-CORE-2101", ex);
				}
			}
		}
	}

	/**
	 * Template Method which implements a hook that gets executed once at the
	 * end of the Content Deployment Process. This StagingProcessor pings the
	 * servers, so that they become aware of the updated Sites.
	 */
	@SuppressWarnings("unchecked")
	public void onPostPublicationHook(StagingContext ctx,
			List<StagingProcessComponent> components)
			throws PublicationException {

		List switchedSites = (List) ctx.get("SwitchedSites");

		try {
			// The switch directory event fires once for all sites, and only if at least one site
			// was switched.
			if (switchedSites.size() > 0)
				getStagingMgr().fireSwitchDirectoryEvent();

			Iterator<StagingProcessComponent> it = components.iterator();
			while (it.hasNext()) {
				StagingProcessComponent component = it.next();

				StagingGroup groupId = component.getStagingGroup();
				if (groupId != null) {
					String groupName = groupId.getName();
					// Only the first "SearchIndexFiles" component matters: after one delay the
					// hook returns, so later components are not examined.
					if (groupName != null
							&& groupName.equals("SearchIndexFiles")) {
						Logger.log(StagingConstants.LOG_SCOPE, "staging", this,
						"ISH-CORE-2503");
						try {
							// An interruption ends the wait early without failing the publication;
							// the interrupt flag is not restored.
							Thread.sleep(getSearchIndexDelay());
							return;
						} catch (InterruptedException ie) {
							// Ignore this
							return;
						}
					}

				}
			}
		} catch (Exception ex) {
			throw new PublicationException("ISH-CORE-2102", ex);
		}
	}

	// Retrieve the delay time from the property file (in seconds!).
	// To avoid unexpectedly high blocking times only values
	// from 0 to 99 seconds are accepted, otherwise 15 seconds are used.
	private long getSearchIndexDelay() {
		// Default of 15 seconds; the value is converted to milliseconds on return.
		long delay = 15;
		try {
			String property = PropertyMgr.getInstance().getProperty(
			"staging.pagecache.delay");
			if (property != null) {
				Integer customDelay = new Integer(property);
				// Values outside 0..99 fall back to the default, for example "150" gives 15000 ms
				// while "30" gives 30000 ms.
				if (customDelay.intValue() >= 0 && customDelay.intValue() < 100) {
					delay = customDelay.longValue();
				}
			}
		} catch (NumberFormatException ne) {
		}

		return delay * 1000;
	}

	/**
	 * Retrieve the staging file manager instance.
	 */
	protected StagingFileMgr getStagingFileMgr() {
		return (StagingFileMgr) NamingMgr.getInstance().lookupManager(
				"StagingFileMgr");
	}

	/**
	 * Create the file/directory structure.
	 */
	protected String createFileStructure(String domainID) throws SQLException {

		String domainName = getStagingProcessMgr().getDomainNameFromEditingSystem(domainID);
		String siteName = getStagingProcessMgr().getSiteNameFromEditingSystem(domainID);

		Logger.log(StagingConstants.LOG_SCOPE, "staging", this,
		"ISH-CORE-2103", domainName);

		// Create basic site/unit structure (in case not yet present)
		String dir = FileUtils.getUnitImpexDirectory(domainName);
		// The structure is rebuilt only when the unit impex directory is missing; an existing
		// directory is taken as proof that the whole structure exists.
		if (dir == null || (!new File(dir).exists())) {
			dir = FileUtils.getActiveSiteBaseDirectory(siteName);
			// The site structure is created only for a known site name whose base directory is
			// absent; the unit structure is created in either case.
			if (siteName != null && (dir == null || !new File(dir).exists()))
				getStagingFileMgr().createSiteFileStructure(siteName);
			getStagingFileMgr().createUnitFileStructure(domainName, siteName);
		}

		return domainName;
	}

	/**
	 * Template Method which returns a collection of staging process modes which
	 * are explicitly supported by this StagingProcessor.
	 * 
	 * @return collection of staging process modes
	 */
	public Collection<String> getSupportedStagingProcessModes() {
		// Returns a new list on each call, so callers may modify it freely.
		Collection<String> modes = new java.util.ArrayList<String>();
		modes.add("Init");
		modes.add("Replication");
		modes.add("Publication");
		modes.add("ReplicationPublication");
		modes.add("Undo");
		return modes;
	}

	/* Sites on the System list */
	protected final static List<String> systemSites = Arrays.asList(new String[] { "root", "system" });
}
