/*
 * A persisted job schedule whose scalar fields are read and written through static ORM attribute
 * accessors, each applied to this instance. The time condition and the job parameters are stored
 * as serialized text. Two per-instance calculated slots hold their deserialized forms: setters
 * update the slot and the text together, while getters deserialize lazily through
 * SchedulePOFactory and then reuse the slot. Sites are modelled as ScheduleSiteAssignmentPO rows,
 * created through their factory and removed one by one. The latest execution is found by querying
 * JobConfigurationPO rows. Audit IDs and audit paths are derived from the schedule ID and the type
 * of the owning domain's name.
 */
package com.dralelor.beehive.core.internal.job;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.ExtensibleObjectPO;
import com.dralelor.beehive.core.capi.domain.LegacyUtils;
import com.dralelor.beehive.core.capi.job.JobConfiguration;
import com.dralelor.beehive.core.capi.job.JobTimeCondition;
import com.dralelor.beehive.core.capi.job.Schedule;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.internal.audit.AuditUtils;
import com.dralelor.beehive.core.internal.domain.DomainPO;
import com.dralelor.beehive.orm.capi.annotation.ORMAttribute;
import com.dralelor.beehive.orm.capi.annotation.ORMClass;
import com.dralelor.beehive.orm.capi.annotation.ORMForeignKey;
import com.dralelor.beehive.orm.capi.annotation.ORMRelation;
import com.dralelor.beehive.orm.capi.audit.AuditPath;
import com.dralelor.beehive.orm.capi.common.ORMQueryCollection;
import com.dralelor.beehive.orm.capi.common.accessor.AttributeAccessor;
import com.dralelor.beehive.orm.capi.common.accessor.ORMCalculatedAttributeAccessor;
import com.dralelor.beehive.orm.capi.common.accessor.ToManyRelationAccessor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * This class represents the persisted object for a job.
 */
@ORMClass(factoryClass = SchedulePOFactory.class, audited = true)
public class SchedulePO extends ExtensibleObjectPO implements Schedule {
	/**
	 * Calculated slot 0 caches the JobTimeCondition decoded from jobConditionText; getJobCondition
	 * fills it on first use and setJobCondition replaces it.
	 */
	private final ORMCalculatedAttributeAccessor<JobTimeCondition> timeCondition = new ORMCalculatedAttributeAccessor<>(
			this, 0);
	/**
	 * Calculated slot 1 caches the parameter map decoded from jobParametersText, following the
	 * same fill-on-read, replace-on-write pattern as slot 0.
	 */
	private final ORMCalculatedAttributeAccessor<Map<String, String>> parameterMap = new ORMCalculatedAttributeAccessor<>(
			this, 1);

	@ORMAttribute(audited = true, auditID = "schedule-id")
	public static AttributeAccessor<String>	ID;

	@ORMAttribute(columnType = "VARCHAR(4000)", audited = true, auditID = "description")
	public static AttributeAccessor<String> description;

	@ORMAttribute(audited = true, auditID = "pipeline-name")
	public static AttributeAccessor<String> pipelineName;

	@ORMAttribute(audited = true, auditID = "startnode")
	public static AttributeAccessor<String> startNodeName;

	@ORMAttribute(defaultValue = "0", audited = true, auditID = "enabled-flag")
	public static AttributeAccessor<Boolean> enabledFlag;

	@ORMAttribute(columnType = "VARCHAR(4000)", audited = true, auditID = "resources")
	public static AttributeAccessor<String> resources;

	public static AttributeAccessor<Boolean> systemJobFlag;

	@ORMAttribute(audited = true, auditID = "execution-scope")
	public static AttributeAccessor<Integer> executionScope;

	@ORMAttribute(audited = true, auditID = "notification-email-from")
	public static AttributeAccessor<String> emailFrom;

	@ORMAttribute(audited = true, auditID = "notification-email-to")
	public static AttributeAccessor<String> emailTo;

	@ORMAttribute(audited = true, auditID = "notification-email-to-cc")
	public static AttributeAccessor<String> emailCc;

	@ORMAttribute(audited = true, auditID = "notification-email-to-bcc")
	public static AttributeAccessor<String> emailBcc;

	@ORMAttribute(audited = true, auditID = "notification-threshold")
	public static AttributeAccessor<String> notificationFilter;

	@ORMAttribute(defaultValue = "0", audited = true, auditID = "notification-enabled-flag")
	public static AttributeAccessor<Boolean> notificationEnabledFlag;

	@ORMAttribute(audited = true, auditID = "notification-max-execution-time")
	public static AttributeAccessor<Integer> maxExecutionTime;

	@ORMAttribute(defaultValue = "0", audited = true, auditID = "notification-hang-detection-enabled-flag")
	public static AttributeAccessor<Boolean> hangDetectionEnabledFlag;

	@ORMAttribute(audited = true, auditID = "notification-retries")
	public static AttributeAccessor<Integer> maxRetries;

	@ORMAttribute(audited = true, auditID = "notification-retry-interval")
	public static AttributeAccessor<Integer> retryInterval;

	@ORMAttribute(audited = true, auditID = "notification-failure-rule")
	public static AttributeAccessor<Integer> failureBehavior;

	@ORMAttribute(columnType = "VARCHAR(4000)", audited = true, auditID = "recurrence")
	public static AttributeAccessor<String> jobConditionText;

	/**
	 * Stored as a char array; getJobParametersText and setJobParametersText convert between it and
	 * String through LegacyUtils.
	 */
	@ORMAttribute(audited = true, auditID = "parameters")
	public static AttributeAccessor<char[]> jobParametersText;

	@ORMAttribute(defaultValue = "1")
	public static AttributeAccessor<Boolean> publishFlag;

	public static AttributeAccessor<String> createdBy;
	public static AttributeAccessor<String> lastModifiedBy;
	public static AttributeAccessor<Date> lastExecutionTime;
	
	
	/**
	 * Execution records point back to this schedule: a JobConfigurationPO's scheduleID matches
	 * this schedule's UUID.
	 */
	@ORMRelation(inverse = "schedule", foreignKey = @ORMForeignKey(source = "UUID", target = "scheduleID"))
	public static ToManyRelationAccessor<JobConfigurationPO> jobConfigurations;

	/**
	 * Assignment rows whose scheduleID equals this UUID; changes are audited as
	 * "site-assignments", and ScheduleSiteAssignmentPO pushes its own changes onto this relation.
	 */
	@ORMRelation(inverse = "schedule", foreignKey = @ORMForeignKey(source = "UUID", target = "scheduleID"), audited = true, auditID = "site-assignments")
	public static ToManyRelationAccessor<ScheduleSiteAssignmentPO> sitesPO;

	@Override
	public int getStatus() {
	    // A schedule that has never executed has no configuration, so its status falls through to
	    // 0.
	    JobConfiguration jobConfiguration = getLastExecution();
	    if(jobConfiguration != null){
	        return jobConfiguration.getStatus();
	    }
		return 0;
	}

	@Override
	public JobConfiguration getLastExecution() {
		// Get the most recently executed JobConfigurationPO of this schedule
		JobConfigurationPOFactory jobConfigurationFactory = (JobConfigurationPOFactory) NamingMgr.getInstance().lookupFactory(
				JobConfigurationPO.class);

		// Rows are sorted by lastExecutionTime descending, so the first row returned is the most
		// recent execution.
		ORMQueryCollection<JobConfigurationPO> jobResultSet = jobConfigurationFactory.getObjectsBySQLWhere(
				"scheduleID=? order by lastExecutionTime desc",
				new String[] { getUUID() });

		JobConfigurationPO lastJob = null;
		// The loop keeps only the first row and stops; if the query returns nothing, lastJob stays
		// null.
		for (JobConfigurationPO job : jobResultSet) {
			lastJob = job;
			break;
		}

		// The result set is closed explicitly, because the loop stops after one row and never
		// drains it.
		jobResultSet.close();
		return lastJob;
	}

	@Override
	public Collection<Domain> getSites() {
		Collection<Domain> sites = new ArrayList<Domain>();
		// An assignment whose site lookup yields null is skipped, so the returned list can be
		// shorter than the number of assignment rows.
		for (ScheduleSiteAssignmentPO sitePO : getSitesPO()) {
			Domain site = sitePO.getSite();
			if (site != null) {
				sites.add(site);
			}
		}
		return sites;
	}

	@Override
	public void addSite(Domain site) {
		ScheduleSiteAssignmentPOFactory factory = (ScheduleSiteAssignmentPOFactory) NamingMgr.getInstance().lookupFactory(
				ScheduleSiteAssignmentPO.class);
		// The new assignment's key is the pair (this schedule's UUID, site UUID); site must be
		// non-null because its UUID is read here.
		factory.create(site.getUUID(), this);
	}

	@Override
	public boolean removeSite(Domain site) {
		// Only the first assignment whose site equals the argument is removed; the method then
		// returns true, and it returns false when no assignment matches.
		for (ScheduleSiteAssignmentPO assignment : getSitesPO()) {
			DomainPO sitePO = assignment.getSite();
			if (sitePO != null && sitePO.equals(site)) {
				assignment.remove();
				return true;
			}
		}
		return false;
	}

	@Override
	public void clearSites() {
		// Every current assignment row is removed; each removal goes through
		// ScheduleSiteAssignmentPO.onDelete, which notifies this schedule.
		for (ScheduleSiteAssignmentPO assignment : getSitesPO()) {
			assignment.remove();
		}
	}

	@Override
	public JobTimeCondition getJobCondition() {
		
		String txt = getJobConditionText();
		// Null or empty text yields null without reading or filling the cache.
		if ( null == txt || txt.length() == 0 ) {
			return null;
		}
		
		// Once filled, the cache is returned as is until setJobCondition replaces it, so every
		// caller shares the same decoded object.
		JobTimeCondition cached = timeCondition.get();
		if ( null == cached ) {
			// nothing cached yet, de-serialize
			cached = ((SchedulePOFactory)getFactory()).unmarshallTimeCondition(txt);
			timeCondition.set(cached);
		}
		
		return cached;
	}
	
	@Override
	public void setJobCondition(JobTimeCondition instance) {

		// Cache and text are written in the same call so they stay in step; a null instance clears
		// both.
		timeCondition.set(instance);
		
		if ( null == instance ) {
			setJobConditionText(null);
		} else {
			setJobConditionText(((SchedulePOFactory) getFactory()).marshallTimeCondition(instance));
		}
	}

	@Override
	public Map<String, String> getParameterMap() {
		
		// A null result ends the call and returns null without using the cache.
		String value = LegacyUtils.safeGet(getJobParametersText());
		if ( value == null ) {
			return null;
		}
		
		Map<String, String> cached = parameterMap.get();
		if ( cached == null ) {

			// null cache value, deserialize
			cached = ((SchedulePOFactory) getFactory()).unmarshallJobParameters( value );
			parameterMap.set(cached);
		}

		return cached;
	}

	@Override
	public void setParameterMap(Map<String, String> map) {

		// The given map itself becomes the cached value, so later changes made by the caller to
		// that map show up in getParameterMap but not in the stored text.
		parameterMap.set(map);
		
		if ( null == map ) {
			setJobParametersText(null);
		} else {
			setJobParametersText(((SchedulePOFactory) getFactory()).marshallJobParameters(map));
		}
	}

	/**
	 * Does a substring match of the upper-cased threshold against the stored filter; for example,
	 * filter "ERROR,WARN" with threshold "warn" tests for "WARN" and returns true. The filter
	 * itself is not upper-cased.
	 */
	public boolean isNotificationThresholdEnabled(String threshold) {
		if (threshold != null && getNotificationFilter() != null) {
			return getNotificationFilter().contains(threshold.toUpperCase());
		}
		return false;
	}

	/**
	 * The audit ID of a schedule is its ID attribute.
	 */
	protected String createAuditID() {
		return getID();
	}

	protected List<AuditPath> createAuditPaths() {
		Domain domain = getDomain();
		if (domain != null) {
			String domainName = domain.getDomainName();
			if (domainName != null) {
				// An organization domain gives the path (1000, "Sites", 2500, audit ID). A site
				// domain puts the site name from AuditUtils after 1200 instead. Any other type, or
				// a missing domain or domain name, yields the empty list at the end.
				switch (AuditUtils.getDomainType(domainName)) {
				case ORGANIZATION:
					return AuditUtils.createAuditPath(
							1000, "Sites",
							2500, getAuditID());
				case SITE:
					return AuditUtils.createAuditPath(1200, AuditUtils
							.getSiteName(domainName), 2500, getAuditID());
				
					default:
					break;
				}

			}
		}

		return AuditUtils.createEmptyAuditPathList();
	}

	// Audit Method: Audits the first business user that interacts with this object
	public void auditCreationUser() {
		// Only the first call on an object with no creator sets both createdBy and lastModifiedBy
		// to the current user; later calls change nothing.
		if (getCreatedBy() == null) {
			String userID = AuditUtils.getCurrentUserID();
			setCreatedBy(userID);
			setLastModifiedBy(userID);
		}
	}

	// Audit Method: Audits the last business user that interacts with this object
	public void auditModificationUser() {
		// Overwrites lastModifiedBy with the current user on every call.
		setLastModifiedBy(AuditUtils.getCurrentUserID());
	}

	// /////////////////////////////////////////////////////
	//
	// interface methods
	//
	// /////////////////////////////////////////////////////

	@Override
	public String getID() {
		return ID.get(this);
	}

	@Override
	public void setID(String aValue) {
		ID.set(this, aValue);
	}

	@Override
	public String getDescription() {
		return description.get(this);
	}

	@Override
	public void setDescription(String aValue) {
		description.set(this, aValue);
	}

	@Override
	public String getPipelineName() {
		return pipelineName.get(this);
	}

	@Override
	public void setPipelineName(String aValue) {
		pipelineName.set(this, aValue);
	}

	@Override
	public String getStartNodeName() {
		return startNodeName.get(this);
	}

	@Override
	public void setStartNodeName(String aValue) {
		startNodeName.set(this, aValue);
	}

	@Override
	public boolean isEnabled() {
		return enabledFlag.get(this);
	}

	@Override
	public void setEnabled(boolean aFlag) {
		enabledFlag.set(this, aFlag);
	}

	@Override
	public String getResources() {
		return resources.get(this);
	}

	@Override
	public void setResources(String aValue) {
		resources.set(this, aValue);
	}

	@Override
	public boolean isSystemJob() {
		return systemJobFlag.get(this);
	}

	@Override
	public void setSystemJob(boolean aFlag) {
		systemJobFlag.set(this, aFlag);
	}

	@Override
	public int getExecutionScope() {
		// The primitive getters use safeGet, while the matching ...Obj getters return the boxed
		// Integer from get.
		return executionScope.safeGet(this);
	}

	@Override
	public void setExecutionScope(Integer aValue) {
		executionScope.set(this, aValue);
	}

	public Integer getExecutionScopeObj() {
		return executionScope.get(this);
	}

	@Override
	public String getEmailFrom() {
		return emailFrom.get(this);
	}

	@Override
	public void setEmailFrom(String aValue) {
		emailFrom.set(this, aValue);
	}

	@Override
	public String getEmailTo() {
		return emailTo.get(this);
	}

	@Override
	public void setEmailTo(String aValue) {
		emailTo.set(this, aValue);
	}

	@Override
	public String getEmailCc() {
		return emailCc.get(this);
	}

	@Override
	public void setEmailCc(String aValue) {
		emailCc.set(this, aValue);
	}

	@Override
	public String getEmailBcc() {
		return emailBcc.get(this);
	}

	@Override
	public void setEmailBcc(String aValue) {
		emailBcc.set(this, aValue);
	}

	@Override
	public String getNotificationFilter() {
		return notificationFilter.get(this);
	}

	@Override
	public void setNotificationFilter(String aValue) {
		notificationFilter.set(this, aValue);
	}

	@Override
	public boolean isNotificationEnabled() {
		return notificationEnabledFlag.get(this);
	}

	@Override
	public void setNotificationEnabled(boolean aFlag) {
		notificationEnabledFlag.set(this, aFlag);
	}

	@Override
	public int getMaxExecutionTime() {
		return maxExecutionTime.safeGet(this);
	}

	@Override
	public void setMaxExecutionTime(Integer aValue) {
		maxExecutionTime.set(this, aValue);
	}

	@Override
	public Integer getMaxExecutionTimeObj() {
		return maxExecutionTime.get(this);
	}

	@Override
	public boolean isHangDetectionEnabled() {
		return hangDetectionEnabledFlag.get(this);
	}

	@Override
	public void setHangDetectionEnabled(boolean aFlag) {
		hangDetectionEnabledFlag.set(this, aFlag);
	}

	@Override
	public int getMaxRetries() {
		return maxRetries.safeGet(this);
	}

	@Override
	public void setMaxRetries(Integer aValue) {
		maxRetries.set(this, aValue);
	}

	@Override
	public Integer getMaxRetriesObj() {
		return maxRetries.get(this);
	}

	@Override
	public int getRetryInterval() {
		return retryInterval.safeGet(this);
	}

	@Override
	public void setRetryInterval(Integer aValue) {
		retryInterval.set(this, aValue);
	}

	@Override
	public Integer getRetryIntervalObj() {
		return retryInterval.get(this);
	}

	@Override
	public int getFailureBehavior() {
		return failureBehavior.safeGet(this);
	}

	@Override
	public void setFailureBehavior(Integer aValue) {
		failureBehavior.set(this, aValue);
	}

	@Override
	public Integer getFailureBehaviorObj() {
		return failureBehavior.get(this);
	}

	public String getJobConditionText() {
		return jobConditionText.get(this);
	}

	public void setJobConditionText(String aValue) {
		jobConditionText.set(this, aValue);
	}

	public String getJobParametersText() {
		// Converts the stored char array back to a String for callers and for getParameterMap.
		return LegacyUtils.toStr( jobParametersText.get(this) );
	}

	public void setJobParametersText(String aValue) {
		 // Stores the text as a char array. setParameterMap passes null here when clearing the
		 // parameters.
		 jobParametersText.set(this, LegacyUtils.toCharArray( aValue ) );
	}

	@Override
	public boolean isPublish() {
		return publishFlag.get(this);
	}

	@Override
	public void setPublish(boolean aFlag) {
		publishFlag.set(this, aFlag);
	}

	@Override
	public Date getLastExecutionTime() {
		return lastExecutionTime.get(this);
	}

	@Override
	public void setLastExecutionTime(Date aValue) {
		lastExecutionTime.set(this, aValue);
	}

	@Override
	public String getLastModifiedBy() {
		return lastModifiedBy.get(this);
	}

	@Override
	public void setLastModifiedBy(String aValue) {
		lastModifiedBy.set(this, aValue);
	}

	@Override
	public String getCreatedBy() {
		return createdBy.get(this);
	}

	@Override
	public void setCreatedBy(String aValue) {
		createdBy.set(this, aValue);
	}

	public Collection<JobConfigurationPO> getJobConfigurations() {
		return jobConfigurations.get(this);
	}

	public Collection<ScheduleSiteAssignmentPO> getSitesPO() {
		return sitesPO.get(this);
	}

}
