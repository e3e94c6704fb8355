package com.dralelor.beehive.core.pipelet.scheduling;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.job.JobMgr;
import com.dralelor.beehive.core.capi.job.JobTimeCondition;
import com.dralelor.beehive.core.capi.job.Schedule;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;

import java.util.Date;

/**
 * Create a new index schedule
 * @DisplayName Create a new index schedule
 *
 *
 * @logcategory smc
 *
 * @pipelet.input  ID java.lang.String A unique ID.
 * @pipelet.input Domain com.dralelor.beehive.core.capi.domain.Domain The domain for which the index schedule should be created.
 *
 * @pipelet.output Schedule com.dralelor.beehive.core.capi.job.Schedule The index schedule created.
 *
 * @pipelet.output ErrorCode java.lang.String
 *
 * @pipelet.error com.dralelor.beehive.core.capi.job.Schedule returned in parameter <code>Schedule</code> is null
 *
 */
public class CreateIndexSchedule extends Pipelet
{

	/**
	 * The dictionary name for the ID input parameter
	 */
	public static final String DN_ID = "ID";

	/**
	 * The dictionary name for the Domain input parameter.
	 */
	public static final String DN_DOMAIN = "Domain";

	/**
	 * The dictionary name for the Schedule output parameter. 
	 */
	public static final String DN_SCHEDULE = "Schedule";

	/**
	 * The dictionary name for the error message output parameter. 
	 */
	public static final String DN_ERROR_CODE = "ErrorCode";

	/**
	 * Creates a index schedule.
	 *
	 * @param dict The pipeline dictionary providing input parameter values and
	 *        receiving output parameter values.
	 * @return One of the following constants declared in
	 *         {@link com.dralelor.beehive.core.capi.pipeline.Pipelet Pipelet} :
	 *         <br>o <code>PIPELET_NEXT</code> on success
	 *         <br>o <code>PIPELET_ERROR</code> on error
	 */
	@Override
	public int execute (PipelineDictionary dict) throws PipeletExecutionException
	{

		// A missing domain is a wiring fault and throws, while a bad ID only takes the error exit.
		Domain domain = (Domain) dict.get(DN_DOMAIN);
		if (null == domain)
		{
			throw new PipeletExecutionException( "Mandatory input parameter '" + DN_DOMAIN + "' not available in pipeline dictionary.");
		}
		String id = (String) dict.get(DN_ID);

		// parameter validation
		if (null == id || id.trim().length() == 0)
		{
			// Blank or whitespace-only IDs take the error exit without setting ErrorCode, so
			// callers cannot tell this apart from a failed create.
			return PIPELET_ERROR;
		}

		JobMgr jobMgr = (JobMgr) NamingMgr.getInstance().lookupManager("JobMgr");
		// Uniqueness is checked per domain before creating; the same ID may exist in another
		// domain.
		Schedule existingSchedule = jobMgr.getScheduleByID(domain, id);
		
		if (existingSchedule != null)
		{
			// Only the duplicate-ID path sets ErrorCode; every other error exit leaves it unset.
			dict.put(DN_ERROR_CODE, "ScheduleNameNotUnique");
			return PIPELET_ERROR;
		}
		
		Schedule schedule = jobMgr.createSchedule(domain, id);

		if (schedule == null)
			return PIPELET_ERROR;

		// Index schedules are always created as non-system jobs, whatever the caller wants.
		schedule.setSystemJob(false);
		// Starts now with no end date; the arguments 1, 2 and 254 differ from the 60, 0, 254 used
		// for ordinary schedules.
		schedule.setJobCondition(JobTimeCondition.createIntermittentTimeCondition(
 				new Date(),
					null, /* indefinite duration */
					1,
					2,
					254));

		// Schedule is only written on success, so it is absent on every error exit.
		dict.put(DN_SCHEDULE, schedule);
		return PIPELET_NEXT;
	}

}
