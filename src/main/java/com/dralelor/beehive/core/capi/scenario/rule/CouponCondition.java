package com.dralelor.beehive.core.capi.scenario.rule;

import com.dralelor.beehive.core.capi.scenario.Context;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

import org.apache.commons.lang3.ObjectUtils;

/**
 * A coupon based condition for a scenario rule.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class CouponCondition extends ScenarioRuleExpression
{
	/** the ID of the coupon */
	@XmlAttribute(name = "id")
	private String id;
	
	/**
	 * Constructor used by the JAXB binding such that default initializers
	 * are still executed.
	 */
	@SuppressWarnings("unused")
	private CouponCondition()
	{
		// nothing
	}
	
	/**
	 * Constructor.
	 * 
	 * @param couponID the coupon ID
	 */
	public CouponCondition(String couponID)
	{
		this();
		
		// The coupon ID is stored as given, null included; equals and hashCode accept null.
		this.setID(couponID);
	}
	
	/**
	 * Returns the coupon ID.
	 * 
	 * @return the coupon ID
	 */
	public String getID()
	{
		return this.id;
	}

	/**
	 * Sets the coupon ID.
	 * 
	 * @param id the coupon ID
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
		// Matching is decided by the context; a null ID is passed through.
		return context.containsCouponID(this.id);
	}
	
	/**
	 * @see ScenarioRuleExpression#equals(Object)
	 */
	@Override
    public boolean equals(Object other)
	{
		if (!(other instanceof CouponCondition))
			return false;
		
		CouponCondition condition = (CouponCondition)other;
		return ObjectUtils.equals(this.id, condition.id);
	}
	
	/**
	 * @see ScenarioRuleExpression#hashCode()
	 */
	@Override
    public int hashCode()
	{
		int hashCode = CouponCondition.class.hashCode();
		
		// A null ID adds 0, in step with ObjectUtils.equals treating two nulls as equal.
		hashCode = (hashCode << 5) | (hashCode >>> 27); hashCode += this.id == null ? 0 : this.id.hashCode();
		
		return hashCode;
	}
}
