/*
 * Serializable pipeline node that extends DNode with three pieces of its own state: a
 * transaction-required flag, a string naming the interaction processor and an optional DTemplate.
 * Each is exposed through a plain setter and getter pair.
 */
package com.dralelor.beehive.core.rapi.pipeline;

import java.io.Serializable;

public class DInteractionNode extends DNode implements Serializable {

	/**
	 * Defaults to false until set; the XML codecs write and read it as the transactionRequired
	 * element.
	 */
	private boolean transactionRequired;
	private String interactionProcessor;
  public DTemplate template;

	/**
	 * Method setTransactionRequired
	 * @param transactionRequired
	 */
	public void setTransactionRequired(boolean transactionRequired) {
		this.transactionRequired = transactionRequired;
	}

	/**
	 * Method isTransactionRequired
	 * @return
	 */
	public boolean isTransactionRequired() {
		return this.transactionRequired;
	}

	/**
	 * Method setInteractionProcessor
	 * @param interactionProcessor
	 */
	public void setInteractionProcessor(String interactionProcessor) {
		this.interactionProcessor = interactionProcessor;
	}

	/**
	 * Method getInteractionProcessor
	 * @return
	 */
	public String getInteractionProcessor() {
		return this.interactionProcessor;
	}

  public void setTemplate(DTemplate template) {
     this.template = template;
  }

  public DTemplate getTemplate() {
     return this.template;
  }

}
