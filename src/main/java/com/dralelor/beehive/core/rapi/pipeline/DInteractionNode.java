/*
 * Pipeline node for an interaction, holding a transaction-required flag, a processor name and a
 * template; it keeps DNode's single "in" and "next" connectors.
 */
package com.dralelor.beehive.core.rapi.pipeline;

import java.io.Serializable;

public class DInteractionNode extends DNode
	implements Serializable
{
	private static final long serialVersionUID = 7095778707437703636L;

	private boolean transactionRequired;

	private String interactionProcessor;

	/**
	 * Public, so it can be read or replaced without setTemplate; it starts null.
	 */
	public DTemplate template;

	public void setTransactionRequired(boolean inValue)
	{
		transactionRequired = inValue;
	}

	public boolean isTransactionRequired()
	{
		return transactionRequired;
	}

	public void setInteractionProcessor(String inValue)
	{
		interactionProcessor = inValue;
	}

	public String getInteractionProcessor()
	{
		return interactionProcessor;
	}

	public void setTemplate(DTemplate inValue)
	{
		template = inValue;
	}

	public DTemplate getTemplate()
	{
		return template;
	}

}
