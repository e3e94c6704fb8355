package com.dralelor.beehive.core.capi.scenario.rule;

import com.dralelor.beehive.core.capi.common.NullArgumentException;
import com.dralelor.beehive.core.capi.scenario.Context;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;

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
public class AndExpression extends ScenarioRuleExpression
{
	/** the expressions of the n-ary and/or gates */
	@XmlElements( {
		// The element names listed here must match those in NotExpression, OrExpression and
		// ScenarioRule so that any expression can nest in any other.
		@XmlElement(name = "literal", type = Literal.class),
		@XmlElement(name = "ab-test-group", type = ABTestGroupCondition.class),
		@XmlElement(name = "and", type = AndExpression.class),
		@XmlElement(name = "coupon", type = CouponCondition.class),
		@XmlElement(name = "customer-group", type = CustomerGroupCondition.class),
		@XmlElement(name = "not", type = NotExpression.class),
		@XmlElement(name = "or", type = OrExpression.class),
		@XmlElement(name = "source-code-group", type = SourceCodeGroupCondition.class)})
	private LinkedList<ScenarioRuleExpression> expressions = new LinkedList<ScenarioRuleExpression>();

	/**
	 * Constructor used by the JAXB binding such that default initializers
	 * are still executed.
	 */
	@SuppressWarnings("unused")
	private AndExpression()
	{
		// nothing
	}
	
	/**
	 * Creates a new and expression with two expressions.
	 * 
	 * @param expression1 the first expression
	 * @param expression2 the second expression
	 */
	public AndExpression(ScenarioRuleExpression expression1, ScenarioRuleExpression expression2)
	{
		this();
		
		this.addExpression(expression1);
		this.addExpression(expression2);
	}

	/**
	 * Adds an expression.
	 * 
	 * @param expression the expression
	 */
	public void addExpression(ScenarioRuleExpression expression)
	{
		// Nulls are rejected here so evaluate, equals and hashCode can call each child without a
		// null check.
		NullArgumentException.assertArgs("AndExpression.addExpression", expression);
		
		this.expressions.add(expression);
	}
	
	/**
	 * Returns the expressions.
	 * 
	 * @return the expressions
	 */
	public Collection<ScenarioRuleExpression> getExpressions()
	{
		// Callers get a read-only view; children are added only through addExpression.
		return Collections.unmodifiableCollection(this.expressions);
	}
	
	/**
	 * @see ScenarioRuleExpression#evaluate(Context)
	 */
	@Override
    public boolean evaluate(Context context)
	{
		// Evaluation stops at the first false child, so later children are not evaluated; an empty
		// list evaluates true.
		for (ScenarioRuleExpression expression : this.expressions)
		{
			if (!expression.evaluate(context))
				return false;
		}
		
		return true;
	}
	
	/**
	 * @see ScenarioRuleExpression#equals(Object)
	 */
	@Override
    public boolean equals(Object other)
	{
		if (!(other instanceof AndExpression))
			return false;
		
		AndExpression and = (AndExpression)other;
		// Equality depends on order: the same children in a different order are not equal,
		// matching the order-dependent hash.
		if (this.expressions.size() != and.expressions.size())
			return false;
		
		Iterator<ScenarioRuleExpression> it = this.expressions.iterator();
		Iterator<ScenarioRuleExpression> andIt = and.expressions.iterator();
		
		while (it.hasNext() && andIt.hasNext())
		{
			if (!it.next().equals(andIt.next()))
				return false;
		}
		
		return true;
	}
	
	/**
	 * @see ScenarioRuleExpression#hashCode()
	 */
	@Override
    public int hashCode()
	{
		int hashCode = AndExpression.class.hashCode();
		
		for (ScenarioRuleExpression expression : this.expressions)
		{
			// Rotating before each addition makes the hash depend on the order of the children.
			hashCode = (hashCode << 5) | (hashCode >>> 27); hashCode += expression.hashCode();
		}
		
		return hashCode;
	}
}
