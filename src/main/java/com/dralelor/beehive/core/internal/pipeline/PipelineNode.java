/*
 * Abstract base for pipeline nodes: each node belongs to one non-null Pipeline, takes its ID from
 * a DNode, and subclasses implement executeNode, which returns the Transition to follow.
 * fatalLoadError and fatalInitError call error, which disables the owning pipeline and then calls
 * log; log prefixes the pipeline and node names, logs at ERROR level and returns the text that is
 * thrown as PipelineInitializationException.
 */
package com.dralelor.beehive.core.internal.pipeline;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.beehive.core.rapi.pipeline.DNode;

public abstract class PipelineNode
{
    private String nodeID;
    private final Pipeline pipeline;

    public PipelineNode(Pipeline aPipeline, DNode node)
                                                       throws NullPointerException
    {
        // Checked before node.getId(), so a null pipeline gets this message, while a null node
        // still fails with a plain NullPointerException.
        if (aPipeline == null) {
            throw new NullPointerException("Pipeline is null.");
        }
        pipeline = aPipeline;
        nodeID = node.getId();
    }

    public Pipeline getPipeline()
    {
        return pipeline;
    }

    public void setNodeID(String aNodeID) {
        this.nodeID = aNodeID;
    }

    public String getNodeID() {
        return nodeID;
    }

    /**
     * Default for nodes without exits: any call disables the pipeline and fails initialization, so
     * a subclass with exits has to override it.
     */
    public void setOutTransition(String aConnector, Transition aTransition) throws PipelineInitializationException
    {
        fatalInitError("Node type has no outgoing transition");
    }

    public boolean isValid() {
       return (this.nodeID != null);
    }

    public abstract Transition executeNode(Domain currentDomain, Pipeline currentPipeline, PipelineDictionary pdict,
                                           PipelineRequest request) throws PipelineExecutionException;

    /**
     * Splits the name at its first hyphen: for 'Cart-Show' it looks up pipeline 'Cart' in the
     * domain and returns that pipeline's start node 'Show'. Returns null for a null name, a name
     * with no hyphen or one that starts with a hyphen, a name ending right after the first hyphen
     * such as 'A-', or when the lookup throws SystemException or finds no pipeline.
     */
    protected StartNode getStartNode(String pipelineName, Domain domain)
    {
        if (pipelineName == null)
            return null;

        int index = pipelineName.indexOf('-');

        if (index < 1)
            return null;

        String pipeName = pipelineName.substring(0, index);

        if (++index >= pipelineName.length())
            return null;

        String startNodeName = pipelineName.substring(index);

        Pipeline pipe = null;
        try
        {
            PipelineProcessorImpl pipelineProcessor = (PipelineProcessorImpl)PipelineProcessorImpl.getInstance();
            pipe = pipelineProcessor.getPipeline(domain, pipeName);
        }
        catch(SystemException rex)
        {
            rex.printStackTrace();
        }

        return (pipe == null) ? null : (pipe.getStartNode(startNodeName));
    }

    void fatalLoadError(String errMsg) throws PipelineInitializationException
    {
        errMsg = error(errMsg);
        throw new PipelineInitializationException(errMsg);
    }

    void fatalInitError(String errMsg) throws PipelineInitializationException
    {
        errMsg = error(errMsg);
        throw new PipelineInitializationException(errMsg);
    }

    String error(String errMsg)
    {
        pipeline.disable();
        return log(errMsg);
    }

    String log(String errMsg)
    {
        final String pipelineName = pipeline.getName();
        if (pipelineName != null)
        {
            if (nodeID != null)
                errMsg = "Pipeline '" + pipelineName + "', node '" + nodeID + "': " + errMsg;
            else
                errMsg = "Pipeline '" + pipelineName + "': " + errMsg;
        }
        Logger.log(LogScope.ERROR,"core", this, "core.StdInfo1", errMsg);
        return errMsg;
    }

}
