package com.dralelor.component.foundation.rule;

import com.dralelor.beehive.core.capi.common.Status;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

/**
 * Represents a condition for an integer property.
 * <p>
 * The right side is either a list of values or, if the operator is {@link Operator#RANGE}, a lower and an upper
 * bound.
 */
public class IntCondition extends AttributeCondition {

    /**
     * if operator is <code>RANGE</code> this is a lower bound of the values
     */
    @XmlElement(name = "lower-bound")
    private Integer lowerBound;

    /**
     * if operator is <code>RANGE</code> this is a upper bound of the values
     */
    @XmlElement(name = "upper-bound")
    private Integer upperBound;

    /**
     * The list of values that is used in the condition.
     */
    @XmlElement(name = "value")
    private List<Integer> valueSet = new ArrayList<Integer>();

    /**
     * Default constructor. The operator is left <code>null</code>.
     * 
     * @see #IntCondition(Integer, Operator)
     * @see #IntCondition(Integer, Integer)
     */
    public IntCondition() {
        // defaulted
    }

    /**
     * This constructor accepts an Operator instance. The property {@link #getOperator()} then evaluates to this
     * Operator.
     * 
     * @param operator
     *            the comparison operator of this condition.
     */
    public IntCondition(final Operator operator) {

        this();
        this.setOperator(operator);
    }

    /**
     * Creates a condition with the given operator and a single value added to the value set.
     * 
     * @param value
     *            the value of the condition.
     * @param operator
     *            the comparison operator of this condition.
     */
    public IntCondition(final Integer value, final Operator operator) {

        // The value is added to the default empty list, giving a one-element value set.
        this(operator);
        this.getValues().add(value);
    }

    /**
     * Explicit constructor setting the range boundaries. The operator is set to {@link Operator#RANGE}.
     */
    public IntCondition(final Integer lowerBound, final Integer upperBound) {

        // Only this constructor sets the operator implicitly; setRange on its own leaves it as it
        // is.
        this(Operator.RANGE);
        this.setRange(lowerBound, upperBound);
    }

    /**
     * Simple accessor returning the value set of the condition.
     * 
     * @return the value set.
     */
    public List<Integer> getValues() {
        return this.valueSet;
    }

    /**
     * Sets the value set of the condition.
     * 
     * @param values
     *            the values of the condition.
     */
    public void setValues(final List<Integer> values) {
        // The list is stored as given, not copied, and may be null, in which case getValues
        // returns null.
        this.valueSet = values;
    }

    /**
     * Accessor returning the lower bound of the range.
     * 
     * @return
     *         the lower bound, may be <code>null</code>.
     */
    public Integer getLowerBound() {

        return this.lowerBound;
    }

    /**
     * Accessor returning the upper bound of the range.
     * 
     * @return the upper bound, may be <code>null</code>.
     */
    public Integer getUpperBound() {

        return this.upperBound;
    }

    /**
     * Sets the lower and upper bounds of the range. The operator is not changed.
     * 
     * @param lowerBound
     *            lower bound of the range
     * @param upperBound
     *            upper bound of the range
     */
    public void setRange(final Integer lowerBound, final Integer upperBound) {

        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
    }

    /**
     * Simple logical accessor denoting whether this condition comprises the range operator {@link Operator#RANGE}.
     * The bounds returned by {@link #getLowerBound()} and {@link #getUpperBound()} may still be <code>null</code>.
     * 
     * @return
     *         test result
     */
    public boolean isRange() {

        // Unlike DateCondition, NOT_IN_RANGE does not count as a range here, so its values come
        // from the value list.
        return this.getOperator() == Operator.RANGE;
    }

    @Override
    public boolean evaluate(final RuleEvaluator evaluator) {
        return evaluator.evaluate(this);
    }

    @Override
    public Status check(final RuleChecker checker) {
        return checker.check(this);
    }

    @Override
    public String print(final RulePrinter printer) {
        return printer.print(this);
    }

}
