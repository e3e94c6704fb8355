package com.dralelor.beehive.core.pipelet.scheduling;

import com.dralelor.beehive.core.capi.job.JobMgr;
import com.dralelor.beehive.core.capi.job.Schedule;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.internal.resource.Resource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Removes a resource from a schedule.
 * 
 * @pipelet.input Schedule com.dralelor.beehive.core.capi.job.Schedule The schedule containing the resources which
 *                should be removed.
 * @pipelet.input ResourceName java.lang.String Each resource that should be deleted from the schedule.
 */
public class DeleteScheduleResource extends Pipelet
{

	/**
	 * The dictionary name for the Schedule input parameter
	 */
	public static final String DN_SCHEDULE = "Schedule";

	/**
	 * The parameter name for the ResourceName input parameter
	 */
	public static final String DN_RESOURCE_NAME = "ResourceName";

	/**
	 * Removes each resource in the <code>"ResourceName"</code> from the job configuration contained in the
	 * <code>"Schedule"</code>.
	 * 
	 * @param dict The pipeline dictionary providing input parameter values and receiving output parameter values.
	 * @return One of the following constants declared in {@link com.dralelor.beehive.core.capi.pipeline.Pipelet Pipelet} :
	 *         <br/>o <code>PIPELET_NEXT</code> on success
	 */
	@Override
	public int execute(PipelineDictionary dict) throws PipeletExecutionException
	{

		// get the forms to be removed
		String[] resourceNameSet = dict.getFormValues(DN_RESOURCE_NAME);

		// An empty selection is a normal no-op, checked before the schedule so that case needs no
		// schedule input.
		if (resourceNameSet == null || resourceNameSet.length == 0)
		{
			// nothing selected, so nothing is deleted
			Logger.logDebug("smc", this, "No attributes selected for deletion.");
			return PIPELET_NEXT;
		}

		List resourceNames = Arrays.asList(resourceNameSet);
		// The set gives constant-time lookups per resource; duplicate names in the form collapse
		// harmlessly.
		HashSet resourceRemoveSet = new HashSet(resourceNames);

		Schedule schedule = (Schedule) dict.get(DN_SCHEDULE);

		if (null == schedule)
		{
			throw new PipeletExecutionException("Mandatory input parameter '" + DN_SCHEDULE + "' not available in pipeline dictionary.");
		}

		JobMgr jobMgr = (JobMgr) NamingMgr.getInstance().lookupManager("JobMgr");

		// Resources are matched by resource path, so ResourceName values must be paths.
		List deserializedResources = jobMgr.getResourcesAssociatedWithJobConfiguration(schedule);

		// filter each removed resource
		if (deserializedResources != null && !deserializedResources.isEmpty())
		{
			// The kept list is rebuilt rather than edited in place, then saved back as a whole.
			List keepList = new ArrayList();
			Iterator iter = deserializedResources.iterator();

			while (iter.hasNext())
			{

				Resource resource = (Resource) iter.next();
				String resourcePath = resource.getResourcePath();
				// Names that match no associated resource are ignored without error.
				if (!resourceRemoveSet.contains(resourcePath))
				{
					keepList.add(resource);
				}
			}

			// save the reduced list of resources
			jobMgr.associateResourcesWithJobConfiguration(keepList, schedule);
		}
		else
		{
			// Deleting from a schedule with no resources throws instead of returning, unlike an
			// empty selection.
			throw new PipeletExecutionException("There are no resources associated with this schedule.");
		}

		return PIPELET_NEXT;
	}

}
