package com.dralelor.beehive.core.pipelet.scheduling;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.job.Schedule;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Pipelet that adds, removes, replaces or clears the sites of a schedule, chosen by the "Mode"
 * configuration value.
 */
public class UpdateScheduleSitesAssignment extends Pipelet {
	// Configuration parameters
	public static final String CN_MODE = "Mode";
	private String cfg_mode = "";
	// Input parameter
	public static final String DN_SITE_LIST = "SiteList";
	public static final String DN_SCHEDULE = "Schedule";
	public static final String DN_SITE = "Site";
	
	/* (non-Javadoc)
	 * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#init()
	 */
	@Override
	public void init() throws PipelineInitializationException {
		
		Map<String, Object> conf = this.getConfiguration();
		// An unknown mode passes init and makes execute a no-op that still returns 1.
		cfg_mode = (String) conf.get(CN_MODE);
		if( null == cfg_mode )
			throw new PipelineInitializationException("Mandatory attribute '" + CN_MODE + "' not found in pipelet configuration.");
		
	}

	/* (non-Javadoc)
	 * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#execute(com.dralelor.beehive.core.capi.pipeline.PipelineDictionary)
	 */
	@Override
	public int execute(PipelineDictionary aDict) throws PipeletExecutionException {
		
		// Site and SiteList are both optional; either, both or neither may be given.
		Domain site			= (Domain) aDict.get( DN_SITE );
		Schedule schedule 	= (Schedule) aDict.get( DN_SCHEDULE );
		
		if( null == schedule ) {
			throw new PipeletExecutionException("Mandatory input parameter '" + DN_SCHEDULE + "' not available in pipeline dictionary.");
		}
		
		List<?> siteList =  (List<?>)aDict.get( DN_SITE_LIST );
		// Any exception while changing the sites, including a ClassCastException from a list
		// element that is no Domain, ends in result 2 rather than a thrown error.
		try {
			if( cfg_mode.equals("Assign")) {
			    //if there exists a single site input parameter, add it to the schedule
			    if(site != null && ! containsSite(schedule.getSites(), site)) {
			    	schedule.addSite(site);
			    }
			    
			    //if there is a list input parameter, also add those sites
			    if(siteList != null && ! siteList.isEmpty()){
			    	
			    	for(Object  siteElement : siteList) {
						
			    		// Checked per element so duplicates in the list, or sites already
			    		// assigned, are added only once.
			    		if( !containsSite(schedule.getSites(), (Domain)siteElement)) {
			    			schedule.addSite((Domain)siteElement);
			    		}
			    		
			    	}
			    }
			} else if( cfg_mode.equals("Unassign")) {
				
				//if there exists a single site input parameter, remove it from the schedule	
				if(site != null) {
			    	// Removal is unconditional; whether removing an unassigned site is allowed is
			    	// left to the schedule.
			    	schedule.removeSite(site);
			    }
				
			    //if there is a list input parameter, also remove those sites
			    if(siteList != null && ! siteList.isEmpty()){
			    	
			    	for(Object siteElement : siteList) {
			    		schedule.removeSite((Domain)siteElement);
			    	}
			    }
			    
			} else if( cfg_mode.equals("Replace")) {
				
				// Clearing first means the schedule ends with exactly the given sites; with no
				// input it ends with none.
				schedule.clearSites();
				
				//if there exists a single site input parameter, add it to the schedule
			    if(site != null) {
			    	schedule.addSite(site);
			    }
				
			    //if there is a list input parameter, also add those sites
			    if(siteList != null && ! siteList.isEmpty()){
			    	
			    	for(Object siteElement : siteList) {
			    		
			    		if( !containsSite(schedule.getSites(), (Domain)siteElement)) {
			    			schedule.addSite((Domain)siteElement);
			    		}
			    		
			    	}
			    }
			    
			} else if( cfg_mode.equals("ClearAll")) {
			
				schedule.clearSites();
			}
			
		} catch( Exception ex ) {
			return PIPELET_ERROR;
		}

		return PIPELET_NEXT;
	}
	
	/**
	 * Linear scan using equals; a null site matches nothing unless an element equals null.
	 */
	private boolean containsSite(Collection<Domain> sites, Domain site) {
		
		for( Domain siteElement : sites ) {

			if(siteElement.equals(site)) {
				return true;
			}
		}
		return false;
	}
	
}
