package com.dralelor.beehive.core.pipelet.scheduling;

import com.dralelor.beehive.core.capi.job.JobConstants;
import com.dralelor.beehive.core.capi.job.JobMgr;
import com.dralelor.beehive.core.capi.job.Schedule;
import com.dralelor.beehive.core.capi.localization.LocaleInformation;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.request.Request;
import com.dralelor.beehive.core.internal.job.FailureRule;
import com.dralelor.beehive.core.internal.mail.MailUtils;
import com.dralelor.beehive.foundation.quantity.StaticDecimalFormat;

import java.text.ParseException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import org.apache.commons.lang3.StringUtils;

/**
 * Update the attributes of a job.
 * <p>
 * Input parameters: Schedule, EmailBcc, MaxExecutionTime,
 * HangDetectionEnabledFlag, FailureRetryInterval, FailureRetries,
 * FailureRule, ExecutionScope, NotificationEnabledFlag, NotificationFilter,
 * EmailCc, EmailFrom, EmailTo, Description, Enabled, StartNode, Pipeline, ID,
 * ParameterMap
 * </p>
 */
public class UpdateSchedule extends Pipelet {
	/** Defines the job. */
	public static final String DN_SCHEDULE = "Schedule";

	/** The ID will be changed, if non-empty. */
	public static final String DN_ID = "ID";

	/** Set to edit the pipeline of a schedule */
	public static final String DN_PIPELINE = "Pipeline";
	/** Set to edit the start node of a schedule. */
	public static final String DN_START_NODE = "StartNode";
	/** Enable or disable the job. */
	public static final String DN_ENABLED = "Enabled";
	/** The job description will be changed, only if non-null. */
	public static final String DN_DESCRIPTION = "Description";
	/** Setting for the "To" recipient(s) in notification mails. */
	public static final String DN_EMAIL_TO = "EmailTo";
	/**
	 * Setting for the "From" address; has to be set if notification is
	 * enabled.
	 */
	public static final String DN_EMAIL_FROM = "EmailFrom";
	/** Setting for the "CC" recipient(s) in notification mails. */
	public static final String DN_EMAIL_CC = "EmailCc";
	/**
	 * Collection of notification statuses, stored colon-separated at the
	 * schedule.
	 */
	public static final String DN_NOTIFICATION_FILTER = "NotificationFilter";
	/**
	 * Enables or disables notification; if enabled,
	 * <code>DN_NOTIFICATION_FILTER</code>, <code>DN_EMAIL_TO</code> and
	 * <code>DN_EMAIL_FROM</code> have to be set as well.
	 */
	public static final String DN_NOTIFICATION_ENABLED_FLAG = "NotificationEnabledFlag";

	/**
	 * Scope for which the job should run: "1" for local, "2" for global.
	 */
	public static final String DN_EXECUTION_SCOPE = "ExecutionScope";

	/**
	 * Defines the job's behavior in case of a failing or non-responding
	 * execution.
	 */
	public static final String DN_FAILURE_RULE = "FailureRule";
	/** The number of retries to execute the job again, in case of failures. */
	public static final String DN_FAILURE_RETRIES = "FailureRetries";
	/**
	 * The interval between repeated execution attempts, only applies
	 * if <code>DN_FAILURE_RULE == FailureRule.RETRY</code>.
	 */
	public static final String DN_FAILURE_RETRY_INTERVAL = "FailureRetryInterval";

	/**
	 * A flag whether the job's hang detection is either enabled or disabled.
	 */
	public static final String DN_HANG_DETECTION_ENABLED_FLAG = "HangDetectionEnabledFlag";
	/**
	 * Setting for the maximum runtime of a job execution.
	 */
	public static final String DN_MAX_EXECUTION_TIME = "MaxExecutionTime";

	/** Setting for the "BCC" recipient(s) in notification mails. */
	public static final String DN_EMAIL_BCC = "EmailBcc";

	/**
	 * This code will be put into the dictionary to indicate what kind of error
	 * occurred.
	 */
	public static final String DN_ERROR_CODE = "ErrorCode";

	/** The parameter map is a collection of names and values for job execution. */
	public static final String DN_PARAMETER_MAP = "ParameterMap";

	/** {@inheritDoc} */
	@Override
	public int execute(PipelineDictionary dict) throws PipeletExecutionException {

		// Updates only the attributes whose inputs are present; null inputs leave the schedule's
		// current values untouched.
		Schedule schedule = (Schedule)dict.get(DN_SCHEDULE);
		if (null == schedule) {
			throw new PipeletExecutionException("Mandatory input parameter 'Schedule' not available in pipeline dictionary.");
		}

		// input params
		String emailBcc = (String)dict.get(DN_EMAIL_BCC);
		String maxExecutionTime = (String)dict.get(DN_MAX_EXECUTION_TIME);
		Boolean hangDetectionEnabledFlag = (Boolean)dict.get(DN_HANG_DETECTION_ENABLED_FLAG);
		String failureRetryInterval = (String)dict.get(DN_FAILURE_RETRY_INTERVAL);
		String failureRetries = (String)dict.get(DN_FAILURE_RETRIES);
		String failureRule = (String)dict.get(DN_FAILURE_RULE);
		String executionScope = (String)dict.get(DN_EXECUTION_SCOPE);
		Boolean notificationEnabledFlag = (Boolean)dict.get(DN_NOTIFICATION_ENABLED_FLAG);
		Collection<?> notificationFilter = (Collection<?>)dict.get(DN_NOTIFICATION_FILTER);
		String emailCc = (String)dict.get(DN_EMAIL_CC);
		String emailFrom = (String)dict.get(DN_EMAIL_FROM);
		String emailTo = (String)dict.get(DN_EMAIL_TO);
		String description = (String)dict.get(DN_DESCRIPTION);
		Boolean enabled = (Boolean)dict.get(DN_ENABLED);
		String startNode = (String)dict.get(DN_START_NODE);
		String pipeline = (String)dict.get(DN_PIPELINE);
		String iD = (String)dict.get(DN_ID);
		@SuppressWarnings("unchecked")
		Map<String, String> parameterMap = (Map<String, String>)dict.get(DN_PARAMETER_MAP);

		JobMgr manager = (JobMgr)NamingMgr.getInstance().lookupManager("JobMgr");

		if (iD != null && iD.trim().length() > 0) {
			iD = iD.trim();
			Schedule scheduleWithSameName = manager.getScheduleByID(schedule.getDomain(), iD);
			// Another schedule in the same domain with this trimmed ID is a conflict; finding the
			// schedule itself is allowed.
			if (scheduleWithSameName != null && !scheduleWithSameName.equals(schedule)) {
				// the ID is not unique, return error
				dict.put(DN_ERROR_CODE, "Duplicate");
				return PIPELET_ERROR;
			}

			schedule.setID(iD);
		}

		if (enabled != null) {
			schedule.setEnabled(enabled);
		}

		if (description != null) {
			schedule.setDescription(description);
		}

		if (pipeline != null) {
			schedule.setPipelineName(pipeline);
		}
		if (startNode != null) {
			schedule.setStartNodeName(startNode);
		}

		if (executionScope != null) {
			if (executionScope.equals("1")) {
				schedule.setExecutionScope(JobConstants.SCHEDULE_EXECUTION_SCOPE_ORGANIZATION);
			}
			else if (executionScope.equals("2")) {
				schedule.setExecutionScope(JobConstants.SCHEDULE_EXECUTION_SCOPE_SITES);
			}
		}

		// check notification settings before setting them
		if (notificationEnabledFlag != null) {
			// The flag is set on the schedule before the required fields are checked, so the error
			// exit leaves it already changed.
			schedule.setNotificationEnabled(notificationEnabledFlag);

			// if notification is enabled, all notification-related fields must
			// have a value!
			if (notificationEnabledFlag
					&& (StringUtils.isEmpty(emailTo) || StringUtils.isEmpty(emailFrom) || notificationFilter == null || notificationFilter.size() == 0)) {
				dict.put(DN_ERROR_CODE, "RequiredFieldsEmpty");
				return PIPELET_ERROR;
			}
		}

		// Filter entries are joined with ':', e.g. [A, B, C] becomes "A:B:C"; an empty collection
		// stores "".
		if (notificationFilter != null) {
			StringBuilder filterString = new StringBuilder();
			for (Iterator<?> i = notificationFilter.iterator(); i.hasNext();) {
				filterString.append(i.next().toString());
				if (i.hasNext()) {
					filterString.append(':');
				}
			}
			schedule.setNotificationFilter(filterString.toString());
		}

		if (emailTo != null) {
			// One address is required only while notification is being enabled in this call;
			// otherwise an empty list is accepted.
			int numRequired = 0;
			if (notificationEnabledFlag != null && notificationEnabledFlag) {
				numRequired = 1;
			}
			if (!validateEmailList(emailTo.trim(), numRequired)) {
				dict.put(DN_ERROR_CODE, "InvalidEmailTo");
				return PIPELET_ERROR;
			}
			schedule.setEmailTo(emailTo.trim());
		}
		if (emailFrom != null) {
			int numRequired = 0;
			if (notificationEnabledFlag != null && notificationEnabledFlag) {
				numRequired = 1;
			}
			if (!validateEmailList(emailFrom.trim(), numRequired)) {
				dict.put(DN_ERROR_CODE, "InvalidEmailFrom");
				return PIPELET_ERROR;
			}
			schedule.setEmailFrom(emailFrom.trim());
		}

		if (emailCc != null) {
			if (!validateEmailList(emailCc.trim(), 0)) {
				dict.put(DN_ERROR_CODE, "InvalidEmailCC");
				return PIPELET_ERROR;
			}
			schedule.setEmailCc(emailCc.trim());
		}

		if (emailBcc != null) {
			if (!validateEmailList(emailBcc.trim(), 0)) {
				dict.put(DN_ERROR_CODE, "InvalidEmailBCC");
				return PIPELET_ERROR;
			}
			schedule.setEmailBcc(emailBcc.trim());
		}

		if (failureRule != null) {
			// The failure rule name is matched case-insensitively against FailureRule constants,
			// and its ordinal is stored; an unknown name throws IllegalArgumentException.
			// Reordering the enum changes the stored values.
			FailureRule fR = FailureRule.valueOf(failureRule.toUpperCase());
			schedule.setFailureBehavior(fR.ordinal());
			if (fR != FailureRule.RETRY) {
				// if it's not retry rule, just clear it
				schedule.setRetryInterval(0);
				schedule.setMaxRetries(0);
			}
			else {
				if (failureRetryInterval != null && !failureRetryInterval.equals("")) {
					// Retry values use Integer.parseInt, not the locale format, and a non-numeric
					// value throws instead of setting an error code.
					int interval = Integer.parseInt(failureRetryInterval);
					schedule.setRetryInterval(interval);
				}
				if (failureRetries != null && !failureRetries.equals("")) {
					int maxRetries = Integer.parseInt(failureRetries);
					schedule.setMaxRetries(maxRetries);
				}

			}
		}

		if (maxExecutionTime != null && !maxExecutionTime.equals("")) {
			// get number format using the request locale
			Request request = Request.getCurrent();
			// get the user specified locale
			LocaleInformation localeInfo = request.getLocale();
			// get the number format for this locale
			StaticDecimalFormat numberFormat = localeInfo.getIntegerFormat();
			Number num = null;

			// parse the max execution time into a number
			try {
				num = numberFormat.parse(maxExecutionTime);
			}
			catch (ParseException e) {
				dict.put(DN_ERROR_CODE, "InvalidMaxExecutionTime");
				return PIPELET_ERROR;
			}
			// set the max execution time
			schedule.setMaxExecutionTime(num.intValue());
		}

		if (hangDetectionEnabledFlag != null) {
			schedule.setHangDetectionEnabled(hangDetectionEnabledFlag);
		}

		if (parameterMap != null) {
			schedule.setParameterMap(parameterMap);
		}

		return PIPELET_NEXT;
	}

	/**
	 * Validates a given string containing a list of email addresses.
	 * 
	 * @param emailList
	 *            a string containing one or more email addresses
	 * @param minNumAddresses
	 *            minimum number of required addresses
	 * @return true if all addresses are valid and there are between
	 *         minNumAddresses and 5 of them
	 */
	private boolean validateEmailList(String emailList, int minNumAddresses) {

		InternetAddress[] addresses = null;
		try {
			// Strict parsing rejects syntax errors; an empty string parses to zero addresses,
			// which passes only when none are required.
			addresses = InternetAddress.parse(emailList, true);
			for (InternetAddress addr : addresses) {
				if (!MailUtils.validateEmailAddress(addr.getAddress())) {
					return false;
				}
			}
		}
		catch (AddressException ex) {
			return false;
		}
		// Lists longer than five addresses are rejected whatever the minimum.
		int maxAddresses = 5;
		if (addresses.length > maxAddresses || addresses.length < minNumAddresses) {
			return false;
		}
		return true;
	}
}
