package com.dralelor.beehive.core.capi.scenario.rule;

import com.dralelor.beehive.core.capi.scenario.Context;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

import org.apache.commons.lang3.ObjectUtils;

/**
 * A customer group based condition for a scenario rule.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class CustomerGroupCondition extends ScenarioRuleExpression
{
	/** the ID of the customer group */
	@XmlAttribute(name = "id")
	private String id;
	
	/**
	 * Constructor used by the JAXB binding such that default initializers
	 * are still executed.
	 */
	@SuppressWarnings("unused")
	private CustomerGroupCondition()
	{
		// nothing
	}
	
	/**
	 * Constructor.
	 * 
	 * @param customerGroupID the customer group ID
	 */
	public CustomerGroupCondition(String customerGroupID)
	{
		this();
		
		// The group ID is stored as given, null included; equals and hashCode accept null.
		this.setID(customerGroupID);
	}
	
	/**
	 * Returns the customer group ID.
	 * 
	 * @return the customer group ID
	 */
	public String getID()
	{
		return this.id;
	}

	/**
	 * Sets the customer group ID.
	 * 
	 * @param id the customer group ID
	 */
	public void setID(String id)
	{
		this.id = id;
	}

	/**
	 * @see ScenarioRuleExpression#evaluate(Context)
	 */
	@Override
    public boolean evaluate(Context context)
	{
		// Membership is decided by the context for the stored ID.
		return context.containsCustomerGroupID(this.id);
	}
	
	/**
	 * @see ScenarioRuleExpression#equals(Object)
	 */
	@Override
    public boolean equals(Object other)
	{
		if (!(other instanceof CustomerGroupCondition))
			return false;
		
		CustomerGroupCondition condition = (CustomerGroupCondition)other;
		return ObjectUtils.equals(this.id, condition.id);
	}
	
	/**
	 * @see ScenarioRuleExpression#hashCode()
	 */
	@Override
    public int hashCode()
	{
		int hashCode = CustomerGroupCondition.class.hashCode();
		
		// A null ID adds 0, in step with ObjectUtils.equals treating two nulls as equal.
		hashCode = (hashCode << 5) | (hashCode >>> 27); hashCode += this.id == null ? 0 : this.id.hashCode();
		
		return hashCode;
	}
}
