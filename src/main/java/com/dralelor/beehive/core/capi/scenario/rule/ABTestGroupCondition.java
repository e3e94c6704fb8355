package com.dralelor.beehive.core.capi.scenario.rule;

import com.dralelor.beehive.core.capi.scenario.Context;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

import org.apache.commons.lang3.ObjectUtils;

/**
 * An A/B test group based condition for a scenario rule.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ABTestGroupCondition extends ScenarioRuleExpression
{
	/** the A/B test ID */
	@XmlAttribute(name = "test-id")
	private String testID;
	
	/** the group ID */
	@XmlAttribute(name = "group-id")
	private String groupID;
	
	/**
	 * Constructor used by the JAXB binding such that default initializers
	 * are still executed.
	 */
	@SuppressWarnings("unused")
	private ABTestGroupCondition()
	{
		// nothing
	}
	
	/**
	 * Constructor.
	 * 
	 * @param testID the A/B test ID
	 * @param groupID the group ID
	 */
	public ABTestGroupCondition(String testID, String groupID)
	{
		// Chaining to the no-argument constructor keeps field initializers and JAXB construction
		// on the same path.
		this();
		
		this.setABTestID(testID);
		this.setABTestGroupID(groupID);
	}
	
	/**
	 * Returns the A/B test ID.
	 * 
	 * @return the test ID
	 */
	public String getABTestID()
	{
		return this.testID;
	}

	/**
	 * Sets the A/B test ID.
	 * 
	 * @param testID the test ID
	 */
	public void setABTestID(String testID)
	{
		this.testID = testID;
	}
	
	/**
	 * Returns the A/B test group ID.
	 * 
	 * @return the A/B test group ID
	 */
	public String getABTestGroupID()
	{
		return this.groupID;
	}

	/**
	 * Sets the A/B test group ID.
	 * 
	 * @param groupID group ID
	 */
	public void setABTestGroupID(String groupID)
	{
		this.groupID = groupID;
	}

	/**
	 * @see ScenarioRuleExpression#evaluate(Context)
	 */
	@Override
    public boolean evaluate(Context context)
	{
		// Both IDs are passed as they are, null included; whether they match is decided by the
		// context.
		return context.containsABTestGroupID(testID, groupID);
	}
	
	/**
	 * @see ScenarioRuleExpression#equals(Object)
	 */
	@Override
    public boolean equals(Object other)
	{
		if (!(other instanceof ABTestGroupCondition))
			return false;
		
		ABTestGroupCondition condition = (ABTestGroupCondition)other;
		// ObjectUtils.equals treats two nulls as equal, so conditions with unset IDs compare
		// equal.
		return ObjectUtils.equals(this.groupID, condition.groupID) &&
			ObjectUtils.equals(this.testID, condition.testID);
	}
	
	/**
	 * @see ScenarioRuleExpression#hashCode()
	 */
	@Override
    public int hashCode()
	{
		int hashCode = ABTestGroupCondition.class.hashCode();
		
		// Null IDs add 0, which matches equals treating nulls as equal; the order of test ID then
		// group ID affects the result.
		hashCode = (hashCode << 5) | (hashCode >>> 27); hashCode += this.testID == null ? 0 : this.testID.hashCode();
		hashCode = (hashCode << 5) | (hashCode >>> 27); hashCode += this.groupID == null ? 0 : this.groupID.hashCode();
		
		return hashCode;
	}
}
