package com.dralelor.beehive.core.internal.pipeline;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineExecutionException;
import com.dralelor.beehive.core.rapi.pipeline.DStopNode;

/**
 * A stop point terminates pipeline execution, returning from all sub pipeline calls.
 */
public class StopNode extends PipelineNode {

    // name of the node
    private String name;

    /**
     * Save data defined by the given <code>DStopNode</code>-object
     * to this pipeline node object
     *
     * @param aPipeline the pipeline belonging to this pipeline node.
     * @param def the stop node definition.
     */
    public StopNode(Pipeline aPipeline, DStopNode def) {
        super(aPipeline, def);

        setName(def.getName());
    }

    /**
     * Sets the name of the stop point.
     */
    public void setName(String aName) {
        this.name = aName;
    }

    /**
     * Returns the name of the stop point or null if no name is set.
     */
    public String getName() {
        return this.name;
    }

    /**
     * Tests if this pipeline node is valid
     *
     * @return a boolean indicating if this pipeline node is valid
     */
    public boolean isValid() {
        return super.isValid();
    }

    /* (non-Javadoc)
     * @see com.dralelor.beehive.core.internal.pipeline.PipelineNode#executeNode(com.dralelor.beehive.core.capi.domain.Domain,
     *  com.dralelor.beehive.core.internal.pipeline.Pipeline, com.dralelor.beehive.core.capi.pipeline.PipelineDictionary,
     * com.dralelor.beehive.core.internal.pipeline.PipelineRequest)
     */
    public Transition executeNode(Domain domain, Pipeline pipeline, PipelineDictionary dictionary, PipelineRequest request) throws PipelineExecutionException {

        // return from all sub pipelines
        CallStackEntry stackEntry = null;
        // The cast requires the dictionary to be a PipelineDictionaryImpl; any other
        // implementation throws ClassCastException.
        PipelineDictionaryImpl wwdict = (PipelineDictionaryImpl) dictionary;

        // Unwinds one sub-call per iteration until returnFromSubCall reports no frame left, so
        // execution ends at the top-level pipeline.
        do {
            stackEntry = null;
            stackEntry = wwdict.returnFromSubCall();
        } while (stackEntry != null);

        // Returning null means no next transition, which terminates execution.
        return null;

    }

    /**
     * Returns a string representation of a pipeline node instance for debugging
     * purposes only.
     *
     * @return a string representation with information about this pipeline node
     */
    public String toString() {
        StringBuilder returnStr = new StringBuilder();
        returnStr.append("[StopNode]\n");
        returnStr.append("nodeID: ").append(getNodeID()).append('\n');
        returnStr.append("name:   ").append(name != null ? name : "<unnamed>").append('\n');
        return returnStr.toString();
    }
}
