/*
 * Declares the stored settings and run results of one job: retry, execution-time and
 * hang-detection limits, the pipeline and start node to run, the owning site and user, and the
 * outcome of the last execution. Because it also extends JobProcessMonitor, the same object
 * reports progress while the job runs.
 */
package com.dralelor.beehive.core.capi.job;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.ExtensibleObject;
import com.dralelor.beehive.core.capi.user.User;

import java.util.Date;

public interface JobConfiguration extends ExtensibleObject, JobProcessMonitor
{
    /**
     * The setters here take a boxed Integer, while the matching getters return a primitive int.
     */
    public abstract void setMaxRetries(Integer aProp);

    public abstract int getMaxRetries();

    public abstract void setRetryInterval(Integer aProp);

    public abstract int getRetryInterval();

    public abstract void setRetryAttempts(Integer aProp);

    public abstract int getRetryAttempts();

    public abstract void setFailureBehavior(Integer aProp);

    public abstract int getFailureBehavior();

    public abstract void setRetry(boolean aProp);

    public abstract boolean isRetry();

    public abstract void setMaxExecutionTime(Integer aProp);

    public abstract int getMaxExecutionTime();

    public abstract void setHangDetectionEnabled(boolean aProp);

    public abstract boolean isHangDetectionEnabled();

    public abstract int getJobType();

    public abstract void setJobType(Integer aProp);

    public abstract String getName();

    public abstract void setName(String aProp);

    public abstract String getDescription();

    public abstract void setDescription(String aProp);

    public abstract String getPipelineName();

    public abstract void setPipelineName(String aProp);

    public abstract String getStartNodeName();

    public abstract void setStartNodeName(String aProp);

    /**
     * Last start time, durations, status, error code and error text are read-only through this
     * interface, since it declares no setters for them.
     */
    public abstract Date getLastExecutionTime();

    public abstract int getLastExecutionDuration();

    public abstract int getDuration();

    public abstract int getStatus();

    public abstract int getErrorCode();

    public abstract String getErrorText();

    public abstract String getLastExecutionInstanceId();

    public abstract void setLastExecutionInstanceId(String aProp);

    public abstract Schedule getSchedule();

    public abstract Domain getSite();

    public abstract void setSite(Domain aProp);

    public abstract String getLogin();

    public abstract User getUser();

    public abstract boolean isUserNull();

    public abstract boolean isPublish();

    public abstract void setPublish(boolean aProp);

}
