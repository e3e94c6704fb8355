/*
 * Removes domains that no longer exist in the editing data from the live and shadow schemas during
 * a full staging run. findInvalidDomains compares live CATALOG, REPOSITORY and CUSTOMERLIST rows,
 * or the process's staging components, against their editing copies. It fills the context's
 * name-to-UUID maps for invalid catalogs, units and sites. deleteInvalidDomainsInShadowTable
 * deletes those domains through stored procedures and saves the UUID lists as '|'-joined strings
 * on the current staging process. On the next run, cleanupPreviousProcess reads those strings back
 * and deletes the same domains from the live tables and their folders, while
 * transferInvalidDomains copies the strings forward.
 */
package com.dralelor.beehive.core.capi.staging.process;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.domain.DomainProvider;
import com.dralelor.beehive.core.capi.file.FileUtils;
import com.dralelor.beehive.core.capi.jdbc.JDBCQueryMgr;
import com.dralelor.beehive.core.capi.jdbc.JDBCRow;
import com.dralelor.beehive.core.capi.jdbc.JDBCUtils;
import com.dralelor.beehive.core.capi.jdbc.StoredProcedureCallResult;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.search.QueryException;
import com.dralelor.beehive.core.capi.staging.StagingConstants;
import com.dralelor.beehive.core.capi.staging.StagingEntityMgr;
import com.dralelor.beehive.core.capi.staging.StagingNamingUtil;
import com.dralelor.beehive.core.capi.staging.StagingProcess;
import com.dralelor.beehive.core.capi.staging.StagingProcessComponent;
import com.dralelor.beehive.core.capi.staging.StagingTable;
import com.dralelor.beehive.orm.capi.engine.ORMEngine;
import com.dralelor.component.organization.capi.Organization;
import com.dralelor.component.organization.capi.OrganizationMgr;

import java.io.File;
import java.io.FileFilter;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.commons.io.filefilter.DirectoryFileFilter;

/**
 * Helps deleting domains from the live storefront schema 
 * during a synchronization, i.e. a full staging operation.
 * 
 * Supposed to called in the following order:
 * 
 * <ul>
 * <li>cleanupPreviousProcess() - Deletes already detected invalid domains from previous staging process.
 * <li>findInvalidDomains(StagingContext, StagingProcess) - Determines all invalid domains.
 * <li>deleteInvalidDomainsInShadowTable(StagingContext) - Deletes the invalid domains detected 
 * during #findInvalidDomains() from the shadow tables.
 * <li>transferInvalidDomains() - Transfers detected invalid domains to the current staging process, so each 
 * staging process knows the previously detected invalid domains.
 * </ul>
 */
public class DomainDeletionHandler implements Serializable {

	/*
	 * *****************************************************************************************************
	 * Public interface
	 * *****************************************************************************************************
	 */
	
	private static final long				serialVersionUID	= 4327236588982891450L;

	/**
	 * Deletes the domain data inside the live tables, which was found out as invalid 
	 * during the staging process of the previous staging process (the one before the current staging process).
	 *
	 * @throws StagingProcessException     Process error.
	 */
	public void cleanupPreviousProcess() throws StagingProcessException {
		// The same message key is logged before and after a method-specific key, so each public
		// step appears as a framed block in the log.
		Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2780");
		Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2813");
		Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2780");
		Connection con = null;
		try {
			// Only domains recorded by the previous process are removed here; the current
			// process's findings wait until the next run.
			StagingProcess previous = getStagingProcessMgr().getPreviousStagingProcess();
			if (previous == null) {
				Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2749");
				return;
			}
			// Each list comes from an attribute string on the previous process; a missing or empty
			// attribute gives an empty list, so one empty category does not stop the others.
			List<String> unitids =  retrievePreviousInvalidUnits(previous);
			List<String> catalogids =  retrievePreviousInvalidCatalogs(previous);
			List<String> siteids =  retrievePreviousInvalidSites(previous);
			// No connection is opened when there is nothing to delete.
			if (unitids.isEmpty() && catalogids.isEmpty() && siteids.isEmpty()) { 
				Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2750");
				return;
			}
			// A single connection serves every stored procedure call in the three loops below and
			// is closed in the finally block.
			con = JDBCUtils.getConnection();
			// Remove units and its associated folders
			for(String domainid : unitids) {
				// get the domain name first; the folders are removed only if
				// no live domain with the same name exists anymore.
				removeUnitInFileSystem(domainid);
				// The true flag selects the one-argument stored procedure, which works on the live
				// tables rather than the shadow ones.
				removeDomainInDatabase(domainid,true,con);
			}
			// Remove catalogs 
			for (String domainid: catalogids) {
				// Catalog domains reuse the unit folder removal, so a catalog's directories are
				// looked up under the units folders of each site.
				removeUnitInFileSystem(domainid);
				// A stored procedure reporting failure is only logged, so the loop carries on with
				// the next id.
				removeCatalogInDatabase(domainid,true,con);
			}
			// Remove sites
			for(String domainid: siteids) {
				// Sites get their own directory removal, which deletes the site base directory
				// instead of searching the unit folders.
				removeSiteInFileSystem(domainid);
				removeDomainInDatabase(domainid,true,con);
			}
		} catch (Exception x) {
			// Any failure, from the database or the file system, stops the remaining deletions and
			// is rethrown wrapped as a StagingProcessException.
			throw new StagingProcessException("Error while removing domain data of previous process.", x);
		} finally {
			// The connection is null when the method returned early or failed before opening it; a
			// close failure is logged and not rethrown, so it does not hide an earlier exception.
			if (con != null) {
				try {
					con.close();
				} catch (SQLException ex) {
					Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2361", ex);
				}
			}
		}
	}
	
	/**
	 * Finds the invalid domains of the current staging process.
	 * 
	 * The method analyzes the edit tables and determines the
	 * no longer valid domains in the table DOMAININFORMATION for live schema.
	 * 
	 * All invalid domains and their domain uuids are stored in the staging context.
	 * 
	 * @param info       The staging context.
	 * @param process    The staging process representing this staging process.
	 * @throws StagingProcessException     Process error.
	 */
	public void findInvalidDomains(
			StagingContext info,
			StagingProcess process) throws StagingProcessException {
		Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2780");
		Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2814");
		Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2780");
		try {
			// Without catalog, site or customer list content there is nothing to compare, and the
			// context maps stay untouched.
			if (!info.containsCatalogContent() && !info.containsSiteContent() && !info.containsCustomerListContent()) {
				Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2757");
				return;
			}
			// The list never holds more than one domain, because each later lookup runs only when
			// the earlier ones found nothing.
			List<Domain> orgDomains = new ArrayList<Domain>(1);
			Domain orgDomain = DomainProvider.getInstance().getOrganizationDomain();
			if (orgDomain != null) {
				orgDomains.add(orgDomain);
			}
			// Falls back to the organization of the first staging domain that has one.
			if (orgDomains.isEmpty()) {
				// determine org domains via domains of current process
				for (Domain d : process.getStagingDomains()) {
					if (d != null) {
						Organization o = d.getOrganization();
						if (o != null) {
							orgDomains.add(o.getDomain());
							break; // take one is enough
						}
					}
				}
			}
			// Last fallback: the organization with the ID "Sites"; if that is missing too, the
			// method fails with an exception.
			if (orgDomains.isEmpty()) {
				// determine org domains via Sites organization
				Organization o = getOrganizationMgr().getOrganizationByID("Sites");
				if (o != null) {
					Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2933");
					orgDomains.add(o.getDomain());
				}
			}
			if (orgDomains.isEmpty()) {
				throw new StagingProcessException("Unable to determine organization context.");
			}
			// content mode 1: full content, 2: configured components only
			if (info.containsSiteContent()) {
				// ALL_SITES scans every live repository of the organization; SELECTED_SITES checks
				// only the repository components of this process.
				if (info.getSiteContent() == StagingConstants.ALL_SITES) {
					for(Domain d: orgDomains) {
						findObsoleteLiveSites(info, d);
					}
				}
				else if (info.getSiteContent() == StagingConstants.SELECTED_SITES) {
					findObsoleteLiveSites(info, process);
				}
				// log the sites which will be deleted (in BOTH cases partial content or full content!)
				Map<String,String> obsoleteDomains = info.getInvalidSites();
				// The map is read back from the context because the find methods store their
				// results there and do not return them.
				if (obsoleteDomains.isEmpty()) {
					Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2751");
				}
				else {
					for(String name: obsoleteDomains.keySet()) {
						Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2752", obsoleteDomains.get(name), name);
					}
				}
			}
			// Only ALL_CUSTOMERLISTS triggers a scan; obsolete customer lists are added to the
			// invalid units map, not to a map of their own.
			if (info.containsCustomerListContent()) {
				if (info.getCustomerListContent() == StagingConstants.ALL_CUSTOMERLISTS) {
					for(Domain d: orgDomains) {
						findObsoleteLiveCustomerLists(info, d);
					}
				}
				else if (info.getCustomerListContent() == StagingConstants.SELECTED_CUSTOMERLISTS) {
					// XXX not yet supported
				}
			}
			// Units are logged whenever site or customer list content is present, because both the
			// site and the customer list marking add entries to the invalid units map.
			if (info.containsSiteContent() || info.containsCustomerListContent()) {
				// log the units which will be deleted (in BOTH cases partial content or full content!)
				Map<String,String> obsoleteDomains = info.getInvalidUnits();
				if (obsoleteDomains.isEmpty()) {
					Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2753");
				}
				else {
					for(String name: obsoleteDomains.keySet()) {
						Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2754", obsoleteDomains.get(name), name);
					}
				}
			}
			// Catalog results go to their own map and are handled after sites and customer lists,
			// which fill the units map.
			if (info.containsCatalogContent()) {
				if (info.getCatalogContent() == StagingConstants.ALL_CATALOGS) {
					for(Domain d: orgDomains) {
						findObsoleteLiveCatalogs(info, d);
					}
				}
				else if (info.getCatalogContent() == StagingConstants.SELECTED_CATALOGS) {
					findObsoleteLiveCatalogs(info, process);
				}
				// log the catalogs which will be deleted (in BOTH cases partial content or full content!)
				Map<String,String> obsoleteDomains = info.getInvalidCatalogs();
				if (obsoleteDomains.isEmpty()) {
					Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2755");
				}
				else {
					for(String name: obsoleteDomains.keySet()) {
						Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2756", obsoleteDomains.get(name), name);
					}
				}
			}
		} 
		catch (Exception x) {
			throw new StagingProcessException("Error while resolving domain data of current process.", x);
		}
	}	
	
	/**
	 * Deletes the invalid domains in the shadow tables.
	 * Requires a former call of #findInvalidDomains(), otherwise not effective.
	 * 
	 * @param ctx 		staging context
	 * @throws StagingProcessException
	 */
	public void deleteInvalidDomainsInShadowTable (StagingContext ctx) throws StagingProcessException {
		Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2780");
		Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2815");
		Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2780");
		try {
			// The same content check as in findInvalidDomains, so a context without relevant
			// content never reaches the database.
			if (!ctx.containsCatalogContent() && !ctx.containsSiteContent() && !ctx.containsCustomerListContent()) {
				Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2757");
				return;
			}
			Map<String,String> invalidCatalogs = ctx.getInvalidCatalogs();
			Map<String,String> invalidUnits = ctx.getInvalidUnits();
			Map<String,String> invalidSites = ctx.getInvalidSites();
			// When findInvalidDomains found nothing, or was not called, all three maps are empty
			// and the method returns without touching the processors.
			if (invalidCatalogs.isEmpty() && invalidUnits.isEmpty() && invalidSites.isEmpty()) {
				Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2758");
				return;
			}
			// Uses the first database processor met in the context's processor map, unwrapping a
			// decorator to reach its inner processor; the method fails if there is none.
			DatabaseStagingProcessor dbprocessor = null;
			for(BasicStagingProcessor processor: ctx.getStagingProcessors().keySet()) {
				if (processor instanceof DatabaseStagingProcessor) {
					dbprocessor = (DatabaseStagingProcessor) processor;
					break;
				}
				else if (processor instanceof DatabaseStagingProcessorDecorator) {
					dbprocessor = ((DatabaseStagingProcessorDecorator) processor)._dbProcessor;
					break;
				}
			}
			if (dbprocessor == null) {
				throw new Exception("No database processor to proceed.");
			}
			// The shadow deletions run on the processor's own connection, not on a fresh one from
			// JDBCUtils.
			dbprocessor.openConnection();
			// Only the map values, the domain UUIDs, are used here; the domain-name keys serve for
			// logging alone.
			for(String domainid: invalidCatalogs.values()) {
				removeCatalogInDatabase(domainid, false, dbprocessor.con);
			}
			for(String domainid: invalidUnits.values()) {
				removeDomainInDatabase(domainid, false, dbprocessor.con);				
			}
			for(String domainid: invalidSites.values()) {
				removeDomainInDatabase(domainid, false, dbprocessor.con);
			}
			// Saves the UUID lists on the current process inside the processor's transaction, so
			// the next run's cleanupPreviousProcess can delete the same domains from the live
			// tables.
			storeInvalidDomains(ctx, dbprocessor);
			// Closing happens only on success; an exception in the steps above skips straight to
			// the catch block.
			dbprocessor.closeConnection();
		}
		catch (Exception x) {
			throw new StagingProcessException("Error while removing domain data of current process.", x);
		}
	}
	
    /**
     * Transfers the invalid domains of the previous process to the current process.
     * 
     * The method reads the invalid domains of the previous process
     * and writes them to the current process.
     * 
     * This makes sure that any staging process knows the recently invalid domains.
     * 
     * @throws StagingProcessException		Process exception.
     */
    public void transferInvalidDomains() throws StagingProcessException {
    	// A missing current process is an error, but a missing previous process only means there
    	// is nothing to transfer.
    	StagingProcess current = getStagingProcessMgr().getCurrentStagingProcess();
		if (current == null) {
        	throw new StagingProcessException("Could not resolve current staging process.");
    	}
    	StagingProcess previous = getStagingProcessMgr().getPreviousStagingProcess();
    	if (previous == null) {
    		Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2759");
    		return;
    	}
    	// The strings are copied unchanged, in their '|'-joined form, without being split.
    	String sites = previous.getProcess().getString("InvalidSites");
    	String units = previous.getProcess().getString("InvalidUnits");
    	String cats = previous.getProcess().getString("InvalidCatalogs");
    	// If all three attributes are null the method returns before logging or opening a
    	// transaction.
    	if (sites == null && units == null && cats == null){
            // skip empty process
            return;
        }
    	Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2780");
    	Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2816");
    	Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2780");

    	// The writes run inside the current ORM transaction; each non-null attribute of the
    	// previous process is put under the same key on the current one.
    	begin();
    	if (sites != null) {
    		current.getProcess().putString("InvalidSites", sites);
    	}
    	if (units != null) {
    		current.getProcess().putString("InvalidUnits", units);
    	}
    	if (cats != null) {
    		current.getProcess().putString("InvalidCatalogs", cats);
    	}
    	commit();
    }
	
	/*
	 * *****************************************************************************************************
	 * Private helper methods
	 * *****************************************************************************************************
	 */	
	
	private void findObsoleteLiveCatalogs(StagingContext ctx, Domain orgDomain) throws SynchronizationException {
		// Full-content check for catalogs: each live catalog owned by the organization whose UUID
		// has no row in the editing CATALOG table is marked. For example, live catalog U with
		// catalog domain D and no editing row with UUID U gives an entry name(D) to D in the
		// invalid catalogs map.
		try {
			// Joins on the catalog's own domain to get its name for the log, while C.DOMAINID
			// restricts the rows to catalogs owned by the organization domain.
			String liveQ = "SELECT C.UUID AS LIVECATALOGUUID, C.CATALOGDOMAINID AS CATALOGDOMAINID, D.DOMAINNAME AS DOMAINNAME "+
				"FROM CATALOG C, DOMAININFORMATION D "+
				"WHERE C.CATALOGDOMAINID=D.DOMAINID AND C.DOMAINID=?";
			Object[] liveP = { orgDomain.getUUID() };
			Collection<JDBCRow> results = getJDBCQueryMgr().executePrefetchedQuery(liveQ, liveP);
			for(JDBCRow result: results) {
				String uuid = (String) result.getObject("LIVECATALOGUUID");
				String domainID = (String) result.getObject("CATALOGDOMAINID");
				String catalogID = (String) result.getObject("DOMAINNAME");
				
				// One query per live catalog; only whether a row exists matters.
				Object[] editP = { uuid };
				String editQ = "SELECT UUID AS EDITCATALOGID FROM "+
				StagingNamingUtil.toEditingDBObject("CATALOG")+
				" WHERE UUID=?";
				Collection<JDBCRow> r = getJDBCQueryMgr().executePrefetchedQuery(editQ, editP);
				if (r.isEmpty()) {
					markLiveCatalogForRemoval(ctx, domainID);
				}
				else {
					Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2760", catalogID);
				}
			}
		}
		catch(Exception ex) {
			throw new SynchronizationException("Error during catalog deletion : ", ex);
		}
	}
	
	/**
	 * Follows the same live-against-edit scheme as the catalog check, but for customer lists; an
	 * obsolete list's domain goes into the invalid units map.
	 */
	private void findObsoleteLiveCustomerLists(StagingContext ctx, Domain orgDomain) throws SynchronizationException {
		try {
			String liveQ = "SELECT C.UUID AS LIVELISTUUID, C.CUSTOMERLISTDOMAINID AS LISTDOMAINID, D.DOMAINNAME AS DOMAINNAME "+
				"FROM CUSTOMERLIST C, DOMAININFORMATION D "+
				"WHERE C.CUSTOMERLISTDOMAINID=D.DOMAINID AND C.DOMAINID=?";
			Object[] liveP = { orgDomain.getUUID() };
			Collection<JDBCRow> results = getJDBCQueryMgr().executePrefetchedQuery(liveQ, liveP);
			for(JDBCRow result: results) {
				String uuid = (String) result.getObject("LIVELISTUUID");
				String domainID = (String) result.getObject("LISTDOMAINID");
				String listID = (String) result.getObject("DOMAINNAME");
				Object[] editP = { uuid };
				String editQ = "SELECT UUID AS EDITLISTID FROM "+
				StagingNamingUtil.toEditingDBObject("CUSTOMERLIST")+
				" WHERE UUID=?";
				Collection<JDBCRow> r = getJDBCQueryMgr().executePrefetchedQuery(editQ, editP);
				if (r.isEmpty()) {
					markLiveCustomerListForRemoval(ctx, domainID);
				}
				else {
					Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2941", listID);
				}
			}
		}
		catch(Exception ex) {
			throw new SynchronizationException("Error during customer list deletion : ", ex);
		}
	}

	/**
	 * Selected-content check for catalogs: each process component in the "Catalog" staging group
	 * is compared with the live domain of the same UUID and with its editing name. The group
	 * lookup sits outside the try, so its failure is not wrapped as a SynchronizationException.
	 */
	private void findObsoleteLiveCatalogs(StagingContext ctx, StagingProcess process) throws SynchronizationException {
		String groupUUID = getStagingEntityMgr().getStagingGroupByName("Catalog").getUUID();
		try {
			for(StagingProcessComponent comp: process.getComponents()) {
				if (groupUUID.equals(comp.getStagingGroupID())) {
					// component must point to a catalog domain (which may not exist anymore on live schema)
					String domainID = comp.getStagingDomainID();
					// The name comes from the editing DOMAININFORMATION table; it is null when the
					// editing schema has no row for this domain.
					String newCatalogID = getEditingDomainName(domainID);
					Domain catalogDomain = getDomainMgr().getDomainByUUID(domainID);
					// No live domain with this UUID: a live domain with the editing name must then
					// carry another UUID. For example, component UUID X named "A" in editing and
					// live "A" with UUID Y marks Y.
					if (catalogDomain == null) {
						catalogDomain = getDomainMgr().getDomainByName(newCatalogID);
						if (catalogDomain == null) {
							Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2762", newCatalogID);
						}
						else {
							Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2761", newCatalogID);
							markLiveCatalogForRemoval(ctx, catalogDomain.getUUID());
						}
					}
					else {
						// check if domain.name equals the one from the editing schema table, if not: add to delete list
						if (!catalogDomain.getDomainName().equals(newCatalogID)) {
							// Same UUID but a different name: live X named "B" against editing "A"
							// marks X. A null editing name also ends up here, because equals(null)
							// is false.
							Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2763", newCatalogID);
							markLiveCatalogForRemoval(ctx, catalogDomain.getUUID());
						}
						else {
							Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2764", newCatalogID);
						}
					}
				}
			}
		}
		catch(Exception ex) {
			throw new SynchronizationException("Error during catalog deletion : ", ex);
		}
	}

	/**
	 * Adds the domain under its live name; an unknown UUID adds nothing, and a second domain with
	 * the same name replaces the earlier entry.
	 */
	private void markLiveCatalogForRemoval(StagingContext ctx, String domainID) {
		Map<String,String> invalidCatalogs = ctx.getInvalidCatalogs();
		Domain d = getDomainMgr().getDomainByUUID(domainID);
		if (d != null) {
			invalidCatalogs.put(d.getDomainName(), domainID);
		}
		// The map is written back so the context holds it even if the getter returned a new map.
		ctx.setInvalidCatalogs(invalidCatalogs);
	}
	
	/**
	 * Same live-against-edit scheme as the catalog check, but for repositories, where an obsolete
	 * repository is marked through markLiveSiteForRemoval.
	 */
	private void findObsoleteLiveSites(StagingContext ctx, Domain orgDomain) throws SynchronizationException {
		try {
			String liveQ = "SELECT R.UUID AS LIVESITEID, R.REPOSITORYDOMAINID AS REPOSITORYDOMAINID, D.DOMAINNAME AS DOMAINNAME "+
				"FROM REPOSITORY R, DOMAININFORMATION D "+
				"WHERE D.DOMAINID=R.REPOSITORYDOMAINID AND R.DOMAINID=?";
			Object[] liveP = { orgDomain.getUUID() };
			Collection<JDBCRow> results = getJDBCQueryMgr().executePrefetchedQuery(liveQ, liveP);
			for(JDBCRow result: results) {
				String uuid = (String) result.getObject("LIVESITEID");
				String domainID = (String) result.getObject("REPOSITORYDOMAINID");
				String siteID = (String) result.getObject("DOMAINNAME");
				Object[] editP = { uuid };
				String editQ = "SELECT UUID AS EDITSITEID FROM "+
				StagingNamingUtil.toEditingDBObject("REPOSITORY")+
				" WHERE UUID=?";
				Collection<JDBCRow> r = getJDBCQueryMgr().executePrefetchedQuery(editQ, editP);
				if (r.isEmpty()) {
					markLiveSiteForRemoval(ctx, domainID);
				}
				else {
					Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2817", siteID);
				}
			}
		}
		catch(Exception ex) {
			throw new SynchronizationException("Error during site deletion : ", ex);
		}
	}

	/**
	 * Selected-content counterpart for sites: the components of the "Repository" group are checked
	 * with the same UUID and name rules as the catalog components.
	 */
	private void findObsoleteLiveSites(StagingContext ctx, StagingProcess process) throws SynchronizationException {
		String groupUUID = getStagingEntityMgr().getStagingGroupByName("Repository").getUUID();
		try {
			for(StagingProcessComponent comp: process.getComponents()) {
				if (groupUUID.equals(comp.getStagingGroupID())) {
					// component must point to repository domain (which may not exist anymore on live schema)
					String domainID = comp.getStagingDomainID();
					String newSiteID = getEditingDomainName(domainID);
					Domain repositoryDomain = getDomainMgr().getDomainByUUID(domainID);
					if (repositoryDomain == null) {
						repositoryDomain = getDomainMgr().getDomainByName(newSiteID);
						if (repositoryDomain == null) {
							Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2819", newSiteID);
						}
						else {
							Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2818", newSiteID);
							markLiveSiteForRemoval(ctx, repositoryDomain.getUUID());
						}
					}
					else {
						// check if domain.name equals the one from the editing schema table, if not: add to delete list
						if (!repositoryDomain.getDomainName().equals(newSiteID)) {
							Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2820", newSiteID);
							markLiveSiteForRemoval(ctx, repositoryDomain.getUUID());
						}
						else {
							Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2821", newSiteID);
						}
					}
				}
			}
		}
		catch(Exception ex) {
			throw new SynchronizationException("Error during site deletion : ", ex);
		}
	}

	/**
	 * Marking one repository domain can add up to three entries: the repository itself and its
	 * library as units, and the site it belongs to as a site.
	 */
	private void markLiveSiteForRemoval(StagingContext ctx, String domainID) throws QueryException {
		Domain d = getDomainMgr().getDomainByUUID(domainID);
		if (d != null) {
			Map<String,String> invalidUnits = ctx.getInvalidUnits();
			Map<String,String> invalidSites = ctx.getInvalidSites();
			invalidUnits.put(d.getDomainName(), domainID);
			// The site is stored under its own name and UUID, not the repository's.
			Domain s = d.getSite();
			if (s != null) { 
				invalidSites.put(s.getDomainName(), s.getUUID());
			}
			// mark the according library if any
			String liveQ = "SELECT LIBRARYDOMAINID AS LIBRARYDOMAINID FROM LIBRARY WHERE DOMAINID=?";
			Object[] liveP = { domainID };
			// Looks up a library by the repository's domain ID; a missing row, an empty ID or an
			// unknown library domain adds nothing.
			JDBCRow row = getJDBCQueryMgr().executeSingleRowQuery(liveQ, liveP);
			if (row != null) {
				String libraryDomainID = (String) row.getObject("LIBRARYDOMAINID");
				if (libraryDomainID != null && libraryDomainID.length() > 0) {
					Domain l = getDomainMgr().getDomainByUUID(libraryDomainID);
					if (l != null) {
						invalidUnits.put(l.getDomainName(), libraryDomainID);
					}
				}
			}
			ctx.setInvalidUnits(invalidUnits);
			ctx.setInvalidSites(invalidSites);
		}
	}

	/**
	 * Customer list domains count as units, so they are deleted with the unit procedure and their
	 * folders with the unit folder search.
	 */
	private void markLiveCustomerListForRemoval(StagingContext ctx, String domainID) throws QueryException {
		Domain d = getDomainMgr().getDomainByUUID(domainID);
		if (d != null) {
			Map<String,String> invalidUnits = ctx.getInvalidUnits();
			invalidUnits.put(d.getDomainName(), domainID);
			ctx.setInvalidUnits(invalidUnits);
		}
	}

	/**
	 * Reads the name from the editing copy of DOMAININFORMATION; this name may differ from the
	 * live one, which is what the selected-content checks compare.
	 */
	private String getEditingDomainName(String domainID) throws QueryException {
		String liveQ = "SELECT DOMAINNAME AS DOMAINNAME FROM "+
		StagingNamingUtil.toEditingDBObject("DOMAININFORMATION")+
		" WHERE DOMAINID=?";
		Object[] liveP = { domainID };
		JDBCRow row = getJDBCQueryMgr().executeSingleRowQuery(liveQ, liveP);
		if (row != null) {
			return (String) row.getObject("DOMAINNAME");
		}
		return null;
	}

	/**
	 * Stores the context's UUID lists on the current process inside the database processor's
	 * transaction; if all three lists are empty, no transaction is opened.
	 */
	private void storeInvalidDomains(StagingContext ctx, DatabaseStagingProcessor processor) throws ReplicationException {
		StagingProcess current = getStagingProcessMgr().getCurrentStagingProcess();
		if (current == null) {
        	throw new ReplicationException("Could not resolve current staging process.");
    	}
		// Each category becomes null when empty, so only non-empty categories are written.
		String sites = serializeStringList(ctx.getInvalidSites().values());
		String units = serializeStringList(ctx.getInvalidUnits().values());
		String cats = serializeStringList(ctx.getInvalidCatalogs().values());
    	if (sites != null || units != null || cats != null) {
	    	processor.openTransaction();
	    	if (sites != null) {
	    		current.getProcess().putString("InvalidSites", sites);
	    	}
	    	if (units != null) {
	    		current.getProcess().putString("InvalidUnits", units);
	    	}
	    	if (cats != null) {
	    		current.getProcess().putString("InvalidCatalogs", cats);
	    	}
	    	processor.commitTransaction();
    	}
	}

	/**
	 * Each retrieve method reads one named attribute of the given process and splits it; these
	 * names must match the keys used in storeInvalidDomains and transferInvalidDomains.
	 */
	private List<String> retrievePreviousInvalidSites(StagingProcess previous) throws Exception {
		String ids = previous.getProcess().getString("InvalidSites");
		return deserializeStringList(ids);
	}
	
	private List<String> retrievePreviousInvalidUnits(StagingProcess previous) throws Exception {
		String ids = previous.getProcess().getString("InvalidUnits");
		return deserializeStringList(ids);
	}
	
	private List<String> retrievePreviousInvalidCatalogs(StagingProcess previous) throws Exception {
		String ids = previous.getProcess().getString("InvalidCatalogs");
		return deserializeStringList(ids);
	}

	/**
	 * Null or empty input gives an empty list.
	 */
	private List<String> deserializeStringList(String ids) {
		List<String> list = new ArrayList<String>();
		if (ids != null && ids.length() > 0) {
			// StringTokenizer skips empty tokens, so the trailing separator written by
			// serializeStringList adds no element: "a|b|" gives [a, b].
			StringTokenizer split = new StringTokenizer(ids,"|");
			while(split.hasMoreTokens()) {
				list.add(split.nextToken());
			}
		}
		return list;
	}
	
	/**
	 * Each id is followed by '|', so [a, b] becomes "a|b|"; an empty collection returns null
	 * rather than an empty string.
	 */
	private String serializeStringList(Collection<String> ids) {
		StringBuilder buf = new StringBuilder();
		for(String s: ids) {
			buf.append(s).append("|");
		}
		return buf.length() > 0 ? buf.toString() : null;
	}

	/**
	 * The active flag chooses between the live and the shadow form of SP_DELETEDOMAIN;
	 * cleanupPreviousProcess passes true and deleteInvalidDomainsInShadowTable passes false.
	 */
	private void removeDomainInDatabase(String domainID, boolean active, Connection con) throws Exception {
		// the two-argument procedure call is used for the shadow tables
		String procName = null;
		Object[] params;
		if (active) {
			Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2822", domainID);
			procName = "SP_DELETEDOMAIN(?)";
			params = new Object[] { domainID };
		}
		else {
			Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2823", domainID);
			procName = "SP_DELETEDOMAIN(?,?)";
			// The second parameter is the constant 1 in every shadow call.
			params = new Object[] { domainID, new Integer(1) };
		}
		// The result carries the procedure's DBMS output, which is logged before the success
		// check.
		StoredProcedureCallResult result = JDBCUtils.executeStoredProcedureWithDbmsOutput(con, procName, params);
		result.log(StagingConstants.LOG_SCOPE, "staging", "ISH-CORE-2824");
		// A failed call is only logged, never thrown, so callers continue with the next domain.
		if (!result.isSuccess()) {
			Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2825", procName, Arrays.asList(params));
		}
		else {
			Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2826", procName, Arrays.asList(params), new Long(result.getDuration()));
		}		
	}

	/**
	 * Same pattern as removeDomainInDatabase, but it calls SP_DELETECATALOG.
	 */
	private void removeCatalogInDatabase(String domainID, boolean active, Connection con) throws Exception {
		// the two-argument procedure call is used for the shadow tables
		String procName = null;
		Object[] params;
		if (active) {
			Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2827", domainID);
			procName = "SP_DELETECATALOG(?)";
			params = new Object[] { domainID };
		}
		else {
			Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2828", domainID);
			procName = "SP_DELETECATALOG(?,?)";
			params = new Object[] { domainID, new Integer(1) };
		}
		StoredProcedureCallResult result = JDBCUtils.executeStoredProcedureWithDbmsOutput(con, procName, params);
		result.log(StagingConstants.LOG_SCOPE, "staging", "ISH-CORE-2829");
		if (!result.isSuccess()) {
			Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2830", procName, Arrays.asList(params));
		}
		else {
			Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2831", procName, Arrays.asList(params), new Long(result.getDuration()));
		}		
	}

	/**
	 * Maps a table name to the copy that is currently inactive by its live suffix: with suffix
	 * "$1", DOMAININFORMATION becomes DOMAININFORMATION$2. Any other non-empty suffix gives "$1",
	 * and an unknown table or an empty suffix leaves the name unchanged.
	 */
	private String getInactiveTableName(String tableName) {
		StagingTable table = getStagingEntityMgr().getStagingTableByTableName(tableName);
		if (table != null) {
			String suffix = table.getLiveTableNameSuffix();
			if (suffix != null && suffix.length() > 0) {
				// active table ends with $1 or $2, determine inactive one
				if (suffix.equals("$1")) {
					tableName = tableName + "$2";
				}
				else {
					tableName = tableName + "$1";
				}
			}
		}
		return tableName;
	}
	
	/**
	 * The name comes from the inactive copy of DOMAININFORMATION, and the site directory is
	 * deleted only when no live domain has that name anymore.
	 */
	private void removeSiteInFileSystem(String domainid) throws Exception {
		String domainName = getDomainNameOfDeletedDomain(domainid);
		if (domainName != null && domainName.length() > 0) {
			// A live domain with the same name means the folders are still in use by a domain of
			// that name, so they are kept.
			Domain domain = getDomainMgr().getDomainByName(domainName);
			if (domain == null) {
				Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2832", domainName);
				removeSiteDirectories(domainName);
	        }
	        else {
	        	Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2833", domainName);
	        }
		}
		else {
			Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2834", domainid);
		}
	}
	
	/**
	 * Deletes the whole site base directory recursively with commons-io; a missing path or a plain
	 * file is only logged.
	 */
	private void removeSiteDirectories(String siteName) throws Exception{
		String directoryPath = FileUtils.getSiteBaseDirectory(siteName);
		File domainDirectory = new File(directoryPath);
		if (domainDirectory.exists() && domainDirectory.isDirectory()) {
			Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2835", domainDirectory);
			// Once started, deletion is not undone, and an IOException reaches
			// cleanupPreviousProcess, which stops the remaining deletions.
			org.apache.commons.io.FileUtils.deleteDirectory(domainDirectory);
		}
		else {
			Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2836", domainDirectory);
		}
	}

	/**
	 * Same name and liveness checks as removeSiteInFileSystem, but the folders are looked for
	 * under every site directory instead of one site base.
	 */
	private void removeUnitInFileSystem(String domainid) throws Exception {
		String domainName = getDomainNameOfDeletedDomain(domainid);
		if (domainName != null && domainName.length() > 0) {
			Domain domain = getDomainMgr().getDomainByName(domainName);
	        if (domain == null) {
	        	Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2837", domainName);
	        	removeUnitDirectories(domainName);
	        }
	        else {
	        	Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2838", domainName);
	        }
		}
		else {
			Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2839", domainid);
		}
	}
	
	private void removeUnitDirectories(String unitName) throws Exception{
		String siteDirectory = FileUtils.getDirectoryFromShareDataAsString("SITES_DIR_ENTITY");
		File sitesDirectory = new File(siteDirectory);
		// Only subdirectories are listed, and listFiles returns null when the directory is missing
		// or cannot be read.
		File[] sites = sitesDirectory.listFiles((FileFilter) DirectoryFileFilter.INSTANCE);
		if (sites == null) {
			// sites directory missing or not readable
			return;
		}
		// Three layouts are checked per site: "1/units/<name>", "2/units/<name>" and
		// "units/<name>"; each existing one is deleted.
		String ONE = "1"+File.separator+"units"+File.separator+unitName;
		String TWO = "2"+File.separator+"units"+File.separator+unitName;		
		String UNIT = "units"+File.separator+unitName;
		// The search covers every site folder, because the unit's site is not known at this point.
		for (int i=0; i< sites.length; i++) {
			File site = sites[i];
			File unitdir = new File(site,ONE);
			if (unitdir.exists() && unitdir.isDirectory()) {
				Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2840", unitdir);
				org.apache.commons.io.FileUtils.deleteDirectory(unitdir);
			}
			unitdir = new File(site,TWO);
			if (unitdir.exists() && unitdir.isDirectory()) {
				Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2841", unitdir);
				org.apache.commons.io.FileUtils.deleteDirectory(unitdir);
			}
			unitdir = new File(site,UNIT);
			if (unitdir.exists() && unitdir.isDirectory()) {
				Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2842", unitdir);
				org.apache.commons.io.FileUtils.deleteDirectory(unitdir);
			}
		}
	}
	
	/**
	 * Returns null when no row exists or the query fails; the exception is only logged, so callers
	 * treat it as an unknown name and skip file deletion.
	 */
	private String getDomainNameOfDeletedDomain(String domainID) {
		String domainName = null;
		try {
			String query = "SELECT DOMAINNAME AS DOMAINNAME FROM "+ getInactiveTableName("DOMAININFORMATION") +
			" WHERE DOMAINID=?";
			Object[] param = { domainID }; 
			JDBCRow row = getJDBCQueryMgr().executeSingleRowQuery(query,param);
			if (row != null) {
				domainName = (String) row.getObject("DOMAINNAME");
			}
		}catch (Exception x) {
			// Only the exception message is logged; the stack trace is dropped.
			Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2843", x.getMessage());
		}
		return domainName;
	}
	
	 // XXX: For internal use only.
    private void begin() {
        // Begins the current ORM transaction; transferInvalidDomains pairs it with commit.
        ORMEngine.getInstance().getTransactionManager().getCurrentTransaction().begin();
    }

    // XXX: For internal use only.
    private void commit() {
        ORMEngine.getInstance().getTransactionManager().getCurrentTransaction().commit();
    }
	
	/**
	 * The manager lookups go through NamingMgr on every call and keep nothing in fields, so the
	 * Serializable handler carries no manager references.
	 */
	private JDBCQueryMgr getJDBCQueryMgr() {
		return (JDBCQueryMgr) NamingMgr.getInstance().lookupManager("JDBCQueryMgr");
	}
	
	private DomainMgr getDomainMgr() {
		return (DomainMgr) NamingMgr.getInstance().lookupManager("DomainMgr");
	}
	
	private OrganizationMgr getOrganizationMgr() {
		return (OrganizationMgr) NamingMgr.getInstance().lookupManager("OrganizationMgr");
	}
	
	private StagingProcessMgr getStagingProcessMgr() {
    	return (StagingProcessMgr) NamingMgr.getInstance().lookupManager("StagingProcessMgr");
    }
	
	private StagingEntityMgr getStagingEntityMgr() {
		return (StagingEntityMgr) NamingMgr.getInstance().lookupManager("StagingEntityMgr");
	}
	
}
