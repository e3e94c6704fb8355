package com.dralelor.beehive.core.pipelet.log;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainProvider;
import com.dralelor.beehive.core.capi.file.FileUtils;
import com.dralelor.beehive.core.capi.job.JobConfiguration;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.request.Request;
import com.dralelor.beehive.core.capi.request.Session;
import com.dralelor.beehive.core.internal.request.JobSession;
import com.dralelor.kernel.logging.KernelLogger;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.PatternLayout;

/**
 * This pipelet creates a logger specific for the current job and its logging into
 * a separate logfile located in "log/Batch-<job name>-<timestamp>.log" below the impex directory
 * of the organization domain.
 * The pipelet puts the new logger into the current job session object within the request and puts it into the 
 * pipeline dictionary under "BatchLogger".
 * 
 * Make sure to call CloseBatchlogger to flush and close all appenders.
 */
public class CreateBatchLogger extends Pipelet {

    /**
     * job configuration dictionary name
     */
    public static final String DN_JOB_CONFIGURATION = "JobConfiguration";
    
    /**
     * batch logger dictionary name - will be placed in the pipeline dictionary for later use
     * by other pipelets
     */
    public static final String DN_BATCH_LOGGER = "BatchLogger";
    
    /**
     * for the batch log, we have the following layout:
     * [log date] LogLevel Message
     */
    public static final PatternLayout BATCH_LOG_LAYOUT = new PatternLayout("[%d{yyyy-MM-dd HH:mm:ss.SSS z}] %p %m%n");

    public static final String CN_LOG_LEVEL = "LogLevel";
    
    private Level logLevel = Level.WARN;

    
    /**
     * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#execute(PipelineDictionary)
     */
    @Override
    public int execute(PipelineDictionary dict) throws PipeletExecutionException {
        JobConfiguration jobConfiguration = (JobConfiguration) dict.get(DN_JOB_CONFIGURATION);
        if (null == jobConfiguration) {
            throw new PipeletExecutionException("Mandatory input parameter '" + DN_JOB_CONFIGURATION + "' not available in pipeline dictionary.");
        }
        
        DomainProvider domainProvider = DomainProvider.getInstance();
        Domain organizationDomain = domainProvider.getOrganizationDomain();
        String impexBaseDir = FileUtils.getUnitImpexDirectory(organizationDomain.getDomainName());
        String logDir = impexBaseDir + File.separator + "log";
        // Millisecond precision keeps file names distinct when the same job starts more than once
        // within a second.
        String timestamp = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
        String logFileName = "Batch-"+ jobConfiguration.getName() + "-" + timestamp + ".log";
        String appenderFileName = logDir + File.separator + logFileName;
        FileAppender batchAppender = null;
        try
        {
            // Passing false truncates any existing file of the same name instead of appending to
            // it.
            batchAppender = new FileAppender(new PatternLayout(BATCH_LOG_LAYOUT.getConversionPattern()), appenderFileName, false);
        }
        catch (IOException ioex)
        {
            // If the file cannot be opened, the pipelet fails before any logger state or log file
            // name is recorded.
            throw new PipeletExecutionException("Could not open log file", ioex);
        }
        // Only the bare file name is stored, without the log directory path.
        jobConfiguration.setLogFileName(logFileName);
        
        // The logger is keyed by the job UUID, so CloseBatchLogger closes the same logger when
        // given the same JobConfiguration.
        KernelLogger batchLogger = KernelLogger.getBatchLog(jobConfiguration.getUUID());
        batchLogger.addAppender(batchAppender);
        // The level defaults to WARN unless init read another value from the pipelet
        // configuration.
        batchLogger.setLevel(logLevel);

        Session session = Request.getCurrent().getSession();
        // The logger is attached to the session only for job sessions; other sessions just get it
        // through the dictionary.
        if (session instanceof JobSession)
        {
        	((JobSession)session).setBatchLogger(batchLogger);
        }

        dict.put(DN_BATCH_LOGGER, batchLogger);
        
        return Pipelet.PIPELET_NEXT;
    }
    
    /**
     * Reads the configured log level.
     * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#init()
     */
    @Override
    public void init() {
        String cfg_logLevel = (String) getConfiguration().get(CN_LOG_LEVEL);
        if (StringUtils.isNotBlank(cfg_logLevel)) {
            // Level.toLevel returns DEBUG for a name it does not recognise, so a typo lowers the
            // level rather than failing.
            this.logLevel = Level.toLevel(cfg_logLevel);
        }
    }

}
