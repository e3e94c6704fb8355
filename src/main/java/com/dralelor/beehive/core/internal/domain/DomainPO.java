/*
 * Maps a domain row through ORM annotations: the static accessor fields describe each column and
 * relation, and the instance getters and setters pass this object to them to read or write its
 * values. Domains form two trees: sub-sites are linked by parentSiteID and units by siteID, each
 * with a to-many side and an inverse to-one side. The domain name is cached per instance from the
 * linked domain information, and alias data for sites is cached per name in a map that all
 * instances share. Preferences, profiles and staging checks go to managers that are fetched by
 * name from NamingMgr on every call.
 */
package com.dralelor.beehive.core.internal.domain;

import com.dralelor.beehive.core.capi.domain.AVContext;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainAliasInfo;
import com.dralelor.beehive.core.capi.domain.DomainInformation;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.domain.DomainProvider;
import com.dralelor.beehive.core.capi.domain.ExtensibleObjectPO;
import com.dralelor.beehive.core.capi.domain.meta.MetaDataConstants;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.preference.InstanceType;
import com.dralelor.beehive.core.capi.preference.Preference;
import com.dralelor.beehive.core.capi.preference.PreferenceMgr;
import com.dralelor.beehive.core.capi.preference.ValueRangeViolationException;
import com.dralelor.beehive.core.capi.preference.ValueTypeViolationException;
import com.dralelor.beehive.core.capi.profile.Profile;
import com.dralelor.beehive.core.capi.staging.process.StagingProcessMgr;
import com.dralelor.beehive.core.internal.environment.ServerEnvironment;
import com.dralelor.beehive.core.internal.preference.PreferencePO;
import com.dralelor.beehive.orm.capi.annotation.ORMAttribute;
import com.dralelor.beehive.orm.capi.annotation.ORMClass;
import com.dralelor.beehive.orm.capi.annotation.ORMForeignKey;
import com.dralelor.beehive.orm.capi.annotation.ORMRelation;
import com.dralelor.beehive.orm.capi.common.accessor.AttributeAccessor;
import com.dralelor.beehive.orm.capi.common.accessor.ToManyRelationAccessor;
import com.dralelor.beehive.orm.capi.common.accessor.ToOneRelationAccessor;

import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

@ORMClass(factoryClass=DomainPOFactory.class)
public class DomainPO extends ExtensibleObjectPO implements Domain
{
	/**
	 * Holds the name read from the linked domain information, and is cleared by
	 * setDomainInformation so that a relinked object reads the new name.
	 */
	private String cachedDomainName = null;
	
	/**
	 * Shared by every DomainPO and keyed by domain name, so instances for the same site reuse one
	 * DomainAliasNames; this class only adds entries and never removes them.
	 */
	private static final ConcurrentHashMap<String, DomainAliasNames> aliasesCache = new ConcurrentHashMap<String, DomainAliasNames>();

	/**
	 * Bit field tested by isUnit (1), isSite (2) and isSystemDomain (4); it is required, and
	 * DomainPOFactory sets it at creation.
	 */
	@ORMAttribute(required = true)
	public static AttributeAccessor<Integer> typeCode;

	public static AttributeAccessor<Integer> status;

	@ORMAttribute(columnType="VARCHAR(28)")
	public static AttributeAccessor<String> parentSiteID;

	@ORMAttribute(columnType="VARCHAR(28)")
	public static AttributeAccessor<String> siteID;

	/**
	 * The column defaults to 0 when no mask is written.
	 */
	@ORMAttribute(defaultValue="0")
	public static AttributeAccessor<Integer> entryMask;

	@ORMAttribute(columnType="VARCHAR(20)")
	public static AttributeAccessor<String> pageCacheID;

	@ORMAttribute(columnType="VARCHAR(20)")
	public static AttributeAccessor<String> staticContentCacheID;

	@ORMAttribute(columnType="VARCHAR(28)")
	public static AttributeAccessor<String> profileID;

	public static AttributeAccessor<String> serverGroup;

	/**
	 * One-to-one link through the domainID column of the information row that points at this UUID;
	 * getDomainName reads the name from it.
	 */
	@ORMRelation(inverse = "domainPO", foreignKey = @ORMForeignKey(source = "UUID", target="domainID"))
	public static ToOneRelationAccessor<DomainInformationPO> domainInformationPO;

	@ORMRelation(inverse = "domainPO", foreignKey = @ORMForeignKey(source = "UUID", target="domainID"))
	public static ToManyRelationAccessor<PreferencePO> preferencePOs;

	/**
	 * Sub-sites are the domains whose parentSiteID holds this UUID; parentSitePO below is the
	 * inverse side of the same key.
	 */
	@ORMRelation(inverse = "parentSitePO", foreignKey = @ORMForeignKey(source = "UUID", target="parentSiteID"))
	public static ToManyRelationAccessor<DomainPO> subSitesPO;

	@ORMRelation(inverse = "subSitesPO", foreignKey = @ORMForeignKey(source = "parentSiteID", target="UUID"))
	public static ToOneRelationAccessor<DomainPO> parentSitePO;

	/**
	 * Units are the domains whose siteID holds this UUID; sitePO below is the inverse side of the
	 * same key.
	 */
	@ORMRelation(inverse = "sitePO", foreignKey = @ORMForeignKey(source = "UUID", target="siteID"))
	public static ToManyRelationAccessor<DomainPO> unitsPO;

	@ORMRelation(inverse = "unitsPO", foreignKey = @ORMForeignKey(source = "siteID", target="UUID"))
	public static ToOneRelationAccessor<DomainPO> sitePO;

	
	  @Override
	  public String getAlternativeUID()
	  {
	    // The alternative UID is the domain name, so it is null whenever getDomainName is null.
	    return getDomainName();
	  }

	  public Profile getProfile()
	  {
	    // Checks the stored ID first, so a domain with no profile returns null without asking
	    // DomainMgr.
	    if (getProfileID() == null)
	    {
	      return null;
	    }
	    else
	    {
	      return getDomainMgr().getProfile(this);
	    }
	  }

	  @Override
	  public boolean isCustomSite()
	  {
	    return DomainProvider.isCustomSite(this);
	  }

	  @Override
	  public boolean isReplicated(String targetSystemName)
	  {
	    // Asks StagingProcessMgr, by this domain's UUID, whether the domain is replicated to the
	    // named target system.
	    return this.getStagingProcessMgr().isDomainReplicated(targetSystemName, this.getUUID());
	  }

	  @Override
	  public String getDomainName()
	  {
	    // A null name is not cached, so while no domain information is linked, or the linked one
	    // has no name, each call reads the relation again.
	    if ( cachedDomainName == null ){
	      DomainInformation info = getDomainInformation();
	      cachedDomainName = info == null ? null : info.getDomainName();
	    }
	    
	    return cachedDomainName;
	  }

	  /**
	   * Returns alias data only for a named site; units that are not sites, and unnamed domains,
	   * get null, which the alias and host methods below turn into null or false.
	   */
	  public DomainAliasNames getFullDomainAliasNames()
	  {
	    String domainName = getDomainName();
	    if (this.isSite() && domainName != null)
	    {
	      DomainAliasNames aliases = aliasesCache.get(domainName);
	      if (aliases == null)
	      {
	        aliases = new DomainAliasNames(domainName);
	        // The first lookup for a name builds its alias data, and later calls from any instance
	        // with the same name get this object.
	        aliasesCache.put(domainName, aliases);
	      }
	      return aliases;
	    }
	    else
	    {
	      return null;
	    }
	  }
	  
	  @Override
	  public String[] getDomainAliasNames()
	  {
	    DomainAliasNames aliases = getFullDomainAliasNames();
	    if (aliases != null)
	    {
	      return aliases.getDomainAliasNames();
	    }
	    else
	    {
	      return null;
	    }
	  }

	  @Override
	  public boolean hasDomainAlias(String name)
	  {
	    DomainAliasNames aliases = getFullDomainAliasNames();
	    if (aliases != null)
	    {
	      return aliases.hasDomainAlias(name);
	    }
	    else
	    {
	      return false;
	    }
	  }

	  @Override
	  public DomainAliasInfo getInfoForDomainAlias(String aliasName, String userAgent)
	  {
	    DomainAliasNames aliases = getFullDomainAliasNames();
	    return aliases == null ? null : aliases.getInfoForDomainAlias(aliasName, userAgent);
	  }

	  @Override
	  public String getHttpHost()
	  {
	    DomainAliasNames aliases = getFullDomainAliasNames();
	    return aliases == null ? null : aliases.getHttpHost();
	  }

	  @Override
	  public String getHttpsHost()
	  {
	    DomainAliasNames aliases = getFullDomainAliasNames();
	    return aliases == null ? null : aliases.getHttpsHost();
	  }

	  @Override
	  public boolean isSystemDomain()
	  {
	    // Bit 4 marks a system domain; for example, typeCode 6 gives 6 & 4 = 4, so this returns
	    // true and isSite is true as well.
	    return (getTypeCode() & 4) != 0;
	  }

	  @Override
	  public boolean isSite()
	  {
	    return (getTypeCode() & 2) != 0;
	  }

	  @Override
	  public boolean isUnit()
	  {
	    // Bit 1 marks a unit, and a domain can be both unit and site, as with typeCode 3.
	    return (getTypeCode() & 1) != 0;
	  }

	  // a unit that is not also a site
	  @Override
	  public boolean isMereUnit()
	  {
	    // Masks the unit and site bits and requires only the unit bit: typeCode 1 gives 1 (true),
	    // typeCode 3 gives 3 (false), and typeCode 5 gives 1 (true), since the system bit is
	    // ignored.
	    return (getTypeCode() & 3) == 1;
	  }

	  @Override
	  public DomainInformation getDomainInformation()
	  {
	    return this.getDomainInformationPO();
	  }

	  @Override
	  public void setDomainInformation(DomainInformation instance)
	  {
	    // Clears the cached name before relinking so that getDomainName reads from the new
	    // information object.
	    this.cachedDomainName = null;
	    // The cast throws ClassCastException for any DomainInformation that is not a
	    // DomainInformationPO.
	    this.setDomainInformationPO((DomainInformationPO) instance);
	  }

	  @Override
	  public boolean isInSubSites(Domain anElement)
	  {
	    return getSubSitesPO().contains(anElement);
	  }

	  @Override
	  public int getSubSitesCount()
	  {
	    return getSubSitesPO().size();
	  }

	  @Override
	  public Iterator<DomainPO> createSubSitesIterator()
	  {
	    return getSubSitesPO().iterator();
	  }

	  @Override
	  public void addToSubSites(Domain instance)
	  {
	    // Adds through the static accessor with this domain as owner; the argument must be a
	    // DomainPO or the cast throws.
	    subSitesPO.add(this, (DomainPO) instance);
	  }

	  @Override
	  public void removeFromSubSites(Domain instance)
	  {
	    subSitesPO.remove(this, (DomainPO) instance);
	  }

	  @Override
	  public Domain getParentSite()
	  {
	    return this.getParentSitePO();
	  }

	  @Override
	  public void setParentSite(Domain instance)
	  {
	    this.setParentSitePO((DomainPO) instance);
	  }

	  @Override
	  public boolean isInUnits(Domain anElement)
	  {
	    return getUnitsPO().contains(anElement);
	  }

	  @Override
	  public int getUnitsCount()
	  {
	    return getUnitsPO().size();
	  }

	  @Override
	  public Iterator<DomainPO> createUnitsIterator()
	  {
	    return getUnitsPO().iterator();
	  }

	  @Override
	  public void addToUnits(Domain instance)
	  {
	    unitsPO.add(this, (DomainPO) instance);
	  }

	  @Override
	  public void removeFromUnits(Domain instance)
	  {
	    unitsPO.remove(this, (DomainPO) instance);
	  }

	  @Override
	  public Domain getSite()
	  {
	    return this.getSitePO();
	  }

	  @Override
	  public void setSite(Domain instance)
	  {
	    this.setSitePO((DomainPO) instance);
	  }

	  @Override
	  public Preference getPreference(String preferenceName)
	  {
	    return getPreferenceMgr().getPreference(preferenceName, this);
	  }

	  @Override
	  public boolean isPageCachingAllowed()
	  {
	    // Uses the instance type of the running server; the overload takes an explicit type.
	    return isPageCachingAllowed(ServerEnvironment.getInstance().getInstanceType());
	  }

	  @Override
	  public boolean isPageCachingAllowed(InstanceType iType)
	  {
	    Preference preference = getPreferenceMgr().getPreference("PageCachingAllowed", this);
	    try{
	      // A missing preference, any stored integer other than 1, or a value that is not an
	      // integer all count as not allowed.
	      return preference == null ? false : preference.getIntegerPreference(iType) == 1;
	    }catch(ValueTypeViolationException e){
	      return false;
	    }

	  }

	  @Override
	  public void setPageCachingAllowed(boolean aFlag)
	  {
	    setPageCachingAllowed(aFlag, ServerEnvironment.getInstance().getInstanceType());
	  }

	  @Override
	  public void setPageCachingAllowed(boolean aFlag, InstanceType iType)
	  {
	    try
	    {
	      // Stored as the text "1" or "0"; type and range violations are swallowed, so a rejected
	      // write leaves the old value and the caller gets no signal.
	      getPreferenceMgr().setPreference("PageCachingAllowed", aFlag ? "1" : "0", this, iType);
	    }
	    catch (ValueTypeViolationException e)
	    {
	      // ignored
	    }
	    catch (ValueRangeViolationException e)
	    {
	      // ignored
	    }
	  }

	  @Override
	  public int getStaticContentMaxAge()
	  {
	    return getStaticContentMaxAge(ServerEnvironment.getInstance().getInstanceType());
	  }

	  @Override
	  public int getStaticContentMaxAge(InstanceType iType)
	  {
	    Preference preference = getPreferenceMgr().getPreference("StaticContentMaxAge", this);
	    try{
	      // A missing preference or a non-integer value reads as 0.
	      return preference == null ? 0 : preference.getIntegerPreference(iType);
	    }catch(ValueTypeViolationException e){
	      return 0;
	    }
	  }

	  @Override
	  public void setStaticContentMaxAge(int aValue)
	  {
	    setStaticContentMaxAge(aValue, ServerEnvironment.getInstance().getInstanceType());
	  }
	 
	  @Override
	  public void setStaticContentMaxAge(int aValue, InstanceType iType)
	  {
	    // Converts the number to text for storage, so 3600 becomes "3600"; failures below are
	    // swallowed, as in setPageCachingAllowed.
	    String value = "" + aValue;
		    try
		    {
		      getPreferenceMgr().setPreference("StaticContentMaxAge", value, this, iType);
		    }
		    catch (ValueTypeViolationException e)
		    {
		      // ignored
		    }
		    catch (ValueRangeViolationException e)
		    {
		      // ignored
		    }
	  }

	  private PreferenceMgr getPreferenceMgr()
	  {
	    // Looks the manager up by name on every call instead of keeping a reference, so the
	    // instance is resolved from NamingMgr at the time of use.
	    return (PreferenceMgr) NamingMgr.getInstance().lookupManager("PreferenceMgr");
	  }

	  private StagingProcessMgr getStagingProcessMgr()
	  {
	    return (StagingProcessMgr) NamingMgr.getInstance().lookupManager(
	        "StagingProcessMgr");
	  }

	  private DomainMgr getDomainMgr()
	  {
	    return (DomainMgr) NamingMgr.getInstance().lookupManager("DomainMgr");
	  }

	  @Override
	  public int getTypeCode()
	  {
	    return typeCode.get(this);
	  }

	  @Override
	  public void setTypeCode(int aValue)
	  {
	    typeCode.set(this, aValue);
	  }

	  @Override
	  public int getStatus()
	  {
	    // Uses safeGet to return a primitive int, whereas getStatusObj returns the stored Integer
	    // as it is.
	    return status.safeGet(this);
	  }

	  @Override
	  public void setStatus(Integer aValue)
	  {
	    status.set(this, aValue);
	  }

	  @Override
	  public Integer getStatusObj()
	  {
	    return status.get(this);
	  }

	  @Override
	  public String getParentSiteID()
	  {
	    return parentSiteID.get(this);
	  }

	  public void setParentSiteID(String aValue)
	  {
	    parentSiteID.set(this, aValue);
	  }

	  @Override
	  public String getSiteID()
	  {
	    return siteID.get(this);
	  }

	  public void setSiteID(String aValue)
	  {
	    siteID.set(this, aValue);
	  }

	  @Override
	  public int getEntryMask()
	  {
	    return entryMask.safeGet(this);
	  }

	  @Override
	  public void setEntryMask(Integer aValue)
	  {
	    entryMask.set(this, aValue);
	  }

	  public Integer getEntryMaskObj()
	  {
	    return entryMask.get(this);
	  }

	  @Override
	  public String getPageCacheID()
	  {
	    return pageCacheID.get(this);
	  }

	  @Override
	  public void setPageCacheID(String aValue)
	  {
	    pageCacheID.set(this, aValue);
	  }

	  @Override
	  public String getStaticContentCacheID()
	  {
	    return staticContentCacheID.get(this);
	  }

	  @Override
	  public void setStaticContentCacheID(String aValue)
	  {
	    staticContentCacheID.set(this, aValue);
	  }
	  
	  @Override
	  public String getDisplayName ()
	  {
		// Display name and description are stored as extensible attributes under the storage name
		// that MetaDataConstants derives, not as columns; the overloads that take an AVContext
		// read or write the value for that context.
		return getString(MetaDataConstants.getStorageAttributeName("displayName"));
	  }

	  @Override
	  public String getDisplayName(AVContext context)
	  {
	    return getString(MetaDataConstants.getStorageAttributeName("displayName"), context);
	  }

	  @Override
	  public void setDisplayName(String aDisplayName, AVContext context)
	  {
	    putString(MetaDataConstants.getStorageAttributeName("displayName"), aDisplayName, context);
	  }

	  @Override
	  public String getDescription()
	  {
	    return getString(MetaDataConstants.getStorageAttributeName("description"));
	  }

	  @Override
	  public String getDescription(AVContext context)
	  {
	    return getString( MetaDataConstants.getStorageAttributeName("description"), context);
	  }

	  @Override
	  public void setDescription(String aDescription, AVContext context)
	  {
	    putString(MetaDataConstants.getStorageAttributeName("description"), aDescription, context);
	  }
	  

	  @Override
	  public String getProfileID()
	  {
	    return profileID.get(this);
	  }

	  @Override
	  public void setProfileID(String aValue)
	  {
	    profileID.set(this, aValue);
	  }

	  @Override
	  public String getServerGroup()
	  {
	    return serverGroup.get(this);
	  }

	  @Override
	  public void setServerGroup(String aValue)
	  {
	    serverGroup.set(this, aValue);
	  }

	/**
	 * Direct accessor for the one-to-one relation; getDomainInformation exposes the same object
	 * through the interface type.
	 */
	public DomainInformationPO getDomainInformationPO() {
		return domainInformationPO.get(this);
	}
	public void setDomainInformationPO(DomainInformationPO instance) {
		domainInformationPO.set(this, instance);
	}
	public Collection<PreferencePO> getPreferencePOs() {
		return preferencePOs.get(this);
	}
	

	@Override
	public Collection<PreferencePO> getPreferences() {
		return getPreferencePOs();
	}

	public Collection<DomainPO> getSubSitesPO() {
		return subSitesPO.get(this);
	}
	
	public DomainPO getParentSitePO() {
		return parentSitePO.get(this);
	}
	public void setParentSitePO(DomainPO instance) {
		parentSitePO.set(this, instance);
	}
	public Collection<DomainPO> getUnitsPO() {
		return unitsPO.get(this);
	}
	public DomainPO getSitePO() {
		return sitePO.get(this);
	}
	public void setSitePO(DomainPO instance) {
		sitePO.set(this, instance);
	}
}
