/*
 * Builds a map from each input schedule's UUID to an iterator over the resources the job manager
 * associates with that schedule, and puts it in the dictionary. The job manager is looked up once
 * in init and reused by every execute call, so init must run first.
 */
package com.dralelor.beehive.core.pipelet.scheduling;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.job.JobMgr;
import com.dralelor.beehive.core.capi.job.Schedule;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Determine resources being associated with all relevant schedules. <br/>
 * 
 * @pipelet.input Schedules java.util.Iterator The schedules for which associated Resources shall be retrieved.
 * 
 * @pipelet.output ScheduleResourceMap java.util.Map The schedule UUIDs as keys with an iterator over the associated resources as values. 
 */
public class DetermineAllResources extends Pipelet
{
	public static final String DN_SCHEDULES 		= "Schedules";
	public static final String DN_SCHEDULE_RESOURCE_MAP = "ScheduleResourceMap";
	
	
	/**
	 * Package-private and non-final; stays null until init succeeds.
	 */
	JobMgr jobMgr = null;
	
	/**
	 * Initialize pipeline.
	 */
	@Override
	public void init() throws PipelineInitializationException, SystemException
	{
		super.init();

		jobMgr = (JobMgr)NamingMgr.getInstance().lookupManager("JobMgr");
		if(null == jobMgr)
			throw new PipelineInitializationException("Could not lookup job manager");
	}

	@Override
	public int execute (PipelineDictionary dict) throws PipeletExecutionException
	{
		
		// A fresh map per call, so results from earlier executions never leak in; an empty
		// Schedules iterator yields an empty map.
		Map scheduleResourceMap = new HashMap();
		
		Iterator schedules = (Iterator) dict.get(DN_SCHEDULES);
		
		if (null == schedules)
		{
			throw new PipeletExecutionException(	
					"Mandatory input parameter '" + DN_SCHEDULES + "' not available in pipeline dictionary.");
		}
		
		while ( schedules.hasNext() )
		{
			Schedule schedule = (Schedule) schedules.next();
			List deserializedResources = jobMgr.getResourcesAssociatedWithJobConfiguration ( schedule );
			// Keyed by UUID, so a schedule appearing twice keeps only its last entry; each value
			// is a single-pass iterator.
			scheduleResourceMap.put( schedule.getUUID(), deserializedResources.iterator() );
		}
		
		dict.put(DN_SCHEDULE_RESOURCE_MAP, scheduleResourceMap);

		return PIPELET_NEXT;
	}
}
