package com.dralelor.component.foundation.rule;

/**
 * Interface used to "print" the details of a rule, so that editors can
 * show rules as UIs or print them out as text, etc.
 */
public interface RulePrinter
{
    /**
     * Each condition type calls back into its own overload, so a new condition type needs a new
     * method here and in every printer.
     */
    String print(IntCondition condition);

    String print(NumberCondition condition);

    String print(BooleanCondition condition);

    String print(StringCondition condition);

    String print(DateCondition condition);

    String print(TimePeriodCondition condition);


    // and condition groups...
    String print(ConditionGroup conditionGroup);

    // and rules...
    String print(Rule rule);

}
