package com.dralelor.beehive.core.pipelet.scheduling;

import com.dralelor.beehive.core.capi.job.JobMgr;
import com.dralelor.beehive.core.capi.job.Schedule;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.internal.resource.SystemResources;

import java.util.EnumSet;
import java.util.List;

/**
 * Returns the resources associated with a schedule and the types of resources.<br/>
 * 
 * @pipelet.input Schedule com.dralelor.beehive.core.capi.job.Schedule The schedule for which relevant resources will be retrieved.
 * @pipelet.output ResourceList java.util.Iterator The resources associated with this schedule.
 * @pipelet.output ResourceTypeList java.util.Iterator The resources type.
 */
public class PrepareScheduleResources extends Pipelet
{
	public static final String DN_RESOURCE_LIST 		= "ResourceList";
	public static final String DN_RESOURCE_TYPE_LIST 	= "ResourceTypeList";
	public static final String DN_SCHEDULE = "Schedule";
	

	@Override
	@SuppressWarnings("unchecked")
	public int execute (PipelineDictionary dict) throws PipeletExecutionException
	{
		
		// The manager is looked up before the schedule is checked.
		JobMgr jobMgr = (JobMgr)NamingMgr.getInstance().lookupManager("JobMgr");
		Schedule schedule = (Schedule) dict.get(DN_SCHEDULE);
		
		if (null == schedule)
		{
			throw new PipeletExecutionException("Mandatory input parameter '" + DN_SCHEDULE + "' not available in pipeline dictionary.");
		}
		
		try {
			List deserializedResources = jobMgr.getResourcesAssociatedWithJobConfiguration ( schedule );
			// With no resources, ResourceList is left unset rather than given an empty iterator.
			if(deserializedResources != null && !deserializedResources.isEmpty())
				dict.put(DN_RESOURCE_LIST,deserializedResources.iterator());

			// Type list covers every SystemResources constant, whatever the schedule holds.
			EnumSet resourceTypes = EnumSet.allOf(SystemResources.class);
			dict.put(DN_RESOURCE_TYPE_LIST, resourceTypes.iterator());	
			return PIPELET_NEXT;
		}
		catch(Exception e) 
		{
			return PIPELET_ERROR;
		}
	}
}
