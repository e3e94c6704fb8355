/*
 * Adds one resource to the resources tied to a schedule's job configuration. If SystemResource is
 * "NONE", the resource is a plain named resource; otherwise the string is resolved to a system
 * resource type. The current list is read from the JobMgr, the resource is appended if it is not
 * already there, and the whole list is passed back. Missing input ends the step early by the next
 * exit without touching the schedule.
 */
package com.dralelor.beehive.core.pipelet.scheduling;

import com.dralelor.beehive.core.capi.job.JobMgr;
import com.dralelor.beehive.core.capi.job.Schedule;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.internal.resource.Resource;
import com.dralelor.beehive.core.internal.resource.Resources;

import java.util.List;

/**
 * Associates a named resource or a system resource with the given schedule.
 */
public class SaveScheduleResource extends Pipelet {
	public static final String DN_SCHEDULE = "Schedule";
	public static final String DN_RESOURCE_NAME = "ResourceName";
	public static final String DN_SYSTEM_RESOURCE = "SystemResource";


	@Override
	public int execute(PipelineDictionary dict) throws PipeletExecutionException {
		String resourceNameSet = (String)dict.get(DN_RESOURCE_NAME);
		if (resourceNameSet == null) {
			Logger.logDebug("smc", this, "No resource name set to save.");
			return PIPELET_NEXT;
		}

		String resourceTypeSet = (String)dict.get(DN_SYSTEM_RESOURCE);
		if (resourceTypeSet == null) {
			Logger.logDebug("smc", this, "No resource type set to save.");
			return PIPELET_NEXT;
		}

		// An empty name with type "NONE" means nothing was chosen. An empty name with any other
		// type still goes on to save that system resource.
		if (resourceNameSet.equals("") && resourceTypeSet.equals("NONE")) {
			Logger.logDebug("smc", this, "No resource name set to save.");
			return PIPELET_NEXT;
		}

		// The schedule is checked only after the early exits, so its absence is an error only when
		// there is something to save.
		Schedule schedule = (Schedule)dict.get(DN_SCHEDULE);
		if (null == schedule) {
			throw new PipeletExecutionException("Mandatory input parameter 'Schedule' not available in pipeline dictionary.");
		}

		JobMgr jobMgr = (JobMgr)NamingMgr.getInstance().lookupManager("JobMgr");
		List<Resource> deserializedResources = jobMgr.getResourcesAssociatedWithJobConfiguration(schedule);

		Resource resourceAdded = null;
		if (resourceTypeSet.equals("NONE")) {
			resourceAdded = new Resource(resourceNameSet);
		}
		else {
			Resources systemResource = Resource.getResourceType(resourceTypeSet);
			resourceAdded = new Resource(systemResource);
		}

		// only add if has not already been set
		if (!deserializedResources.contains(resourceAdded)) {
			deserializedResources.add(resourceAdded);
		}

		// The merged list is passed back in full. Whether a repeated resource is skipped depends
		// on how Resource defines equality for contains.
		jobMgr.associateResourcesWithJobConfiguration(deserializedResources, schedule);

		// reset the system resource type once saved
		dict.put("SystemResource", "NONE");

		return PIPELET_NEXT;
	}
}
