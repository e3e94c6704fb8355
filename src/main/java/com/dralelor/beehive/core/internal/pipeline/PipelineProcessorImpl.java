package com.dralelor.beehive.core.internal.pipeline;

import com.dralelor.beehive.core.capi.common.ManagerImpl;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.environment.PropertyMgr;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineProcessor;
import com.dralelor.beehive.core.capi.pipeline.PipelineResult;
import com.dralelor.beehive.core.capi.preference.InstanceType;
import com.dralelor.beehive.core.capi.request.Request;
import com.dralelor.beehive.core.capi.request.RequestMgr;
import com.dralelor.beehive.core.capi.request.ServletResponse;
import com.dralelor.beehive.core.capi.util.UUIDMgr;
import com.dralelor.beehive.core.internal.environment.ServerEnvironment;
import com.dralelor.beehive.core.internal.request.SessionImpl;
import com.dralelor.beehive.core.rapi.pipeline.DPipelineIdentifier;
import com.dralelor.beehive.core.rapi.pipeline.DPipelineSetIdentifier;

import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * Implementation of the pipeline processor.
 */
public class PipelineProcessorImpl
    extends ManagerImpl
    implements PipelineProcessor
{
    // private variables
    private static final PipelineProcessor instance = new PipelineProcessorImpl();

    private static final String ERROR_PIPELINE_STARTNODE = "Error";

    // hashmap, maps domain uuids to prefix pipelines
    private final HashMap<String, String> prefixPipelines = new HashMap<String, String>();

    /**
     * Private constructor, use the getInstance() method instead.
     */
    private PipelineProcessorImpl()
    {
        // initialize the debugging service
        DebuggingService.getInstance().onInitPipelineProcessor(this);
    }

    /**
     * Returns the singleton instance of the PipelineProcessor.
     */
    public static PipelineProcessor getInstance()
    {
        // Eagerly created singleton; constructing it registers this processor with the debugging
        // service once, when the class is loaded.
        return PipelineProcessorImpl.instance;
    }

    private RequestMgr getRequestMgr()
    {
        return (RequestMgr) NamingMgr.getInstance().lookupManager("RequestMgr");
    }

    private DomainMgr getDomainMgr()
    {
        return (DomainMgr) NamingMgr.getInstance().lookupManager("DomainMgr");
    }

    private PipelineMgr getPipelineMgr()
    {
        return (PipelineMgr) NamingMgr.getInstance().lookupManager("PipelineMgr");
    }

    /**
     * Executes the specified pipeline of the given cartridge. Private start
     * nodes are allowed.
     * 
     * @param aDomain
     *            The domain on which to execute the pipeline.
     * @param aPipelineName
     *            The name of the pipeline to execute.
     * @param aStartNodeName
     *            The name of the start node.
     * @return The result of the pipeline execution.
     */
    public PipelineResult executeCartridgePipeline(Domain aDomain, String aCartridgeIdentifier, String aPipelineName, String aStartNodeName, int aPipelineDictionaryID, HashMap dictValues)
    {
        return executePipeline(aDomain, aCartridgeIdentifier, aPipelineName, aStartNodeName, aPipelineDictionaryID, null, dictValues, null, true);
    }

    /**
     * Executes the specified pipeline. The pipeline lookup is going to be on
     * the domain that was passed. Only public start nodes are allowed.
     * 
     * @param aDomain
     *            The domain on which to execute the pipeline.
     * @param aPipelineName
     *            The name of the pipeline to execute.
     * @param aStartNodeName
     *            The name of the start node.
     * @return The result of the pipeline execution.
     */
    public PipelineResult executePipeline(Domain aDomain, String aPipelineName, String aStartNodeName, int aPipelineDictionaryID, HashMap dictValues)
    {
        return executePipeline(aDomain, null, aPipelineName, aStartNodeName, aPipelineDictionaryID, null, dictValues, null, false);
    }

    /**
     * Overloaded executePipeline() method that optionally allows private
     * start nodes.
     */
    public PipelineResult executePipeline(Domain aDomain, String aPipelineName, String aStartNodeName, int aPipelineDictionaryID, HashMap dictValues, boolean allowPrivateStartNode)
    {
        return executePipeline(aDomain, null, aPipelineName, aStartNodeName, aPipelineDictionaryID, null, dictValues, null, allowPrivateStartNode);
    }

    /**
     * Overloaded executePipeline() method that optionally allows private
     * start nodes and passes parameters to system pipelines.
     */
    public PipelineResult executePipeline(Domain aDomain, String aPipelineName, String aStartNodeName, int aPipelineDictionaryID, HashMap dictValues, HashMap parameters, boolean allowPrivateStartNode)
    {
        return executePipeline(aDomain, null, aPipelineName, aStartNodeName, aPipelineDictionaryID, null, dictValues, parameters, allowPrivateStartNode);
    }

    /**
     * Executes a start node of the Error pipeline.
     * 
     * @param aDomain
     *            The domain on which to do the pipeline lookup.
     * @param aStartNodeName
     *            The name of the start node to execute.
     * @param aDictionary
     *            The pipeline dictionary to use, or null.
     * @param dictValues
     *            values added to the dictionary before executing the error
     *            pipeline
     * @return The result of the pipeline execution.
     */
    public PipelineResult executeErrorPipeline(Domain aDomain, String aStartNodeName, PipelineDictionary aDictionary, HashMap dictValues)
    {
        if(aDictionary == null)
        {
            aDictionary = new PipelineDictionaryImpl();
        }
        return executePipeline(aDomain, null, ERROR_PIPELINE_STARTNODE, aStartNodeName, 0, aDictionary, dictValues, null, true);
    }

    /**
     * This is the main pipeline execution method.
     */
    private PipelineResult executePipeline(Domain aDomain, String aCartridgeIdentifier, String aPipelineName, String aStartNodeName, int aDictionaryID, PipelineDictionary aDictionary, HashMap dictValues,
            HashMap parameters, boolean allowPrivateStartNode)
    {
        Pipeline pipeline = null;
        PipelineResultImpl result = null;
        StartNode startNode = null;

        boolean debug = Logger.isLogScopeEnabled(LogScope.DEBUG);

        Request currentRequest = determineCurrentRequest();

        // remember the current pipeline dictionary to restore it afterwards
        PipelineDictionary oldDict = currentRequest.getPipelineDictionary();
        try
        {
            if(debug)
            {
                Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1", "PipelineProcessorImpl: request for execution of pipeline (" + aPipelineName + ")");
            }

            // This functionality is primarily used for interactions
            // in interaction scenarios, we lookup the session pipeline
            // dictionary by its PDID
            if(aDictionaryID < 0)
            {
                SessionImpl session = (SessionImpl) currentRequest.getSession();
                PipelineDictionaryStore store = session.getPipelineDictionaryStore();
                // A negative PDID marks a continuation; the store is keyed by its positive value,
                // e.g. PDID -7 looks up entry 7.
                aDictionary = store.getPipelineDictionary(-aDictionaryID);
                String protocol = (String) currentRequest.getObject("_SCHEME");

                // does this PD require secure communication, if yes and the
                // protocol is http
                // then take the last stateless pipeline stored in the call
                // state
                if(aDictionary != null && aDictionary.getRequiresSecureCommunication() && "http".equalsIgnoreCase(protocol))
                {
                    // A secure dictionary reached over plain http is not resumed; the call falls
                    // back to the last stateless pipeline and start node recorded in its call
                    // state.
                    PipelineCallState callState = ((PipelineDictionaryImpl) aDictionary).getCallState();

                    if(callState.getLastStatelessPipeline() != null && callState.getLastStatelessStartNode() != null)
                    {
                        aPipelineName = callState.getLastStatelessPipeline();
                        aStartNodeName = callState.getLastStatelessStartNode();
                        aDictionary.setRequiresSecureCommunication(false);
                        aDictionary = null;
                        // Any value of 0 or more sends the call down the regular lookup path
                        // below, with a fresh dictionary.
                        aDictionaryID = 1; // simulate the old behavior of not
                        // having a dictionary
                    }
                }
                // If we have a dictionary and it is valid, then we continue.
                else if(aDictionary != null && (store.getNextPipelineDictionaryID() == (-aDictionaryID) || ((PipelineDictionaryImpl) aDictionary).validate()))
                {
                    // continue on a copy of the stored dictionary
                    aDictionary = (PipelineDictionaryImpl) ((PipelineDictionaryImpl) aDictionary).clone();
                    // The clone becomes the request's dictionary, so the stored original is not
                    // changed by the continued run.
                    currentRequest.setPipelineDictionary(aDictionary);
                    // Execution resumes at the start node saved in the call state, not at
                    // aStartNodeName; that name only appears in error messages.
                    startNode = ((PipelineDictionaryImpl) aDictionary).getCallState().getContinueStartNode();
                    pipeline = startNode.getPipeline();

                    if(pipeline == null)
                    {
                        throw new PipelineExecutionException("Pipeline not found (" + aPipelineName + ") for current domain (" + aDomain.getDomainName() + ")");
                    }
                    // Clean up reference of template object to the pipeline.
                    aDictionary.setTemplate(null);
                    
                    // next clear the call state of the dictionary
                    ((PipelineDictionaryImpl) aDictionary).getCallState().setContinueStartName(null);
                    ((PipelineDictionaryImpl) aDictionary).getCallState().setContinueStartNode(null);

                    // do not cache data that has been collected within the
                    // continuation
                    currentRequest.getServletResponse().preventPageCaching();
                }
                else
                {
                    // An unknown or invalid PDID falls back to a regular call on the named
                    // pipeline with a new dictionary.
                    aDictionary = null;
                    aDictionaryID = 1;
                }
            }

            // this is a regular call, i.e. without a previous interaction
            if(aDictionaryID >= 0)
            {
                // lookup the pipeline
                if(aCartridgeIdentifier == null)
                {
                    // Without a cartridge the lookup goes by domain only; with a cartridge it is
                    // restricted to that cartridge.
                    pipeline = getPipeline(aDomain, aPipelineName);
                    if(pipeline == null)
                    {
                        throw new PipelineExecutionException("Pipeline not found (" + aPipelineName + ") for current domain (" + aDomain.getDomainName() + ")");
                    }
                }
                else
                {
                    pipeline = getPipeline(aDomain, aCartridgeIdentifier, aPipelineName);
                    if(pipeline == null)
                    {
                        throw new PipelineExecutionException("Pipeline not found (" + aPipelineName + ") for cartridge (" + aCartridgeIdentifier + ")");
                    }
                }

                startNode = pipeline.getStartNode(aStartNodeName);
                if(startNode == null)
                {
                    throw new PipelineExecutionException("Start node not found (" + aStartNodeName + ") for pipeline (" + aPipelineName + ").");
                }

                // Private start nodes are refused unless the caller opted in; the cartridge and
                // error pipeline entry points always allow them.
                if(allowPrivateStartNode == false && startNode.isPublic() == false)
                {
                    throw new PipelineExecutionException("Start node is not public (" + aStartNodeName + ") for pipeline (" + aPipelineName + ").");
                }

                // create pipeline dictionary object
                aDictionary = createPipelineDictionary(startNode, aDictionary);

                if(aDictionary == null)
                {
                    throw new PipelineExecutionException("Pipeline dictionary not found for(" + aPipelineName + ") for cartridge (" + aCartridgeIdentifier + ")");
                }

                PipelineCallState callState = ((PipelineDictionaryImpl) aDictionary).getCallState();
                // Records this entry point so that a later http continuation of a secure
                // dictionary can fall back to it.
                callState.setLastStateless(aPipelineName, aStartNodeName, null);
            }

            // test to verify usage of pipeline
            if(pipeline == null)
            {
                throw new PipelineExecutionException("Pipeline not found (" + aPipelineName + ") for cartridge (" + aCartridgeIdentifier + ")");
            }
            else if(aDictionary == null)
            {
                throw new PipelineExecutionException("Pipeline dictionaRY aDictionary not found (" + aPipelineName + ") for cartridge (" + aCartridgeIdentifier + ")");
            }

            // Parameters are handed only to system pipelines; for any other pipeline they are
            // ignored.
            if(pipeline.isSystemPipeline())
            {
                ((PipelineDictionaryImpl) aDictionary).setParameters(parameters);
            }

            // add optional dictionary values to dictionary
            if(dictValues != null)
            {
                ((PipelineDictionaryImpl) aDictionary).addDictValues(dictValues);
            }

            // add the current domain
            if(aDomain != null)
            {
                // Applied after dictValues, so a caller-supplied CurrentDomain entry is
                // overwritten.
                aDictionary.put("CurrentDomain", aDomain);
            }

            PipelineRequest request = new PipelineRequest();

            // start the execution.
            if(startNode == null)
            {
                throw new PipelineExecutionException("Pipeline startNode is null during execution of (" + aPipelineName + ") for cartridge (" + aCartridgeIdentifier + ")");
            }

            // do prefix pipeline execution if start node is public
            if(startNode.isPublic())
            {
                if((result = (PipelineResultImpl) executeSitePrefixPipeline(aDomain, pipeline, startNode, aDictionary, request)) != null)
                {
                    // An interaction or an exception in the prefix ends the call here, and the
                    // target pipeline is never run.
                    if(result.hasFinishedWithInteraction() || result.hasFinishedWithException())
                    {
                        result.disablePageCaching();
                        return result;
                    }
                }
            }

            if(debug)
            {
                Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1", "Executing pipeline: " + aPipelineName + '-' + aStartNodeName);
            }

            result = (PipelineResultImpl) pipeline.executePipeline(aDomain, startNode, aDictionary, request);

            // do not cache data that has been collected in a non-continuation
            // pipeline
            if(aDictionaryID != 0)
            {
                result.disablePageCaching();
            }

            // if an exception occures execute the error handler of the pipeline
            if(result.hasFinishedWithException())
            {
                result = (PipelineResultImpl) executePipelineErrorHandler(aDomain, pipeline, result, request);
            }
        }
        // here is the exception handling
        catch(Exception ex)
        {
            if(debug)
            {
                Logger.log(LogScope.DEBUG, "core", this, "core.Exception", ex);
            }

            // this is just a misformed pipeline call without an underlying cause
            if(ex instanceof PipelineExecutionException && ex.getCause() == null)
            {
                Object[] logObjects = { aPipelineName, ex.toString() };
                Logger.logError("core", this, "ISH-CORE-2368", logObjects);
            }

            // Failures never propagate to the caller; they come back as a result that carries the
            // exception.
            result = new PipelineResultImpl(aDictionary, ex);
            result.disablePageCaching();
        }

        // reset the old pipeline dictionary
        if(oldDict != null)
        {
            currentRequest.setPipelineDictionary(oldDict);
        }

        return result;
    }

    /**
     * Looks up a pipeline in the search domain and executes a non-public start
     * node of it in the execution domain.
     */
    public PipelineResult findAndExecutePipeline(Domain aExecutionDomain, Domain aPipelineSearchDomain, String aPipelineName, String aStartNodeName, HashMap dictValues)
    {
        Pipeline pipeline = null;
        PipelineResultImpl result = null;
        StartNode startNode = null;

        PipelineDictionary dictionary = null;

        Request currentRequest = determineCurrentRequest();

        // remember the current pipeline dictionary to restore it afterwards
        PipelineDictionary oldDict = currentRequest.getPipelineDictionary();

        try
        {
            Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1", "PipelineProcessorImpl: request for execution of pipeline (" + aPipelineName + ")");

            // lookup the pipeline
            pipeline = getPipeline(aPipelineSearchDomain, aPipelineName);

            if(pipeline == null)
            {
                throw new PipelineExecutionException("Pipeline not found (" + aPipelineName + ") for current domain (" + aPipelineSearchDomain.getDomainName() + ")");
            }

            startNode = pipeline.getStartNode(aStartNodeName);

            if(startNode == null)
            {
                throw new PipelineExecutionException("Start node not found (" + aStartNodeName + ") for pipeline (" + aPipelineName + ").");
            }

            // if job, public start nodes are not allowed
            if(startNode.isPublic())
            {
                throw new PipelineExecutionException("Public start nodes not allowed for job pipeline. Start node (" + aStartNodeName + ") for pipeline (" + aPipelineName + ").");
            }

            // create pipeline dictionary object
            dictionary = createPipelineDictionary(startNode, null);

            PipelineCallState callState = ((PipelineDictionaryImpl) dictionary).getCallState();
            callState.setLastStateless(aPipelineName, aStartNodeName, null);

            // add optional dictionary values to dictionary
            if(dictValues != null)
            {
                ((PipelineDictionaryImpl) dictionary).addDictValues(dictValues);
            }

            // add the current domain
            if(aExecutionDomain != null)
            {
                dictionary.put("CurrentDomain", aExecutionDomain);
            }

            if(aPipelineSearchDomain != null)
            {
                // Lets the pipeline know where it was found when that domain differs from the
                // execution domain.
                dictionary.put("CurrentPipelineSearchDomain", aPipelineSearchDomain);
            }

            PipelineRequest request = new PipelineRequest();

            Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1", "Executing pipeline: " + aPipelineName + '-' + aStartNodeName);

            result = (PipelineResultImpl) pipeline.executePipeline(aExecutionDomain, startNode, dictionary, request);

            // if an exception occures execute the error handler of the pipeline
            if(result.hasFinishedWithException())
            {
                result = (PipelineResultImpl) executePipelineErrorHandler(aExecutionDomain, pipeline, result, request);
            }
        }
        // here is the exception handling
        catch(Exception ex)
        {
            Logger.log(LogScope.DEBUG, "core", this, "core.Exception", ex);

            result = new PipelineResultImpl(dictionary, ex);
            result.disablePageCaching();
        }

        // reset the old pipeline dictionary
        if(oldDict != null)
        {
            currentRequest.setPipelineDictionary(oldDict);
        }

        return result;
    }

    /**
     * Executes the error handler node of a pipeline.
     * 
     * @param aDomain
     *            The domain on which to execute the handler.
     * @param pipeline
     *            The pipeline on which to execute the handler.
     * @param result
     *            the initial PipelineResult that caused the execution of the
     *            handler.
     */
    private PipelineResult executePipelineErrorHandler(Domain aDomain, Pipeline pipeline, PipelineResultImpl result, PipelineRequest request)
    {
        // The error handler is the start node named "Error" inside the failing pipeline itself;
        // without one, the failed result is returned as it is.
        StartNode errorNode = pipeline.getStartNode(ERROR_PIPELINE_STARTNODE);
        PipelineDictionary aDictionary = null;

        if(errorNode != null)
        {
            Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1", "Executing error handler of pipeline (" + pipeline.getName() + ")");

            // get dictionary from initial result
            aDictionary = result.getPipelineDictionary();

            // add standard error variables
            aDictionary.put("PipelineName", pipeline.getName());
            aDictionary.put("Exception", result.getException());

            String errorText = null;
            // Exception messages are hidden on production instances, where ErrorText is always
            // empty.
            if(ServerEnvironment.getInstance().getInstanceType() != InstanceType.PRODUCTION)
            {
                errorText = result.getException().getMessage();
            }
            if(errorText == null)
            {
                errorText = "";
            }

            aDictionary.put("ErrorText", errorText);

            // reset platform response.
            ServletResponse response = Request.getCurrent().getServletResponse();
            if(response != null)
            {
                // Output already buffered by the failed run is discarded so that the handler
                // writes a fresh response.
                response.resetBuffer();
            }

            // execute the error handler node
            result = (PipelineResultImpl) pipeline.executePipeline(aDomain, errorNode, aDictionary, request);

            // for error handler results page chaching must be disabled.
            result.disablePageCaching();
        }
        else
        {
            Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1", "Could not find error handler of pipeline (" + pipeline.getName() + ")");
        }

        return result;
    }

    /**
     * Looks up the specified pipeline of a cartridge.
     *
     * @param aCartridgeIdentifier
     *            the cartridge identifier
     * @param aPipelineName
     *            The name of the pipeline to search for.
     * @return The Pipeline object found with the search criteria.
     */
    public Pipeline getPipeline(Domain aDomain, String aCartridgeIdentifier, String aPipelineName)
    {
        return this.getPipelineMgr().lookupPipeline(aDomain, aCartridgeIdentifier, aPipelineName);
    }

    public Pipeline getPipeline(Domain domain, String pipelineName)
    {
        return this.getPipelineMgr().lookupPipeline(domain, null, pipelineName);
    }

    /**
     * Clears the cached prefix pipeline lookups of all sites if no set
     * identifier is passed.
     * 
     * @param setIdentifier
     *            identifies the site (parent or regular) for which to reload
     *            its linked pipeline sets.
     */
    public synchronized void reloadPipelines(DPipelineSetIdentifier setIdentifier)
    {
        if(setIdentifier == null)
        {
            // The cached prefix lookups are cleared only when no identifier is passed; a specific
            // identifier changes nothing.
            this.prefixPipelines.clear();
        }
    }

    /**
     * Does nothing.
     * 
     * @param identifier
     *            identifies the pipeline and the domain the pipeline belongs
     *            to.
     */
    public synchronized void reloadPipeline(DPipelineIdentifier identifier)
    {
    }

    /**
     * Executes the (if any) start pipelines check for the property key:
     * dralelor.pipelines.ExecuteUponServerStart the value is a listing of
     * PipelineName-Startnode, e.g. Home-Show
     */
    public void executeServerStartPipelines()
    {
        String property = PropertyMgr.getInstance().getProperty("dralelor.pipelines.ExecuteUponServerStart", "").trim();
        if(property.length() == 0)
        {
            Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1", "No start pipelines configured under property dralelor.pipelines.ExecuteUponServerStart");
            return;
        }

        StringTokenizer pipelines = new StringTokenizer(property);
        while(pipelines.hasMoreTokens())
        {
            String pipeline = pipelines.nextToken();
            int startNodeIndex = pipeline.indexOf('-');

            // Requires a dash with at least one character on each side, e.g. "Home-Show" gives
            // "Home" and "Show", while "-Show" and "Home-" are rejected. The split is at the first
            // dash.
            if(startNodeIndex > 0 && startNodeIndex < pipeline.length() - 1)
            {
                String name = pipeline.substring(0, startNodeIndex);
                String startNodeName = pipeline.substring(startNodeIndex + 1);
                executeServerStartPipeline(name, startNodeName);
            }
            else
            {
                Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1", "Invalid configured start pipeline:" + pipeline + " (expected PipelineName-StartNode)");
            }

        }

    }

    /**
     * Executes the specified server start pipeline using the root site's
     * context.
     */
    private void executeServerStartPipeline(String aPipelineName, String aStartNodeName)
    {
        try
        {
            Domain rootSite = getDomainMgr().getRootSite();
            String rootSiteName = rootSite.getDomainName();
            String sessionID = UUIDMgr.getInstance().createUUIDString();
            // A temporary request with a fresh session ID supplies the request context these
            // pipelines run in; it is removed in the finally block.
            Request request = getRequestMgr().createTemporaryRequest(sessionID);
            request.putObject("DomainName", rootSiteName);

            HashMap params = new HashMap();

            Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1", "Executing configured start pipeline:" + aPipelineName + "-" + aStartNodeName + " SessionID:" + sessionID);
            // Dictionary ID 0 with a new dictionary, and private start nodes are allowed.
            executePipeline(rootSite, aPipelineName, aStartNodeName, 0, params, true);
            Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1", "Finished configured start pipeline" + aPipelineName + "-" + aStartNodeName);
        }
        catch(Exception ex)
        {
            Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1", "Exception while executing start pipeline:" + aPipelineName + "-" + aStartNodeName + " (" + ex.toString() + ")");
        }
        finally
        {
            // Always removes the temporary request, even after a failure, so that it does not stay
            // on the thread.
            getRequestMgr().removeRequest();
        }
    }

    /**
     * Creates a PipelineDictionary object.
     *
     * @param startNode
     *            The start node.
     */
    private PipelineDictionary createPipelineDictionary(StartNode startNode, PipelineDictionary aDictionary) throws PipelineExecutionException
    {
        // get current request
        Request request = Request.getCurrent();

        PipelineDictionaryImpl dictionary = (PipelineDictionaryImpl) aDictionary;

        // create a new pipeline dictionary if necessary
        if(dictionary == null)
        {
            // Intermediate start nodes can only be resumed with an existing dictionary, never
            // started with a fresh one.
            if(startNode.isIntermediate())
            {
                throw new PipelineExecutionException("Can not call intermediate start node without a PDID (" + startNode.getNodeID() + ")");
            }
            dictionary = new PipelineDictionaryImpl();
        }

        // set the current dictionary on the request
        request.setPipelineDictionary(dictionary);

        return dictionary;
    }

    /**
     * Returns the current request object or creates an temporary request object
     * if no current request object can be found in the request thread.
     */
    private Request determineCurrentRequest()
    {
        RequestMgr mgr = this.getRequestMgr();

        Request current = mgr.getRequest();
        if(current == null)
        {
            // create a temporary request if no regular request object was
            // stored.
            String sessionID = UUIDMgr.getInstance().createUUIDString();
            current = mgr.createTemporaryRequest(sessionID);
            Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1", "PipelineProcessorImpl: create new temporary request, session ID: " + sessionID);
        }

        return current;
    }

    /**
     * This method tries to find a prefix pipeline for the specified domain,
     * pipeline and start node. If a pipeline was found this pipeline will be
     * executed.
     */
    private PipelineResult executeSitePrefixPipeline(Domain aDomain, Pipeline pipeline, StartNode aStartNode, PipelineDictionary aDictionary, PipelineRequest aRequest)
    {
        boolean debug = Logger.isLogScopeEnabled(LogScope.DEBUG);

        // The error pipeline and system pipelines never get a prefix run.
        if(pipeline.getName().equals(ERROR_PIPELINE_STARTNODE))
        {
            return null;
        }

        // system pipelines to not have the prefix execution
        if(pipeline.getName().startsWith("__SYSTEM__"))
        {
            return null;
        }

        if(debug)
        {
            Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1", "Lookup a prefix pipeline for: " + pipeline.getName() + '-' + aStartNode.getName());
        }

        String type = pipeline.getModelPipeline().getType();
        String defaultStartNode = "Start";

        PipelineResult result = null;
        Pipeline prefixPipeline = null;

        // Cache per domain UUID: "Prefix" means a Prefix pipeline was found, and a null value
        // means none was found, so the lookup is not repeated. The map is read and written here
        // only while holding this processor's lock.
        boolean cached;
        String cachedPrefix;
        synchronized(this)
        {
            cached = prefixPipelines.containsKey(aDomain.getUUID());
            cachedPrefix = prefixPipelines.get(aDomain.getUUID());
        }
        if(cached)
        {
            if(cachedPrefix != null)
            {
                prefixPipeline = getPipeline(aDomain, "Prefix");
            }
        }
        else
        {
            prefixPipeline = getPipeline(aDomain, "Prefix");
            if(prefixPipeline != null)
            {
                synchronized(this)
                {
                    prefixPipelines.put(aDomain.getUUID(), "Prefix");
                }
            }
            else
            {
                if(debug)
                {
                    Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1", "No Prefix pipeline found for site " + aDomain.getDomainName());
                }
                synchronized(this)
                {
                    prefixPipelines.put(aDomain.getUUID(), null);
                }
            }
        }

        if(prefixPipeline != null)
        {
            if(debug)
            {
                Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1", "Lookup prefix pipeline: " + prefixPipeline.getName() + " for pipeline type: " + type);
            }
            StartNode prefixStartNode = null;

            // Startnode for specified type exists
            if(type != null && (prefixStartNode = prefixPipeline.getStartNode(type)) != null)
            {
                // use type-based startnode only
            }
            // Startnode with type name does not exist, so try the Start
            // node
            else
            {
                prefixStartNode = prefixPipeline.getStartNode(defaultStartNode);
            }

            // if a suitable startnode exists, set the call state on the
            // dictionary and execute the prefix pipeline
            if(prefixStartNode != null)
            {
                // backup original dictionary call state
                PipelineCallState orgCallState = ((PipelineDictionaryImpl) aDictionary).getCallState();
                ((PipelineDictionaryImpl) aDictionary).setCallState(new PipelineCallState());

                // set dictionary values useful for prefix pipelines
                aDictionary.put("CurrentPipelineName", pipeline.getName());
                aDictionary.put("CurrentStartNodeName", aStartNode.getName());

                if(debug)
                {
                    Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1", "Executing prefix pipeline: " + prefixPipeline.getName() + '-' + prefixStartNode.getName());
                }

                result = prefixPipeline.executePipeline(aDomain, prefixStartNode, aDictionary, aRequest);

                // if an exception occured execute the error handler of the
                // pipeline
                if(result.hasFinishedWithException())
                {
                    // A failing prefix is handled by the prefix pipeline's own Error node, not by
                    // the target pipeline's one.
                    result = executePipelineErrorHandler(aDomain, prefixPipeline, (PipelineResultImpl) result, aRequest);
                }

                // restore original dictionary call state
                ((PipelineDictionaryImpl) aDictionary).setCallState(orgCallState);
            }
        }

        return result;
    }

}
