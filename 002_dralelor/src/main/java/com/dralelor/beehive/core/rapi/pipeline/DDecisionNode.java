package com.dralelor.beehive.core.rapi.pipeline;

import java.io.Serializable;

/**
 * Pipeline decision node. Operand A is compared with operand B using the operator, and the node
 * leaves through the "yes" or "no" connector.
 */
public class DDecisionNode
                extends
                      DNode
implements Serializable
{
    /** Conditional Settings - operandA */
    private String conditionKey;
    /** Conditional Settings - operandB */
    private String conditionValue;
    /** Conditional Settings - operator */
    private String conditionOperator;
    /** Conditional Settings - list of params */
    private String conditionItem;

    /**
     *
     * @param
     *        key
     *            name of operand A
     */
    public void setConditionKey( String key )
    {
        conditionKey = key;
    }

    /**
     *
     * @return
     *        key
     *            name of operand A
     */
    public String getConditionKey()
    {
        return conditionKey;
    }

    /**
     *
     * @param
     *        key
     *            name of operand B
     */
    public void setConditionValue( String key )
    {
        conditionValue = key;
    }

    /**
     *
     * @return
     *        key
     *            name of operand B
     */
    public String getConditionValue()
    {
        return conditionValue;
    }

    /**
     *
     * @param
     *        operator
     *            operator to compare operand A with operand B
     */
    public void setConditionOperator( String operator )
    {
        conditionOperator = operator;
    }

    /**
     *
     * @return
     *        operator
     *            operator to compare operand A with operand B
     */
    public String getConditionOperator()
    {
        return conditionOperator;
    }

    /**
     *
     * @param
     *        conditionItem
     *            list of params
     */
    public void setConditionItem( String conditionItem )
    {
        this.conditionItem = conditionItem;
    }

    /**
     *
     * @return
     *        key
     *            list of params
     */
    public String getConditionItem()
    {
        return conditionItem;
    }

    /* (non-Javadoc)
     * @see com.dralelor.beehive.core.rapi.pipeline.DNode#getDefaultOutputConnectorName()
     */
    @Override
    public String getDefaultOutputConnectorName()
    {
        // "no" must be one of the names that getOutputConnectorNames returns.
        return "no";
    }

    /* (non-Javadoc)
     * @see com.dralelor.beehive.core.rapi.pipeline.DNode#getOutputConnectorNames()
     */
    @Override
    public String[] getOutputConnectorNames()
    {
        // Returns a new array on each call, so callers cannot change the shared connector list.
        return new String[] { "no", "yes" };
    }

}
