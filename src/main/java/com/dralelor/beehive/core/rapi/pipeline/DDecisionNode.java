/*
 * Pipeline node that stores a condition as key, value, operator and item strings, and branches to
 * a "no" or a "yes" output.
 */
package com.dralelor.beehive.core.rapi.pipeline;

import java.io.Serializable;

public class DDecisionNode extends DNode
	implements Serializable
{
	private static final long serialVersionUID = 4323873131208944355L;

	private String conditionKey;

	private String conditionValue;

	private String conditionOperator;

	private String conditionItem;

	public void setConditionKey(String inValue)
	{
		conditionKey = inValue;
	}

	public String getConditionKey()
	{
		return conditionKey;
	}

	public void setConditionValue(String inValue)
	{
		conditionValue = inValue;
	}

	public String getConditionValue()
	{
		return conditionValue;
	}

	public void setConditionOperator(String inValue)
	{
		conditionOperator = inValue;
	}

	public String getConditionOperator()
	{
		return conditionOperator;
	}

	public void setConditionItem(String inValue)
	{
		conditionItem = inValue;
	}

	public String getConditionItem()
	{
		return conditionItem;
	}

	/**
	 * Overrides DNode's "next" so that the default output of this node is the "no" branch.
	 */
	@Override
	public String getDefaultOutputConnectorName()
	{
		return "no";
	}

	@Override
	public String[] getOutputConnectorNames()
	{
		// Lists "no" first to match getDefaultOutputConnectorName; unlike DNode, this array is
		// fixed rather than built from the default name.
		return new String[]{"no", "yes"};
	}
}
