package com.dralelor.beehive.core.capi.pipeline;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.request.Request;
import com.dralelor.beehive.core.capi.request.RequestMgr;
import com.dralelor.beehive.core.capi.user.User;
import com.dralelor.beehive.core.capi.util.UUIDMgr;
import com.dralelor.beehive.orm.capi.common.ORMObjectReference;
import com.dralelor.beehive.orm.capi.transaction.ORMRunnable;
import com.dralelor.kernel.ActivityThreadFactory;

import java.util.HashMap;

/**
 * This class helps to encapsulate the execution of pipelines as threads.
 * It is preconfigured with the pipeline to be executed, the user and
 * the domain; a backoffice request is created for the execution.
 *
 * The class is not intended to be instantiated directly, but to be used
 * with the static method createThread.
 *
 */
public class PipelineExecutor extends ORMRunnable
{
    /**
     * All fields are fixed at construction so the worker thread only reads them.
     */
    private final User user;
    private final String cartridgeID;
    /**
     * The domain is held through a reference wrapper and read back with get inside ormRun, on the
     * worker thread, rather than kept as the caller's object.
     */
    private final ORMObjectReference<Domain> pipelineDomainRef = new ORMObjectReference<Domain>();
    private final String pipelineName;
    private final String pipelineStartNode;
    /**
     * Not copied: the caller's map is changed in place by reattachDictionary and passed to the
     * pipeline.
     */
    private final HashMap args;

    /** list of keys in the pipeline dictionary that contain domain references */
    private static final String[] REATTACH_KEYS = new String[]
      {
          PipelineParameters.PDICT_CURRENT_DOMAIN,
          "CurrentPipelineSearchDomain",
      };

    /**
     * This method will create and configure a thread executing the pipeline represented
     * by the parameters that are passed as parameters.
     *
     * @param user
     * @param cartridgeIdentifier
     * @param pipelineDomain
     * @param pipelineName
     * @param pipelineStartNode
     * @param args
     * @return the configured, not yet started thread
     */
    public static Thread createThread(User user,
                                      String cartridgeIdentifier,
                                      Domain pipelineDomain,
                                      String pipelineName,
                                      String pipelineStartNode,
                                      HashMap args)
    {
        // Only way to build an executor, since the constructor is private.
        PipelineExecutor pe = new PipelineExecutor(user, cartridgeIdentifier, pipelineDomain, pipelineName, pipelineStartNode, args);
        Thread th = new ActivityThreadFactory("PipelineExecutor").newThread(pe);
        // The hash code is added to tell apart threads running the same pipeline and start node.
        // Name example: pipeline "Job", node "Start", hash 42 gives
        // "PipelineExecutor_Job-Start42".
        th.setName("PipelineExecutor_" + pipelineName + '-' + pipelineStartNode + pe.hashCode());
        return th;
    }

    /**
     * This method will create and configure a thread executing the pipeline represented
     * by the parameters that are passed as parameters.
     *
     * @param user
     * @param pipelineDomain
     * @param pipelineName
     * @param pipelineStartNode
     * @param args
     * @return the configured, not yet started thread
     */
    public static Thread createThread(User user, Domain pipelineDomain, String pipelineName, String pipelineStartNode, HashMap args)
    {
       // A null cartridge ID makes ormRun use executePipeline instead of executeCartridgePipeline.
       return createThread(user, null, pipelineDomain, pipelineName, pipelineStartNode, args);
    }

    /**
     * Constructs a pipeline executor for the contained information.
     *
     * @param user
     * @param cartridgeIdentifier
     * @param pipelineDomain
     * @param pipelineName
     * @param pipelineStartNode
     * @param args
     */
    private PipelineExecutor(User user,
                             String cartridgeIdentifier,
                             Domain pipelineDomain,
                             String pipelineName,
                             String pipelineStartNode,
                             HashMap args)
    {
        this.user = user;
        this.pipelineDomainRef.set(pipelineDomain);
        this.pipelineName = pipelineName;
        this.pipelineStartNode = pipelineStartNode;
        this.cartridgeID = cartridgeIdentifier;
        this.args = args;
    }

    /**
     * Reattaches the objects held by reference wrappers (ORMObjectReference)
     * under the reattach keys in the pipeline dictionary.
     */
    private void reattachDictionary()
    {
        // A null args map means there is nothing to reattach.
        if (null == this.args) return;
        for(String key : REATTACH_KEYS)
        {
            Object value = ORMObjectReference.attach(this.args.get(key));
            // Keys with no attachable value keep their old entry instead of being overwritten with
            // null.
            if (null != value)
            {
                this.args.put(key, value);
            }
        }
    }


    /**
     * Runs on the new thread. The request created here is removed in finally, even when the
     * pipeline fails.
     */
    public void ormRun()
    {
        // Looked up before try, so a failure here is not logged by the catch below and the finally
        // that removes the request is not reached.
        RequestMgr requestMgr = (RequestMgr) NamingMgr.getInstance().lookupManager("RequestMgr");
        PipelineProcessor processor = (PipelineProcessor) NamingMgr.getInstance().lookupManager(PipelineProcessor.REGISTRY_NAME);
        Domain pipelineDomain = pipelineDomainRef.get();
        try
        {
            // A fresh backoffice request with a new UUID gives the thread its own request and
            // session context.
            Request request = requestMgr.createBackofficeRequest(UUIDMgr.getInstance().createUUIDString());
            if(this.user != null){
                request.getSession().setUser(user);
            }

            if(null != pipelineDomain)
            {
                request.putObject("DomainName", pipelineDomain.getDomainName());
            }

            // Must run inside the new request context, before execution, so the domain objects
            // belong to this thread.
            reattachDictionary();

            PipelineResult result = null;
            if(this.cartridgeID == null ) {
                // The final true allows pipelines that the lookup would otherwise hide to start.
                result = processor.executePipeline(pipelineDomain, pipelineName, pipelineStartNode, 0, args,  true);
            } else {
                result = processor.executeCartridgePipeline(pipelineDomain, cartridgeID, pipelineName, pipelineStartNode, 0, args);
            }
            // A null result means the pipeline did not start; it is not logged.
            if (result != null && result.hasFinishedWithException())
            {
                Logger.log(LogScope.ERROR, "core", this, "ISH-CORE-1", result.getException(), "Error executing pipeline '" + pipelineName + '-' + pipelineStartNode + '\'');
            }
        }
        catch (Throwable e)
        {
            Logger.log(LogScope.ERROR, "core", this,
                                          "ISH-CORE-1", e,
                                          "Error executing pipeline '" + pipelineName + '-' + pipelineStartNode + "'.");
        } finally {
        	// Removing the request in finally keeps a request from staying attached to this thread
        	// after failures.
        	requestMgr.removeRequest();
        }
        
    }
}
