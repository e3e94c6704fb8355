package com.dralelor.beehive.core.internal.request;

import com.dralelor.beehive.core.capi.timezone.TimeZoneHelper;
import com.dralelor.beehive.core.capi.user.User;
import com.dralelor.kernel.logging.KernelLogger;

import java.util.TimeZone;

/**
 * Implementation of a job (background processing) session providing session based objects.
 */
public class JobSession extends SessionImpl {
  
  /** Prefix to be used for IDs of job sessions. */
  public static final String JOB_PREFIX = "JB";
  
  /**
   * Public constructor.
   * 
   * @param jobID ID of the job owning this instance.
   * @param domainID ID of the domain the job runs in.
   * @param user user executing the job 
   */
  public JobSession(String jobID, String domainID, User user) {
    // The site time zone depends on getDomain(), so it can only be resolved after the superclass
    // has set the domain.
    super(jobID, domainID, user);
    TimeZone stz = TimeZone.getTimeZone(TimeZoneHelper.getSiteTimeZone(getDomain()));
    this.setSiteTimeZone(stz);
    TimeZone itz = TimeZone.getTimeZone(TimeZoneHelper.getInstanceTimeZone());
    this.setInstanceTimeZone(itz);
  }
  
  @Override
  public String getUniqueSessionID() {
    // The "JB" prefix keeps job session IDs apart from IDs of other session kinds that share the
    // same ID space.
    return JOB_PREFIX + getSessionID();
  }
  
  /** Logger for writing batch log content. */
  public KernelLogger batchLogger;
  

  /**
   * Returns the logger to be used for writing batch log content.
   * 
   * @return the batch logger or <code>null</code> if none is set.
   */
  public KernelLogger getBatchLogger() {
    return batchLogger;
  }
  
  /**
   * Sets the logger to be used for writing batch log content.
   * 
   * @param batchLogger the batchLogger to set
   */
  public void setBatchLogger(KernelLogger batchLogger) {
    this.batchLogger = batchLogger;
  }

}
