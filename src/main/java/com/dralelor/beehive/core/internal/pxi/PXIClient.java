package com.dralelor.beehive.core.internal.pxi;

import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.internal.pipeline.PipelineNode;

/**
 * Class providing client specific resources. One such client typically represents a
 * connected debugger.
 *
 */
public class PXIClient {
	private String clientName;
	private int clientId;
	private int timeout;
	private long timestamp;
	/**
	 * Stored and returned unchanged; this class never interprets its value.
	 */
	private int nextCommand;
	
	// Logically builds the pipeline callstack
	private String contextPipelineName = null;
	private String currentPipelineName = null;
	private String lastCommandPipelineName = null;
	
	// Scheduling specific members
	// The node on top of the PipelineExecutionHandler's node stack.
	private PipelineNode currentNode = null;

	// A node child of the current node determined by scheduling/interception.
	private PipelineNode nextNode = null;
	
	// Split nodes are special. If one steps over a split node, the next node is an end node
	// and belongs to the same pipeline. In that case, the current node plus the pipeline are 
	// updated only at time, when the end node is executed.
	// The stepNodePipelineName and stepNodeNodeId form a pair to properly identify the split node
	// respectively remember it on step over time.
	private String stepNodePipelineName = null;
	/**
	 * Only meaningful together with stepNodePipelineName, because a node id alone does not
	 * identify a node across pipelines.
	 */
	private String stepNodeNodeId = null;
	
	// Store the current site
	private String currentSiteName = null;
	
	// Store the current pipeline dictionary
	private PipelineDictionary pipelineDictionary = null;
	
	// Store the dictionary inspector
	private DictionaryInspector dInspector = null;
	
	/**
	 * Starts at zero until set, so a first comparison against it sees an empty stack.
	 */
	private int lastCommandCallStackSize = 0;
	
	/**
	 * Constructor.
	 * 
	 * @param clientName
	 * @param clientId
	 * @param timeout
	 * @param timestamp
	 */
	public PXIClient(String clientName, int clientId, int timeout, long timestamp)
	{
		this.clientName = clientName;
		this.clientId = clientId;
		this.timeout = timeout;
		this.timestamp = timestamp;
	}

	/**
	 * @param clientName the clientName to set
	 */
	public void setClientName(String clientName) {
		this.clientName = clientName;
	}

	/**
	 * @return the clientName
	 */
	public String getClientName() {
		return clientName;
	}

	/**
	 * @param clientId the clientId to set
	 */
	public void setClientId(int clientId) {
		this.clientId = clientId;
	}

	/**
	 * @return the clientId
	 */
	public int getClientId() {
		return clientId;
	}

	/**
	 * @param timeout the timeout to set
	 */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	/**
	 * @return the timeout
	 */
	public int getTimeout() {
		return timeout;
	}

	/**
	 * @param timestamp the timestamp to set
	 */
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * @return the timestamp
	 */
	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * @param nextCommand the nextCommand to set
	 */
	public void setNextCommand(int nextCommand) {
		this.nextCommand = nextCommand;
	}

	/**
	 * @return the nextCommand
	 */
	public int getNextCommand() {
		return nextCommand;
	}

	/**
	 * @param pipelineName the current pipeline name to set
	 */
	public void setCurrentPipelineName(String pipelineName) {
		this.currentPipelineName = pipelineName;
	}

	/**
	 * @return the current pipeline name 
	 */
	public String getCurrentPipelineName() {
		return currentPipelineName;
	}

	/**
	 * @param pipelineName the context pipeline name to set
	 */
	public void setContextPipelineName(String pipelineName) {
		this.contextPipelineName = pipelineName;
	}

	/**
	 * @return the context pipeline name 
	 */
	public String getContextPipelineName() {
		return contextPipelineName;
	}
	
	/**
	 * @param callStackSize the last command stack size
	 */
	public void setLastCommandCallStackSize(int callStackSize){
		this.lastCommandCallStackSize = callStackSize;
	}
	
	/**
	 * @return the last command stack size
	 */
	public int getLastCommandCallStackSize(){
		 return this.lastCommandCallStackSize;
		}

	/**
	 * @param lastCommandPipelineName the last command pipeline name to set
	 */
	public void setLastCommandPipelineName(String lastCommandPipelineName) {
		this.lastCommandPipelineName  = lastCommandPipelineName;
	}

	/**
	 * @return lastCommandPipelineName
	 */
	public String getLastCommandPipelineName() {
		return lastCommandPipelineName;
	}

	/**
	 * @param currentNode the current Node
	 */
	public void setCurrentNode(PipelineNode currentNode){
		this.currentNode = currentNode;
	}

	/**
	 * @return the current Node
	 */
	public PipelineNode getCurrentNode(){
		return currentNode;
	}

	/**
	 * @param nextNode this holds the node, which will be executed if the PipelineExecutionHandler continues execution
	 */
	public void setNextNode(PipelineNode nextNode){
		this.nextNode = nextNode;
	}

	/**
	 * @return  the node, which will be executed if the PipelineExecutionHandler continues execution
	 */
	public PipelineNode getNextNode(){
		return nextNode;
	}
	
	/**
	 * @param pipelineDictionary this holds the current PipelineDictionary
	 */
	public void setPipelineDictionary(PipelineDictionary pipelineDictionary){
		this.pipelineDictionary = pipelineDictionary;
	}

	/**
	 * @return  the current site name
	 */
	public String getCurrentSiteName(){
		return this.currentSiteName;
	}
	
	/**
	 * @param siteName the current site name
	 */
	public void setCurrentSiteName(String siteName){
		this.currentSiteName = siteName;
	}

	/**
	 * @return the current PipelineDictionary
	 */
	public PipelineDictionary getPipelineDictionary(){
		return pipelineDictionary;
	}

	/**
	 * @param pipelineName this holds the pipeline name, it is set when a split node is traversed
	 */
	public void setStepNodePipelineName(String pipelineName) {
		this.stepNodePipelineName = pipelineName;
	}

	/**
	 * @return  the name of the pipeline of the split node which was traversed when stepping over it
	 */
	public String getStepNodePipelineName() {
		return stepNodePipelineName;
	}

	/**
	 * @param nodeId this holds the id of the split node
	 */
	public void setStepNodeNodeId(String nodeId) {
		this.stepNodeNodeId = nodeId;
	}

	/**
	 * @return  the current split node's id
	 */
	public String getStepNodeNodeId() {
		return stepNodeNodeId;
	}
	
	/**
	 * @return  the DictionaryInspector object for the Client
	 */
	public DictionaryInspector createDictionaryInspector(){
		// Without a current node nothing has halted, so there is no inspector. System pipelines
		// get an object-path inspector; all others get script inspection.
		if(currentNode == null){
			return null;
		}
		if(currentNode.getPipeline().isSystemPipeline()){
			dInspector = new ObjectPathDictionaryInspector(pipelineDictionary);
		}else{
			dInspector = new ScriptDictionaryInspector(pipelineDictionary);
		}
		return dInspector;
	}

	/**
	 * @return  the DictionaryInspector object for the Client
	 */
	public DictionaryInspector getDictionaryInspector(){
		return dInspector;
	}

	/**
	 * Removes the DictionaryInspector object for the Client
	 */
	public void removeDictionaryInspector(){
		dInspector = null;
	}

	/**
	 * @return true if a DictionaryInspector object exists for the Client
	 */
	public boolean hasDictionaryInspector(){
		return dInspector != null;
	}

	/**
	 * Wakes one thread blocked in doWait on this client. The monitor must be held for notify,
	 * hence synchronized.
	 */
	public synchronized void doNotify(){
		this.notify();
	}

	/**
	 * Blocks the calling thread until doNotify is called on this same client. A notify that comes
	 * before the wait is not remembered, so a call can also block after the notify it was waiting
	 * for.
	 */
	public synchronized void doWait() throws InterruptedException{
		this.wait();
	}
}
