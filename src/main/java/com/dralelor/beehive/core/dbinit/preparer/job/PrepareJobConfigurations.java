/*
 * Creates or replaces job schedules in one domain from a resource bundle whose keys take the form
 * job.attribute. checkParameters must run first, since it stores the domain name and bundle name
 * that prepare reads. prepare has loadJobConfiguration group the bundle entries by job, then for
 * each job deletes any schedule with the same name, creates a new one and copies the description,
 * pipeline, flags, scope, time condition, parameters and publish setting onto it.
 */
package com.dralelor.beehive.core.dbinit.preparer.job;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.job.JobConstants;
import com.dralelor.beehive.core.capi.job.JobMgr;
import com.dralelor.beehive.core.capi.job.JobTimeCondition;
import com.dralelor.beehive.core.capi.job.Schedule;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.dbinit.capi.Preparer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.TimeZone;

public class PrepareJobConfigurations extends Preparer {

	private String propertyFileName = null;
	private String domainName = null;
	
	
	@Override
	public boolean checkParameters() {
		// Exactly two parameters are accepted, in this order: the domain name, then the bundle
		// base name; any other count leaves both fields null and returns false.
		if ( getNumberOfParameters() == 2 ) {
			domainName = getParameter(0);
			propertyFileName = getParameter(1);
			return true;
		}
		return false;
	}

	@Override
	public boolean prepare() {
		try {
			JobMgr jobMgr = (JobMgr)NamingMgr.getInstance().lookupManager("JobMgr");
			// Dates are parsed in GMT, and "hh" is the 1 to 12 hour field, so a value must match
			// the literal pattern including the quoted word "at".
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd 'at' hh:mm:ss");
			formatter.setTimeZone(TimeZone.getTimeZone("GMT"));

			Map<String, Map<String, String>> configs = loadJobConfiguration(this.propertyFileName);
			// A null map means the bundle was missing or had no keys; both cases end the run with
			// false.
			if ( configs == null ) {
				Logger.log(LogScope.ERROR, "core", this, "core.Exception", "No job configuration properties found.");
				return false;
			}
			
			Iterator<String> iter = configs.keySet().iterator();
			while ( iter.hasNext() ) {
				String job = iter.next();
				Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1", "Creating job configuration for " + job + "...");
				Map<String, String> config = configs.get(job);
				String nameStr = config.get("Name");
				String descStr = config.get("Description");
				String dateStr = config.get("Date");
				String intervalStr = config.get("Interval");
				String pipelineName = config.get("PipelineName");
				String pipelineStartNode = config.get("PipelineStartNode");
				String enabledStr = config.get("EnableJob");
				String systemJobStr = config.get("SystemJob");
				String executionScope = config.get("ExecutionScope");
				String resourcesStr = config.get("Resources");
				String parameters = config.get("Parameters");
				String publishStr = config.get("Publish");				
				Date date;
				int interval = 0;
				try {
					// Only a ParseException from the date leads to the catch below; the parsed
					// start time is passed through the job manager before use.
					date = jobMgr.randomizeJobStartTime(formatter.parse(dateStr));
					if ( intervalStr != null ) {
						interval = Integer.parseInt(intervalStr);
					}
				}
				catch ( ParseException pe ) {
					// Returning here stops the loop, so jobs not yet reached are not processed.
					Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1", "Wrong date format found in job configuration.");
					return false;
				}

				DomainMgr domainMgr = (DomainMgr) NamingMgr.getInstance().lookupManager("DomainMgr");
				Domain domain = domainMgr.getDomainByName(domainName);

				// Removing a schedule with the same name first lets the preparer run again and
				// replace a job instead of clashing with it.
				Schedule existing = jobMgr.getScheduleByID(domain, nameStr);
				if (existing != null)
					jobMgr.remove(existing, false);
				
				Schedule schedule = jobMgr.createSchedule(domain, nameStr);
				if (schedule == null) {
					Logger.log(LogScope.ERROR, "core", this, "core.Error", "Failed to create schedule '" + nameStr + "' for domain " + domain.getDomainName());
					return false;
				}
				
				schedule.setDescription(descStr);
				schedule.setPipelineName(pipelineName);
				schedule.setStartNodeName(pipelineStartNode);
				// Boolean(String) is true only for "true" in any letter case, so a missing or
				// misspelled EnableJob gives a disabled schedule.
				schedule.setEnabled(new Boolean(enabledStr));
				
				if ( systemJobStr != null && systemJobStr.trim().length() > 0 ) {
					schedule.setSystemJob(new Boolean(systemJobStr.trim()));
				}
				else {
					schedule.setSystemJob(false);
				}
				
				if ( resourcesStr != null && resourcesStr.trim().length() > 0 ) {
					schedule.setResources(resourcesStr);
				}
				
				if ( executionScope != null && executionScope.trim().length() > 0 ) {
					// The match is case-sensitive; any other non-blank value only logs a warning
					// and leaves the schedule's execution scope unset.
					if ( executionScope .equals("Organization") )
						schedule.setExecutionScope(new Integer(JobConstants.SCHEDULE_EXECUTION_SCOPE_ORGANIZATION));
					else if ( executionScope .equals("Site") )
						schedule.setExecutionScope(new Integer(JobConstants.SCHEDULE_EXECUTION_SCOPE_SITES));
					else
						Logger.log(LogScope.WARN, "core", this, "core.Warn", 
								"JobConfiguration '" + nameStr + "' - invalid execution scope '" + executionScope +
								"'. Must be 'Organization' or 'Site'. Skip this scope.");
				}
				
				// An Interval entry makes the condition repeat from the start date, while its
				// absence makes the job run once at that date.
				if ( intervalStr != null ) {
					schedule.setJobCondition(JobTimeCondition.createIntermittentTimeCondition(date, null, interval, 0, 254));
				}
				else {
					schedule.setJobCondition(JobTimeCondition.createRunAtCondition(date));
				}
				
				if (parameters != null) {
					LinkedHashMap<String, String> jobParameters = new LinkedHashMap<String, String>();
					
					StringTokenizer tokens = new StringTokenizer(parameters, ";");
					
					while (tokens.hasMoreElements()) {
						
						String parameter = tokens.nextToken();
						
						int idx = parameter.indexOf('=');
						
						// The '=' must have a name before it and at least one character after it:
						// "a=1;b=;=c" keeps only a=1, while "x= " is kept with an empty value
						// after trimming.
						if (idx > 0 && idx < parameter.length() - 1) {
							String parameterName = parameter.substring(0, idx).trim();
							String parameterValue = parameter.substring(idx + 1).trim();
							
							Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1", "Set parameter for job '" + nameStr + "': " + parameterName + " = " + parameterValue + '.');
							
							jobParameters.put(parameterName, parameterValue);
						}
					}
					
					// The parameter map is set only when at least one pair passed the check above.
					if (!jobParameters.isEmpty())
						schedule.setParameterMap(jobParameters);
				}
				
				// Publishing is on unless the value is "false" in any letter case, so a missing
				// entry publishes.
				if("false".equalsIgnoreCase(publishStr)) {
					schedule.setPublish(false);
				} else {
					schedule.setPublish(true);
				}
			}			
			
		} catch ( SystemException ex ) {
			// A SystemException from any manager call ends the whole run with false.
			Logger.log(LogScope.ERROR, "core", this, "core.Exception", ex);
			return false;
		}
		return true;
	}
	
	
	/**
	 * Groups keys by the text before the first dot, and the second dot-separated token becomes the
	 * attribute name: "Cleanup.Interval=60" gives configs["Cleanup"]["Interval"]="60", and "A.B.C"
	 * stores under attribute "B". The HashMap gives no fixed order of jobs.
	 */
	private Map<String, Map<String, String>> loadJobConfiguration(String aPropertySpec) {
		Map<String, Map<String, String>> configs = new HashMap<String, Map<String, String>>();
		try {
			ResourceBundle bundle = ResourceBundle.getBundle(aPropertySpec);
			Enumeration<String> enm = bundle.getKeys();
			if ( ! enm.hasMoreElements() ) {
				Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1", "No key/values found for job configuration.");
				return null;
			}
			
			while ( enm.hasMoreElements() ) {
				String name = enm.nextElement();
				StringTokenizer tokenizer = new StringTokenizer(name, ".");
				String id = tokenizer.nextToken();
				Map<String, String> props = configs.get(id);
				if ( props == null ) {
					props = new HashMap<String, String>();
					configs.put(id, props);
				}
				String key = tokenizer.nextToken();
				String value = bundle.getString(name);
				props.put(key,value);
			}
			
			return configs;
			
		} catch ( MissingResourceException misEx ) {
			Logger.log(LogScope.ERROR, "core", this, "core.Exception", "No job configuration properties found.");
			return null;
		} 
	}
}
