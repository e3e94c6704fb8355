package com.dralelor.beehive.core.internal.pipeline;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.beehive.core.rapi.pipeline.DPipeletNode;
import com.dralelor.beehive.core.rapi.pipeline.DPlaceholderNode;

/**
 * A pipeline node that acts as a placeholder, e.g. for a pipelet node.
 * On execution it simply passes control on to its 'next' transition.
 */
public class PlaceholderNode extends PipelineNode {
	
	// outgoing transitions for the next/error connectors of this node
	private Transition nextTransition;
	/**
	 * Stored so the connector is accepted, but executeNode never follows it, so an 'error' link on
	 * a placeholder is never taken.
	 */
	private Transition errorTransition;
	
	/**
	 * Creates a placeholder node from the given definition.
	 * @param aPipeline the pipeline this node belongs to
	 * @param def a definition of this node
	 */
	public PlaceholderNode(Pipeline aPipeline, DPlaceholderNode def) {
		super(aPipeline, def);
	}
	
	public PlaceholderNode(Pipeline aPipeline, DPipeletNode def) {
		super(aPipeline, def);
	}
	
    /**
     * Only "next" and "error" are accepted; any other name, including null, is a fatal init error.
     * A second call for the same connector silently replaces the first.
     */
    public void setOutTransition(String aConnector, Transition aOutTransition) throws PipelineInitializationException {
    	
    	if ("next".equals(aConnector)) {
    		nextTransition = aOutTransition;
    	} else if ("error".equals(aConnector)) {
    		errorTransition = aOutTransition;
    	} else {
    		fatalInitError("Invalid connector name '" + aConnector + "'");
    	}
    }
    
    public Transition getNextTransition() {
    	return nextTransition;
    }
	 
    public Transition executeNode(Domain domain, Pipeline pipeline, PipelineDictionary dictionary, PipelineRequest request) throws PipelineExecutionException {
    	// a placeholder does nothing itself, it just continues with the 'next' transition
    	return nextTransition;
    }
    
    public boolean isValid() {
    	// A placeholder without a 'next' transition is invalid, because executeNode would return
    	// null and end the flow.
    	return super.isValid() && (nextTransition != null);
    }
    
    public String toString() {
    	StringBuilder returnStr = new StringBuilder();
    	returnStr.append("[PlaceholderNode]\n"); 
		returnStr.append("nodeID: ").append(getNodeID()).append('\n');
		returnStr.append("next:   ").append(nextTransition).append('\n');
		return returnStr.toString();
    }


}
