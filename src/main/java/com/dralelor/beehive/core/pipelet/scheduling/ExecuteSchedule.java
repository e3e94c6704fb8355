package com.dralelor.beehive.core.pipelet.scheduling;

import com.dralelor.beehive.core.capi.job.JobMgr;
import com.dralelor.beehive.core.capi.job.Schedule;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;

/**
 * Executes a schedule.
 * @pipelet.input Schedule com.dralelor.beehive.core.capi.job.Schedule The schedule which should be executed.
 */
public class ExecuteSchedule extends Pipelet
{

	/**
	 * The dictionary name for the Schedule input parameter
	 */
	public static final String DN_SCHEDULE = "Schedule";
	
	/**
	 * Executes a schedule.
	 *
	 * @param dict The pipeline dictionary providing input parameter values and
	 *        receiving output parameter values.
	 * @return One of the following constants declared in
	 *         {@link com.dralelor.beehive.core.capi.pipeline.Pipelet Pipelet} :
	 *         <br/>o <code>PIPELET_NEXT</code> on success
	 *         <br/>o <code>PIPELET_ERROR</code> on error
	 */
	@Override
	public int execute (PipelineDictionary dict) throws PipeletExecutionException
	{

		Schedule schedule = (Schedule) dict.get(DN_SCHEDULE);
		
		// Only a missing schedule throws; an execution refused by the manager returns the error
		// exit.
		if (null == schedule)
		{
			throw new PipeletExecutionException (
				"Mandatory input parameter '" + DN_SCHEDULE + "' not available in pipeline dictionary.");
		}

		JobMgr jobMgr = (JobMgr) NamingMgr.getInstance().lookupManager("JobMgr");
		// The boolean result of the manager selects the error exit.
		if (!jobMgr.executeSchedule(schedule))
			return PIPELET_ERROR;

		return PIPELET_NEXT;
	}

}
