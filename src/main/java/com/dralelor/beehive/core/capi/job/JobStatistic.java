/*
 * Declares a stored statistic for one site, job name and date, holding the total run duration and
 * the execution count; addDuration and incExecutions add to those totals alongside the plain
 * setters.
 */
package com.dralelor.beehive.core.capi.job;

import com.dralelor.beehive.core.capi.domain.PersistentObject;

import java.util.Date;

public interface JobStatistic extends PersistentObject
{
    public abstract Date getStatisticDate();

    public abstract void setStatisticDate(Date aProp);

    public abstract String getSiteName();

    public abstract void setSiteName(String aProp);

    public abstract String getJobName();

    public abstract void setJobName(String aProp);

    public abstract int getDuration();

    public abstract void setDuration(int aProp);

    public abstract void addDuration(int aProp);

    public abstract int getExecutions();

    public abstract void setExecutions(int aProp);

    public abstract void incExecutions();

}
