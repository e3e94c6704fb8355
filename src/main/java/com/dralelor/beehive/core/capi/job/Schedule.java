package com.dralelor.beehive.core.capi.job;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.ExtensibleObject;

import java.util.Collection;
import java.util.Date;
import java.util.Map;

/**
 * Object describing a scheduled job to be executed at a specified time.
 * 
 */
public interface Schedule extends ExtensibleObject
{
    /**
     * set maxRetries property. Note: null clears property.
     * 
     * @param aProp the maxRetries property. Note: null clears property.
     */
    void setMaxRetries(Integer aProp);

    /**
     * returns maximum attempts for running this job if in error prior to marking the job as failed
     */
    int getMaxRetries();

    /**
     * set maxExecutionTime property. Note: null clears property.
     * 
     * @param aProp the maxExecutionTime property. Note: null clears property.
     */
    void setMaxExecutionTime(Integer aProp);

    /**
     * @return the current maximal execution time
     */
    int getMaxExecutionTime();

    /**
     * @return last execution time per setLastExecutionTime
     */
    Date getLastExecutionTime();

    /**
     * set a timestamp for the last execution time
     * 
     * @param t Date for last execution time
     */
    void setLastExecutionTime(Date t);

    /**
     * Flag to enable or disable hang detection.
     * 
     * @param aProp
     */
    void setHangDetectionEnabled(boolean aProp);

    /**
     * @return True for enabled hang detection.
     */

    boolean isHangDetectionEnabled();

    /**
     * @param bcc "bcc" email address to which job notifications should be sent.
     */
    public void setEmailBcc(String bcc);

    /**
     * @return "bcc" email address to which job notifications should be sent.
     */
    public String getEmailBcc();

    /**
     * For job run retries: interval before instance of this job will be run again
     */
    public void setRetryInterval(Integer aProp);

    /**
     * Interval before a failed run is retried.
     */
    public int getRetryInterval();

    /**
     * set failureBehavior property. Note: null clears property.
     * 
     * @param aProp the failureBehavior property. Note: null clears property.
     */
    void setFailureBehavior(Integer aProp);

    /**
     * defines what happens on failure, e.g. exit or ignore
     */
    int getFailureBehavior();

    public abstract int getStatus();

    public abstract Collection<Domain> getSites();

    public abstract void addSite(Domain domain);

    public abstract boolean removeSite(Domain domain);

    public abstract void clearSites();

    /**
     * @return unique ID, must never be null.
     */
    public String getID();

    /**
     * @param id unique ID, must never be null
     */
    public void setID(String id);

    public String getDescription();

    public void setDescription(String description);

    public String getPipelineName();

    public void setPipelineName(String pipelineName);

    public String getStartNodeName();

    public void setStartNodeName(String startNodeName);

    public boolean isEnabled();

    public void setEnabled(boolean value);

    /**
     * gets the refs of resources(jobs/pipelines) with which this job is associated
     * 
     * @return resource-refs string
     */
    public String getResources();

    /**
     * sets the refs of resources(jobs/pipelines) with which this job can be associated in case there is no lock-conflict
     * with a job already running with some other schedule
     * 
     * @param resources the refs of resources(jobs/pipelines) with which this schedule can be associated
     */
    public void setResources(String resources);

    public Map<String, String> getParameterMap();

    public void setParameterMap(Map<String, String> parameterMap);

    /**
     * @return true if this is a system job
     */
    public boolean isSystemJob();

    /**
     * @param systemJob true if system job
     */
    public void setSystemJob(boolean systemJob);

    /**
     * The way in which the job execution process should be scoped per scheduler execution. see
     * SCHEDULE_EXECUTION_SCOPE_ORGANIZATION and SCHEDULE_EXECUTION_SCOPE_SITES constants
     * 
     * @return preferred scheduler execution scope.
     */
    public int getExecutionScope();

    /**
     * The way in which the job execution process should be scoped per scheduler execution. see
     * SCHEDULE_EXECUTION_SCOPE_ORGANIZATION and SCHEDULE_EXECUTION_SCOPE_SITES constants
     * 
     * @param executionScope preferred scheduler execution scope.
     */
    public void setExecutionScope(Integer executionScope);

    public String getEmailTo();

    public void setEmailTo(String toEmail);

    public String getEmailFrom();

    public void setEmailFrom(String fromEmail);

    public String getEmailCc();

    public void setEmailCc(String ccEmail);

    public String getNotificationFilter();

    public void setNotificationFilter(String notificationFilter);

    public boolean isNotificationEnabled();

    public void setNotificationEnabled(boolean enableNotification);

    /**
     * Time condition deciding when this schedule fires; see JobTimeCondition subclasses.
     */
    public JobTimeCondition getJobCondition();

    public void setJobCondition(JobTimeCondition cond);

    /**
     * @return the job configuration of the last execution of this schedule
     */
    public JobConfiguration getLastExecution();

    /**
     * Object getters expose the raw stored value, null when cleared, unlike the int getters.
     */
    public Integer getRetryIntervalObj();

    public Integer getMaxRetriesObj();

    public Integer getFailureBehaviorObj();

    public Object getMaxExecutionTimeObj();

    public boolean isPublish();

    public void setPublish(boolean isPublish);

    public String getLastModifiedBy();

    public void setLastModifiedBy(String lastModifiedBy);

    public String getCreatedBy();

    public void setCreatedBy(String createdBy);
}
