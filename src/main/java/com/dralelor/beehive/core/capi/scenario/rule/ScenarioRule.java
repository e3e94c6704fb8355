package com.dralelor.beehive.core.capi.scenario.rule;

import com.dralelor.beehive.core.capi.scenario.Context;
import com.dralelor.beehive.core.capi.scenario.rule.ScenarioRuleExpression.Literal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A scenario rule determines whether a scenario applies or not. For
 * example, by default, all scenarios apply all the time. However, scenarios
 * can be associated with rules that determine whether a scenario applies
 * or is inactive. A rule may consist of a single boolean literal.
 * 
 */
@XmlRootElement(name = "rule")
@XmlAccessorType(XmlAccessType.FIELD)
public class ScenarioRule
{
	/** the expression that describes this rule */
	@XmlElements( {
		// The element names here select the concrete expression type on unmarshalling; they must
		// stay in sync with the nested expression classes.
		@XmlElement(name = "literal", type = Literal.class),
		@XmlElement(name = "ab-test-group", type = ABTestGroupCondition.class),
		@XmlElement(name = "and", type = AndExpression.class),
		@XmlElement(name = "coupon", type = CouponCondition.class),
		@XmlElement(name = "customer-group", type = CustomerGroupCondition.class),
		@XmlElement(name = "not", type = NotExpression.class),
		@XmlElement(name = "or", type = OrExpression.class),
		@XmlElement(name = "source-code-group", type = SourceCodeGroupCondition.class)})
	private ScenarioRuleExpression expression = ScenarioRuleExpression.TRUE;
	
	/**
	 * Sets the expression that describes this rule.
	 * 
	 * @param expression the expression that describes this rule or null for
	 *        an expression that always evaluates to true
	 */
	public void setExpression(ScenarioRuleExpression expression)
	{
		// A null is replaced by TRUE so the expression is never null and appliesTo, equals and
		// hashCode need no null check.
		if (expression == null)
			expression = ScenarioRuleExpression.TRUE;
		
		this.expression = expression;
	}
	
	/**
	 * Returns the expression that describes this rule.
	 * 
	 * @return the expression that describes this rule
	 */
	public ScenarioRuleExpression getExpression()
	{
		return this.expression;
	}
	
	/**
	 * Returns whether this rule applies to the given context.
	 * 
	 * @param context the context 
	 * 
	 * @return true if this rule applies to the given context, false otherwise
	 */
	public boolean appliesTo(Context context)
	{
		return this.expression.evaluate(context);
	}
	
	/**
	 * Returns whether this is an empty rule.
	 * 
	 * @return true if empty, false if not
	 */
	public boolean isEmpty()
	{
		// A rule counts as empty when its expression equals the TRUE literal, including one read
		// from XML as a literal with value true.
		return ScenarioRuleExpression.TRUE.equals(this.expression);
	}
	
	/**
	 * @see Object#hashCode()
	 */
	@Override
    public int hashCode()
	{
		// The hash is delegated to the expression, matching equals, which compares only the
		// expressions.
		return this.expression.hashCode();
	}
	
	/**
	 * @see Object#equals(Object)
	 */
	@Override
    public boolean equals(Object other)
	{
		if (!(other instanceof ScenarioRule))
			return false;
		
		ScenarioRule rule = (ScenarioRule)other;
		return this.expression.equals(rule.expression);
	}
}
