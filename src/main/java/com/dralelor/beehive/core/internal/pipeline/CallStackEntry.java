package com.dralelor.beehive.core.internal.pipeline;

import java.util.Map;

/**
 * An entry of the pipeline call stack.
 */
public class CallStackEntry {

	/**
	 * Package-private fields, so code in this package can read them directly without the getters.
	 */
	CallNode callNode;
	String startNodeName;
	/**
	 * The initializer is always overwritten by the constructor.
	 */
	long callStartTime=0;
	Object parameterMap;
	Map parameters;
	
	/**
	 * Values are stored as given, without copying; parameterMap and parameters may be shared with
	 * the caller.
	 */
	public CallStackEntry(CallNode callNode, Object parameterMap, Map parameters, String startNodeName, long callStartTime)
	{
		this.callNode = callNode;
		this.startNodeName = startNodeName;
		this.callStartTime = callStartTime;
		this.parameterMap = parameterMap;
		this.parameters = parameters;
	}
	
	/**
	 * Returns the current call node.
	 * @return The call node of the current call.
	 */
	public CallNode getCallNode()
	{
		return this.callNode;	
	}
	
	/**
	 * Returns the pipeline call time.
	 * @return The exact point in time when the call started.
	 */
	public long getCallStartTime()
	{
		return this.callStartTime;
	}	

	/**
	 * Returns the start node name of the current sub pipeline call.
	 * @return Name of the start node in the currently called sub pipeline.
	 */
	public String getStartNodeName()
	{
		return this.startNodeName;
	}	
	
	/**
	 *  Returns the parameterMap that was passed to the pipeline when it started
	 *  execution.
	 */
	public Object getHttpParameterMap()
	{
	    return this.parameterMap;
	}
	
	/**
	 *  Returns a map of the request parameters that were passed to the pipeline when it started
	 *  execution.
	 */
	public Map getRequestParameters()
	{
	    return this.parameters;
	}
}
