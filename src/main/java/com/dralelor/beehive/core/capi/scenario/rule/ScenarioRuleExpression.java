package com.dralelor.beehive.core.capi.scenario.rule;

import com.dralelor.beehive.core.capi.scenario.Context;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlTransient;

/**
 * Rules are constructed using expressions. An expression consists of
 * a valid combination of literals or conditions that are combined using
 * logical operators. The result of an evaluation for an expression is
 * always a boolean true or boolean false.
 * 
 */
@XmlTransient
public abstract class ScenarioRuleExpression
{
	/** represents an expression that always evaluates to true */
	public final static ScenarioRuleExpression TRUE = new Literal(true);
	
	/** represents an expression that always evaluates to false */
	public final static ScenarioRuleExpression FALSE = new Literal(false);
	
	/**
	 * @see Object#hashCode()
	 */
	@Override
	public abstract int hashCode();
	
	/**
	 * @see Object#equals(Object)
	 */
	@Override
	public abstract boolean equals(Object other);
	
	/**
	 * Evaluates this expression.
	 * 
	 * @param context the evaluation context
	 * 
	 * @return the result of the evaluation
	 */
	public abstract boolean evaluate(Context context);
	
	/**
	 * A rule literal represents a boolean value that is either true, or false.
	 * 
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class Literal extends ScenarioRuleExpression
	{
		/** the literal value */
		@XmlAttribute(name = "value")
		private boolean value;
		
		/**
		 * Constructor used by the JAXB binding such that default initializers
		 * are still executed.
		 */
		@SuppressWarnings("unused")
		private Literal()
		{
			// nothing
		}
		
		/**
		 * Private constructor.
		 * 
		 * @param value the value to set for this literal
		 */
		private Literal(boolean value)
		{
			// Only TRUE and FALSE are created through this constructor; other literals come from
			// JAXB through the no-argument constructor.
			this.value = value;
		}

		/**
		 * @see ScenarioRuleExpression#evaluate(Context)
		 */
		@Override
		public boolean evaluate(Context context)
		{
			return this.value;
		}
		
		/**
		 * @see ScenarioRuleExpression#equals(Object)
		 */
		@Override
		public boolean equals(Object other)
		{
			if (!(other instanceof Literal))
				return false;
			
			Literal c = (Literal)other;
			// Literals compare by value, so a literal read from XML equals the shared TRUE or
			// FALSE constant.
			return this.value == c.value;
		}
		
		/**
		 * @see ScenarioRuleExpression#hashCode()
		 */
		@Override
		public int hashCode()
		{
			int hashCode = Literal.class.hashCode();
			
			// Adding 1 or 0 after the rotation gives true and false different hashes that stay
			// stable for equal literals.
			hashCode = (hashCode << 5) | (hashCode >>> 27); hashCode += this.value ? 1 : 0;
			
			return hashCode;
		}
	}
}
