/*
 * Renders customer-group rules as readable text. A non-empty rule gets a "Customers " prefix.
 * Attribute display values come from the path text of a CustomerGroupRuleChecker. Group membership
 * conditions get their own wording instead of the base output.
 */
package com.dralelor.component.foundation.customer.group;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.component.foundation.rule.AttributeCondition;
import com.dralelor.component.foundation.rule.AttributePath;
import com.dralelor.component.foundation.rule.Operator;
import com.dralelor.component.foundation.rule.Rule;
import com.dralelor.component.foundation.rule.RulePrettyPrinter;
import com.dralelor.component.foundation.rule.StringCondition;

public class CustomerGroupRulePrinter extends RulePrettyPrinter
{
    private final CustomerGroupRuleChecker checker;

    /**
     * Print the customer group condition for the specified domain.
     * @param siteDataDomain
     */
    public CustomerGroupRulePrinter(Domain siteDataDomain)
    {
        // Builds a checker for the site domain. The checker rejects a null domain, so this
        // constructor does too.
        this(new CustomerGroupRuleChecker(siteDataDomain));
    }

    /**
     * Package private constructor for the rule printer.
     * @param checker
     */
    CustomerGroupRulePrinter(CustomerGroupRuleChecker checker)
    {
        this.checker = checker;
    }

    @Override
    protected String resolveDisplayValue(AttributeCondition condition)
    {
        AttributePath p = checker.createAttributePath(condition.getObjectPath());
        // Paths the checker cannot parse display as an empty string instead of a "with" phrase.
        return p != null ? "with " + p.getTextVersion() : "";
    }

    @Override
    public String print(Rule rule)
    {
        StringBuilder buf = new StringBuilder();
        // Empty rules get no prefix, so only the base printer's output is returned.
        if (!rule.isEmpty())
        {
            buf.append("Customers ");
        }
        buf.append(super.print(rule));
        return buf.toString();
    }

    @Override
    public String print(StringCondition condition)
    {
        if ("customer.customerGroups".equals(condition.getObjectPath()))
        {
            StringBuilder buf = new StringBuilder();

            Operator o = condition.getOperator();
            // EQ prints as membership, and every other operator prints as non-membership. The
            // checker only lets EQ and NEQ through for this path.
            if (Operator.EQ.equals(o))
            {
                buf.append(" are member of customer group");
            }
            else
            {
                buf.append(" are not a member of customer group");
            }

            // With more than one value the noun becomes plural, for example "are member of
            // customer groups A, B".
            if (condition.getValues().size() > 1)
            {
                buf.append("s ");
            }
            else
            {
                buf.append(" ");
            }
            // Tells formatStrings whether the operator is anything other than EQ.
            buf.append(formatStrings(condition.getValues(), !Operator.EQ.equals(o)));
            return buf.toString();
        }
        return super.print(condition);
    }
}
