package com.dralelor.component.foundation.rule;

import com.dralelor.beehive.core.capi.common.Status;

/**
 * Represents a condition that compares values of the Boolean type.
 */
public class BooleanCondition extends AttributeCondition {

    /**
     * Default constructor. The operator is left <code>null</code>.
     */
    public BooleanCondition() {
        // defaulted
    }

    /**
     * This constructor accepts an Operator instance. The property {@link #getOperator()} then evaluates to this
     * Operator.
     * 
     * @param operator
     *            the comparison operator of this condition.
     */
    public BooleanCondition(final Operator operator) {

        // Delegates to the default constructor so any default initialisation stays in one place.
        this();
        this.setOperator(operator);
    }

    @Override
    public boolean evaluate(final RuleEvaluator evaluator) {
        // Double dispatch: passing this as BooleanCondition selects the evaluator's
        // boolean-specific overload.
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
