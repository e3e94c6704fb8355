package com.dralelor.beehive.core.capi.domain;

import com.dralelor.beehive.core.capi.preference.InstanceType;
import com.dralelor.beehive.core.capi.preference.Preference;

import java.util.Collection;
import java.util.Iterator;

/**
 * Represents a Domain within the Commerce System, such as a site or a unit.
 */
public interface Domain extends ExtensibleObject
{
    /**
     * Retrieve domain name
     * @return the domain name
     */
    public String getDomainName();

    /**
     * Check if domain is system domain.
     * @return can be true or false
     */
    public boolean isSystemDomain();

    /**
     * Check if domain is a site.
     * @return can be true or false
     */
    public boolean isSite();

    /**
     * Check if domain is a unit.
     * @return can be true or false
     */
    public boolean isUnit();

    /**
     * Check if domain is an attached unit.
     * @return can be true or false
     */
    public boolean isMereUnit();

    /**
     * Determine the best matching redirection info.
     * @param locale
     * @param host
     * @return the matching alias info
     */
    public DomainAliasInfo getInfoForDomainAlias( String locale,
                                                  String host );

    /**
     * Retrieve the domain alias names of this domain.
     * @return list of domain aliases
     */
    public String[] getDomainAliasNames();

    /**
     * Check if domain alias name exists already
     * @param name
     * @return true or false
     */
    public boolean hasDomainAlias( String name );

    /**
     * Check if domain is a custom site.
     */
    public boolean isCustomSite();

    /**
     * Whether the domain is replicated for the given data source.
     * @return true if replicated
     */
    public boolean isReplicated( String datasourceName );

    /**
     * Retrieve a preference instance
     * @return preference instance
     */
    public Preference getPreference( String name );

    /**
     * Retrieve preferences collection
     */
    public Collection<? extends Preference> getPreferences();

    // status related
    /**
     * Retrieve type code
     */
    public int getTypeCode();

    /**
     * Set type code
     */
    public void setTypeCode( int typeCode );

    /**
     * Retrieve status
     */
    public int getStatus();

    /**
     * Retrieve status
     */
    public Integer getStatusObj();

    /**
     * Set status
     */
    public void setStatus( Integer status );

    // pointer to parent domain
    /**
     * Retrieve parent site ID
     */
    public String getParentSiteID();

    /**
     * Retrieve site ID
     */
    public String getSiteID();

    /**
     * Retrieve domain entry mask.
     */
    public int getEntryMask();

    /**
     * Set domain entry mask
     */
    public void setEntryMask( Integer entryMask );

    /**
     * Get displayname
     * @return display name
     */
    public String getDisplayName();

    /**
     * Get localized display name.
     * @return display name or null if no localized display name exists in
     *         specified context
     */
    public String getDisplayName( AVContext anAVContext );

    /**
     * Set displayname
     * @param displayName display name
     */
    public void setDisplayName( String displayName,
                                AVContext anAVContext );

    /**
     * Get description
     * @return description
     */
    public String getDescription();

    /**
     * Get localized description.
     * @return Returns the description, can be null.
     */
    public String getDescription( AVContext anAVContext );

    /**
     * Set description
     * @param description description
     */
    public void setDescription( String description,
                                AVContext anAVContext );

    /**
     * Retrieve profile's ID or null if no profile is set for this domain.
     * @return profile's ID
     */
    public String getProfileID();

    /**
     * Set profile for this domain.
     */
    public void setProfileID( String theID );

    /**
     * Retrieve server group name.
     */
    public String getServerGroup();

    /**
     * Set server group name.
     */
    public void setServerGroup( String theServerGroup );

    /**
     * Retrieve domain information entry.
     */
    public DomainInformation getDomainInformation();

    /**
     * Set domain information entry.
     * @param the_information
     */
    public void setDomainInformation( DomainInformation the_information );

    /**
     * Check if domain is in the collection of units.
     * @param unit
     * @return true if domain is in units
     */
    public boolean isInUnits( Domain unit );

    /**
     * Retrieve number of units
     * @return number of units
     */
    public int getUnitsCount();

    /**
     * Retrieve iterator
     * @return iterator
     */
    public Iterator createUnitsIterator();

    /**
     * Add domain instance
     * @param unit
     */
    public void addToUnits( Domain unit );

    /**
     * Removes the given unit.
     * @param unit
     */
    public void removeFromUnits( Domain unit );

    /**
     * Retrieve related site.
     */
    public Domain getSite();

    /**
     * Set related site.
     */
    public void setSite( Domain site );

    /**
     * Retrieve related parent site.
     */
    public Domain getParentSite();

    /**
     * Set related parent site.
     * @param parentSite
     */
    public void setParentSite( Domain parentSite );

    /**
     * Check if domain is in the collection of sub sites.
     * @param subSite
     */
    public boolean isInSubSites( Domain subSite );

    /**
     * Retrieve number of subsites
     * @return number of subsites
     */
    public int getSubSitesCount();

    /**
     * Retrieve iterator for sub sites
     * @return iterator for sub sites
     */
    public Iterator createSubSitesIterator();

    /**
     * Add a sub site
     * @param subSite
     */
    public void addToSubSites( Domain subSite );

    /**
     * Removes sub site from this collection.
     * @param subSite sub site to remove from this collection
     */
    public void removeFromSubSites( Domain subSite );

    /**
     * Retrieve whether page caching is allowed or not.
     * @return true if page caching is allowed
     */
    public boolean isPageCachingAllowed();

    /**
     * Retrieve whether page caching is allowed or not for the given instance type.
     */
    public boolean isPageCachingAllowed( InstanceType instanceType );

    /**
     * Set page caching allowed or not.
     * @param allowed
     */
    public void setPageCachingAllowed( boolean allowed );

    /**
     * Set page caching allowed or not for the given instance type.
     * @param allowed
     */
    public void setPageCachingAllowed( boolean allowed,
                                       InstanceType instanceType );

    /**
     * Retrieve maximum cache age for all static content of the site.
     */
    public int getStaticContentMaxAge();

    /**
     * Retrieve maximum cache age for all static content of the site for the given instance type.
     */
    public int getStaticContentMaxAge( InstanceType instanceType );

    /**
     * Set the maximum cache age for all static content of the site.
     * @param staticContentCacheAge
     */
    public void setStaticContentMaxAge( int staticContentCacheAge );

    /**
     * Set the maximum cache age for all static content of the site for the given instance type.
     * @param staticContentCacheAge
     */
    public void setStaticContentMaxAge( int staticContentCacheAge,
                                        InstanceType the_instanceType );

    /**
     * Retrieve the page cache ID.
     */
    public String getPageCacheID();

    /**
     * Set the page cache ID.
     * @param pageCacheID
     */
    public void setPageCacheID( String pageCacheID );

    /**
     * Retrieve the static content cache ID.
     */
    public String getStaticContentCacheID();

    /**
     * Set the static content cache ID.
     * @param staticContentCacheID
     */
    public void setStaticContentCacheID( String staticContentCacheID );

    /**
     * Get the site's host (if available)
     * @return site host name or null
     */
    public String getHttpHost();

    /**
     * Get the site's secure host (if available).
     * @return secure host name or null
     */
    public String getHttpsHost();


}
