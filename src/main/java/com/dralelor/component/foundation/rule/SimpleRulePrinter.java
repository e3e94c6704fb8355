/*
 * Renders a rule tree as compact, diagnostic text by the same double dispatch used for the
 * readable printer. Rule and group joining work the same way as there. Each condition prints as
 * its quoted object path, then its operator text, then its raw values. No locale formatting is
 * applied, and each part is skipped when it is null or empty, so partly built conditions can still
 * be printed.
 */
package com.dralelor.component.foundation.rule;

import java.util.Iterator;

import org.apache.commons.lang3.StringUtils;

/**
 * Implements a simple printer that prints the model's elements as plain text.
 */
public class SimpleRulePrinter implements RulePrinter
{
    public String print(
        final Rule rule)
    {
        // Include groups are joined with " or ", and the exclude groups follow after " but not ".
        // Rule.isEmpty() decides whether "No conditions." is added.
        final StringBuilder buf = new StringBuilder();

        if (!rule.getInclude().isEmpty())
        {
            // OR
            for (final Iterator<ConditionGroup> i = rule.getInclude().iterator(); i.hasNext();)
            {
                final ConditionGroup group = i.next();
                buf.append(group.print(this));
                if (i.hasNext())
                {
                    buf.append(" or ");
                }
            }
        }

        if (!rule.getExclude().isEmpty())
        {
            // AND NOT ORS...
            buf.append(" but not ");
            for (final Iterator<ConditionGroup> i = rule.getExclude().iterator(); i.hasNext();)
            {
                final ConditionGroup group = i.next();
                buf.append(group.print(this));
                if (i.hasNext())
                {
                    buf.append(" or ");
                }
            }
        }

        if (rule.isEmpty())
        {
            buf.append("No conditions.");
        }

        return buf.toString();
    }

    public String print(
        final ConditionGroup conditionGroup)
    {

        final StringBuilder buf = new StringBuilder();
        for (final Iterator<Condition> i = conditionGroup.getConditions().iterator(); i.hasNext();)
        {
            final Condition condition = i.next();

            // The condition calls back the overload for its own type, so this loop needs no type
            // checks.
            buf.append(condition.print(this));
            if (i.hasNext())
            {
                if (conditionGroup.matchAll())
                {
                    buf.append(" and ");
                }
                else
                {
                    buf.append(" or ");
                }
            }

        }
        return buf.toString();
    }

    public String print(
        final IntCondition condition)
    {
        final StringBuilder buf = new StringBuilder();

        // StringUtils.isBlank treats null, "" and whitespace-only paths alike, so such paths are
        // left out rather than printed as empty quotes.
        if (!StringUtils.isBlank(condition.getObjectPath()))
        {
            buf.append("'");
            buf.append(condition.getObjectPath());
            buf.append("'");
        }

        // Unlike the readable printer, the operator is printed even for ranges and may be absent,
        // giving for example "'age' between 18 to 65".
        if (condition.getOperator() != null)
        {
            buf.append(" ");
            buf.append(condition.getOperator().getTextVersion());
        }

        if (condition.isRange())
        {
            buf.append(" ");
            buf.append(condition.getLowerBound());
            buf.append(" to ");
            buf.append(condition.getUpperBound());
        }
        else if (!condition.getValues().isEmpty())
        {
            buf.append(" ");
            // List.toString() prints the values in brackets, for example "[3, 5]", with no quoting
            // or locale formatting.
            buf.append(condition.getValues().toString());
        }

        return buf.toString();
    }


    public String print(
        final NumberCondition condition)
    {
        final StringBuilder buf = new StringBuilder();

        if (!StringUtils.isBlank(condition.getObjectPath()))
        {
            buf.append("'");
            buf.append(condition.getObjectPath());
            buf.append("'");
        }

        if (condition.getOperator() != null)
        {
            buf.append(" ");
            buf.append(condition.getOperator().getTextVersion());
        }


        if (condition.isRange())
        {
            buf.append(" ");
            buf.append(condition.getLowerBound());
            buf.append(" to ");
            buf.append(condition.getUpperBound());
        }
        else if (!condition.getValues().isEmpty())
        {
            buf.append(" ");
            buf.append(condition.getValues().toString());
        }

        return buf.toString();
    }

    public String print(
        final BooleanCondition condition)
    {
        final StringBuilder buf = new StringBuilder();

        if (!StringUtils.isBlank(condition.getObjectPath()))
        {
            buf.append("'");
            buf.append(condition.getObjectPath());
            buf.append("'");
        }

        if (condition.getOperator() != null)
        {
            buf.append(" ");
            buf.append(condition.getOperator().getTextVersion());
        }

        return buf.toString();
    }

    public String print(
        final StringCondition condition)
    {
        final StringBuilder buf = new StringBuilder();

        if (!StringUtils.isBlank(condition.getObjectPath()))
        {
            buf.append("'");
            buf.append(condition.getObjectPath());
            buf.append("'");
        }

        if (condition.getOperator() != null)
        {
            buf.append(" ");
            buf.append(condition.getOperator().getTextVersion());
        }

        if (!condition.getValues().isEmpty())
        {
            buf.append(" ");
            buf.append(condition.getValues().toString());
        }

        return buf.toString();
    }

    public String print(
        final DateCondition condition)
    {
        final StringBuilder buf = new StringBuilder();

        if (!StringUtils.isBlank(condition.getObjectPath()))
        {
            buf.append("'");
            buf.append(condition.getObjectPath());
            buf.append("'");
        }

        if (condition.getOperator() != null)
        {
            buf.append(" ");
            buf.append(condition.getOperator().getTextVersion());
        }

        if (condition.isRange())
        {
            buf.append(" between ");
            // Dates are appended through their toString() in the JVM default zone, not through a
            // locale date format.
            buf.append(condition.getMinDate());
            buf.append(" and ");
            buf.append(condition.getMaxDate());
        }
        else if (condition.getValue() != null)
        {
            buf.append(" ");
            buf.append(condition.getValue().toString());
        }

        return buf.toString();
    }

    public String print(
        final TimePeriodCondition condition)
    {
        final StringBuilder buf = new StringBuilder();

        if (!StringUtils.isBlank(condition.getObjectPath()))
        {
            buf.append("'");
            buf.append(condition.getObjectPath());
            buf.append("'");
        }

        if (condition.getOperator() != null)
        {
            buf.append(" ");
            buf.append(condition.getOperator().getTextVersion());
        }

        // Count and unit are printed as they are, each only when set, with no pluralisation; for
        // example 3 and WEEK give "3 week".
        if (condition.getPeriodValue() != null)
        {
            buf.append(" ");
            buf.append(condition.getPeriodValue());
        }

        if (condition.getPeriodUnit() != null)
        {
            buf.append(" ");
            buf.append(condition.getPeriodUnit().getTextVersion());
        }

        return buf.toString();
    }
}
