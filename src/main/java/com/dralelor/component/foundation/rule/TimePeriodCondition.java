package com.dralelor.component.foundation.rule;

import com.dralelor.beehive.core.capi.common.Status;

import javax.xml.bind.annotation.XmlElement;

/**
 *  Represents a relative date (timestamp) queryCondition that can either query against
 *  past or future, by a number of time units (day, week, month, or year).
 *
 */
public class TimePeriodCondition
    extends AttributeCondition
{

    /**
     * Time Period Unit of Measurement
     */
    public enum PeriodUnit
    {
        /**
         * The text version is the singular unit; printers add the plural ending.
         */
        DAY("day"),
        WEEK("week"),
        MONTH("month"),
        YEAR("year");

        private String textVersion = null;

        private PeriodUnit(
            final String textVersion)
        {
            this.textVersion = textVersion;
        }

        public String getTextVersion()
        {
            return this.textVersion;
        }
    }

    @XmlElement(name = "unit")
    private PeriodUnit periodUnit;

    @XmlElement(name = "value")
    private Integer periodValue;

    public TimePeriodCondition()
    {
        super();
    }

    public TimePeriodCondition(
        final Operator operator)
    {
        this();
        setOperator(operator);
    }

    /**
     * The unit defaults to days, so a caller supplying only a count means that many days.
     */
    public TimePeriodCondition(
        final Operator operator,
        final Integer periodValue)
    {
        // Does not chain to this(), so the no-arg constructor's super() call is the implicit one.
        setOperator(operator);
        setPeriodValue(periodValue);
        setPeriodUnit(PeriodUnit.DAY);
    }

    /**
     * The count defaults to one, so the condition covers a single unit such as one month.
     */
    public TimePeriodCondition(
        final Operator operator,
        final PeriodUnit unit)
    {
        setOperator(operator);
        setPeriodValue(new Integer(1));
        setPeriodUnit(unit);
    }

    /**
     * @return the periodUnit
     */
    public PeriodUnit getPeriodUnit()
    {
        return this.periodUnit;
    }

    /**
     * @param period the periodUnit to set
     */
    public void setPeriodUnit(
        final PeriodUnit period)
    {
        this.periodUnit = period;
    }

    /**
     * @return the periodValue
     */
    public Integer getPeriodValue()
    {
        return this.periodValue;
    }

    /**
     * @param value the periodValue to set
     */
    public void setPeriodValue(
        final Integer value)
    {
        // May be null; RulePrettyPrinter unboxes it without checking, while SimpleRulePrinter
        // skips it.
        this.periodValue = value;
    }

    @Override
    public boolean evaluate(
        final RuleEvaluator evaluator)
    {
        return evaluator.evaluate(this);
    }

    @Override
    public Status check(
        final RuleChecker checker)
    {
        return checker.check(this);
    }

    @Override
    public String print(
        final RulePrinter printer)
    {
        return printer.print(this);
    }

}
