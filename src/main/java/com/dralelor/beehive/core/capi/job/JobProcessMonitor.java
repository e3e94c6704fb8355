package com.dralelor.beehive.core.capi.job;

/**
 * interface for job progress monitoring.
 * 
 */
public interface JobProcessMonitor
{
    /**
     * Progress is tracked as a work count against a total; getPercentComplete relates the two.
     */
    public abstract boolean isRunning();

    public abstract void setTotalWork(int totalWork);

    public abstract int getTotalWork();

    public abstract void worked(int worked);

    public abstract int getWorkCount();

    /**
     * Sets the label to be shown next to the progress bar.
     */
    public void setWorkMessage(String message);

    public String getWorkMessage();

    public abstract void setLogFileName(String fileName);

    public abstract String getLogFileName();

    /**
     * Returns the percentage of the task that is completed. 0 = 0%, 100 = 100%
     */
    public abstract int getPercentComplete();

    /**
     * Controls the interval between persisting the worked value.
     * 
     * @param interval - the percent interval at which to persist the worked value
     */
    public abstract void setWorkedPersistInterval(int interval);

    /**
     * Marks the monitored work as done.
     */
    public void done();
} // end of interface.
