/*
 * Shuts down the per-job batch logger that CreateBatchLogger sets up. It finds the logger by the
 * job configuration's UUID, closes each attached appender and then detaches them all, so it
 * belongs after the job's last batch log write.
 */
package com.dralelor.beehive.core.pipelet.log;

import com.dralelor.beehive.core.capi.job.JobConfiguration;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.kernel.logging.KernelLogger;

import java.util.Enumeration;

import org.apache.log4j.Appender;

/**
 * This pipelet closes all appenders of the job's batch logger and removes them from the logger
 */
public class CloseBatchLogger extends Pipelet {

    /**
     * job configuration dictionary name
     */
    public static final String DN_JOB_CONFIGURATION = "JobConfiguration";
    
    /**
     * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#execute(PipelineDictionary)
     */
    @Override
    public int execute(PipelineDictionary dict) throws PipeletExecutionException {
        JobConfiguration jobConfiguration = (JobConfiguration) dict.get(DN_JOB_CONFIGURATION);
        // Without the job configuration there is no UUID to find the logger by, so the pipelet
        // fails instead of continuing.
        if (null == jobConfiguration) {
            throw new PipeletExecutionException("Mandatory input parameter '" + DN_JOB_CONFIGURATION + "' not available in pipeline dictionary.");
        }
        
        KernelLogger batchLogger = KernelLogger.getBatchLog(jobConfiguration.getUUID());
        if (batchLogger != null) {
            Enumeration<Appender> appenderEnum = batchLogger.getAllAppenders();
            while (appenderEnum.hasMoreElements()) {
                Appender appender = appenderEnum.nextElement();
                // Each appender is closed while still attached, flushing pending output to its
                // file before the logger drops them all below.
                appender.close();
            }
            batchLogger.removeAllAppenders();
        }
        return Pipelet.PIPELET_NEXT;
    }
}
