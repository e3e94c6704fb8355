/*
 * Serves remote staging calls: each call that takes an identification first has StagingMgr check
 * it, then runs a pipeline, queries domains or process components, or copies a staging process.
 * Pipelines run either synchronously through executePipeline, which returns the result dictionary
 * as a serializable map, or in a new PipelineExecutor thread. That thread creates its own
 * backoffice request, runs the pipeline and, on any failure, moves the staging process named by
 * "StagingProcessID" into an error state. The three managers are looked up once in the constructor
 * and shared by all methods and executor threads.
 */
package com.dralelor.beehive.core.rapi.staging;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.PipelineProcessor;
import com.dralelor.beehive.core.capi.pipeline.PipelineResult;
import com.dralelor.beehive.core.capi.request.Request;
import com.dralelor.beehive.core.capi.request.RequestMgr;
import com.dralelor.beehive.core.capi.staging.StagingConstants;
import com.dralelor.beehive.core.capi.staging.StagingMgr;
import com.dralelor.beehive.core.capi.staging.StagingProcess;
import com.dralelor.beehive.core.capi.staging.StagingProcessComponent;
import com.dralelor.beehive.core.capi.staging.StagingProcessComponentState;
import com.dralelor.beehive.core.capi.staging.StagingProcessState;
import com.dralelor.beehive.core.capi.staging.StagingState;
import com.dralelor.beehive.core.capi.staging.process.StagingContext;
import com.dralelor.beehive.core.capi.staging.process.StagingProcessMgr;
import com.dralelor.beehive.core.capi.staging.process.StagingStateMgr;
import com.dralelor.beehive.core.capi.staging.process.StagingStateThread;
import com.dralelor.beehive.core.capi.util.UUIDMgr;
import com.dralelor.beehive.core.internal.environment.ServerEnvironment;
import com.dralelor.beehive.core.rapi.common.ServiceImpl;
import com.dralelor.beehive.foundation.util.Iterators;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * The staging service.
 */
public class StagingServiceImpl extends ServiceImpl implements StagingService
{

    public void processStaging(String identification, String pipelineDomainName, HashMap pipelineDict) throws IdentificationException
    {
        try
        {
            // An SQLException from the check is logged and turned into an IdentificationException
            // with a fixed message, so the caller never sees the database error.
            stagingMgr.checkPermissionID(identification);
        }
        catch (SQLException ex)
        {
            Logger.log(LogScope.ERROR, "core", this, "core.Exception", ex);
            throw new IdentificationException("Database error occurred during identification of editing system.");
        }

        // The mode becomes the start node of the "StagingProcess" pipeline; a missing key throws
        // IllegalArgumentException, after the identification check.
        String processMode = (String)pipelineDict.get("StagingProcessMode");
        if (processMode == null)
           throw new IllegalArgumentException("Could not find staging process mode in pipeline dictionary.");

        PipelineExecutor lExecuteStaging = new PipelineExecutor(pipelineDomainName,
                                                                "StagingProcess",
                                                                processMode,
                                                                pipelineDict);
        // Returns as soon as the thread starts; the caller gets no result, and failures are
        // handled inside the thread.
        lExecuteStaging.start();
    }


    public void executeAsyncPipeline(String identification, String pipelineDomainName, String pipeline, String node, Map dictionary)
    throws IdentificationException, SQLException
    {
        // Unlike processStaging, an SQLException from the check reaches the caller unchanged.
        stagingMgr.checkPermissionID(identification);

        PipelineExecutor executeAsyncPipeline = new PipelineExecutor(pipelineDomainName, pipeline, node, dictionary);
        executeAsyncPipeline.start();
    }


    public Map executePipeline(String identification, String domain, String pipeline, String node, Map dictionary)
    throws SQLException, IdentificationException
    {
        stagingMgr.checkPermissionID(identification);

        // Lookup domain. If no domain was found execute pipeline within the system domain.
        Domain aDomain = domainMgr.getDomainByName(domain);
        if (aDomain == null)
        {
            Logger.log(StagingConstants.LOG_SCOPE, "staging", this,
              "Could not find domain with name " + domain + "! Using root site instead.");
            // Unknown domain names fall back to the system domain.
            aDomain = domainMgr.getSystemDomain();
        }

        PipelineResult result;

        Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2205", pipeline, node, aDomain.getDomainName());
        // The dictionary is copied into a new HashMap, so the pipeline works on its own map.
        result = executePipeline(aDomain, pipeline, node, new HashMap(dictionary));

        // In case an exception happened, just forward it. But wrap it into a
        // system exception to ensure client don't needs to import too much.
        if(result.hasFinishedWithException())
        {
            // The pipeline's exception is rethrown wrapped in SystemException.
            throw new SystemException(result.getException());
        }
        return result.getPipelineDictionary().convertToSerializableMap();
    }


    public Iterator createProcessComponentsIterator(String identification, String pinID)
    throws IdentificationException, SQLException
    {
        stagingMgr.checkPermissionID(identification);
        // pinID is used as a domain name; null or an unknown name gives an empty iterator instead
        // of an exception.
        if(pinID == null)
        {
            return Iterators.createEmptyIterator();
        }
        Domain domain = domainMgr.getDomainByName(pinID);
        if(domain == null)
        {
            return Iterators.createEmptyIterator();
        }
        Iterator rows = stagingMgr.createProcessComponentsIterator(domain);
        // convert the process components into serializable component states
        return convertIntoRemoteIterator(rows);
    }


    public void copyStagingProcess(String identification, String oldStagingProcessUUID)
    throws IdentificationException, SQLException
    {
        // The start is logged before the identification check, so these lines appear even when the
        // check fails.
        Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "core.StdInfo1", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        String hostName = ServerEnvironment.getInstance().getHostName();
        Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "core.StdInfo1", "Starting staging process '" +
                             oldStagingProcessUUID + "' on instance " + hostName + ".");

        stagingMgr.checkPermissionID(identification);

        // Runs only after the identification check has passed.
        stagingProcessMgr.copyStagingProcess(oldStagingProcessUUID);

    }

    public boolean doesDomainExists(String identification, String domainUUID)
    throws IdentificationException, SQLException
    {
        stagingMgr.checkPermissionID(identification);
        Domain result = domainMgr.getDomainByUUID(domainUUID);
        return result != null;
    }

    /**
     * No identification is needed; a non-null current process counts as running.
     */
    public boolean isStagingProcessRunning()
    {
        StagingProcess currentStagingProcess = stagingProcessMgr.getCurrentStagingProcess();
        return currentStagingProcess != null;
    }


    /**
     * Utility class used to execute a staging pipeline.
     */
    class PipelineExecutor extends Thread
    {
        private String pipelineDomainName;
        private String pipelineName = null;
        private String startNode = null;
        /**
         * Read once from the arguments in the constructor and used only by setErrorState; it is
         * null if "StagingProcessID" is absent.
         */
        private String stagingProcessID = null;
        private Map args;

        PipelineExecutor(String inPipelineDomainName, String inPipeline, String inStartNode, Map inArgs)
        {
            pipelineDomainName = inPipelineDomainName;
            pipelineName = inPipeline;
            startNode = inStartNode;
            args = inArgs;
            stagingProcessID = (String)args.get("StagingProcessID");
            // The hash code makes the thread name differ per executor instance.
            setName("PipelineExecutor"+String.valueOf(hashCode()));
        }
        /**
         * executes the specified pipeline.
         */
        public void run()
        {
            boolean failed = false;
            PipelineProcessor pipelineProcessor = (PipelineProcessor)NamingMgr.getInstance().lookupManager("PipelineProcessor");
            RequestMgr requestMgr = (RequestMgr)NamingMgr.getInstance().lookupManager("RequestMgr") ;
            // Created before the try block so finally can always remove the request.
            Request request = requestMgr.createBackofficeRequest(UUIDMgr.getInstance().createUUIDString());
            try
            {
                // now every time a pipeline starts we reinitialize the StagingContext
                StagingContext ctx = (StagingContext) args.get("StagingContext");
                // A StagingContext passed in the arguments is reinitialized before each pipeline
                // run.
                if (ctx != null)
                    ctx.reinitialize();

                Domain aDomain = domainMgr.getDomainByName(pipelineDomainName);

                // If no domain was found, execute pipeline in root site.
                if (aDomain == null)
                {
                    aDomain = domainMgr.getRootSite();
                    // The name is replaced so the request and the log messages name the root site
                    // actually used.
                    pipelineDomainName = aDomain.getDomainName();
                    Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2203", pipelineDomainName);
                }

                // the pipeline's templates are looked up in the cartridges of its domain, as the synchronous call sets it
                request.putObject("DomainName", pipelineDomainName);

                Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2204", pipelineName, startNode, pipelineDomainName);

                // Note: This pipeline executes within backoffice request!
                PipelineResult result = pipelineProcessor.executePipeline(
                    aDomain,
                    pipelineName,
                    startNode,
                    0,
                    new HashMap(args), true);

                // In case an exception happened, log it.
                if(result.hasFinishedWithException())
                {
                    // A pipeline that finished with an exception is treated like a thrown one and
                    // triggers the error state.
                    failed = true;
                    Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2443", result.getException(),
                        pipelineName+"-"+startNode, aDomain.getDomainName());
                }
            }
            catch (Throwable ex)
            {
                // Catches every Throwable, including Errors, so any failure reaches the error
                // handling in finally.
                Logger.log(LogScope.ERROR, "core", this, "ISH-CORE-500", ex);
                failed = true;
            }
            finally
            {
                // The error state is set before the request is removed.
                if (failed)
                {
                    // If pipeline failed, our last try is to set staging process to the error state.
                    setErrorState("ErrorExecutingLivePipeline");
                }
                requestMgr.removeRequest();
            }
        }

        private void setErrorState(String stateName)
        {
            // Wrap everything into try/catch to be sure the error handler is lossless.
            try
            {
                StagingStateMgr stagingStateMgr = (StagingStateMgr)NamingMgr.getInstance().lookupManager("StagingStateMgr");
                StagingProcessMgr stagingProcessMgr = (StagingProcessMgr)NamingMgr.getInstance().lookupManager("StagingProcessMgr");
                StagingState state = stagingStateMgr.getStagingStateByName(stateName);
                StagingProcess process = stagingProcessMgr.getStagingProcessByUUID(stagingProcessID);
                // The state change runs in a separate thread and join blocks until it ends, so run
                // does not finish before the state is set.
                Thread thread = new Thread(new StagingStateThread(process, state));
                thread.start();
                thread.join();
            }
            catch (Exception ex)
            {
                // Any Exception is logged with the state name and not rethrown, so setErrorState
                // never throws one.
                Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2444", ex, stateName);
            }
        }
    }

    // convert the process components into a list of StagingProcessComponentStates.
    public Iterator convertIntoRemoteIterator(Iterator processComponents)
    {
        Vector result = new Vector();
        while (processComponents.hasNext())
        {
            // Each component is paired with a StagingProcessState built from its own staging
            // process; an empty input gives an empty iterator.
            StagingProcessComponent row = (StagingProcessComponent)processComponents.next();
            StagingProcessState process = new StagingProcessState(row.getStagingProcess());
            StagingProcessComponentState processState = new StagingProcessComponentState(row, process);
            result.addElement(processState);
        }
        // return a resettable iterator
        return Iterators.createResettableIterator(result.elements());
    }

    /**
     * Create new instance of the staging service.
     */
    public StagingServiceImpl()
    {
        // These assignments stick because the field initializers to null below run before the
        // constructor body.
        stagingMgr = (StagingMgr)NamingMgr.getInstance().lookupManager("StagingMgr");
        stagingProcessMgr = (StagingProcessMgr)NamingMgr.getInstance().lookupManager("StagingProcessMgr");
        domainMgr = (DomainMgr)NamingMgr.getInstance().lookupManager("DomainMgr");
    }

    private StagingMgr stagingMgr = null;
    private StagingProcessMgr stagingProcessMgr = null;
    private DomainMgr domainMgr = null;

}
