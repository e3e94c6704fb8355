package com.dralelor.beehive.core.capi.staging.process;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.domain.LegacyUtils;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.staging.StagingEntityMgr;
import com.dralelor.beehive.core.capi.staging.StagingGroup;
import com.dralelor.beehive.core.rapi.staging.StagingContent;

import java.util.Collection;
import java.util.Iterator;

/**
 * The EntireStagingContentProvider is an implementation of StagingContentProvider
 * which provides staging content which will completely stage every domain with one
 * time initiation of the staging groups
 */
public class EntireStagingContentProvider implements StagingContentProvider
{
	/**
	 * Provides the staging content.
	 *
	 * @return StagingContent instance as expected from the provider.
	 * @throws SystemException If configuration cannot be provided as expected
	 * from the provider.
	 */
	@Override
	public StagingContent getStagingContent() throws SystemException
	{
		// create a new StagingContent instance
		StagingContent result = new StagingContent();
		// Init mode, with every domain paired with its matching groups, makes this a full staging
		// of all content.
		result.setStagingMode("Init");

		// fetch the relevant modules
        DomainMgr domainMgr = (DomainMgr)NamingMgr.getInstance().lookupManager("DomainMgr");
        StagingEntityMgr entityMgr = (StagingEntityMgr)NamingMgr.getInstance().lookupManager("StagingEntityMgr");

		// The group collection is fetched once and checked against each domain.
		Collection<? extends StagingGroup> groups = entityMgr.getStagingGroups();

		// iterate over all domains
		for (Iterator domIt = domainMgr.createDomainsIterator(); domIt.hasNext(); )
		{
			Domain dom = (Domain) domIt.next();
			addAssignments(result, dom, groups);
		}
		
		// return the result
		return result;
	}
	
	/**
	 * Returns the flag indicating if catalogs are included in this staging process.
	 */
	@Override
	public int getCatalogContent()
	{
		// This provider ignores the content flags; the getters always return 0 and the setters do
		// nothing.
		return 0;
	}

	/**
	 * Sets the flag indicating if Catalogs will be staged.
	 */	
	@Override
	public void setCatalogContent(int aCatalogContentFlag)
	{
	}

	/**
	 * Returns the flag indicating if customer lists are included in this staging process.
	 */
	@Override
	public int getCustomerListContent()
	{
		return 0;
	}

	/**
	 * Sets the flag indicating if customer lists will be staged.
	 */
	@Override
	public void setCustomerListContent(int aCustomerListContentFlag)
	{
	}

	/**
	 * Returns the flag indicating if site content is staged.
	 * 
	 * @return site content flag.
	 */
	@Override
	public int getSiteContent()
	{
		return 0;
	}

	/**
	 * Sets the flag indicating if site content is staged.
	 * 
	 * @param aFlag  flag.
	 */
	@Override
	public void setSiteContent(int aFlag)
	{
	}
	
	/**
     * Sets the code version ID for this staging process.
	 */
	@Override
	public void setCodeVersionID(String versionID)
	{
	}

	/**
     * Returns the code version ID for this staging process.
	 */
	@Override
	public String getCodeVersionID()
	{
		return null;
	}
    
    /**
     * Returns whether the page cache should be refreshed after replication.
     * 
     * @return always true.
     */
    @Override
    public boolean isRefreshPageCache()
    {
        // Page cache refresh is always requested, whatever setRefreshPageCache was given.
        return true;
    }

	/**
     * Sets whether the page cache should be refreshed after replication.
     * 
     * @param flag ignored by this provider.
     */
    @Override
    public void setRefreshPageCache(boolean flag)
    {
    }

	/**
	 * This method is part of the initialization of the staging content. It will search all the groups that are associated
	 * to a domain and add them to the staging content
	 * 
	 * @param content    This is the staging content getting initialized
	 * @param dom        The domain for which associations will be found
	 * @param groups     The list of existing groups to check
	 * @throws SystemException This exception might be thrown during the initialization process because of unexpected data
	 * 							contents.
	 */
	@SuppressWarnings("deprecation")
	private void addAssignments(StagingContent content, Domain dom, Collection<? extends StagingGroup> groups) throws SystemException
	{
		Iterator groupIt = groups.iterator();
		while (groupIt.hasNext())
		{
			final StagingGroup group = (StagingGroup) groupIt.next();
            // A group is assigned when the domain is a site or the group is not SITE-typed, and
            // the group is either unassigned or assigned to this domain by name.
            if ((dom.isSite() || !"SITE".equals(group.getDomainType())) && (group.getAssignedDomain() == null || dom.getDomainName().equals(LegacyUtils.safeGet(group.getAssignedDomain()))))
			{
				content.addAssignment(dom, group);
			}
		}
	}
}
