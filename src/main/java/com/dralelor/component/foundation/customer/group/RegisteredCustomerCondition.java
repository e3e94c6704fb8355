package com.dralelor.component.foundation.customer.group;

import com.dralelor.beehive.core.capi.common.Status;
import com.dralelor.component.foundation.rule.Condition;
import com.dralelor.component.foundation.rule.RuleChecker;
import com.dralelor.component.foundation.rule.RuleEvaluator;
import com.dralelor.component.foundation.rule.RulePrinter;

/**
 * Class RegisteredCustomerCondition. Represents the <B>registered customers</B>
 * condition of a customer group rule.
 * 
 * If you see this condition in a customer group then the group contains 
 * all registered customers.  
 */
public class RegisteredCustomerCondition extends Condition {

	/* (non-Javadoc)
	 * @see com.dralelor.component.foundation.rule.Condition#evaluate(com.dralelor.component.foundation.rule.RuleEvaluator)
	 */
	@Override
	public boolean evaluate(RuleEvaluator evaluator) {
		// The evaluator must be a CustomerGroupRuleEvaluator, otherwise this cast throws
		// ClassCastException.
		return ((CustomerGroupRuleEvaluator)evaluator).evaluate(this);
	}
	
	/* (non-Javadoc)
	 * @see com.dralelor.component.foundation.rule.Condition#print(com.dralelor.component.foundation.rule.RulePrinter)
	 */
	@Override
	public String print(RulePrinter printer) {
		return "all registered customers";
	}

    /* (non-Javadoc)
     * @see com.dralelor.component.foundation.rule.Condition#check(com.dralelor.component.foundation.rule.RuleChecker)
     */
    @Override
    public Status check(RuleChecker checker) {
        // This condition has nothing to configure, so the check always returns a fresh status.
        return new Status();
    }
}
