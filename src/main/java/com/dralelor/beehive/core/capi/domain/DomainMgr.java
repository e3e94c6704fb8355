package com.dralelor.beehive.core.capi.domain;

import com.dralelor.beehive.core.capi.common.CreateException;
import com.dralelor.beehive.core.capi.common.Manager;
import com.dralelor.beehive.core.capi.common.RemoveException;
import com.dralelor.beehive.core.capi.profile.Profile;

import java.io.File;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * The <code>DomainMgr</code> allows access to all domains of a system.
 * 
 */
public interface DomainMgr extends Manager
{

    /**
     * Key under which implementations of this manager are registered.
     */
    public static final String REGISTRY_NAME = "DomainMgr";

    // LIFECYCLE =========================================================================

    /**
     * Creates the system domain.
     * 
     * @return the newly created domain
     * @throws CreateException if the domain could not be created.
     */
    Domain createSystemDomain()
        throws CreateException;

    /**
     * Creates the root site.
     * 
     * @return the newly created root site
     * @throws CreateException if the root site could not be created.
     */
    Domain createRootSite()
        throws CreateException;

    /**
     * Creates a new site with the given domain name beneath
     * the given parent domain.
     * 
     * @param domainName must be unique
     * @param parentDomain DomainInstance which is the parent domain for the created domain
     * @return created Site according to parameters
     * 
     * @throws CreateException if the domain instance could not
     *             be created.
     * @throws DomainNameNotUniqueException if a domain with the same name already exists.
     */
    Domain createSite( String domainName, Domain parentDomain )
        throws CreateException, DomainNameNotUniqueException;

    /**
     * Creates a new unit with the given name and aSite as parent domain.
     * 
     * @param domainName must be unique
     * @param aSite is set as parent domain for the newly attached unit
     * @return newly created attached unit
     * @throws CreateException if the domain instance could not be created.
     * @throws DomainNameNotUniqueException if a domain with the same name already exists.
     */
    public Domain createAttachedUnit( String domainName, Domain aSite )
        throws CreateException, DomainNameNotUniqueException;

    /**
     * @param aSite
     * @throws RemoveException
     */
    void removeSite( Domain aSite )
        throws RemoveException;

    /**
     * Removes the active instance's units directory of the given site.
     * @param aSite the site for which to remove the units directory
     */
    public boolean removeActiveSiteUnitsDirectory( Domain aSite );

    /**
     * 
     * Recurses through the file structure and deletes files and empty directories.
     * 
     * @param dir
     */
    public void removeFileStructure( File dir );

    /**
     * @param unit
     */
    public void removeAttachedUnit( Domain unit );

    // NAVIGATION ========================================================================

    /**
     * Returns system domain
     */
    Domain getSystemDomain();

    /**
     * Returns root site
     */
    Domain getRootSite();

    /**
     * Returns a site with the given UUID. Returns null if no site with UUID is found.
     */
    Domain getSiteByUUID( String uuid );

    /**
     * Get site by site name.
     * 
     * @param domainName site name
     * @return domain instance or null if no site with the given name exists.
     */
    Domain getSiteByName( String domainName );

    /**
     * Get site by site host name.
     * 
     * @param hostName site host name
     * @return domain instance or null if no site with the given host name exists.
     */
    public abstract Domain getSiteByHostName( String hostName );

    /**
     * Returns a unit with the given UUID. Returns null if no unit with UUID is found.
     */
    Domain getUnitByUUID( String uuid );

    /**
     * Resolves a domain from the given ID.
     * @param the_domainUUID
     * @return the Domain with the given ID
     */
    public abstract Domain resolveDomainFromID( String the_domainUUID );

    /**
     * Get unit by unit name.
     * 
     * @param domainName unit name
     * @return domain instance or null if no unit with the given name exists.
     */
    Domain getUnitByName( String domainName );

    /**
     * Returns a domain with the given UUID. Returns null if no domain with UUID is found.
     * @param uuid
     * @return domain instance or null if no domain with the given UUID exists.
     */
    Domain getDomainByUUID( String uuid );

    /**
     * Returns a domain with the given name. Returns null if no domain with name is found.
     */
    public abstract Domain getDomainByName( String name );

    /**
     * Returns an iterator over all sites in the system.
     */
    Iterator createSitesIterator();

    /**
     * Returns a collection of all sites.
     */
    public abstract Collection<? extends Domain> getSites();

    /**
     * Returns an iterator over all domains of the given site to be deleted.
     */
    Iterator getDomainsToBeDeleted( Domain aSite );

    /**
     * Returns an iterator over all domains to be deleted.
     */
    Iterator getDomainsToBeDeleted();

    /**
     * Returns an iterator over all the sub-sites of a site.
     * @param domain
     */
    Iterator createSubSitesIterator( Domain domain );

    // UTILITY ===========================================================================

    /**
     * Returns an iterator over all the units attached to this domain.
     */
    Iterator createUnitsIterator( Domain domain );

    /**
     * Returns an iterator over all the units attached to the domain with the provided status.
     * @param domain
     * @param status
     */
    Iterator createUnitsIterator( Domain domain, int status );

    /**
     * Returns an iterator over all units.
     */
    Iterator createUnitsIterator();

    /**
     * Returns an iterator over all domains.
     */
    Iterator createDomainsIterator();

    /**
     * Validates a domain name.
     * 
     * @param aDomainName the name to validate.
     * @return true if the domain name is valid, false otherwise.
     */
    boolean isValidDomainName( String aDomainName );

    /**
     * Validates uniqueness of a domain name.
     * 
     * @param aDomainName the name to validate.
     * @return true if the domain name is unique, false otherwise.
     */
    boolean isUniqueDomainName( String aDomainName );

    /**
     * Returns the profile of the given domain or null if the domain
     * has no profile.
     * 
     * @param aDomain The domain instance.
     * @return The profile of the given domain or null if the domain
     *         has no profile.
     */
    Profile getProfile( Domain aDomain );

    /**
     * Set domain status.
     * 
     * @param status to set
     * @param aDomain the domain to set the status to.
     */
    void setDomainStatus( int status, Domain aDomain );

    /**
     * @return Returns the status of aDomain.
     */
    int getDomainStatus( Domain aDomain );

    // ATTRIBUTES ========================================================================

    /**
     * Retrieve cartridge names.
     * @param the_domain
     */
    public Collection<String> getCartridgeNames( Domain the_domain );

    /**
     * Retrieve system cartridge names set directly on the domain.
     * @param the_domain
     */
    public Collection<String> getSystemCartridgeNames( Domain the_domain );

    /**
     * Retrieve prefix cartridge names.
     * @param the_domain
     */
    public List<String> getCustomCartridgePrefixNames( Domain the_domain );

    /**
     * Retrieve prefix cartridge names as a single colon separated string.
     * @param the_domain
     */
    public String getCustomCartridgePrefixNamesAsString( Domain the_domain );

    /**
     * Retrieve suffix cartridge names.
     * @param the_domain
     */
    public List<String> getCustomCartridgeSuffixNames( Domain the_domain );

    /**
     * Retrieve suffix cartridge names as a single colon separated string.
     * @param the_domain
     */
    public String getCustomCartridgeSuffixNamesAsString( Domain the_domain );

    /**
     * Retrieve system suffix cartridge names.
     * @param the_domain
     */
    public List<String> getSystemCartridgeSuffixNames( Domain the_domain );

    /**
     * Set cartridges names as a single colon separated string on the domain.
     * @param the_cartridgeNames
     * @param the_domain
     */
    public void setSystemCartridgeNames( String the_cartridgeNames, Domain the_domain );

    /**
     * Set prefix cartridges names as a single colon separated string on the domain.
     * @param the_cartridgeNames
     * @param the_domain
     */
    public void setCustomCartridgePrefixNames( String the_cartridgeNames, Domain the_domain );

    /**
     * Set suffix cartridges names as a single colon separated string on the domain.
     * @param the_cartridgeNames
     * @param the_domain
     */
    public void setCustomCartridgeSuffixNames( String the_cartridgeNames, Domain the_domain );

    /**
     * Set system suffix cartridges names as a single colon separated string on the domain.
     * @param the_cartridgeNames
     * @param the_domain
     */
    public void setSystemCartridgeSuffixNames( String the_cartridgeNames, Domain the_domain );

}
