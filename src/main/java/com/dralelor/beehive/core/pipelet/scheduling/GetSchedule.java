package com.dralelor.beehive.core.pipelet.scheduling;

import com.dralelor.beehive.core.capi.job.JobMgr;
import com.dralelor.beehive.core.capi.job.Schedule;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;

/**
 * Returns a schedule, given UUID.
 * @pipelet.input UUID java.lang.String The UUID of the schedule which should be retrieved.
 * @pipelet.output Schedule com.dralelor.beehive.core.capi.job.Schedule The schedule.
 *
 */
public class GetSchedule extends Pipelet
{

	/**
	 * The dictionary name for the UUID input parameter
	 */
	public static final String DN_UUID = "UUID";

	/**
	 * The dictionary name for the Schedule output parameter. 
	 */
	public static final String DN_SCHEDULE = "Schedule";

	/**
	 * Returns a schedule, given UUID.
	 *
	 * @param dict The pipeline dictionary providing input parameter values and
	 *        receiving output parameter values.
	 * @return One of the following constants declared in
	 *         {@link com.dralelor.beehive.core.capi.pipeline.Pipelet Pipelet} :
	 *         <br>o <code>PIPELET_NEXT</code> on success
	 *         <br>o <code>PIPELET_ERROR</code> if no schedule was found
	 */
	@Override
	public int execute (PipelineDictionary dict) throws PipeletExecutionException
	{

		String uuid = (String) dict.get(DN_UUID);

		// A missing UUID is a wiring fault; an unknown UUID is a normal error result.
		if (null == uuid)
		{
			throw new PipeletExecutionException("Mandatory input parameter '" + DN_UUID + "' not available in pipeline dictionary.");
		}

		JobMgr jobMgr = (JobMgr) NamingMgr.getInstance().lookupManager("JobMgr");
		// UUID lookup is global; no domain is needed, unlike lookup by ID.
		Schedule schedule = jobMgr.getScheduleByUUID(uuid);

		// Schedule is left unset when not found.
		if (schedule == null)
			return PIPELET_ERROR;

		dict.put(DN_SCHEDULE, schedule);
		return PIPELET_NEXT;
	}
}
