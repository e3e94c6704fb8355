package com.dralelor.beehive.core.pipelet.scheduling;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.LegacyUtils;
import com.dralelor.beehive.core.capi.job.JobIntermittentTimeCondition;
import com.dralelor.beehive.core.capi.job.JobRelativeTimeCondition;
import com.dralelor.beehive.core.capi.job.JobTimeCondition;
import com.dralelor.beehive.core.capi.job.Schedule;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;

/**
 * Prepares the output dictionary for display in a JSP. 
 *
 * @logcategory smc
 * @pipelet.input Schedule com.dralelor.beehive.core.capi.job.Schedule The schedule for which detailed information will be prepared.
 * @pipelet.output Type java.lang.String the type of scheduling condition (1=intermittent, 0=relative (aka run once))
 * @pipelet.output Interval java.lang.Integer for intermittent scheduling type, the interval
 * @pipelet.output Unit java.lang.String for intermittent scheduling type, the time unit 
 * @pipelet.output Runtime java.util.Date for intermittent scheduling, the start date/time.
 * @pipelet.output StartDate java.util.Date  Recurring job's earliest start date.
 * @pipelet.output EndDate java.util.Date Recurring job's end date.
 * @pipelet.output RuntimeOnce java.util.Date recurrence pattern start date for type "run once". Set equal to StartDateOnce
 * @pipelet.output EnabledFlag java.lang.String 1 if the schedule is enabled, else 0.
 * @pipelet.output StartDateOnce java.util.Date start date/time for the relative ("run once") scheduling type 
 * @pipelet.output ScheduleUUID java.lang.String the UUID of the job schedule
 * @pipelet.output Pipeline java.lang.String the pipeline executed as scheduled job
 * @pipelet.output StartNode java.lang.String the start node within the pipeline
 * @pipelet.output ExecutionScope the execution scope
 * @pipelet.output Name java.lang.String The name of the schedule
 * @pipelet.output SystemFlag java.lang.String 1 for system schedule, else 0.
 */
public class PrepareScheduleDetailsView extends Pipelet
{

	/**
	 * The dictionary name for the recurrence pattern
	 */
	public static final String DN_RECURRENCE_PATTERN = "RecurrencePattern";

	/**
	 * The dictionary name for the UUID
	 */
	public static final String DN_UUID = "ScheduleUUID";

	/**
	 * The dictionary name for the type of scheduling (1,0)
	 */
	public static final String DN_TYPE = "Type";

	/**
	 * The dictionary name for the end date
	 */
	public static final String DN_END_DATE = "EndDate";

	/**
	 * The dictionary name for the name
	 */
	public static final String DN_NAME = "Name";
	
	/**
	 * The dictionary name for the enabled flag
	 */
	public static final String DN_ENABLED_FLAG = "EnabledFlag";

	/**
	 * The dictionary name for the system scheduled job flag
	 */
	public static final String DN_SYSTEM_FLAG = "SystemFlag";
	
	/**
	 * The dictionary name for the interval unit
	 */
	public static final String DN_UNIT = "Unit";
	
	/**
	 * The dictionary name for job pipeline itself
	 */
	public static final String DN_PIPELINE = "Pipeline";
	
	/**
	 * The dictionary name for the start node within the job pipeline
	 */
	public static final String DN_START_NODE = "StartNode";
	
	/**
	 * The dictionary name for the run time
	 */
	public static final String DN_RUNTIME = "Runtime";

	/**
	 * The dictionary name for the run time (once set)
	 */
	public static final String DN_RUNTIME_ONCE = "RuntimeOnce";
	
	/**
	 * The dictionary name for the interval
	 */
	public static final String DN_INTERVAL = "Interval";
	
	/**
	 * The dictionary name for the schedule information
	 */
	public static final String DN_SCHEDULE = "Schedule";
	
	/**
	 * The dictionary name for the hostname
	 */
	public static final String DN_HOSTNAME = "Hostname";

	/**
	 * The dictionary name for the start date
	 */
	public static final String DN_START_DATE = "StartDate";

	/**
	 * The dictionary name for the start date (once set)
	 */
	public static final String DN_START_DATE_ONCE = "StartDateOnce";

	/**
	 * The dictionary name for the description
	 */
	public static final String DN_DESCRIPTION = "Description";

	/**
	 * Day-of-week bit flags, checked against the condition's day mask; the index becomes the suffix of the
	 * "day" output key.
	 */
	public static final int[] DAY_CONSTANTS = { 4, 8, 16, 32, 64, 128, 2 };

	/**
	 * Dictionary name for the schedule's execution scope.
	 */
	public static final String DN_EXECUTION_SCOPE = "ExecutionScope";

	/**
	 * Prepares the output dictionary for display in a JSP. 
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

		// Outputs are flat strings, dates and numbers so the JSP needs no schedule logic.
		Schedule schedule = (Schedule) dict.get(DN_SCHEDULE);
		if (null == schedule)
		{
			throw new PipeletExecutionException(
				"Mandatory input parameter '" + DN_SCHEDULE + "' not available in pipeline dictionary.");
		}

		try
		{
			dict.put(DN_UUID, schedule.getUUID());		
			// The schedule ID is published as Name.
			dict.put(DN_NAME, LegacyUtils.safeGet(schedule.getID()));
			dict.put(DN_DESCRIPTION, LegacyUtils.safeGet(schedule.getDescription()));
			// Flags are written as "1" or "0" strings for form controls.
			dict.put(DN_ENABLED_FLAG, schedule.isEnabled() ? "1" : "0");
			dict.put(DN_SYSTEM_FLAG, schedule.isSystemJob() ? "1" : "0");
			dict.put(DN_PIPELINE, LegacyUtils.safeGet(schedule.getPipelineName()));
			dict.put(DN_START_NODE, LegacyUtils.safeGet(schedule.getStartNodeName()));
			dict.put(DN_EXECUTION_SCOPE, schedule.getExecutionScope());

			//pull apart job condition, either intermittent or relative time condition		
			JobTimeCondition condition = schedule.getJobCondition ();

			// Only intermittent and relative conditions fill Type; any other condition, or null,
			// leaves Type and the date keys unset.
			if (condition instanceof JobIntermittentTimeCondition)
			{
				// like the "every X minute" type of condition
				JobIntermittentTimeCondition intCondition = (JobIntermittentTimeCondition) condition;
				dict.put(DN_TYPE, "1");
				// Interval and Unit carry back the factor and unit passed at creation, e.g. 60 and
				// "0" for CreateSchedule.
				dict.put(DN_INTERVAL, new Integer(intCondition.getFactor()));
				dict.put(DN_UNIT, String.valueOf(intCondition.getUnit()));
				// Runtime and StartDate both hold the same start date, for different form fields.
				dict.put(DN_RUNTIME, intCondition.getStartDate());
				dict.put(DN_START_DATE, intCondition.getStartDate());
				dict.put(DN_END_DATE, intCondition.getEndDate());

				// get selected days of the week
				int day = intCondition.getDay();
				// Sets keys day0 to day6 only for set bits; clear days get no key, not "0".
				// Example: a mask of 12 (4|8) gives day0 and day1.
				for (int i = 0; i < DAY_CONSTANTS.length; i++)
				{
					// The full-mask comparison equals a nonzero test here, since each constant is
					// a single bit.
					if ((day & DAY_CONSTANTS[i]) == DAY_CONSTANTS[i])
					{
						dict.put("day" + i, "1");
					}
				}
			}
			else if (condition instanceof JobRelativeTimeCondition)
			{
				// relative time condition 
				JobRelativeTimeCondition relCondition = (JobRelativeTimeCondition) condition;
				dict.put(DN_TYPE, "0");
				// StartDateOnce and RuntimeOnce both hold the single start date.
				dict.put(DN_START_DATE_ONCE, relCondition.getStartDate());
				dict.put(DN_RUNTIME_ONCE, relCondition.getStartDate());
			}
			else
			{
				// Unknown condition kinds are logged at debug level and the result is still
				// success.
				Logger.log(LogScope.DEBUG, "smc", this, "ISH-SMC-8", condition);
			}
				
			return PIPELET_NEXT;
		}
		catch (SystemException e)
		{
			// A SystemException from any getter aborts mid-way, so some outputs may already be
			// written.
			Logger.log(LogScope.ERROR, "smc", this, "ISH-SMC-7", e);
			return PIPELET_ERROR;
		}
	}

}
