package com.dralelor.beehive.core.internal.domain;

import com.dralelor.beehive.core.capi.common.CreateException;
import com.dralelor.beehive.core.capi.common.ManagerImpl;
import com.dralelor.beehive.core.capi.common.RemoveException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainConstants;
import com.dralelor.beehive.core.capi.domain.DomainInformation;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.domain.DomainNameNotUniqueException;
import com.dralelor.beehive.core.capi.domain.DomainStatusFilterCondition;
import com.dralelor.beehive.core.capi.file.FileUtils;
import com.dralelor.beehive.core.capi.jdbc.JDBCUtils;
import com.dralelor.beehive.core.capi.jdbc.StoredProcedureCallResult;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pagecache.PageCacheMgr;
import com.dralelor.beehive.core.capi.preference.PreferenceMgr;
import com.dralelor.beehive.core.capi.preference.ValueTypeViolationException;
import com.dralelor.beehive.core.capi.profile.Profile;
import com.dralelor.beehive.core.capi.profile.ProfileMgr;
import com.dralelor.beehive.core.capi.util.UUIDMgr;
import com.dralelor.beehive.core.internal.cache.CacheEvent;
import com.dralelor.beehive.core.internal.event.EventMgrImpl;
import com.dralelor.beehive.foundation.util.FilterIterator;
import com.dralelor.beehive.orm.capi.engine.ORMEngine;
import com.dralelor.beehive.orm.capi.transaction.ORMContext;
import com.dralelor.beehive.orm.internal.transaction.ORMContextImpl;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.lang3.StringUtils;

public class DomainMgrImpl extends ManagerImpl implements DomainMgr {
    /**
     * Global S3 lookup string for querying sites.
     * <p>
     * This lookup string constrains the query to all domains that are sites and any status except toBeDeleted. Be aware
     * that through this lookup string, all sites are returned, even when they're attached.
     */
    static final String LOOKUP_SITES = "TYPECODE IN (3) AND STATUS<>4";

    /**
     * Global S3 lookup string for querying units.
     * <p>
     * This lookup string constrains the query to all domains that are sites or mere units and any status except
     * toBeDeleted. Be aware that through this lookup string, all attached units  & sites are returned.
     */
    static final String LOOKUP_UNITS = "TYPECODE IN (1,3) AND STATUS<>4";


    /** the manager instance */
    private static final DomainMgr singleton = new DomainMgrImpl();

    /** hostname indexed aliases to domain ids **/
    private Map<String,String> domainByAliasTable;

    /** how frequently to rebuild the domain alias hostname table (essentially a cache), in ms.*/
    private static final long ALIASTABLE_REFRESH_FREQUENCY = 15 * 1000;
    private final AtomicLong lastRebuild = new AtomicLong();

    /**
     * Singleton constructor.
     */
    private DomainMgrImpl() {
    }

    /**
     * Get instance of the <code>DomainMgr</code>.
     * @return the <code>DomainMgr</code>.
     */
    public static DomainMgr getInstance() {
        return singleton;
    }

	/**
	 * @see com.dralelor.beehive.core.capi.domain.DomainMgr#createSystemDomain()
	 */
	public Domain createSystemDomain() throws CreateException {
        try {
            // A name collision is turned into CreateException, so callers get only the checked
            // exception declared here.
            return createDomain("system", 4);
        } catch(DomainNameNotUniqueException e) {
            throw new CreateException("System domain already exists");
        }
	}

	/**
	 * @see com.dralelor.beehive.core.capi.domain.DomainMgr#createRootSite()
	 */
	public Domain createRootSite() throws CreateException {
        try {
            return createSiteIntern("root", null);
		} catch(DomainNameNotUniqueException e) {
			throw new CreateException("root site already exists");
		}
	}

	/**
	 * @see com.dralelor.beehive.core.capi.domain.DomainMgr#createSite
	 */
	public Domain createSite(String name, Domain parentSite) throws
            CreateException, DomainNameNotUniqueException {

        // parentSite must not be null here. Only createRootSite passes a null parent, and it calls
        // createSiteIntern directly.
        if (!parentSite.isSite()) {
            throw new IllegalArgumentException(
                    "passed domain is not of type site");
        }

		return createSiteIntern(name, parentSite);
	}

	/**
	 * @see com.dralelor.beehive.core.capi.domain.DomainMgr#
	 *      createAttachedUnit
	 */
	public Domain createAttachedUnit(String name, Domain site) throws
            CreateException, DomainNameNotUniqueException,
            IllegalArgumentException {

        if (!site.isSite()) {
            throw new IllegalArgumentException(
                    "passed domain is not of type site");
        }

        // The unit is created before the site is given to addToUnits, so it exists even if linking
        // it to the site fails.
        Domain unit = createDomain(name, 1);
		site.addToUnits(unit);
		return unit;
	}

	/**
	 * Creates a site and initializes its attributes. Does all the work for
	 * createRootSite and createSite methods.
	 *
	 * @param name
	 *            the name of the site
	 * @return the newly created site
	 */
	private Domain createSiteIntern(String name, Domain parentSite) throws
            CreateException, DomainNameNotUniqueException {

        // Type code 3 is the one LOOKUP_SITES selects. createAttachedUnit uses 1, and
        // createSystemDomain uses 4.
        Domain site = createDomain(name, 3);

		// if passed parentSite is null, this is the root site creation and we
		// don't add it as subsite
        if (parentSite != null) {
            // This links the site as a child before its own attributes are initialized. The root
            // site is the only one created without a parent.
            parentSite.addToSubSites(site);
        }
		// a site is always its own site
		site.setSite(site);

		// The page cache and the static content cache each get their own, separate ID from the
		// page cache manager.
		site.setPageCacheID(getPageCacheMgr().createPageCacheID());
        site.setStaticContentCacheID(
                getPageCacheMgr().createPageCacheID());

		site.setPageCachingAllowed(true);
		// one day as default for max-age
		site.setStaticContentMaxAge(24*60*60);
		return site;
	}
    /**
     * Creates the domain, sets its name and checks its name for
     * uniqueness and correct syntax.
     *
     * @param name domain name
     * @param typeCode typecode of the domain
     * @return newly created domain
     * @throws CreateException
     * @throws DomainNameNotUniqueException
     */
    private Domain createDomain(String name, int typeCode)
            throws CreateException, DomainNameNotUniqueException, IllegalArgumentException {
        // check name for syntax
        if(!isValidDomainName(name)) {
            throw new IllegalArgumentException("Domain name '"+name+
                    "' is invalid. It contains invalid charaters!");
        }
        //  check name for uniqueness
        if(!isUniqueDomainName(name)) {
            throw new DomainNameNotUniqueException(
                    "Domain name " +name+" already in use."
            );
        }
        String uuid = UUIDMgr.getInstance().createUUIDString();
        // The same UUID is passed for both of the first two create arguments.
        Domain domain = getDomainHome().create(uuid, uuid, typeCode);

        // New domains start with status 1.
        domain.setStatus(DomainConstants.STATUS_LIVE);
        // create the domain information holding the domain name
        getDomainInformationHome().create(name, (DomainPO)domain);

        return domain;
    }

    /**
     * Executes the removal of the site. First, the site's units and then the
     * site's subsites are removed recursively.
     * @param site
     * @throws RemoveException
     * @throws IllegalArgumentException
     */
    public void removeSite(Domain site) throws RemoveException,
            IllegalArgumentException {
        if(site == null) return;
        if (!site.isSite()) {
            throw new IllegalArgumentException(
                    "passed domain is not of type site");
        }

        String domainName = site.getDomainName();

        // The root site is protected by name. setDomainStatus keeps the same rule for status 4.
        if (domainName.equals("root")) {
            throw new RemoveException("root site cannot be removed");
        }

        // remove all attached units except site domain (that's also in units iterator)
        Iterator<?> units = site.createUnitsIterator();
        while (units.hasNext()) {
            Domain unit = (Domain) units.next();
            // The site itself shows up in its own units iterator. It is skipped here because
            // removeAttachedUnit rejects anything that is not a mere unit, and the site is removed
            // at the end of this method.
            if (!((DomainPO)unit).equals(site)) {
                removeAttachedUnit(unit);
            }
        }

        // Units go first and child sites second. Each child site in turn clears its own units and
        // subsites before its own rows, directory and objects are removed.
        Iterator<?> childSites = site.createSubSitesIterator();
        while (childSites.hasNext()) {
            Domain childSite = (Domain) childSites.next();
            removeSite(childSite);
        }

        // The site is evicted from the name cache before its database content is deleted. That way
        // a later getDomainByName has to go to the domain information again rather than return the
        // removed object.
        DomainLRUCache.getInstance().removeDomain((DomainPO) site);

        // remove the domain in the database
        removeDomainInDatabase(site.getUUID(), site.getDomainName());
        
        // delete the static directory related to the site if there
	    String directoryPath = FileUtils.getSiteBaseDirectory(domainName);
		File domainDirectory = new File(directoryPath);
        if (domainDirectory.exists() && domainDirectory.isDirectory()) {
        	removeFileStructure(domainDirectory);
        } else {
	        Logger.log(LogScope.WARN, "core", this, "core.StdInfo1",
	                "Could not find directory '" + directoryPath
	                        + "' for domain '" + domainName + "'.");
        }
        // remove the domain information
        ((DomainInformationPO)
                site.getDomainInformation()).remove();
        ((DomainPO) site).remove();
    }

    /**
     * Executes the removal of an attached domain.
     *
     * @param unit
     */
    public void removeAttachedUnit(Domain unit) throws
            IllegalArgumentException {
        if(unit == null) return;
        // Only mere units are accepted. Sites, which also count as units, must go through
        // removeSite.
        if (!unit.isMereUnit()) {
            throw new IllegalArgumentException(
                    "passed Domain is not of type mere unit");
        }

        // remove the domain in the database
        removeDomainInDatabase(unit.getUUID(), unit.getDomainName());

        // remove the domain from the cache if there
        DomainLRUCache.getInstance().removeDomain((DomainPO) unit);

        Domain site = unit.getSite();
        String domainName = unit.getDomainName();
        // Without a site, the unit's static directories cannot be located and are left on disk.
        // The database content and the objects are still removed below.
        if (site == null) {
            Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1",
                    "Could not get site for domain to be removed: " +
                            domainName);
        }
        else {
            // delete the static directory related to the unit if there in the current site directory
            String directoryPath = FileUtils.getSiteBaseDirectory(site.
                    getDomainName()) + File.separator + "units" +
                File.separator + domainName;
            File domainDirectory = new File(directoryPath);

            if (domainDirectory.exists() && domainDirectory.isDirectory()) {
                removeFileStructure(domainDirectory);
            }
            else {
                Logger.log(LogScope.WARN, "core", this, "core.StdInfo1",
                        "Could not find directory '" + directoryPath +
                        "' for domain '" + domainName + "'.");
            }
            removeActiveSiteUnitsDirectory(unit);
        }

        ((DomainInformationPO)
          unit.getDomainInformation()).remove();
        ((DomainPO) unit).remove();
    }

    /**
     * Deletes the full domain content stored in the database, and evicts the
     * affected classes from the cache.
     * 
     * @param domainID domain id
     * @param domainName domain name
     */
    private void removeDomainInDatabase(String domainID, String domainName) {
        if (domainID == null) return;
        // The stored procedure takes the domain UUID as its only argument.
        String procName = "SP_DELETEDOMAINREFERENCES(?)";
        StoredProcedureCallResult result =
            JDBCUtils.executeStoredProcedureWithDbmsOutput(procName, new Object[] { domainID });

        // A failed procedure is only logged. The callers carry on and remove the directories and
        // the domain objects regardless.
        if(result.isSuccess()) {
            Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo",
                       "Deleting domain content for domain '" + domainName +
                       "' successful in " +
                       result.getDuration() + " ms.");
        }
        else {
            Logger.log(LogScope.ERROR, "core", this, "core.Error",
                       "Error running domain deletion procedure for domain " +
                       domainName);
         }
        // An "initCache" event is sent on the "cache" channel every time, whether the procedure
        // succeeded or not, because rows were deleted directly in the database, behind the ORM.
        refreshORMCache();
    }
    
    private void refreshORMCache() {
		try{
			getEventMgr().distributeEvent(new CacheEvent("initCache"), "cache");
		} catch(IOException e){
			Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1", e,
					"Error while sending cache event.");
		}
	}

    /**
     * @see com.dralelor.beehive.core.capi.domain.DomainMgr#getSystemDomain()
     */
    public Domain getSystemDomain() {
        Domain domain = getDomainByName("system");
		// This returns null if "system" is missing, marked 4, or names a domain that is not the
		// system domain.
		if(domain == null || !domain.isSystemDomain()){
   			return null;
         }
        return domain;
    }

    /**
     * @see com.dralelor.beehive.core.capi.domain.DomainMgr#getRootSite()
     */
    public Domain getRootSite() {
        return getSiteByName("root");
    }

    /**
     * Returns the site
     *
     * @param uuid
     *            the site UUID
     * @return the site or null if not found
     */
    public Domain getSiteByUUID(String uuid) {
        Domain domain = getDomainByUUID(uuid);
        if(domain == null || domain.isSite() == false) {
	        return null;
        }
        return domain;
    }

    /**
     * Returns the site
     *
     * @param name the site name
     * @return the site or null if not found
     */
    public Domain getSiteByName(String name) {
        Domain domain = getDomainByName(name);
        if(domain == null || domain.isSite() == false) {
	        return null;
        }
        return domain;
    }
    
    /**
     * Find the site by its host name.
     * 
     * This is implemented as a table of all potential aliases index by hostname, and
     * refreshed periodically (once every 15s). Multiple accesses to this cached data is
     * thread safe and lock free.
     * 
     * @param host the hostname for which to find the domain.
     */
    public Domain getSiteByHostName(String host) {
    	long now = System.currentTimeMillis();
    	
    	// if not loaded yet, or if we've exceeded our refresh frequency, do a rebuild of our table
    	if( domainByAliasTable == null || now - lastRebuild.get() > ALIASTABLE_REFRESH_FREQUENCY) {
    				
        	
			boolean refresh = false;
    		// Inside the lock, the timestamp is re-checked and reset, so that in each 15 s window
    		// (ALIASTABLE_REFRESH_FREQUENCY = 15 * 1000 ms) only one caller is picked to rebuild.
    		// Others that waited on the lock then see a fresh timestamp and skip.
    		synchronized( lastRebuild ) {
    			
	    		// The first load is built while holding the lock, so that no caller reaches the
	    		// lookup below with a null table.
	    		if( domainByAliasTable == null) {
	    			domainByAliasTable = buildDomainByHostTable();
	    			lastRebuild.set(now);
	    		} else if (now - lastRebuild.get() > ALIASTABLE_REFRESH_FREQUENCY) {
					// A periodic refresh is only flagged here. The rebuild runs after the lock is
					// released, so other threads keep reading the old table meanwhile.
					refresh = true;
	    			lastRebuild.set(now);
	    		}

    		}
    		
    		// The whole map is replaced in one reference assignment and never changed after it is
    		// built. Readers see either the old table or the new one, never one that is half
    		// filled.
    		if( refresh )
			domainByAliasTable = buildDomainByHostTable();
    	}
    	
    	// lookup the alias name to find the domain id, and then get the domain from that.
    	String domainId = domainByAliasTable.get(host);
    	if( null == domainId ) return null;
    	
    	// This goes through getDomainByUUID, so a site that was marked with status 4 after the
    	// table was built still resolves to null.
    	return getDomainByUUID(domainId);
    }
    
    /**
     * Scans the entire domain table and builds an index from alias name to
     * domain id for all sites. This can be used to quickly resolve host name
     * to domain.
     * 
     * @return the table (map) of domain id indexed by host name.
     */
    private Map<String,String> buildDomainByHostTable() {
    	// If two sites share an alias, the site visited later by getAllObjects wins the entry.
    	HashMap<String,String> domainByHost = new HashMap<String,String>();
    	for(  DomainPO d : getDomainHome().getAllObjects() ) {
        	// Only sites are indexed; units and other domain types are never reachable by host
        	// name.
        	if( !d.isSite() ) continue;
        	String[] aliases = d.getDomainAliasNames();
        	if( null == aliases ) continue;
        	String domainId = d.getDomainID();
        	for( String alias : aliases )
        		domainByHost.put(alias,domainId);
    	}
    	
    	return domainByHost;
    }

	/**
	 * @see com.dralelor.beehive.core.capi.domain.DomainMgr#getUnitByUUID(String)
	 */
	public Domain getUnitByUUID(String uuid) {
        Domain domain = getDomainByUUID(uuid);
        if(domain == null || !domain.isUnit()) {
            return null;
        }
        return domain;
	}

	/**
	 * Returns the unit
	 *
	 * @param name the unit name
	 * @return the unit or null if not found
	 */
	public Domain getUnitByName(String name) {
        Domain domain = getDomainByName(name);
        if(domain == null || !domain.isUnit()) {
            return null;
        }
        return domain;
	}

	/**
	 * Returns the domain identified by the passed domain UUID.
	 *
	 * @param uuid
	 *            the domain UUID
	 * @return the domain, that corresponds to the passed domain UUID
     * or <code>null</code> if the domain does not exist or if the
     * domain is marked to be deleted
	 */
	public Domain getDomainByUUID(String uuid) {
		// This lookup always goes to the domain home and bypasses DomainLRUCache, which is keyed
		// by name.
		DomainPO domain =  getDomainHome().getObjectByPrimaryKey(uuid);
        if(domain == null) {
            return null;
        }
        if(domain.getStatus() ==  DomainConstants.STATUS_TOBEDELETED) {
            return null;
        }
		return domain;
	}

	/**
	 * Returns the domain identified by the passed domain name
	 *
	 * @param name
	 *            the domain name
	 * @return the domain or null if not found
	 */
	public Domain getDomainByName(String name) {
        // The cache is filled on the first lookup, including for domains with status 4. The status
        // check runs on every call, so the cached entry cannot hide a later change to 4.
        DomainPO domain = DomainLRUCache.getInstance().getDomainByName(name);
        if(domain == null) {
            DomainInformation domainInformation =
                    findDomainInformation(name);
            if(domainInformation == null) {
               return null;
            }
            domain = (DomainPO) domainInformation.getDomain();
            if(domain == null) {
               return null;
            }
            DomainLRUCache.getInstance().putDomain(domain);
        }
        // Status 4 (toBeDeleted) domains are treated as absent here, the same way getDomainByUUID
        // treats them.
        if(domain.getStatus() == DomainConstants.STATUS_TOBEDELETED) {
            return null;
        }
		return domain;
	}

	/**
	 * @param uuid
	 *            domain uuid
	 * @return the domain with the passed UUID or null if not found
	 */
	public Domain resolveDomainFromID(String uuid) {
        // Unlike getDomainByUUID, this does not filter out status 4, so domains marked for
        // deletion are still returned.
        return uuid == null ? null : (DomainPO) getDomainHome().getObjectByPrimaryKey(uuid);
	}

	/**
	 * Creates an iterator on all sites. All sites have status active or
	 * inactive and are not marked to be deleted.
	 * <p>
	 * Note: this method wraps the S3 collection {@link #getSites()} in an iterator.
	 *
	 * @return the sites iterator
	 */
	public Iterator<DomainPO> createSitesIterator() {
        return getSites().iterator();
	}

	/**
	 * Returns the collection of all sites in the system. All
	 * sites have status active or inactive and are not marked
	 * to be deleted.
	 *
	 * @return the sites collection
	 */
	public Collection<DomainPO> getSites() {
        // This also returns sites that are attached, and only excludes status 4.
        return getDomainHome().getObjectsBySQLWhere(LOOKUP_SITES, null, true);
	}

	/**
	 * Returns an iterator on all domains that would be deleted when
     * removing the passed site or domain
	 *
	 * @return the domains to be deleted iterator
	 */
	public Iterator<?> getDomainsToBeDeleted(Domain site)
			throws IllegalArgumentException {
        if (!site.isSite()) {
            throw new IllegalArgumentException(
                    "Passed domain is not a site.");
        }
        List<Domain> domainsToBeDeleted = new ArrayList<Domain>();
        addDomainsToBeDeleted(site, domainsToBeDeleted);
        return domainsToBeDeleted.iterator();
	}

	/**
	 * Returns an iterator on all domains that would be deleted when
     * removing all sites or domains marked for deletion. Use
     * {@link createSubSitesIterator()} and {@link createUnitsIterator()}
     * for a hierarchical view.
	 *
	 * Note: If you are interested in a specific site or domain use
     * {@link getDomainsToBeDeleted(Domain site)}.
	 *
	 * @return the domains to be deleted iterator
	 */
	public Iterator<?> getDomainsToBeDeleted() {

        // This is a flat query over every domain with status 4, in no particular hierarchy.
        return getDomainHome().getObjectsBySQLWhere(
            "status=?",
            new Object[]{new Integer(DomainConstants.STATUS_TOBEDELETED)},
            true
            ).iterator();
    }

    /**
     * Adds all domains below a domain to the passed list
     * @param site must be a site
     * @param domainsToBeDeleted the list to append domains to
     */
    private void addDomainsToBeDeleted(Domain site,
            List<Domain> domainsToBeDeleted) {

        Iterator<?> subSites = site.createSubSitesIterator();
        while (subSites.hasNext()) {
            Domain subSite = (Domain) subSites.next();
            addDomainsToBeDeleted(subSite, domainsToBeDeleted);
        }

        Iterator<?> attachedUnitsTbd = new FilterIterator<Domain>(
            site.createUnitsIterator(),
            DomainStatusFilterCondition.getToBeDeletedCondition());
        while (attachedUnitsTbd.hasNext()) {
            Domain attachedUnitTbd = (Domain) attachedUnitsTbd.next();
            // This excludes the site's own entry in its units list. The site is added only by the
            // status check below.
            if (!((DomainPO)attachedUnitTbd).equals(site)) {
                domainsToBeDeleted.add(attachedUnitTbd);
            }
        }
        // Because of the order, every site's subtree entries come before the site in the list, and
        // the site appears only if it is itself marked 4. A subsite marked 4 is listed even when
        // its parent is not.
        if (site.getStatus() == DomainConstants.STATUS_TOBEDELETED) {
            domainsToBeDeleted.add(site);
        }
    }

	/**
	 * Creates an iterator on all subsites of the passed site
	 *
	 * @return the sites iterator
	 */
	public Iterator<?> createSubSitesIterator(Domain site)
			throws IllegalArgumentException {
        // Subsites with status 4 are hidden. getDomainsToBeDeleted walks the raw iterator instead,
        // so that it sees them.
        if (!site.isSite()) {
            throw new IllegalArgumentException(
                    "Passed domain is not a site.");
        }
		return new FilterIterator<Domain>(site.createSubSitesIterator(),
                DomainStatusFilterCondition.getNotToBeDeletedCondition());
	}

	/**
	 * Creates an iterator on all units attached to the passed site.
	 *
	 * @return the attached units iterator
	 */
	public Iterator<?> createUnitsIterator(Domain site)
			throws IllegalArgumentException {
        if (!site.isSite()) {
            throw new IllegalArgumentException(
                    "Passed domain '"+site.getDomainName()+"' is not a site.");
        }
        // The site itself can show up in its own units list, so callers that act on units must
        // skip it.
        return new FilterIterator<Domain>(site.createUnitsIterator(),
                DomainStatusFilterCondition.getNotToBeDeletedCondition());
	}

	/**
	 * Creates an iterator on all units attached to the passed site with a defined status.
	 *
	 * @return the attached units iterator
	 */
	public Iterator<?> createUnitsIterator(Domain site, int domainStatus)
			throws IllegalArgumentException {
        if (!site.isSite()) {
            throw new IllegalArgumentException(
                    "Passed domain is not a site.");
        }
        // Only units with exactly the given status are returned, and the site itself may be among
        // them.
        return new FilterIterator<Domain>(site.createUnitsIterator(),
                new DomainStatusFilterCondition(domainStatus));
	}

    /**
     * Creates an iterator on all units in the global shared pool.
     *
     * @return the units iterator
     */
    public Iterator<?> createUnitsIterator() {
        // This query has no site filter, so it returns units and sites from all sites, attached or
        // not, and excludes status 4.
        return getDomainHome().getObjectsBySQLWhere(
            LOOKUP_UNITS,
            null, true).iterator();
    }

	/**
	 * Creates an iterator on all domains.
	 *
	 * @return the domains iterator
	 */
	public Iterator<?> createDomainsIterator() {
        return getDomainHome().getAllObjects().iterator();
	}

    /**
     * Returns true if the passed name is a valid domain name.
     *
     * @param name domain name
     * @return true if passed name is a valid domain name
     */
    public boolean isValidDomainName(String name) {
        char[] chars = name.toCharArray();
        // Every character, including the first, is checked. An empty name
        // passes this check and is then rejected by isUniqueDomainName.
        for(int i=0; i < chars.length; i++) {
            char c = chars[i];
            if(
                    (c < 'a' || c > 'z') &&
                    (c < 'A' || c > 'Z') &&
                    (c < '0' || c > '9') &&
                    c != '_' &&
                    c != '-'
            ) {
                return false;
            }
        }
        return true;
    }

	/**
	 * Returns true if the passed domain name is unique. A domain name is not
     * unique, if it is null or blank or if a <code>DomainInformation</code>
     * object with that name already exists.
	 *
     * @param name domain name
	 * @return true if the passed domain name is not existing
	 */
	public boolean isUniqueDomainName(String name) {
        // A blank name is always reported as not unique.
        if(name == null || name.trim().length() == 0) {
            return false;
        }
        return findDomainInformation(name) == null;
	}

	/**
	 * @see
     * com.dralelor.beehive.core.capi.domain.DomainMgr#getProfile(Domain)
	 */
	public Profile getProfile(Domain aDomain) {
        // The profile is looked up only when the domain carries a profile ID.
        if (aDomain == null || aDomain.getProfileID() == null) {
			return null;
		}
		return getProfileMgr().getProfile(aDomain);
	}

    /**
     * Returns the <code>DomainInformation</code> with the passed domain name.
     *
     * @param name domain name
     * @return the <code>DomainInformation</code> with the passed domain name
     */
    private DomainInformation findDomainInformation(String name) {
        return (DomainInformation)
                getDomainInformationHome().
                getObjectByPrimaryKey(new DomainInformationPOKey(name));
    }

    /**
     * @see com.dralelor.beehive.core.capi.domain.DomainMgr#setDomainStatus(int, Domain)
     */
    public void setDomainStatus(int status, Domain domain)
            throws IllegalArgumentException{
        // The system domain's status is never changed, whatever value is passed.
        if(domain.isSystemDomain()) {
            throw new IllegalArgumentException(
                        "Cannot change status of system domain."
            );
        }
        // Status 4 is the toBeDeleted status that LOOKUP_SITES and LOOKUP_UNITS exclude. Setting
        // it on a site cascades to the whole subtree. Any other status is applied to the given
        // domain alone.
        if (domain.isSite() && (status ==
                4)) {
            if(domain.getDomainName().equals("root")) {
                throw new IllegalArgumentException(
                        "Cannot set status of root site to toBeDeleted."
                );
            }
            // need to set all subsites status recursively to deleted
            Iterator<?> subSites = createSubSitesIterator(domain);
            while (subSites.hasNext()) {
                setDomainStatus(status, (Domain)subSites.next());
            }
            // need to set all attached unit status to deleted
            Iterator<?> attachedUnits = createUnitsIterator(domain);
            while (attachedUnits.hasNext()) {
                Domain attachedUnit = (Domain) attachedUnits.next();
                // set all attached units except site domain (that's also in units iterator)
                if (!((DomainPO)attachedUnit).equals(domain)) {
                    attachedUnit.setStatus(status);
                }
            }
        }
        // Parents are set last, after all their descendants.
        domain.setStatus(status);
    }

    /**
     * @see com.dralelor.beehive.core.capi.domain.DomainMgr#getDomainStatus(Domain)
     */
    public int getDomainStatus(Domain domain)  {
        return domain.getStatus();
     }

	/**
	 * Returns the collection of classpath entries for the given domain.
	 *
	 * @param domain domain for which to return class path
	 * @return the collection of classpath entries
	 */
	public Collection<String> getCartridgeNames(Domain domain) {
        Collection<String> list;

        // The merged list is memoized per domain UUID in the current ORM context. Preference
        // changes made later in the same context are not reflected until the context ends.
        ORMContext context = ORMEngine.getInstance().getCurrentContext();
        if( null != context ) {
            list = context.getCartridgeListNames(domain.getUUID());
            if( null != list  )
                return list;
        }

        // Order: custom prefix, system, custom suffix, system suffix. For example, prefix "a:b",
        // system "c" and custom suffix "d", with no system suffix, gives [a, b, c, d]. Duplicates
        // are kept.
        List<String> result = new ArrayList<String>(getCustomCartridgePrefixNames(domain));
        result.addAll(getSystemCartridgeNames(domain));
        result.addAll(getCustomCartridgeSuffixNames(domain));
        result.addAll(getSystemCartridgeSuffixNames(domain));
        
        // Without a current context, the list is rebuilt from preferences on every call.
        if( null != context )
            ((ORMContextImpl)context).setCartridgeListNames(domain.getUUID(),result);
        
        return result;
	}

	/**
     * Returns the collection of system classpath entries for the given
     * domain. 
     *
	 * @param domain domain for which to return class path
	 * @return the collection of classpath entries for the domain
	 */
	public Collection<String> getSystemCartridgeNames(Domain domain) {
        return getCartridgePath("Cartridges", domain);
	}

	/**
     * Returns the collection of custom classpath prefix entries for the given
     * domain.
     *
     * @param domain domain for which to return classpath prefix names
     * @return list of cartridge names
     */
    public List<String> getCustomCartridgePrefixNames(Domain domain) {
        return getCartridgePath("CustomCartridgesPrefix", domain);
    }
    
    public String getCustomCartridgePrefixNamesAsString(Domain domain) {
        return StringUtils.join(getCustomCartridgePrefixNames(domain), ":");
    }
    
    /**
     * Returns the collection of custom classpath suffix entries for the given
     * domain.
     *
     * @param domain domain for which to return classpath suffix names
     * @return list of cartridge names
     */
    public List<String> getCustomCartridgeSuffixNames(Domain domain) {
        return getCartridgePath("CustomCartridgesSuffix", domain);
    }
    
    public String getCustomCartridgeSuffixNamesAsString(Domain domain) {
        return StringUtils.join(getCustomCartridgeSuffixNames(domain), ":");
    }
    
    /**
     * Returns the collection of system classpath suffix entries for the given
     * domain.
     *
     * @param domain domain for which to return classpath suffix names
     * @return list of cartridge names
     */
    public List<String> getSystemCartridgeSuffixNames(Domain domain) {
        return getCartridgePath("SystemCartridgesSuffix", domain);
    }

    public void setSystemCartridgeNames(String names, Domain domain) {
        setCartridgePath("Cartridges", domain, names);
    }
    
    public void setCustomCartridgePrefixNames(String names, Domain domain) {    
        setCartridgePath("CustomCartridgesPrefix", domain, names);
    }
    
    public void setCustomCartridgeSuffixNames(String names, Domain domain) {
        setCartridgePath("CustomCartridgesSuffix", domain, names); 
    }
    
    public void setSystemCartridgeSuffixNames(String names, Domain domain) {
        setCartridgePath("SystemCartridgesSuffix", domain, names);
    }

    private List<String> getCartridgePath(String preferenceName, Domain domain) {
        List<String> result = new ArrayList<String>();
        String cartridges = null;
        // Any failure to read the preference is logged and treated as an empty list, so callers
        // never see an exception from here.
        try {
            cartridges = getPreferenceMgr().getStringPreference(preferenceName, domain);
        } catch (Exception ex) {
            Logger.log(LogScope.ERROR, "core", this, "Could not read cartridge list for domain " + domain.getDomainName(),  ex);
        }
        if (null != cartridges) {
            // Whitespace is stripped before splitting. For example, " a : b::c " becomes [a, b,
            // c], because split on ":" drops empty tokens. The result is a fixed-size list backed
            // by the array.
            cartridges = StringUtils.deleteWhitespace(cartridges);
            result = Arrays.asList(StringUtils.split(cartridges, ":"));
        }
        return result;
    }
    
    private void setCartridgePath(String preferenceName, Domain domain, String cartridgeNames) {
        // Input is normalized the same way reading is. For example, " a :: b " is stored as "a:b".
        // A null input stays null through deleteWhitespace, split and join.
        cartridgeNames = StringUtils.deleteWhitespace(cartridgeNames);
        String[] cartridges = StringUtils.split(cartridgeNames, ":");
        cartridgeNames = StringUtils.join(cartridges, ":");
        // Preference write failures are logged and swallowed, so the caller cannot tell that the
        // value was not stored.
        try {
            getPreferenceMgr().setStringPreference(preferenceName, cartridgeNames, domain);
        } catch (ValueTypeViolationException ex) {
            Logger.log(LogScope.ERROR, "core", this, "setDomainPreferenceFromCartridgeNameIterator", ex);
        } catch (CreateException ex) {
            Logger.log(LogScope.ERROR, "core", this, "setDomainPreferenceFromCartridgeNameIterator", ex);
        }
    }

	/**
	 * Helper method to remove the active folder for a deleted attached unit.
	 *
	 * @param unit the domain units be deleted
	 * @return true on success, otherwise false
	 */
	public boolean removeActiveSiteUnitsDirectory(Domain unit) {
		// The unit must still have a site. removeAttachedUnit calls this only after checking for a
		// null site.
		String siteName = unit.getSite().getDomainName();

		String version = FileUtils.getActiveVersion(siteName);
		// When the site has no active version, version "1" is assumed. For example, site "S" and
		// unit "U" give <base of S>/1/units/U.
		if (version == null) {
            // no active version
            version = "1";
        }

		StringBuilder buffer = new StringBuilder(100);
		buffer.append(FileUtils.getSiteBaseDirectory(siteName));
        buffer.append(File.separator);
        buffer.append(version);
        buffer.append(File.separator);
        buffer.append("units");
        buffer.append(File.separator);
        buffer.append(unit.getDomainName());
        String directoryPath = buffer.toString();

		File unitStaticDirectory = new File(directoryPath);
        if (unitStaticDirectory.exists() &&
            unitStaticDirectory.isDirectory()) {
            removeFileStructure(unitStaticDirectory);
			return true;
		}

		Logger.log(LogScope.WARN, "core", this, "core.StdInfo1",
				"Could not find static directory '" + directoryPath + "' for unit '" + unit.getDomainName() + "'.");

		// false only means the directory did not exist; deletion failures inside
		// removeFileStructure are logged and not reported here.
		return false;
	}

	/**
	 * Removes the directory and all files and subdirectories in the
	 * directory recursively.
	 *
	 * @param directory the directory to be removed
	 */
	public void removeFileStructure(File directory) {
		// Children are deleted depth-first, before the directory itself, because a directory can
		// only be deleted once it is empty.
		File[] files = directory.listFiles();
		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			if (file.isDirectory()) {
                removeFileStructure(file);
            }
            else if (!file.delete()) {
				Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1",
						"Could not remove file '" + file.getAbsolutePath() + "'.");
				if (!file.exists()) {
					Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1",
                            "File '" + file.getAbsolutePath() + "' does not exist.");
				}
				if (!file.canRead()) {
					Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1",
							"Cannot read file '" + file.getAbsolutePath() + "'.");
				}
			}
		}

		// If any child could not be removed, this delete fails too and is logged, but no exception
		// is raised.
		if (directory.delete()) {
			Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1", "Directory '" +
                    directory.getAbsolutePath() + "' removed.");
		}
        else {
			Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1",
					"Could not remove directory '" + directory.getAbsolutePath() + "'.");
			if (!directory.exists()) {
				Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1",
                        "File '" + directory.getAbsolutePath() + "' does not exist.");
			}
			if (!directory.canRead()) {
				Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1",
						"Cannot read file '" + directory.getAbsolutePath() + "'.");
			}
		}
	}

	/**
     * Returns the domain home factory.
     *
     * @return the domain home factory.
     */
    private DomainPOFactory getDomainHome() {
        return (DomainPOFactory) NamingMgr.getInstance().lookupFactory(
				DomainPO.class);
    }

    /**
     * Returns the domain information home factory.
     *
     * @return the domain information home factory.
     */
    private DomainInformationPOFactory getDomainInformationHome() {
        return (DomainInformationPOFactory) NamingMgr.getInstance().lookupFactory(
				DomainInformationPO.class);
    }

	/**
	 * Returns the PreferenceMgr.
	 *
	 * @return the PreferenceMgr.
	 */
	private PreferenceMgr getPreferenceMgr() {
		return (PreferenceMgr) NamingMgr.getInstance().lookupManager(
				"PreferenceMgr");
	}

	/**
	 * Returns the pageCacheMgr.
	 *
	 * @return the pageCacheMgr.
	 */
	private PageCacheMgr getPageCacheMgr() {
		return ((PageCacheMgr) NamingMgr.getInstance().lookupManager(
				"PageCacheMgr"));
	}

	private ProfileMgr getProfileMgr() {
		return ((ProfileMgr) NamingMgr.getInstance().lookupManager(
				"ProfileMgr"));
	}

	private EventMgrImpl getEventMgr() {
		return ((EventMgrImpl) NamingMgr.getInstance().lookupManager(
				"EventMgr"));
	}
}
