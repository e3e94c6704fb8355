package com.dralelor.component.foundation.rule;

import com.dralelor.beehive.core.capi.common.Status;

import java.util.Date;

import javax.xml.bind.annotation.XmlElement;

/**
 * Represents a condition that compares values of the DATE type with other date values or a date range.
 */
public class DateCondition extends AttributeCondition {

    /**
     * Holds the single value as well as the lower range end; see getValue and setValue.
     */
    @XmlElement(name = "min-date")
    private Date minDate;

    @XmlElement(name = "max-date")
    private Date maxDate;

    /**
     * Default constructor. The operator is left <code>null</code>.
     * 
     * @see #DateCondition(Operator, Date)
     * @see #DateCondition(Operator, Date, Date)
     */
    public DateCondition() {
        // defaulted
    }

    /**
     * This constructor accepts an Operator instance. The property {@link #getOperator()} then evaluates to this
     * Operator.
     * 
     * @param operator
     *            the comparison operator of this condition.
     */
    public DateCondition(final Operator operator) {

        this();
        this.setOperator(operator);
    }

    /**
     * Creates a condition with the given operator and a single date value.
     *
     * @param operator
     *            the comparison operator of this condition.
     * @param value
     *            the date value.
     */
    public DateCondition(final Operator operator, final Date value) {

        this(operator);
        this.setValue(value);
    }

    /**
     * Creates a condition with the given operator and a date range.
     *
     * @param operator
     *            the comparison operator of this condition.
     * @param minDate
     *            minimum value of the range
     * @param maxDate
     *            maximum value of the range
     */
    public DateCondition(final Operator operator, final Date minDate, final Date maxDate) {

        this(operator);
        this.setRange(minDate, maxDate);
    }

    /**
     * Simple accessor returning the value of the condition, which is stored as the min date.
     * 
     * @return the value.
     */
    public Date getValue() {
        // Same field as getMinDate, so for a range condition this returns the lower end.
        return this.minDate;
    }

    /**
     * Sets the value of the condition. This is a convenience method for setting the min value.
     * <p>
     * <em>Note:</em> To set both min and max values, see {@link #setRange(Date, Date)}.
     * 
     * @param value
     *            the value of the condition.
     */
    public void setValue(final Date value) {
        // Overwrites the lower end of any range that was set; maxDate is left as it is.
        this.minDate = value;
    }

    /**
     * Accessor returning the minimum Date value of a range. In order to set min/max Date values, call
     * {@link #setRange(Date, Date)}.
     *
     * @return minimum Date value.
     */
    public Date getMinDate() {
        return this.minDate;
    }

    /**
     * Accessor returning the maximum Date value of a range. In order to set min/max Date values, call
     * {@link #setRange(Date, Date)}.
     *
     * @return maximum Date value
     */
    public Date getMaxDate() {
        return this.maxDate;
    }

    /**
     * Sets the minimum and maximum values of the range. The operator is not changed.
     *
     * @param minDate
     *            minimum value of the range
     * @param maxDate
     *            maximum value of the range
     */
    public void setRange(final Date minDate, final Date maxDate) {

        this.minDate = minDate;
        this.maxDate = maxDate;
    }

    /**
     * Simple logical accessor denoting whether this condition comprises the range operators {@link Operator#RANGE} or
     * {@link Operator#NOT_IN_RANGE}.
     *
     * @return
     *         test result
     */
    public boolean isRange() {

        Operator o = this.getOperator();
        // Both range operators use min and max; every other operator uses only the single value.
        return (o == Operator.RANGE) || (o == Operator.NOT_IN_RANGE);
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
