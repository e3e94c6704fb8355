package com.dralelor.beehive.core.internal.pipeline;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.beehive.core.rapi.pipeline.DJoinNode;

/**
 * This class represents a join node in a pipeline graph. A join node is an internal
 * node which simply passes the control flow on to its next transition.
 *
 */
public class JoinNode extends PipelineNode
{
    /**
     * The next transition.
     */
    private Transition nextTransition;

    /**
     * Creates a join node.
     *
     * @param aPipeline  The pipeline this join node is associated with.
     * @param node       The node representation
     */
    public JoinNode(Pipeline aPipeline, DJoinNode node)
    {
        // The next transition is not set here; it is wired later through setOutTransition.
        super(aPipeline, node);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setOutTransition(String aConnector, Transition aTransition) throws PipelineInitializationException
    {
        // "next" is the only connector a join node accepts; any other name is reported through
        // error().
        if ("next".equals(aConnector))
        {
            this.nextTransition = aTransition;
        }
        else
        {
            this.error("Invalid connector name '" + aConnector + "'");
        }
    }

    /**
     * Returns the next transition.
     *
     * @return The next transition.
     */
    public Transition getNextTransition()
    {
        return this.nextTransition;
    }

    /**
     * Executes the node.
     *
     * @param domain The domain the request is from
     * @param contextPipeline The context pipeline for this execution.
     * @param dictionary The dictionary used for this execution.
     * @param request The request.
     * @return The transition to some other node.
     * @throws PipelineExecutionException
     *             if the node cannot be executed.
     */
    @Override
    public Transition executeNode(Domain domain, Pipeline contextPipeline, PipelineDictionary dictionary, PipelineRequest request) throws PipelineExecutionException
    {
        // A join node does no work of its own; it only hands control to its single outgoing
        // transition, which may be null if none was wired.
        return this.nextTransition;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isValid()
    {
        // Without an outgoing transition the node would end the flow, so such a node counts as
        // invalid.
        return super.isValid() && (this.nextTransition != null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
        return new StringBuilder().append("[JoinNode]\n")
                                  .append("nodeID: ").append(this.getNodeID()).append('\n')
                                  .append("next:   ").append(this.nextTransition).append('\n')
                                  .toString();
    }
}
