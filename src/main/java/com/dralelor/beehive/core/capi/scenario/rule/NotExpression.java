package com.dralelor.beehive.core.capi.scenario.rule;

import com.dralelor.beehive.core.capi.common.NullArgumentException;
import com.dralelor.beehive.core.capi.scenario.Context;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;

/**
 * Rules are constructed using expressions. An expression consists of
 * a valid combination of literals or conditions that are combined using
 * logical operators. The result of an expression evaluation is a logical
 * true or logical false value.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class NotExpression extends ScenarioRuleExpression
{
	/** the negated expression */
	@XmlElements( {
		// This element list mirrors the one in AndExpression, OrExpression and ScenarioRule; a
		// type added in one place must be added in all of them.
		@XmlElement(name = "literal", type = Literal.class),
		@XmlElement(name = "ab-test-group", type = ABTestGroupCondition.class),
		@XmlElement(name = "and", type = AndExpression.class),
		@XmlElement(name = "coupon", type = CouponCondition.class),
		@XmlElement(name = "customer-group", type = CustomerGroupCondition.class),
		@XmlElement(name = "not", type = NotExpression.class),
		@XmlElement(name = "or", type = OrExpression.class),
		@XmlElement(name = "source-code-group", type = SourceCodeGroupCondition.class)})
	private ScenarioRuleExpression expression;
	
	/**
	 * Constructor used by the JAXB binding such that default initializers
	 * are still executed.
	 */
	@SuppressWarnings("unused")
	private NotExpression()
	{
		// nothing
	}
	
	/**
	 * Returns an expression that negates the specified expression.
	 * 
	 * @param expression the expression to negate
	 */
	public NotExpression(ScenarioRuleExpression expression)
	{
		// The negated expression goes through setExpression so the null check also applies when
		// constructing.
		this();
		
		this.setExpression(expression);
	}

	/**
	 * Sets the negated expression.
	 * 
	 * @param expression the expression to negate
	 */
	public void setExpression(ScenarioRuleExpression expression)
	{
		// Rejecting null keeps evaluate, equals and hashCode free of null checks; a JAXB-created
		// instance without a child element still holds null.
		NullArgumentException.assertArgs("NotExpression.setExpression", expression);
		
		this.expression = expression;
	}
	
	/**
	 * Returns the negated expression.
	 * 
	 * @return the negated expression
	 */
	public ScenarioRuleExpression getExpression()
	{
		return this.expression;
	}

	/**
	 * @see ScenarioRuleExpression#evaluate(Context)
	 */
	@Override
    public boolean evaluate(Context context)
	{
		return !this.expression.evaluate(context);
	}
	
	/**
	 * @see ScenarioRuleExpression#equals(Object)
	 */
	@Override
    public boolean equals(Object other)
	{
		if (!(other instanceof NotExpression))
			return false;
		
		NotExpression not = (NotExpression)other;
		// The child expressions are compared; NotExpression equality is structural, not based on
		// evaluation results.
		return this.expression.equals(not.expression);
	}
	
	/**
	 * @see ScenarioRuleExpression#hashCode()
	 */
	@Override
    public int hashCode()
	{
		int hashCode = NotExpression.class.hashCode();
		
		hashCode = (hashCode << 5) | (hashCode >>> 27); hashCode += this.expression.hashCode();
		
		return hashCode;
	}
}
