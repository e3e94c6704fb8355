package com.dralelor.beehive.core.capi.job;

import com.dralelor.beehive.core.capi.common.Manager;
import com.dralelor.beehive.core.internal.job.JobStatisticPO;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

public interface JobStatisticMgr extends Manager
{
    String REGISTRY_NAME = "JobStatisticMgr";

    /**
     * returns the statistic for given parameters.
     * 
     * @param site
     * @param jobname
     * @param date
     */
    public abstract JobStatistic getJobStatistic(String site, String jobname, Date date);

    /**
     * loads an existing JobStatisticPO from the repository or creates a new one.
     * 
     * @param site
     * @param jobname
     * @param date
     */
    public abstract JobStatistic obtainJobStatistic(String site, String jobname, Date date);

    /**
     * Returns a collection of JobStatisticPO.
     * 
     * @param date
     */
    public abstract Collection<JobStatisticPO> getJobStatisticsForDate(Date date);

    /**
     * returns a collection of job statistics based on the given parameters
     * 
     * @param date
     * @param site
     * @param jobname
     */
    public abstract Collection<JobStatisticPO> getJobStatistics(Date date, String site, String jobname);

    /**
     * returns ArrayList<String> which contains all sites from JobStatisticPOs
     */
    public abstract ArrayList<String> getJobStatisticSites();

    /**
     * returns ArrayList<String> which contains all job names from JobStatisticPOs
     */
    public abstract ArrayList<String> getJobStatisticJobNames();
}
