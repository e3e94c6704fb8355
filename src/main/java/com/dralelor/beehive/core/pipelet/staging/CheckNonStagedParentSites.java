/*
 * Decides whether a staging run may proceed by checking each domain named in the content
 * assignments. A domain passes if it has already been staged or if its site exists on the live
 * system. In a first pass, a domain counts as staged when one of its non-file-system process
 * components uses the DOMAIN table's staging group and is COMPLETED or INITIALIZED. In a second
 * pass, the live system is asked, through a StagingServiceClient built from the staging context,
 * about the site of each remaining domain. Any failure returns PIPELET_ERROR, and exceptions also
 * set ErrorStatus.
 */
package com.dralelor.beehive.core.pipelet.staging;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.LegacyUtils;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.staging.StagingConstants;
import com.dralelor.beehive.core.capi.staging.StagingGroup;
import com.dralelor.beehive.core.capi.staging.StagingProcessComponent;
import com.dralelor.beehive.core.capi.staging.StagingState;
import com.dralelor.beehive.core.capi.staging.StagingTable;
import com.dralelor.beehive.core.capi.staging.process.StagingContentProvider;
import com.dralelor.beehive.core.capi.staging.process.StagingContext;
import com.dralelor.beehive.core.capi.staging.process.StagingPipelet;
import com.dralelor.beehive.core.internal.staging.communication.StagingServiceClient;
import com.dralelor.beehive.core.rapi.staging.DomainStagingGroupAssignment;

import java.util.Collection;
import java.util.TreeSet;

public class CheckNonStagedParentSites extends StagingPipelet {
    /**
     * Input parameter, content provider containing the staging content assignments.
     */
    public final static String DN_STAGING_CONTENT_PROVIDER = "StagingContentProvider";
	
	/**
	 * Return parameter, error if the live system can't be checked.
	 */
	public final static String DN_ERROR_STATUS = "ErrorStatus";
	
    /**
     * Input parameter, staging context containing current staging process data.
     */
    public final static String DN_STAGING_CONTEXT = "StagingContext";
	
    @Override
	public int execute(PipelineDictionary dict) throws PipeletExecutionException
    {
    	// read input parameters
    	StagingContext stagingContext = (StagingContext) dict.get(DN_STAGING_CONTEXT);
    	if (null == stagingContext)
    		throw new PipeletExecutionException("Mandatory input parameter 'StagingContext' not available in pipeline dictionary.");
    	
    	StagingContentProvider stagingContentProvider = (StagingContentProvider) dict.get(DN_STAGING_CONTENT_PROVIDER);
    	if (null == stagingContentProvider )
    		throw new PipeletExecutionException("Mandatory input parameter 'StagingContentProvider' not available in pipeline dictionary.");
    	
    	Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2798");
    	
    	// for each content unit, check if corresponding site is nonstaged
    	// for each site, get staging groups for domain table, check the staging group for each system staging component
    	// for each site, check if live system has that site
    	Domain unit = null;
    	Domain site = null;
    	StagingGroup group = null;
    	
    	// checkedDomains holds each distinct domain name from the assignments, and stagedDomains
    	// is the subset found to be staged. Because both are TreeSets, the live-system checks run
    	// in name order.
    	TreeSet<String> checkedDomains = new TreeSet<String>();
    	TreeSet<String> stagedDomains = new TreeSet<String>();
    	String unitName = null;

		try
		{
			StagingTable table = getStagingEntityMgr().getStagingTableByTableName("DOMAIN");
			StagingGroup domainGroup = table.getStagingGroup();
			for (DomainStagingGroupAssignment asg: stagingContentProvider.getStagingContent().getAssignments())
			{
				unitName = asg.getDomainName();
				unit = getDomainMgr().getDomainByName(unitName);
				
				// Assignments may repeat a domain, but only its first occurrence has its
				// components inspected.
				if (!checkedDomains.contains(unitName))
				{
					checkedDomains.add(unitName);
					Collection<? extends StagingProcessComponent> components = getStagingProcessMgr().getStagingProcessComponents(unit);
					for (StagingProcessComponent c: components)
					{
						group = c.getStagingGroup();
						if (group!=null && !"FILE SYSTEM".equals(group.getContentType()))
						{
							// A component counts only if it uses the DOMAIN table's group and its
							// state, read through LegacyUtils.safeGet, equals COMPLETED or
							// INITIALIZED. The break stops at the first such component.
							if (group.isIdenticalWith(domainGroup)
									&& (StagingState.COMPLETED.toString().equals(LegacyUtils.safeGet(c.getState()))
									|| StagingState.INITIALIZED.toString().equals(LegacyUtils.safeGet(c.getState()))))
							{
								// site has been staged
								stagedDomains.add(unitName);
								Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2799", unitName);
								break;
							}
						}
					}
				}
			}
			
			// there are domains that have not been staged
			if (!stagedDomains.containsAll(checkedDomains)) 
			{
				// The clone leaves checkedDomains intact because it is consulted again below. For
				// example, checked {A, B, C} and staged {B} give non-staged {A, C}.
				TreeSet<String> nonStagedDomains = (TreeSet<String>) checkedDomains.clone();
				nonStagedDomains.removeAll(stagedDomains);
				StagingServiceClient stagingServiceClient = new StagingServiceClient(stagingContext);
				for (String domain: nonStagedDomains)
				{
					unit = getDomainMgr().getDomainByName(domain);

					// The root site and system domains are skipped without any live-system check.
					if(getDomainMgr().getRootSite().getUUID().equals(unit.getUUID()) 
								|| unit.isSystemDomain())
					{
						continue;
					}
					
					if (unit.isMereUnit())
						site = unit.getSite();
					else
						site = unit.getParentSite();
					
					// The live system is queried only when the site is not itself among the
					// checked domains, so a site that is part of this run passes without a remote
					// call. The first missing site ends the pipelet with PIPELET_ERROR.
					if (!checkedDomains.contains(site.getDomainName())
                        && !stagingServiceClient.doesDomainExist(getStagingMgr().createPermissionID(), site.getDomainID()))
					{
						Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2887", domain);
						return PIPELET_ERROR;
					}

					Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2888", site.getDomainName(), domain);
				}
			}
		}
		catch(Exception ex)
		{
			// Any exception, including a failed live-system call, is logged and reported as
			// ErrorStatus "ErrorConnectLiveSystem", with the exception itself stored under
			// "Exception".
			Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "core.Exception", ex);
			dict.put(DN_ERROR_STATUS, "ErrorConnectLiveSystem");
		    dict.put("Exception", ex);
			return PIPELET_ERROR;
		}
        
        return PIPELET_NEXT;
    }

}
