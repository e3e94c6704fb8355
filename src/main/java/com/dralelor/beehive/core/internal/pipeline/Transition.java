package com.dralelor.beehive.core.internal.pipeline;

import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineExecutionException;
import com.dralelor.beehive.core.rapi.pipeline.DTransition;

/**
 * Transitions represent the control flow between nodes. A transition links a
 * source node to a target node and may carry out transaction control when it
 * is executed.
 */
public class Transition {

	// transaction mode of this transition (begin, commit, rollback, savepoint)
	private int transactionMode = TransactionFlags.TRANSACTION_NONE;

	// from node, to node and connector information
	private PipelineNode fromNode;
	private PipelineNode toNode;
	private String fromConnector;
	private String toConnector;

	// reference to the parent pipeline
	private final Pipeline pipeline;

	/**
	 * Creates a transition with the given definition.
	 * @param aPipeline the pipeline of this transition
	 * @param def a definition of this transition
	 */
	public Transition(Pipeline aPipeline, DTransition def) {

		pipeline = aPipeline;

		// Node ids are resolved against the pipeline at construction, so the referenced nodes must
		// already be registered; an unknown id leaves the node null, and isValid reports that.
		setFromNode(def.getFromId());

		if (def.getFromConnector() != null) {
			setFromConnector(def.getFromConnector());
		} else {
			// A missing connector is only reported; construction continues and isValid later
			// rejects the transition.
			pipeline.error("Missing connector identifier while reading 'from' node: " + def.getFromId());
		}

		setToNode(def.getToId());

		if (def.getToConnector() != null) {
			setToConnector(def.getToConnector());
		} else {
			pipeline.error("Missing connector identifier while reading 'to' node: " + def.getToId());
		}

		if (def.getTransactionControl() != null) {
			// Only a present control string is parsed; absent means TRANSACTION_NONE.
			setTransactionMode(def.getTransactionControl());
		}

	}

	/**
	 * Returns the pipeline of this transition.
	 * @return see above
	 */
	public Pipeline getPipeline() {
		return pipeline;
	}

	/**
	 * Sets the transaction mode of this transition from a value. Valid transaction
	 * modes are <code>TRANSACTION_BEGIN</code>, <code>TRANSACTION_COMMIT</code>,
	 * <code>TRANSACTION_ROLLBACK</code> and <code>TRANSACTION_SAVE</code>.
	 * @param aTransactionMode the transaction mode
	 */
	public void setTransactionMode(int aTransactionMode) {
		// Range 1..4; TRANSACTION_NONE (0) is rejected here too, so a mode once set cannot be
		// cleared through this setter.
		if (aTransactionMode > 0 && aTransactionMode <= TransactionFlags.TRANSACTION_SAVE) {
			transactionMode = aTransactionMode;
		} else {
			pipeline.log("Transaction mode unknown (" + aTransactionMode + ")");
		}
	}

	/**
	 * Sets the transaction mode of this transition from a string identifier. The
	 * accepted identifiers are "begin", "commit", "rollback" and "savepoint". If no
	 * transaction mode is set, TRANSACTION_NONE is assumed.
	 * @param aTransactionModeString the transaction mode's string identifier
	 */
	public void setTransactionMode(String aTransactionModeString) {
		boolean modeSet = false;

		if (aTransactionModeString != null) {
			// Starts at 1 so that "none" is never accepted and is logged as unknown; matching is
			// case-insensitive.
			for (int mode = 1; mode < TransactionFlags.TRANSACTION_MODES.length; mode++) {
				if (aTransactionModeString.equalsIgnoreCase(TransactionFlags.TRANSACTION_MODES[mode])) {
					transactionMode = mode;
					modeSet = true;
				}
			}
		}

		if (!modeSet) {
			pipeline.log("Transaction mode unknown (" + aTransactionModeString + ")");
		}
	}

	/**
	 * Returns the transaction mode of this transition.
	 * @return see above
	 */
	public int getTransactionMode() {

		return transactionMode;
	}

	/**
	 * Sets the 'from' node (i.e. the source node of this transition).
	 * @param aNode the 'from' node
	 */
	public void setFromNode(PipelineNode aNode) {
		fromNode = aNode;
	}

	/**
	 * Sets the 'from' node (i.e. the source node of this transition).
	 * @param aNodeID the ID of the 'from' node
	 */
	public void setFromNode(String aNodeID) {
		if (aNodeID != null && pipeline != null) {

			setFromNode(pipeline.getFromNode(aNodeID));
        }
	}

	/**
	 * Returns the 'from' node (i.e. the source node of this transition).
	 * @return the 'from' node
	 */
	public PipelineNode getFromNode() {
		return fromNode;
	}

	/**
	 * Sets the 'to' node (i.e. the target node of this transition).
	 * @param aNode the 'to' node
	 */
	public void setToNode(PipelineNode aNode) {
		toNode = aNode;
	}

	/**
	 * Sets the 'to' node (i.e. the target node of this transition).
	 * @param aNodeID the ID of the 'to' node
	 */
	public void setToNode(String aNodeID) {
		if (aNodeID != null && pipeline != null) {
			
			setToNode(pipeline.getToNode(aNodeID));
        }
	}

	/**
	 * Returns the 'to' node (i.e. the target node of this transition).
	 * @return the 'to' node
	 */
	public PipelineNode getToNode() {
		return toNode;
	}

	/**
	 * Sets the name of the 'from' connector (i.e. the name of the outgoing connector).
	 * @param aConnector the name of the 'from' connector
	 */
	public void setFromConnector(String aConnector) {
		fromConnector = aConnector;
	}

	/**
	 * Returns the name of the 'from' connector (i.e. the name of the outgoing connector).
	 * @return the name of the 'from' connector
	 */
	public String getFromConnector() {
		return fromConnector;
	}

	/**
	 * Sets the name of the 'to' connector (i.e. the name of the incoming connector).
	 * @param aConnector the name of the 'to' connector
	 */
	public void setToConnector(String aConnector) {
		toConnector = aConnector;
	}

	/**
	 * Returns the name of the 'to' connector (i.e. the name of the incoming connector).
	 * @return the name of the 'to' connector
	 */
	public String getToConnector() {
		return toConnector;
	}

	/**
	 * Tests if this transition is valid.
	 * @return a boolean indicating if this transition is valid
	 */
	public boolean isValid() {
		// check if pipeline (pipeline document) reference is set
		if (pipeline == null) {
			Logger.log(LogScope.ERROR, "core", this, "core.TransitionInvalidPipeline", "");
			return false;
		}

		// check if source and target nodes are set
		if (fromNode == null) {

			pipeline.error("Missing source node of transition");
			return false;
		}

		if (toNode == null) {

			pipeline.error("Missing target node of transition");
			return false;
		}

		// check if 'from' connector is set
		if (fromConnector == null) {
			pipeline.error("Missing 'from' connector");
			return false;
		}

		// check if 'to' connector is set
		if (toConnector == null) {
			pipeline.error("Missing 'to' connector");
			return false;
		}

		// 'to' connector must have name convention 'in' or 'loop'
		if (!toConnector.startsWith("in") && !toConnector.startsWith("loop")) {
			pipeline.error("Invalid 'to' connector name: '" + toConnector + "'");
			return false;
		}

		// except for call and start nodes, the 'from' connector must be
		// one of 'next', 'error', 'yes', 'no' or 'do'
		if (!(fromNode instanceof CallNode) && !(fromNode instanceof StartNode)) {

			if (!fromConnector.equals("next") && !fromConnector.equals("error")
					&& !fromConnector.equals("yes") && !fromConnector.equals("no") && !fromConnector.equals("do")) {

				pipeline.error("Invalid 'from' connector name: '" + fromConnector + "'");
				return false;
			}
		}
		return true;
	}

	/**
	 * Processes this transition by handling the transaction control associated
	 * with it and returning the target node as identified by this transition.
	 * @param dictionary the pipeline dictionary
	 * @param request the request data of the process
	 * @return the target pipeline node of this transition
	 */
	public PipelineNode executeTransition(PipelineDictionary dictionary, PipelineRequest request) throws PipelineExecutionException {

		// store a reference to this transition in the request
		request.setPreviousTransition(this);

		// handle any transactions (if requested)
		switch (transactionMode) {

			// start a new transaction
			case TransactionFlags.TRANSACTION_BEGIN:
				// The transition itself is passed so the request can associate the new transaction
				// with its origin.
				request.beginTransaction(this, dictionary);
				break;

				// commit an existing transaction
			case TransactionFlags.TRANSACTION_COMMIT:
				request.commitTransaction(dictionary);
				break;

				// roll back an existing transaction
			case TransactionFlags.TRANSACTION_ROLLBACK:
				request.rollbackTransaction(dictionary);
				break;

			// store an existing transaction
			case TransactionFlags.TRANSACTION_SAVE:
				// A savepoint stores the transaction, commits it and immediately opens a new one;
				// the order matters, since beginning before commit would nest instead of
				// continuing.
				request.storeTransaction();
				request.commitTransaction(dictionary);
				request.beginTransaction(this, dictionary);
				break;

				// no transaction control
			case TransactionFlags.TRANSACTION_NONE:
			default:
				break;
		}

		// initialize the next node
		return toNode;
	}

	/**
	 * Returns a string presentation with information about this transition's
	 * properties. This method is intended for debugging purposes only.
	 * @return a string representation of this transition.
	 */
	public String toString() {
		// Safe to index because transactionMode stays within 0..4 through both setters.
		String tm = TransactionFlags.TRANSACTION_MODES[getTransactionMode()];
		String fromNdID = (fromNode != null ? fromNode.getNodeID() : "null");
		String toNdID = (toNode != null ? toNode.getNodeID() : "null");
		StringBuilder returnStr = new StringBuilder();
		returnStr.append("[Transition]\n");
		returnStr.append("transaction mode: ").append(tm).append('\n');
		returnStr.append("from connector:   ").append(getFromConnector()).append('\n');
		returnStr.append("to connector:     ").append(getToConnector()).append('\n');
		returnStr.append("from node id:     ").append(fromNdID).append('\n');
		returnStr.append("to node id:       ").append(toNdID).append('\n');
		return returnStr.toString();
	}

}
