package com.dralelor.beehive.core.pipelet.scheduling;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.LegacyUtils;
import com.dralelor.beehive.core.capi.job.JobConstants;
import com.dralelor.beehive.core.capi.job.JobMgr;
import com.dralelor.beehive.core.capi.job.JobTimeCondition;
import com.dralelor.beehive.core.capi.job.Schedule;
import com.dralelor.beehive.core.capi.localization.LocaleInformation;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.beehive.core.capi.request.Request;
import com.dralelor.beehive.core.capi.request.Session;
import com.dralelor.beehive.core.capi.timezone.TimeZoneHelper;
import com.dralelor.beehive.core.internal.job.CalUtil;
import com.dralelor.beehive.foundation.quantity.StaticDateFormat;
import com.dralelor.beehive.foundation.quantity.StaticDecimalFormat;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * <div id="PipelineDoc">
 * <h1>Pipelet Documentation</h1>
 * <h2>Pipelet Name: SaveSchedule</h2>
 * <h3>Description:</h3> <div class="pipdesc">
 * Pipelet to save the attributes of a schedule
 * </div>
 * <h3>Dictionary Input Parameters:</h3>
 * <table class="pipdicin" border="1" cellspacing="0" cellpadding="0">
 * <tr><th>Key</th><th>Type</th><th>Description</th><th>Default</th></tr>
 * <tr><td>
 * {@link com.dralelor.beehive.core.pipelet.scheduling.SaveSchedule#DN_EXECUTION_SCOPE DN_EXECUTION_SCOPE}
 * </td><td>
 * String
 * </td><td>
 * Mode of execution: 1 for local, 2 for global
 * </td><td>
 * 
 * </td></tr>
 * <tr><td>
 * {@link com.dralelor.beehive.core.pipelet.scheduling.SaveSchedule#DN_IS_SIMPLE_SCHEDULE DN_IS_SIMPLE_SCHEDULE}
 * </td><td>
 * Boolean
 * </td><td>
 * <code>true</code> if this is a simple schedule. The run days of a simple recurring schedule are derived from the start date
 * and unit instead of the day0 to day6 parameters
 * </td><td>
 * 
 * </td></tr>
 * <tr><td>
 * {@link com.dralelor.beehive.core.pipelet.scheduling.SaveSchedule#DN_TYPE DN_TYPE}
 * </td><td>
 * String
 * </td><td>
 * RunOnce (0), or Recurring (1)
 * </td><td>
 * 
 * </td></tr>
 * <tr><td>
 * {@link com.dralelor.beehive.core.pipelet.scheduling.SaveSchedule#DN_NAME DN_NAME}
 * </td><td>
 * String
 * </td><td>
 * name of the job
 * </td><td>
 * 
 * </td></tr>
 * <tr><td>
 * {@link com.dralelor.beehive.core.pipelet.scheduling.SaveSchedule#DN_DESCRIPTION DN_DESCRIPTION}
 * </td><td>
 * String
 * </td><td>
 * description of the job
 * </td><td>
 * 
 * </td></tr>
 * <tr><td>
 * {@link com.dralelor.beehive.core.pipelet.scheduling.SaveSchedule#DN_PIPELINE DN_PIPELINE}
 * </td><td>
 * String
 * </td><td>
 * name of pipeline to execute
 * </td><td>
 * 
 * </td></tr>
 * <tr><td>
 * {@link com.dralelor.beehive.core.pipelet.scheduling.SaveSchedule#DN_START_NODE DN_START_NODE}
 * </td><td>
 * String
 * </td><td>
 * the node in the pipeline to start execution at
 * </td><td>
 * 
 * </td></tr>
 * <tr><td>
 * {@link com.dralelor.beehive.core.pipelet.scheduling.SaveSchedule#DN_RUNTIME_ONCE DN_RUNTIME_ONCE}
 * </td><td>
 * String
 * </td><td>
 * run once time
 * </td><td>
 * 
 * </td></tr>
 * <tr><td>
 * {@link com.dralelor.beehive.core.pipelet.scheduling.SaveSchedule#DN_START_DATE_ONCE DN_START_DATE_ONCE}
 * </td><td>
 * String
 * </td><td>
 * run once start date
 * </td><td>
 * 
 * </td></tr>
 * <tr><td>
 * {@link com.dralelor.beehive.core.pipelet.scheduling.SaveSchedule#DN_RUNTIME DN_RUNTIME}
 * </td><td>
 * String
 * </td><td>
 * run recurrence time
 * </td><td>
 * 
 * </td></tr>
 * <tr><td>
 * {@link com.dralelor.beehive.core.pipelet.scheduling.SaveSchedule#DN_START_DATE DN_START_DATE}
 * </td><td>
 * String
 * </td><td>
 * run recurrence start date
 * </td><td>
 * 
 * </td></tr>
 * <tr><td>
 * {@link com.dralelor.beehive.core.pipelet.scheduling.SaveSchedule#DN_ENABLED_FLAG DN_ENABLED_FLAG}
 * </td><td>
 * String
 * </td><td>
 * the schedule is enabled if this is set
 * </td><td>
 * 
 * </td></tr>
 * <tr><td>
 * {@link com.dralelor.beehive.core.pipelet.scheduling.SaveSchedule#DN_END_DATE DN_END_DATE}
 * </td><td>
 * String
 * </td><td>
 * run recurrence end date
 * </td><td>
 * 
 * </td></tr>
 * <tr><td>
 * {@link com.dralelor.beehive.core.pipelet.scheduling.SaveSchedule#DN_INTERVAL DN_INTERVAL}
 * </td><td>
 * String
 * </td><td>
 * 
 * </td><td>
 * 
 * </td></tr>
 * <tr><td>
 * {@link com.dralelor.beehive.core.pipelet.scheduling.SaveSchedule#DN_UNIT DN_UNIT}
 * </td><td>
 * String
 * </td><td>
 * 
 * </td><td>
 * 
 * </td></tr>
 * <tr><td>
 * {@link com.dralelor.beehive.core.pipelet.scheduling.SaveSchedule#DN_RECURRENCE_PATTERN DN_RECURRENCE_PATTERN}
 * </td><td>
 * String
 * </td><td>
 * 
 * </td><td>
 * 
 * </td></tr>
 * <tr><td>
 * {@link com.dralelor.beehive.core.pipelet.scheduling.SaveSchedule#DN_INSTANCE_TIMEZONE DN_INSTANCE_TIMEZONE}
 * </td><td>
 * Boolean
 * </td><td>
 * 
 * </td><td>
 * 
 * </td></tr>
 * </table> <h3>Input/Output Parameters:</h3>
 * <table cellspacing="0" border="1" cellpadding="0" class="pipdicio">
 * <tr><th>Key</th><th>Type</th><th>Description</th><th>Default</th></tr><tr><td>{@link com.dralelor.beehive.core.pipelet.scheduling.SaveSchedule#DN_SCHEDULE DN_SCHEDULE}</td><td>{@link com.dralelor.beehive.core.capi.job.Schedule Schedule}</td><td>default schedule object to store on</td><td></td></tr>
 * </table> <h3>Output Parameters:</h3>
 * <table border="1" cellspacing="0" cellpadding="0" class="pipdicout">
 * <tr><th>Key</th><th>Type</th><th>Description</th><th>Default</th></tr>
 * <tr><td>
 * {@link com.dralelor.beehive.core.pipelet.scheduling.SaveSchedule#DN_ERROR_CODE DN_ERROR_CODE}
 * </td><td>
 * String
 * </td><td>
 * error code in case the save did not work
 * </td><td>
 * 
 * </td></tr>
 * </table> <h3>Branch Exits:</h3>
 * <table class="pipbrs" border="1" cellspacing="0" cellpadding="0">
 * <tr>
 * <th>Name</th><th>Description</th></tr><tr><td class="pipbtd">next</td><td class="pipbdsc">save was successful.</td></tr><tr><td class="pipbtd">error</td><td class="pipbdsc">e.g. an error code is in the dictionary</td></tr></table>
 * </div>
 */
public class SaveSchedule extends Pipelet {
	/**
	 * The mode of execution
	 */
	public static final String DN_EXECUTION_SCOPE = "ExecutionScope";

	/** The schedule object to store on */
	public static final String DN_SCHEDULE = "Schedule";

	/** run recurrence start date */
	public static final String DN_START_DATE = "StartDate";

	/**
	 * error code in case the save did not work. Can be (depending on the
	 * failure):
	 * <ul>
	 * <li>StartNodeMissing</li>
	 * <li>PipelineMissing</li>
	 * <li>TypeMissing</li>
	 * <li>NameMissing</li>
	 * <li>ScheduleNameNotUnique</li>
	 * <li>RunOnceTimeMissing</li>
	 * <li>RunOnceDateMissing</li>
	 * <li>InvalidRunOnceDate</li>
	 * <li>RunTimeMissing</li>
	 * <li>ActiveFromMissing</li>
	 * <li>InvalidRecurringStartDate</li>
	 * <li>InvalidRecurringEndDate</li>
	 * <li>StartDateAfterEndDate</li>
	 * <li>InvalidRecurringInterval</li>
	 * <li>IntervalMustBeGreaterZero</li>
	 * <li>NoDaysSelected</li>
	 * </ul>
	 * or the message of a system exception.
	 */
	public static final String DN_ERROR_CODE = "ErrorCode";

	/** the name of the job */
	public static final String DN_NAME = "Name";
	/** The description of the job */
	public static final String DN_DESCRIPTION = "Description";
	/** name of pipeline to execute. */
	public static final String DN_PIPELINE = "Pipeline";

	/**
	 * Boolean value set in the dictionary if this is a simple schedule. The run
	 * days of a simple recurring schedule are derived from the start date and
	 * unit.
	 */
	public static final String DN_IS_SIMPLE_SCHEDULE = "IsSimpleSchedule";

	/** The recurrence unit as an integer string. */
	public static final String DN_UNIT = "Unit";

	/** Dictionary key for setting the Schedule's run once start date. */
	public static final String DN_START_DATE_ONCE = "StartDateOnce";

	/** Dictionary key for setting the Schedule's recurrence end date. */
	public static final String DN_END_DATE = "EndDate";

	/** Dictionary key for setting the Schedule's recurrence time. */
	public static final String DN_RUNTIME = "Runtime";

	/** String holding the recurrence pattern for a schedule. */
	public static final String DN_RECURRENCE_PATTERN = "RecurrencePattern";

	/** Dictionary key for setting the Schedule's runOnce time. */
	public static final String DN_RUNTIME_ONCE = "RuntimeOnce";

	/** Flag for enabling/disabling a schedule. */
	public static final String DN_ENABLED_FLAG = "EnabledFlag";

	/** Dictionary key for setting the Schedule's type: 0 run once, 1 recurring. */
	public static final String DN_TYPE = "Type";

	/** The interval between recurrent runs, in the given unit. */
	public static final String DN_INTERVAL = "Interval";

	/**
	 * Key for the start node. The start node defines the node in the job pipeline to start execution at.
	 */
	public static final String DN_START_NODE = "StartNode";

	/** Flag to indicate an instance time zone. Instance time zone (default) is true or site time zone is false. */
	public static final String DN_INSTANCE_TIMEZONE = "InstanceTimeZone";

	/** Day mask bits for the dictionary keys day0 to day6, used to select on which days a job should run */
	public static final int[] DAY_CONSTANTS = { 0x04, 0x08, 0x10, 0x20, 0x40, 0x80, 0x02 };

	// the job manager, used to check for duplicate schedule IDs
	private JobMgr jobMgr = null;

	/**
	 * Looks up the job manager once per pipelet instance so that execute can check schedule IDs
	 * for uniqueness.
	 */
	@Override
	public void init() throws PipelineInitializationException, SystemException {
		super.init();
		this.jobMgr = (JobMgr)NamingMgr.getInstance().lookupManager("JobMgr");
		// Failing here keeps execute from later dereferencing a null manager.
		if (null == this.jobMgr) {
			throw new PipelineInitializationException("Could not lookup job manager");
		}
	}

	/**
	 * Validates the dictionary inputs, copies them onto the schedule and builds its time
	 * condition. Every validation failure puts a code under ErrorCode and returns the error exit,
	 * so the first failing check decides the code.
	 */
	@Override
	public int execute(PipelineDictionary dict) throws PipeletExecutionException {

		String executionScope = (String)dict.get(SaveSchedule.DN_EXECUTION_SCOPE);
		Schedule schedule = (Schedule)dict.get(SaveSchedule.DN_SCHEDULE);
		String runtime = (String)dict.get(SaveSchedule.DN_RUNTIME);
		String runtimeOnce = (String)dict.get(SaveSchedule.DN_RUNTIME_ONCE);

		String enabled = (String)dict.get(SaveSchedule.DN_ENABLED_FLAG);
		String recPattern = (String)dict.get(SaveSchedule.DN_RECURRENCE_PATTERN);
		if (null == recPattern) {
			recPattern = "";
		}
		else {
			recPattern = recPattern.trim();
		}

		String startNode = (String)dict.get(SaveSchedule.DN_START_NODE);
		if (null == startNode || "".equals(startNode)) {
			dict.put(SaveSchedule.DN_ERROR_CODE, "StartNodeMissing");
			return PIPELET_ERROR;
		}

		String pipeline = (String)dict.get(SaveSchedule.DN_PIPELINE);
		if (null == pipeline || "".equals(pipeline)) {
			dict.put(SaveSchedule.DN_ERROR_CODE, "PipelineMissing");
			return PIPELET_ERROR;
		}

		String description = (String)dict.get(SaveSchedule.DN_DESCRIPTION);
		String type = (String)dict.get(SaveSchedule.DN_TYPE);
		if (null == type) {
			dict.put(SaveSchedule.DN_ERROR_CODE, "TypeMissing");
			return PIPELET_ERROR;
		}

		String name = (String)dict.get(SaveSchedule.DN_NAME);
		if (null == name || "".equals(name)) {
			dict.put(SaveSchedule.DN_ERROR_CODE, "NameMissing");
			return PIPELET_ERROR;
		}

		String interval = (String)dict.get(SaveSchedule.DN_INTERVAL);
		String endDate = (String)dict.get(SaveSchedule.DN_END_DATE);
		String startDateOnce = (String)dict.get(SaveSchedule.DN_START_DATE_ONCE);
		String startDate = (String)dict.get(SaveSchedule.DN_START_DATE);
		String unit = (String)dict.get(SaveSchedule.DN_UNIT);
		Boolean instanceTimeZoneFlag = (Boolean)dict.get(SaveSchedule.DN_INSTANCE_TIMEZONE);

		if (instanceTimeZoneFlag == null) {
			instanceTimeZoneFlag = Boolean.TRUE;
		}

		try {
			// determine the date format
			Request request = Request.getCurrent();
			Session session = request.getSession();

			LocaleInformation locInf = request.getLocale();

			TimeZone tz;
			if (instanceTimeZoneFlag) {
				tz = session.getInstanceTimeZone();
			}
			else {
				tz = session.getSiteTimeZone();
			}

			// Style 5 is used to parse each date together with its time, in the chosen instance or
			// site time zone.
			StaticDateFormat dF = locInf.getDateFormatForStyle(5, tz);

			// save attributes
			String scheduleID = LegacyUtils.safeGet(schedule.getID());
			// The uniqueness lookup is skipped when the trimmed name equals the current ID, so
			// saving a schedule under its own name is not a conflict.
			if (!scheduleID.equals(name.trim())) {
				Schedule scheduleUnique = this.jobMgr.getScheduleByID(schedule.getDomain(), name.trim());
				if (scheduleUnique != null) {
					dict.put(SaveSchedule.DN_ERROR_CODE, "ScheduleNameNotUnique");
					return PIPELET_ERROR;
				}
			}

			// The ID, pipeline, start node, description, enabled flag and scope are set before the
			// type-specific checks, so a later error exit leaves them already changed on the
			// schedule.
			schedule.setID(name.trim());
			schedule.setPipelineName(pipeline.trim());
			schedule.setStartNodeName(startNode.trim());

			if (description != null) {
				schedule.setDescription(description.trim());
			}
			// Any value under EnabledFlag enables the schedule, including "false" or ""; only a
			// missing entry disables it.
			schedule.setEnabled((null != enabled) ? true : false);

			// Only "1" and "2" change the scope; any other value leaves the current scope as it
			// is.
			if (executionScope != null) {
				if (executionScope.equals("1")) {
					schedule.setExecutionScope(JobConstants.SCHEDULE_EXECUTION_SCOPE_ORGANIZATION);
				}
				else if (executionScope.equals("2")) {
					schedule.setExecutionScope(JobConstants.SCHEDULE_EXECUTION_SCOPE_SITES);
				}
			}

			JobTimeCondition condition = null;

			if ("0".equals(type.trim())) {
				if (null == runtimeOnce || "".equals(runtimeOnce.trim())) {
					dict.put(SaveSchedule.DN_ERROR_CODE, "RunOnceTimeMissing");
					return PIPELET_ERROR;
				}
				else if (null == startDateOnce || "".equals(startDateOnce.trim())) {
					dict.put(SaveSchedule.DN_ERROR_CODE, "RunOnceDateMissing");
					return PIPELET_ERROR;
				}

				Date startDateOnceDate = null;
				String startDateOnceString = null;
				try {
					// parse date according to pattern
					startDateOnceString = startDateOnce + " " + runtimeOnce;
					startDateOnceDate = dF.parse(startDateOnceString);
				}
				catch (ParseException e) {
					dict.put(SaveSchedule.DN_ERROR_CODE, "InvalidRunOnceDate");
					return PIPELET_ERROR;
				}

				condition = JobTimeCondition.createRunAtCondition(startDateOnceDate);

			}
			else if ("1".equals(type.trim())) {
				if (null == runtime || "".equals(runtime.trim())) {
					dict.put(SaveSchedule.DN_ERROR_CODE, "RunTimeMissing");
					return PIPELET_ERROR;
				}
				else if (null == startDate || "".equals(startDate.trim())) {
					dict.put(SaveSchedule.DN_ERROR_CODE, "ActiveFromMissing");
					return PIPELET_ERROR;
				}

				Date startDateDate = null;
				String startDateString = null;
				try {

					// parse date according to pattern
					startDateString = startDate + " " + runtime;
					startDateDate = dF.parse(startDateString);

				}
				catch (ParseException e) {
					dict.put(SaveSchedule.DN_ERROR_CODE, "InvalidRecurringStartDate");
					return PIPELET_ERROR;
				}
				Date endDateDate = null;

				String endDateString = null;

				if (endDate != null && endDate.trim().length() > 0) {
					try {
						// parse date according to pattern
						endDateString = endDate + " " + runtime;
						endDateDate = dF.parse(endDateString);

					}
					catch (ParseException e) {
						dict.put(SaveSchedule.DN_ERROR_CODE, "InvalidRecurringEndDate");
						return PIPELET_ERROR;
					}
				}

				// Equal start and end instants pass; only an end strictly before the start is
				// rejected.
				if (startDateDate != null && endDateDate != null && endDateDate.getTime() < startDateDate.getTime()) {
					dict.put(SaveSchedule.DN_ERROR_CODE, "StartDateAfterEndDate");
					return PIPELET_ERROR;
				}

				StaticDecimalFormat numberFormat = locInf.getIntegerFormat();
				Number num = null;
				try {
					num = numberFormat.parse(interval);
				}
				catch (ParseException e) {
					dict.put(SaveSchedule.DN_ERROR_CODE, "InvalidRecurringInterval");
					return PIPELET_ERROR;
				}
				// A fractional interval is truncated by intValue, so "1.5" becomes 1 and "0.5"
				// becomes 0, which the next check rejects.
				int i = num.intValue();

				if (i <= 0) {
					dict.put(SaveSchedule.DN_ERROR_CODE, "IntervalMustBeGreaterZero");
					return PIPELET_ERROR;
				}

				// The unit is parsed without locale formatting; a null or non-numeric Unit throws
				// NumberFormatException rather than setting an error code.
				int unitInt = Integer.parseInt(unit);
				// Determine on which days to run the job
				int days = 0;
				Boolean isSimpleSchedule = (Boolean)dict.get(SaveSchedule.DN_IS_SIMPLE_SCHEDULE);
				if (isSimpleSchedule != null && isSimpleSchedule.equals(Boolean.TRUE)) {
					// For unit 4 a simple schedule runs only on the weekday of its start date,
					// computed in the instance time zone even when the site time zone was used for
					// parsing.
					if (unitInt == 4) {
						TimeZone jobTZ = TimeZone.getTimeZone(TimeZoneHelper.getInstanceTimeZone());
						Calendar startCal = CalUtil.calendarOf(jobTZ, startDateDate);
						days = CalUtil.getDayMask(startCal);
					}
					else {
						// 254 is 0xFE, bits 0x02 to 0x80, which are all seven day bits of
						// DAY_CONSTANTS, so every day is selected.
						days = 254;
					}
				}
				else {
					String day;
					// Keys day0 to day6 map by index to DAY_CONSTANTS; only the value "1" selects
					// a day, e.g. day0 and day6 give 0x04 | 0x02 = 0x06.
					for (int iDay = 0; iDay < 7; iDay++) {
						day = (String)dict.get("day" + iDay);

						if (null != day && "1".equals(day.trim())) {
							days = days | DAY_CONSTANTS[iDay];
						}
					}
				}

				// at least one run day is required
				if (days == 0) {
					dict.put(SaveSchedule.DN_ERROR_CODE, "NoDaysSelected");
					return PIPELET_ERROR;
				}

				condition = JobTimeCondition.createIntermittentTimeCondition(startDateDate, endDateDate, i, unitInt, days);
			}
			else {
				// An unknown type returns the error exit without setting ErrorCode.
				Logger.logDebug("smc", this, "Unknown type");
				return PIPELET_ERROR;
			}

			if (null == condition) {
				return PIPELET_ERROR;
			}
			schedule.setJobCondition(condition);
		}
		catch (SystemException ex) {
			dict.put(SaveSchedule.DN_ERROR_CODE, ex.getMessage());
			return PIPELET_ERROR;
		}

		return PIPELET_NEXT;
	}
}
