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
 * Create a new schedule
 * @DisplayName Create a new schedule
 *
 *
 * @logcategory smc
 *
 * @pipelet.input ID java.lang.String A unique ID.
 * @pipelet.input Domain com.dralelor.beehive.core.capi.domain.Domain The domain for which the schedule should be created.
 * @pipelet.input  SystemJob java.lang.Boolean true for system job, else false
 *
 * @pipelet.output Schedule com.dralelor.beehive.core.capi.job.Schedule The schedule created.
 *
 * @pipelet.output ErrorCode java.lang.String
 *
 * @pipelet.error com.dralelor.beehive.core.capi.job.Schedule returned in parameter <code>Schedule</code> is null
 *
 */
public class CreateSchedule extends Pipelet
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
	 * The dictionary name for a flag, whether a system schedule is to be
	 * created.
	 */
	public static final String DN_SYSTEM_JOB = "SystemJob";
	
	/**
	 * The dictionary name for the error code output parameter. 
	 */
	public static final String DN_ERROR_CODE = "ErrorCode";
	
	/**
	 * Creates a schedule.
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

		// Same order as index creation: a missing domain throws, a blank ID returns an error.
		Domain domain = (Domain) dict.get(DN_DOMAIN);
		if (null == domain)
		{
			throw new PipeletExecutionException( "Mandatory input parameter '" + DN_DOMAIN + "' not available in pipeline dictionary.");
		}
		String id = (String) dict.get(DN_ID);

		// parameter validation
		if (null == id || id.trim().length() == 0)
		{
			// No ErrorCode is set here; only a duplicate ID produces one.
			return PIPELET_ERROR;
		}

		// SystemJob is optional; a missing value means a non-system schedule.
		Boolean isSystem = (Boolean) dict.get(DN_SYSTEM_JOB);

		if (isSystem == null)
		{
			isSystem = false;
		}

		JobMgr jobMgr = (JobMgr) NamingMgr.getInstance().lookupManager("JobMgr");
		// IDs must be unique within the domain, so an existing one rejects the create.
		Schedule existingSchedule = jobMgr.getScheduleByID(domain, id);
		
		if (existingSchedule != null)
		{
			// The error code lets the calling pipeline show a duplicate-name message instead of a
			// generic failure.
			dict.put(DN_ERROR_CODE, "ScheduleNameNotUnique");
			return PIPELET_ERROR;	
		}
		
		Schedule schedule = jobMgr.createSchedule(domain, id);

		if (schedule == null)
			return PIPELET_ERROR;

		// The flag is applied after creation, so a null result never receives it.
		schedule.setSystemJob(isSystem);
		// Starts now, runs with no end date, and uses factor 60 and unit 0;
		// PrepareScheduleDetailsView reads these back as Interval and Unit.
		schedule.setJobCondition(JobTimeCondition.createIntermittentTimeCondition(
 				new Date(),
					null, /* indefinite duration */
					60,
					0,
					254));

		// Schedule is only set on success.
		dict.put(DN_SCHEDULE, schedule);
		return PIPELET_NEXT;
	}

}
