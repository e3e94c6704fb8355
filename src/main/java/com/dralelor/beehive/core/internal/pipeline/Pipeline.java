package com.dralelor.beehive.core.internal.pipeline;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.job.JobConfiguration;
import com.dralelor.beehive.core.capi.job.Schedule;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipelineAbortException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.beehive.core.capi.pipeline.PipelineResult;
import com.dralelor.beehive.core.capi.pipeline.TemplateExecutionException;
import com.dralelor.beehive.core.capi.request.Request;
import com.dralelor.beehive.core.internal.environment.ServerEnvironment;
import com.dralelor.beehive.core.internal.log.APIViolationLogger;
import com.dralelor.beehive.core.internal.performance.PerformanceMgrImpl;
import com.dralelor.beehive.core.internal.performance.PerformanceSensor;
import com.dralelor.beehive.core.internal.request.JobSession;
import com.dralelor.beehive.core.rapi.pipeline.DCallNode;
import com.dralelor.beehive.core.rapi.pipeline.DDecisionNode;
import com.dralelor.beehive.core.rapi.pipeline.DEndNode;
import com.dralelor.beehive.core.rapi.pipeline.DInteractionContinueNode;
import com.dralelor.beehive.core.rapi.pipeline.DInteractionNode;
import com.dralelor.beehive.core.rapi.pipeline.DJoinNode;
import com.dralelor.beehive.core.rapi.pipeline.DJumpNode;
import com.dralelor.beehive.core.rapi.pipeline.DLoopNode;
import com.dralelor.beehive.core.rapi.pipeline.DNode;
import com.dralelor.beehive.core.rapi.pipeline.DPipelet;
import com.dralelor.beehive.core.rapi.pipeline.DPipeletNode;
import com.dralelor.beehive.core.rapi.pipeline.DPipeline;
import com.dralelor.beehive.core.rapi.pipeline.DPipelineIdentifier;
import com.dralelor.beehive.core.rapi.pipeline.DPipelineSetIdentifier;
import com.dralelor.beehive.core.rapi.pipeline.DPlaceholderNode;
import com.dralelor.beehive.core.rapi.pipeline.DStartNode;
import com.dralelor.beehive.core.rapi.pipeline.DStopNode;
import com.dralelor.beehive.core.rapi.pipeline.DTransition;
import com.dralelor.core.trace.TraceAttributes;
import com.dralelor.core.trace.TraceType;
import com.dralelor.core.trace.impl.TraceController;
import com.dralelor.kernel.logging.KernelLogger;
import com.dralelor.kernel.quota.Quota;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The class represents the runtime state of a pipeline. It mainly contains and
 * controls the execution of the nodes.<br>
 * 
 */
public class Pipeline {

	public static final String[] TYPES = new String[] { "storefront",
			"backoffice", "sub-pipeline" };

	/** name of system pipeline. */
	public static final String SYSTEM_PIPELINE_NAME = "__SYSTEM__";

	/** pipeline name. */
	private final String pipelineName;

	/** map with start nodes: key = node name, value = PipelineNode instance. */
	private final Map<String, PipelineNode> startNodes = new HashMap<String, PipelineNode>();

	/** map with interaction nodes: key = node ID, value = PipelineNode instance. */
	private final Map<String, PipelineNode> interactionNodes = new HashMap<String, PipelineNode>();

	/** map with pipelet nodes: key = node ID, value = PipelineNode instance. */
	private final Map<String, PipelineNode> pipeletNodes = new HashMap<String, PipelineNode>();

	/** map with from nodes: key = node ID, value = PipelineNode instance. */
	private final Map<String, PipelineNode> fromNodes = new HashMap<String, PipelineNode>();

	/** map with to nodes: key = node ID, value = PipelineNode instance. */
	private final Map<String, PipelineNode> toNodes = new HashMap<String, PipelineNode>();

	/** List of pipeline transitions. */
	private final List<Transition> transitions = new ArrayList<Transition>();

	/** map with call types, e.g. "storefront" and "backoffice". */
	private final Map<String, String> types = new HashMap<String, String>();

	/** pipeline has end nodes (means its complete). */
	private boolean hasEndNodes = false;

	/** flag indicating if pipeline can be executed. */
	private boolean executable = true;

	/** flag indicating if pipeline is a system pipeline. */
	private final boolean isSystemPipeline;

	/** used to track the pipeline call depth. */
	private final static ThreadLocal<LinkedList<Pipeline>> pipelineStack = new ThreadLocal<LinkedList<Pipeline>>() {
		// Every thread gets its own list, so the pipeline call stack of one request never mixes
		// with that of another thread.
		protected synchronized LinkedList<Pipeline> initialValue() {
			return new LinkedList<Pipeline>();
		};
	};

	/** the DPipeline instance. */
	private final DPipeline modelPipeline;

	/** the DPipelineIdentifier instance. */
	private final DPipelineIdentifier pipelineIdentifier;

	static final int INITERROR_CONTINUE = 0;

	static final int INITERROR_INIT_EXCEPTION = 2;

	/** quota limiting the pipeline execution time. */
	static Quota pipelineTimeQuota = Quota.get("api.pipeline.timeout");

	/**
	 * Creates the runtime pipeline from its model.
	 * 
	 * @param pipeline
	 *            model pipeline instance
	 * @param identifier
	 *            pipeline identifier instance
	 * @param sysPipeline
	 *            determines if its a system pipeline
	 * @throws PipelineInitializationException
	 *             When errors are encountered during initialization.
	 */
	public Pipeline(DPipeline pipeline, DPipelineIdentifier identifier,
			boolean sysPipeline) throws PipelineInitializationException {

		this.modelPipeline = pipeline;
		this.pipelineIdentifier = identifier;

		this.pipelineName = pipeline.getName();
		this.isSystemPipeline = sysPipeline;

		// init runs last because the nodes it builds receive this, and its error reporting uses
		// pipelineName.
		this.init(pipeline);
	}

	/**
	 * Provides access to the model pipeline.
	 * 
	 * @return the model pipeline instance.
	 */
	public DPipeline getModelPipeline() {
		return this.modelPipeline;
	}

	/**
	 * Returns the name of the pipeline.
	 * 
	 * @return The name.
	 */
	public String getName() {
		return (pipelineName);
	}

	/**
	 * Returns the cartridge name containing this pipeline
	 * 
	 * @return Cartridge name
	 */
	public String getCartridgeName() {
		// Derived from the pipeline set identifier.
		return pipelineIdentifier.getPipelineSetIdentifier().getId();
	}

	/**
	 * Marks the pipeline as not executable, e.g., after init errors.
	 */
	protected void disable() {
		executable = false;
	}

	/**
	 * Returns whether the pipeline can be executed.
	 * 
	 * @return The executable flag.
	 */
	public boolean getExecutable() {
		return (executable);
	}

	/**
	 * True if this is a system pipeline.
	 */
	public boolean isSystemPipeline() {
		return isSystemPipeline;
	}

	/**
	 * Returns the identifier of the pipeline.
	 * 
	 * @return The pipeline identifier.
	 */
	public DPipelineIdentifier getPipelineIdentifier() {
		return pipelineIdentifier;
	}

	/**
	 * Returns the currently executed pipeline for this thread.
	 * 
	 * @return the currently executing pipeline
	 */
	public static Pipeline getCurrent() {
		Pipeline result = null;
		// Returns null when no pipeline is executing on this thread.
		if (!pipelineStack.get().isEmpty()) {
			result = pipelineStack.get().peek();
		}
		return result;
	}

	/**
	 * Returns the names of all start nodes. If no start node exists, returns
	 * <code>null</code>.
	 * 
	 * @return array of start node names.
	 */
	public String[] getStartNames() {
		List<String> names = new ArrayList<String>();
		Iterator<PipelineNode> nodeIterator = createStartNodeIterator();
		while (nodeIterator.hasNext()) {
			StartNode pNode = (StartNode) nodeIterator.next();
			names.add(pNode.getName());
		}
		// Returns null rather than an empty array. Order follows the HashMap and is not defined.
		return names.isEmpty() ? null : names.toArray(new String[names.size()]);
	}

	/**
	 * Returns the names of all end nodes.<br>
	 * If no end node exists, returns <code>null</code>.
	 * 
	 * @return array of end node names.
	 */
	public String[] getEndNames() {
		List<String> names = new ArrayList<String>();
		Iterator<PipelineNode> nodeIterator = createToNodeIterator();
		while (nodeIterator.hasNext()) {
			PipelineNode node = nodeIterator.next();
			// End names come from the 'to' nodes; only EndNode instances with a non-null name are
			// listed.
			if (node instanceof EndNode) {
				String name = ((EndNode) node).getName();
				if (null != name) {
					names.add(name);
				}
			}
		}
		return names.isEmpty() ? null : names.toArray(new String[names.size()]);
	}

	/**
	 * Adds a "from" node to the pipeline.
	 * 
	 * @param aPipelineNode
	 *            The node to add.
	 * @throws PipelineInitializationException
	 *             When: node ID is null, Node ID represents a node that already
	 *             exists.
	 */
	public void addFromNode(PipelineNode aPipelineNode)
			throws PipelineInitializationException {
		String id = null;

		// Skip empty nodes
		if (null == aPipelineNode) {
			return;
		}

		id = aPipelineNode.getNodeID();
		// fatalLoadError always throws, so the put below is reached only for a non-null, new ID.
		if (null == id) {
			this.fatalLoadError("Node ID is null");
		} else
		// Check if node already exists.
		if (this.fromNodes.get(id) != null) {
			this.fatalLoadError("Pipeline node with ID (" + id
					+ ") already exists");
		}
		// Add node to cache.
		this.fromNodes.put(id, aPipelineNode);
	}

	/**
	 * Adds a "to" node to the pipeline.
	 * 
	 * @param aPipelineNode
	 *            The node to add.
	 * @throws PipelineInitializationException
	 *             When: node ID is null, Node ID represents a node that already
	 *             exists.
	 */
	public void addToNode(PipelineNode aPipelineNode)
			throws PipelineInitializationException {
		String id = null;

		// Skip empty nodes.
		if (null == aPipelineNode) {
			return;
		}

		id = aPipelineNode.getNodeID();
		if (null == id) {
			this.fatalLoadError("Node ID is null");
		} else
		// Check if node exists.
		if (this.toNodes.get(id) != null) {
			this.fatalLoadError("Pipeline node with ID '" + id
					+ "' already exists");
		}
		// Add node to cache.
		this.toNodes.put(id, aPipelineNode);
	}

	/**
	 * Adds a start node to the pipeline map.
	 * 
	 * @param aStartNode
	 *            The start node to add.
	 */
	public void addStartNode(StartNode aStartNode) {
		String startNodeName = null;

		// Skip empty nodes.
		if (null == aStartNode) {
			return;
		}

		startNodeName = aStartNode.getName();
		// Check if start node name is set and unique.
		if (startNodeName == null) {
			// Unlike the other add methods this does not throw. A missing or repeated name only
			// disables the pipeline, and a repeated name replaces the earlier node in the map.
			this.error("Missing start/interaction-continue node name.");
		} else if (this.startNodes.get(startNodeName) != null) {
			this.error("Start/Interaction-continue node name used more than one time ("
					+ startNodeName + ")");
		}
		// Add node to cache.
		if (startNodeName != null) {
			this.startNodes.put(startNodeName, aStartNode);
		}
	}

	/**
	 * Adds an interaction node to the pipeline map.
	 * 
	 * @param anInteractionNode
	 *            The interaction node to add.
	 * @throws PipelineInitializationException
	 *             When node ID is null.
	 */
	public void addInteractionNode(InteractionNode anInteractionNode)
			throws PipelineInitializationException {
		String nodeID = null;

		// Skip empty nodes.
		if (null == anInteractionNode) {
			return;
		}

		nodeID = anInteractionNode.getNodeID();
		if (null == nodeID) {
			// fatalLoadError throws, so a null key is never stored. Duplicate IDs are not checked
			// here and overwrite silently.
			fatalLoadError("Node ID is null");
		}
		// Add node to cache.
		this.interactionNodes.put(nodeID, anInteractionNode);
	}

	/**
	 * Adds a pipelet node to the pipeline map.
	 * 
	 * @param aPipeletNode
	 *            The pipelet node to add.
	 * @throws PipelineInitializationException
	 *             When node ID is null.
	 */
	public void addPipeletNode(PipeletNode aPipeletNode)
			throws PipelineInitializationException {
		String nodeID = null;

		// Skip empty nodes.
		if (null == aPipeletNode) {
			return;
		}

		nodeID = aPipeletNode.getNodeID();
		if (null == nodeID) {
			this.fatalLoadError("Node ID is null");
		}
		// Add node to cache.
		this.pipeletNodes.put(nodeID, aPipeletNode);
	}

	/**
	 * Adds a transition to the list.
	 * 
	 * @param aTransition
	 *            The transition to add.
	 */
	public void addTransition(Transition aTransition) {
		// Duplicates are detected through Transition.equals and ignored, and null is ignored.
		if (null != aTransition && !this.transitions.contains(aTransition)) {
			this.transitions.add(aTransition);
		}
	}

	/**
	 * Adds a pipeline type.
	 * 
	 * @param aPipelineType
	 *            The type to add.
	 */
	public void addPipelineType(String aPipelineType) {
		// Key and value are the same string, and canBeUsedAsType only tests for presence.
		this.types.put(aPipelineType, aPipelineType);
	}

	/**
	 * Checks if this pipeline can be called using the specified type.
	 * 
	 * @param aType
	 *            The type being checked.
	 * @return true if it can be used as the given type.
	 */
	public boolean canBeUsedAsType(String aType) {
		boolean result = false;
		if (aType != null) {
			result = this.types.get(aType) != null;
		}
		return (result);
	}

	/**
	 * Looks up and returns a start node by the specified name.
	 * 
	 * @param aName
	 *            The name of the start node to return.
	 * @return The node or null if none found.
	 */
	public StartNode getStartNode(String aName) {
		StartNode result = null;
		if (aName != null) {
			result = (StartNode) this.startNodes.get(aName);
		}
		return (result);
	}

	/**
	 * Creates an iterator over all start nodes.
	 * 
	 * @return An iterator over all start nodes.
	 */
	public Iterator<PipelineNode> createStartNodeIterator() {
		return (this.startNodes.values().iterator());
	}

	/**
	 * Looks up and returns the 'from' node by the specified ID.
	 * 
	 * @param aNodeID
	 *            The name of the node to return.
	 * @return The node or null if none found for the specified ID.
	 */
	public PipelineNode getFromNode(String aNodeID) {
		return (aNodeID != null ? this.fromNodes.get(aNodeID)
				: null);
	}

	/**
	 * Looks up and returns the 'to' node by the specified ID.
	 * 
	 * @param aNodeID
	 *            The name of the node to return.
	 * @return The node or null if none found for the specified ID.
	 */
	public PipelineNode getToNode(String aNodeID) {
		return (aNodeID != null ? this.toNodes.get(aNodeID)
				: null);
	}

	/**
	 * Creates an iterator over all 'from' nodes.
	 * 
	 * @return The node iterator.
	 */
	public Iterator<PipelineNode> createFromNodeIterator() {
		return (this.fromNodes.values().iterator());
	}

	/**
	 * Creates an iterator over all 'to' nodes.
	 * 
	 * @return The node iterator.
	 */
	public Iterator<PipelineNode> createToNodeIterator() {
		return (this.toNodes.values().iterator());
	}

	/**
	 * Creates an iterator over all interaction nodes.
	 * 
	 * @return The node iterator.
	 */
	public Iterator<PipelineNode> createInteractionNodeIterator() {
		return (this.interactionNodes.values().iterator());
	}

	/**
	 * Creates an iterator over all pipelet nodes.
	 * 
	 * @return The node iterator.
	 */
	public Iterator<PipelineNode> createPipeletNodeIterator() {
		return (this.pipeletNodes.values().iterator());
	}

	/**
	 * Checks if this pipeline is valid, which is if a name without '-' is set,
	 * there is at least one end, stop, jump or interaction node, each pipeline
	 * transition is valid, there is only one transition for a non join or loop
	 * target node and there is at least one start node. <br>
	 * It also invokes the isValid() method of each pipeline node.
	 * 
	 * @return <code>true</code> if the pipeline is valid, otherwise
	 *         <code>false</code>.
	 */
	public boolean isValid() {
		// Quick checks.
		if (this.pipelineName == null) {
			this.error("Missing pipeline name");
			return (false);
		}
		if (pipelineName.indexOf('-') >= 0) {
			this.error("Pipeline name contains '-' character");
			return (false);
		}
		if (!hasEndNodes) {
			this.error("Pipeline does not contain end, stop, jump or interaction nodes");
			return (false);
		}

		// Each node may be the target of at most one transition, except join and loop nodes, which
		// may have several inputs.
		Hashtable<PipelineNode, Transition> transCheck = new Hashtable<PipelineNode, Transition>(
				this.transitions.size());
		for (Transition t : transitions) {
			if (!t.isValid()) {
				return false;
			}

			// Ignore join and loop nodes here because they can have multiple
			// input transitions.
			PipelineNode node = t.getToNode();
			if ((node instanceof JoinNode) || (node instanceof LoopNode)) {
				continue;
			}

			if (transCheck.containsKey(node)) {
				this.error("Multiple transitions to a non join node (" + t
						+ ") and (" + transCheck.get(node) + ")");
				return false;
			}
			transCheck.put(node, t);
		}

		// Every failed check that calls error() also marks the pipeline non-executable.
		if (startNodes.size() == 0) {
			this.error("Pipeline does not contain start nodes");
			return (false);
		}

		Iterator<PipelineNode> nodeIterator = this.createToNodeIterator();
		while (nodeIterator.hasNext()) {
			PipelineNode pNode = nodeIterator.next();
			if (!pNode.isValid()) {
				return false;
			}
		}
		nodeIterator = this.createFromNodeIterator();
		while (nodeIterator.hasNext()) {
			PipelineNode pNode = nodeIterator.next();
			if (!pNode.isValid()) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Executes this pipeline by using the specified start node.
	 * <p>
	 * The following steps are performed on execution:
	 * <ul>
	 * <li><i>Starts a performance measurement.</i></li>
	 * <li><i>Executes the start node.</i></li>
	 * <li><i>Goes into a loop, executing the current node and the transition to
	 * the next one, until either an interaction, end or stop node is met.</i></li>
	 * <li><i>Commit or rollback all transactions depending on the way the
	 * pipeline was ended.</i></li>
	 * </ul>
	 * In case of an exception, the <code>onPipelineException</code> method of
	 * the debuggingService is invoked BEFORE any
	 * <code>rollbackAllTransactions</code> is done. This ensures that the
	 * debugging service can get hold of all written dictionary values before
	 * they are rolled back.
	 * 
	 * @param domain
	 *            The domain.
	 * @param aStartNode
	 *            The node to start the execution.
	 * @param dictionary
	 *            The pipeline dictionary.
	 * @param request
	 *            The pipeline request.
	 * @return The pipeline result.
	 */
	public PipelineResult executePipeline(Domain domain,
			StartNode aStartNode, PipelineDictionary dictionary,
			PipelineRequest request) {

		// Check if pipeline is enabled.
		if (!this.executable) {
			// A disabled pipeline returns before it is pushed on the stack or reported to the
			// debugging service, so onBeginPipeline and onEndPipeline are not called for it.
			PipelineExecutionException pee = new PipelineExecutionException(
					"Pipeline " + this.pipelineName
							+ " contains errors and cannot be executed.");
			Logger.logError("core", this, "ISH-CORE-870", this.pipelineName);
			PipelineResultImpl pipelineResult = new PipelineResultImpl(
					dictionary, pee);
			pipelineResult.disablePageCaching();
			return pipelineResult;
		}
		
		// Check if pipeline can be executed (special rules on custom sites).
		if (domain.isCustomSite() && this.isSystemPipeline
				&& !this.allowedSystemPipelineForCustomSite(domain, aStartNode, dictionary, request)) {
			
			// The violation is reported only when that logger is enabled. Reporting it does not by
			// itself stop execution.
			if(APIViolationLogger.isEnabled()) {
				APIViolationLogger.logPipelineTopCallViolation(this.getCartridgeName()+"/"+this.pipelineName, 
							"ERROR: top level execution of system pipeline in custom site", domain.getDomainName());
			}
			
			// Outside of jobs, forbid top-level execution of __SYSTEM__*
			// pipelines in custom sites.
			if (!(Request.getCurrent().getSession() instanceof JobSession)
					&& this.pipelineName.toUpperCase().startsWith("__SYSTEM__")) {
				
				Logger.logError("core", this, "ISH-CORE-872", new Object[]{
						domain.getDomainName(), this.getCartridgeName(),
						this.pipelineName});
				
				PipelineAccessException pax = new PipelineAccessException(domain.getDomainName(),
						this.getCartridgeName(), this.pipelineName);
				
				return new PipelineResultImpl(
						dictionary, pax);
			}
			
		}
			
		PipelineResultImpl pipelineResult = null;
		
		long pipelineStartTime = 0;
		boolean profilingEnabled = false;

		// Check if pipeline profiling is enabled.
		profilingEnabled = PerformanceMgrImpl.getInstance().isProfilingMode(1);

		// Initialize pipe start value, so when profiling is enabled, we have a
		// value.
		pipelineStartTime = System.currentTimeMillis();

		// Add this pipeline to the pipeline stack.
		pipelineStack.get().push(this);

		// If this request is being traced, do that here.
		boolean tracePipeline = false;
		if (isTracing()) {
			tracePipeline = true;
			TraceAttributes.frameStart(TraceType.PIPELINE, "pipeline '"
					+ pipelineIdentifier.getPipelineSetIdentifier().getId()
					+ ":" + pipelineIdentifier.getPipelineName() + "-"
					+ aStartNode.getName());
		}

		final DebuggingService debuggingService = DebuggingService
				.getInstance();
		debuggingService.onBeginPipeline(domain, this, dictionary, request);

		PipelineNode currentNode = null;
		// The finally block pops the entry pushed above, so getCurrent() returns the innermost
		// pipeline during nested calls on the same thread and the caller again afterwards.
		try {
			currentNode = aStartNode;
			for (;;) {
				if (tracePipeline) {
					TraceAttributes.message("Execute Node "
							+ currentNode.getClass().getSimpleName() + " "
							+ currentNode.getNodeID());
				}
				// Execute current node.
				Transition transition = this.executeNode(domain, currentNode,
						dictionary, request);

		        // Check the time quota once the pipeline has run for 10 seconds or
		        // more; skipped while a debugger is registered and for system pipelines.
		        if ( !debuggingService.isAnyDebuggerRegistered() && !isSystemPipeline() ) {
		            // runtime in seconds
		            final int runtime = (int) ( ( System.currentTimeMillis() - pipelineStartTime ) / 1000 );
		            // Runtime is whole seconds from integer division, so 9,999 ms gives 9 and is
		            // not checked, while 10,000 ms gives 10. The check runs only between nodes, so
		            // one long node is never interrupted by it.
		            if ( runtime >= 10 ) {
		                // Whatever Quota.check throws for an exceeded quota reaches the catch
		                // blocks below and rolls back like a node failure.
		                pipelineTimeQuota.check(runtime);
		            }
		        }

				// Either we arrived at a final node...
				if (transition == null) {
					break;
				}
				// ...or execute transition to next node.
				currentNode = transition.executeTransition(dictionary, request);
			}
			// Create the result depending on the final node.
			boolean commit = true;
			
			// The node that returned a null transition decides the result. Interaction and end
			// nodes commit, a stop node rolls back, and any other node is an error that also ends
			// in rollback.
			if (currentNode instanceof InteractionNode) {
				pipelineResult = new PipelineResultImpl(dictionary, PipelineResultImpl.FINISHED_WITH_INTERACTION);
			} else if (currentNode instanceof EndNode) {
				pipelineResult = new PipelineResultImpl(dictionary, PipelineResultImpl.FINISHED_WITH_END,
						((EndNode) currentNode).getName());
			} else if (currentNode instanceof StopNode) {
				pipelineResult = new PipelineResultImpl(dictionary, PipelineResultImpl.FINISHED_WITH_STOP,
						((StopNode) currentNode).getName());
				commit = false;
			} else {
				throw new PipelineExecutionException(
						"Unexpected end of pipeline (pipelineName="
								+ pipelineName + ", subPipelineName="
								+ currentNode.getPipeline().getName()
								+ ", nodeID=" + currentNode.getNodeID() + ")");
			}
			// A failure in commitAllTransactions is caught below, so the pipeline then reports the
			// exception and rolls back.
			if (commit) {
				// ...on finished
				// commit all transactions.
				request.commitAllTransactions(dictionary);
			} else {
				// ...on stop
				// rollback all transactions.
				try {
					// A failed rollback after a stop node is only logged, and the result still
					// reports FINISHED_WITH_STOP.
					request.rollbackAllTransactions(dictionary);
				} catch (PipelineExecutionException pee) {
					Logger.logError("core", this, "ISH-CORE-871", new Object[]{
							pipelineName, currentNode.getPipeline().getName(),
							currentNode.getNodeID(), pee.toString()
					});
				}
			}
		} catch (Exception ex) {
			// Report the exception as formal message first.
			if (ex instanceof PipelineExecutionException) {
				// TemplateExecutionException is tested first because it is also a
				// PipelineExecutionException. Exceptions of other types get no formal log message
				// here and only reach the debugging service and the result.
				if (ex instanceof TemplateExecutionException) {
					Object[] logObjects = {
							((TemplateExecutionException) ex).getTemplate(),
							pipelineName, currentNode.getPipeline().getName(),
							currentNode.getNodeID()
					};
					Logger.logError("core", this, "ISH-CORE-2367", logObjects);
				} else if (ex.getCause() != null) {
					Object[] logObjects = {
							pipelineName, currentNode.getPipeline().getName(),
							currentNode.getNodeID(), ex.getMessage()
					};
					Logger.log(LogScope.ERROR, "core", this, "ISH-CORE-2354",
							ex, logObjects);
				} else {
					Object[] logObjects = {
							pipelineName, currentNode.getPipeline().getName(),
							currentNode.getNodeID(), ex.toString()
					};
					Logger.logError("core", this, "ISH-CORE-2355", logObjects);
				}
			}
			debuggingService.onPipelineException(domain, this, currentNode,
					dictionary, request, ex);

			// ...on error (exception)
			// rollback all transactions.
			try {
				request.rollbackAllTransactions(dictionary);
			} catch (PipelineExecutionException pee) {
				Logger.logError("core", this, "ISH-CORE-876", new Object[]{
						pipelineName, currentNode.getPipeline().getName(),
						currentNode.getNodeID(), pee.toString()
				});
			}
			// Finally create the execution result object.
			// If we have an exception set the name of the executed pipeline
			// and the current node ID.
			if (ex instanceof PipelineExecutionException) {
				// The exception is stamped with the pipeline that was started, the pipeline owning
				// the node where execution stopped, and that node's ID, so callers see where it
				// failed.
				PipelineExecutionException pex = ((PipelineExecutionException) ex);
				pex.setPipelineName(this.pipelineName);
				pex.setSubPipelineName(currentNode.getPipeline().getName());
				pex.setNodeID(currentNode.getNodeID());
			}
			pipelineResult = new PipelineResultImpl(dictionary, ex);
			pipelineResult.disablePageCaching();
		} catch (final Error err) {
			// Report the error as formal message first.
			Logger.log(LogScope.ERROR, "core", this, "ISH-CORE-2354", err,
					new Object[]{pipelineName,
					currentNode.getPipeline().getName(),
					currentNode.getNodeID(), err.getMessage()});
			// Let debugging service 'see' the error.
			debuggingService.onPipelineException(domain, this, currentNode,
					dictionary, request, err);
			// ...on error (Error)
			// rollback all transactions.
			try {
				request.rollbackAllTransactions(dictionary);
			} catch (PipelineExecutionException pee) {
				// Log the rollback exception.
				Logger.logError("core", this, "ISH-CORE-2355", new Object[]{
						pipelineName, currentNode.getPipeline().getName(),
						currentNode.getNodeID(), pee.toString()});
			}
			// And rethrow the original Error.
			throw err;
		} finally {
			// Remove this pipeline from the pipeline stack.
			pipelineStack.get().pop();

			// Stop trace, if pipeline was tracing.
			if (tracePipeline) {
				TraceAttributes.frameEnd();
			}
		}

		// Create and log performance message.
		long pipelineEndTime = 0;
		// The start time is always set before the try, so this holds and the logged value is the
		// elapsed milliseconds for both normal and exception results.
		if (pipelineStartTime > 0) {
			pipelineEndTime = System.currentTimeMillis();
		}
		Logger.logPerformance("pipeline", this, "core.PERF_Pipeline",
				pipelineEndTime - pipelineStartTime, pipelineName,
				aStartNode.getName());

		// Check if profiling is enabled and write profile values to
		// persistence.
		if (profilingEnabled) {
			String pipelineDomainName = domain.getDomainName();
			PerformanceSensor sensor = PerformanceMgrImpl
					.getInstance()
					.getPerformanceSensor(pipelineDomainName, pipelineName,
							pipelineName, aStartNode.getName(), "Pipeline",
							"Pipeline");
			sensor.addValue(request.getRequestID(), pipelineStartTime,
					pipelineEndTime);
		}

		// Let debugging service 'see' the pipelineResult.
		debuggingService.onEndPipeline(domain, this, dictionary, request,
				pipelineResult);

		return pipelineResult;
	}

	/**
	 * Determines if code is tracing.
	 */
	private boolean isTracing() {
		// The static controller may be null, and then no tracing takes place.
		return TraceController.controller != null
				&& TraceController.controller.isTracing();
	}

	/**
	 * Determines if this system pipeline is allowed to be called directly from
	 * a custom site.
	 * 
	 * Exceptions:
	 * - Error (error pipeline)
	 * - '__SYSTEM__*' pipelines (case-insensitive)
	 * - 'Default'/'Start' 
	 * - Pipelines called from within a system job 
	 * - All pipelines during db-init
	 * - Pipelines with name starting with 'test' (case-insensitive)
	 * 
	 * @param domain
	 *            current domain
	 * @param aStartNode
	 *            start node
	 * @param dictionary
	 *            dictionary (used for getting additional information)
	 * @param request
	 *            the pipeline request
	 * @return true if it is allowed
	 */
	private final boolean allowedSystemPipelineForCustomSite(Domain domain,
			StartNode aStartNode, PipelineDictionary dictionary, PipelineRequest request) {
		// Exception: Error pipeline (always allowed).
		if ("Error".equals(this.pipelineName)) {
			return true;
		} 
		// Exception: Pipeline name '__SYSTEM__*' (case-insensitive)
		else if (this.pipelineName.toUpperCase().startsWith("__SYSTEM__")) {
			return true;
		}
		// Exception: Default/Start is the default pipeline.
		else if ("Default".equals(this.pipelineName)
				&& "Start".equals(aStartNode.getName())) {
			return true;
		}
		// Exception: pipelines called from a system job
		else if (Request.getCurrent().getSession() instanceof JobSession) {
			final Object possibleJobConfig = dictionary
					.uncheckedGet("JobConfiguration");
			if (possibleJobConfig instanceof JobConfiguration) {
				JobConfiguration job = (JobConfiguration) possibleJobConfig;
				final Schedule jobSchedule = job.getSchedule();
				return (jobSchedule == null) ? false : jobSchedule
						.isSystemJob();
			}
		}
		// Exception: any pipeline during DB-init
		if( ServerEnvironment.getInstance().isDBInitMode() ) {
			return true;
		}
		
		// Exception: any pipeline name that starts with "test"
		if(this.pipelineName.toLowerCase().startsWith("test")) {
			return true;
		}
		
		return false;
	}

	/**
	 * Executes the specified node in this pipeline.
	 * 
	 * @param domain
	 *            The domain.
	 * @param aNode
	 *            The node to execute.
	 * @param dictionary
	 *            The pipeline dictionary.
	 * @param request
	 *            The pipeline request.
	 * @return The transition.
	 * @throws PipelineExecutionException
	 *             When node could not be executed.
	 */
	Transition executeNode(Domain domain, PipelineNode aNode,
			PipelineDictionary dictionary, PipelineRequest request)
			throws PipelineExecutionException {
		final DebuggingService debuggingService = DebuggingService
				.getInstance();

		// The debugger can abort before or after the node. After an abort, whatever the node
		// already did is rolled back by the caller's exception handling.
		if (!debuggingService.onBeforeNode(domain, this, aNode, dictionary,
				request)) {
			throw new PipelineAbortException("Pipeline stopped by debugger.");
		}

		Transition transition = aNode.executeNode(domain, this, dictionary,
				request);

		if (!debuggingService.onAfterNode(domain, this, aNode, dictionary,
				request, transition)) {
			throw new PipelineAbortException("Pipeline stopped by debugger.");
		}

		return transition;
	}

	/**
	 * Logs the error, disables the pipeline and throws an exception.<br>
	 * Called on load errors.
	 * 
	 * @param errMsg
	 *            The error message.
	 * @throws PipelineInitializationException
	 *             Exception on load/init error.
	 */
	void fatalLoadError(String errMsg) throws PipelineInitializationException {
		errMsg = this.error(errMsg);
		throw new PipelineInitializationException(errMsg);
	}

	/**
	 * Logs the error, disables the pipeline and throws an exception.<br>
	 * Called on initialization errors.
	 * 
	 * @param errMsg
	 *            The error message.
	 * @throws PipelineInitializationException
	 *             Exception on load/init error.
	 */
	void fatalInitError(String errMsg) throws PipelineInitializationException {
		errMsg = this.error(errMsg);
		throw new PipelineInitializationException(errMsg);
	}

	/**
	 * Logs the specified messages and flags the pipeline as non-executable.
	 * 
	 * @param errMsg
	 *            The error message.
	 * @return The error message.
	 */
	String error(String errMsg) {
		this.disable();
		return (this.log(errMsg));
	}

	/**
	 * Writes log information for this pipeline. Always uses LogScope.ERROR.
	 * 
	 * @param errMsg
	 *            The message to log.
	 * @return The message to log.
	 */
	String log(String errMsg) {
		if (pipelineName != null) {
			// With a name set, "Node ID is null" becomes "Pipeline 'X': Node ID is null" for a
			// pipeline named X. The prefixed text is also returned for the exception message.
			errMsg = "Pipeline '" + this.pipelineName + "': " + errMsg;
		}
		Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1", errMsg);
		return (errMsg);
	}

	/**
	 * Returns a string representation for easy testing and debugging.
	 * 
	 * @return The string.
	 */
	public String toString() {
		// Only types, transitions and start nodes are listed; the other node maps are not printed.
		StringBuilder buffer = new StringBuilder(200);
		buffer.append("[Pipeline]\n");

		buffer.append("name:        ").append(this.pipelineName).append('\n');

		buffer.append("types:       ");
		Iterator<String> typesIter = types.keySet().iterator();
		while (typesIter.hasNext()) {
			buffer.append('\'').append(typesIter.next()).append("' ");
		}
		buffer.append("\n");

		buffer.append("transitions:\n");
		for (Transition transition : transitions) {
			buffer.append(transition.toString());
		}

		buffer.append("\nstart nodes:\n");
		Iterator<PipelineNode> nodeIterator = this.createStartNodeIterator();
		while (nodeIterator.hasNext()) {

			PipelineNode pNode = nodeIterator.next();
			buffer.append(pNode.toString());
		}
		return (buffer.toString());
	}

	/**
	 * Initializes a pipeline by creating its nodes and transitions from the
	 * model and checking the result.
	 * 
	 * @param aPipeline
	 *            model instance
	 * @throws PipelineInitializationException
	 *             When errors are encountered during initialization.
	 */
	private void init(DPipeline aPipeline)
			throws PipelineInitializationException {

		// Create pipeline nodes.
		this.executable = true; // Reset executable flag.

		// Iterate all nodes and create nodes.
		for (DNode node : aPipeline.getNodes()) {
			// Start nodes only have outgoing transitions and go into 'from'. End, jump and stop
			// nodes only receive transitions and go into 'to'. Interior nodes go into both.
			if (node instanceof DStartNode) {
				StartNode startNode = new StartNode(this, (DStartNode) node);
				this.addFromNode(startNode);
				this.addStartNode(startNode);
			} else if (node instanceof DEndNode) {
				EndNode endNode = new EndNode(this, (DEndNode) node);
				this.addToNode(endNode);
				// Only end, jump, interaction and stop nodes count as final nodes for the isValid
				// check. Model nodes of any other type are skipped silently.
				this.hasEndNodes = true;
			} else if (node instanceof DPipeletNode) {
				PipeletNode pipeletNode = new PipeletNode(this,
						(DPipeletNode) node);
				// A pipelet whose descriptor cannot be found becomes a placeholder in the from and
				// to maps but is kept out of pipeletNodes, so createPipelets never tries to
				// instantiate it.
				if (pipeletNode.getPipeletDescriptor() != null) {
					this.addToNode(pipeletNode);
					this.addFromNode(pipeletNode);
					this.addPipeletNode(pipeletNode);
				} else {
					log("Pipelet '"
							+ ((DPipeletNode) node).getPipeletName()
							+ "' could not be loaded, inserting placeholder instead");
					PlaceholderNode placeholderNode = new PlaceholderNode(this,
							(DPipeletNode) node);
					this.addToNode(placeholderNode);
					this.addFromNode(placeholderNode);
				}
			} else if (node instanceof DJumpNode) {
				JumpNode jumpNode = new JumpNode(this, (DJumpNode) node);
				this.addToNode(jumpNode);
				this.hasEndNodes = true;
			} else if (node instanceof DInteractionNode) {
				InteractionNode interactionNode = new InteractionNode(this,
						(DInteractionNode) node);
				this.addToNode(interactionNode);
				this.addInteractionNode(interactionNode);
				// An interaction-continue node also gets a start node under the same model node.
				// It is linked as the interaction node's next start so execution can resume there.
				if (node instanceof DInteractionContinueNode) {
					StartNode startNode = new StartNode(this,
							(DInteractionContinueNode) node);
					this.addFromNode(startNode);
					this.addStartNode(startNode);
					interactionNode.setNextStartNode(startNode);
				}
				this.hasEndNodes = true;
			} else if (node instanceof DDecisionNode) {
				DecisionNode decisionNode = new DecisionNode(this,
						(DDecisionNode) node);
				this.addToNode(decisionNode);
				this.addFromNode(decisionNode);
			} else if (node instanceof DJoinNode) {
				JoinNode joinNode = new JoinNode(this, (DJoinNode) node);
				this.addToNode(joinNode);
				this.addFromNode(joinNode);
			} else if (node instanceof DPlaceholderNode) {
				PlaceholderNode placeholderNode = new PlaceholderNode(this,
						(DPlaceholderNode) node);
				this.addToNode(placeholderNode);
				this.addFromNode(placeholderNode);
			} else if (node instanceof DCallNode) {
				CallNode callNode = new CallNode(this, (DCallNode) node);
				this.addToNode(callNode);
				this.addFromNode(callNode);
			} else if (node instanceof DLoopNode) {
				LoopNode loopNode = new LoopNode(this, (DLoopNode) node);
				this.addToNode(loopNode);
				this.addFromNode(loopNode);
			} else if (node instanceof DStopNode) {
				StopNode stopNode = new StopNode(this, (DStopNode) node);
				this.addToNode(stopNode);
				this.hasEndNodes = true;
			}
		}

		// Transitions and pipelets are built only if no node error has disabled the pipeline so
		// far.
		if (this.executable) {
			// Create pipeline transitions.
			try {
				for (DTransition transition : aPipeline.getTransitions()) {
					Transition executableTransition = new Transition(this,
							transition);
					if (!executableTransition.isValid()) {
						// Registration stops at the first invalid transition, and the transitions
						// after it are never attached to their source nodes.
						break;
					}

					// Register transition at its source node.
					String fromConnector = null;
					PipelineNode fromNode = executableTransition.getFromNode();
					fromConnector = executableTransition.getFromConnector();
					fromNode.setOutTransition(fromConnector,
							executableTransition);
				}
			} catch (PipelineInitializationException pie) {
				// Only the message of the original exception is kept in the new one.
				throw new PipelineInitializationException(pie.getMessage());
			}

			// Create all pipelets.
			this.createPipelets();
			// Validate the pipeline.
			this.isValid();
		}
	}

	/**
	 * Instantiates and initializes the pipelets of all pipelet nodes.
	 * 
	 * @throws PipelineInitializationException
	 *             Is thrown if no class loader is available for the pipeline
	 */
	private void createPipelets() throws PipelineInitializationException {
		DPipelineSetIdentifier setId = pipelineIdentifier
				.getPipelineSetIdentifier();
		ClassLoader classLoader = PipeletClassLoaderMgr.getInstance()
				.getLoader(setId, pipelineName);
		// A missing class loader is fatal for the whole pipeline, whereas a single failing pipelet
		// below only disables it.
		if (classLoader == null) {
			this.fatalLoadError("No class loader has been instantiated for pipeline set:"
					+ setId + " pipeline: " + pipelineName);
		}
		Pipelet pipelet = null;

		Iterator<PipelineNode> nodes = this.createPipeletNodeIterator();
		while (nodes.hasNext()) {
			PipeletNode node = (PipeletNode) nodes.next();
			pipelet = null;
			DPipelet descriptor = node.getPipeletDescriptor();
			if (descriptor == null) {
				this.error("Pipelet descriptor not found in pipeline " + setId
						+ ":" + this.pipelineName);
				continue;
			}
			// do not report on internal Pipelets
			if (!descriptor.isInternal() && descriptor.isDeprecated()) {
				KernelLogger.getDeprecationLog().reportPipeletDeprecation(
						descriptor.getPipeletName());
			}
			try {
				Class<?> pipeletClass = classLoader.loadClass(descriptor
						.getPipeletClass());
				pipelet = (Pipelet) pipeletClass.newInstance();

				// The pipelet is attached before init(), so if init() throws, the node still holds
				// it while the pipeline is disabled.
				node.setPipelet(pipelet); // submit it to pipeletNode

				pipelet.setPipeletName(node.getPipeletDescriptor()
						.getPipeletName());
				pipelet.setPipelineName(node.getPipeline().getName());
				pipelet.setPipelineSetName(setId.getId());
				pipelet.setSitePipeline(false);
				// 0 for the first transaction flag, otherwise 1
				int transactionMode = 1;
				if (node.getPipeletDescriptor().getTransactionMode() != null) {
					transactionMode = node
							.getPipeletDescriptor()
							.getTransactionMode()
							.equals(TransactionFlags.TRANSACTION_FLAGS[0]) ? 0
							: 1;
				}
				pipelet.setTransactionMode(transactionMode);
				pipelet.setConfiguration(node.getConfiguration());
				pipelet.init();
			} catch (Throwable t) {
				this.disable();
				Logger.log(LogScope.ERROR, "core", this,
						"core.PipeletNodeCreateException", t, new Object[]{
						pipelineName, descriptor.getPipeletName(),
						node.getNodeID(), setId});
			}
		}
	}
}
