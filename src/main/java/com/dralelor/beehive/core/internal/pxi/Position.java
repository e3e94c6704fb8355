package com.dralelor.beehive.core.internal.pxi;

/**
 * Class representing where the PipelineExecutionHandler stopped. This is mostly used to take the 
 * position with a breakpoint hit and reuse that information to properly determine the target position
 * before and after a step.
 *
 */
public class Position {
	/**
	 * Any field may be null when the default constructor is used.
	 */
	private String pipelineName;
	private String nodeId;
	/**
	 * Identifies the node that will run after nodeId, so a step can be resolved relative to the
	 * breakpoint that was hit.
	 */
	private String nextNodeId;
	
	/**
	 * Default constructor
	 */
	public Position()
	{		
	}
	
	/**
	 * Constructor
	 * 
	 * @param pipelineName
	 * @param nodeId
	 * @param nextNodeId
	 */
	public Position(String pipelineName, String nodeId, String nextNodeId)
	{
		this.pipelineName = pipelineName;
		this.nodeId = nodeId;
		this.nextNodeId = nextNodeId;
	}

	/**
	 * @param pipeName the pipelineName to set
	 */
	public void setPipelineName(String pipeName)
	{
		pipelineName = pipeName;
	}

	/**
	 * @return the pipelineName
	 */
	public String getPipelineName()
	{
		return pipelineName;
	}

	/**
	 * @param node the node identifier to set
	 */
	public void setNodeId(String node)
	{
		nodeId = node;
	}

	/**
	 * @return the node identifier
	 */
	public String getNodeId()
	{
		return nodeId;
	}

	/**
	 * @param node the identifier of the next node to set
	 */
	public void setNextNodeId(String node)
	{
		nextNodeId = node;
	}

	/**
	 * @return the identifier of the next node
	 */
	public String getNextNodeId()
	{
		return nextNodeId;
	}
}
