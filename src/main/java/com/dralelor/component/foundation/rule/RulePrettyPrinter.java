/*
 * Builds a readable English sentence from a rule tree by double dispatch. print(Rule) joins the
 * include groups with " or " and then adds " but not " and the exclude groups. Each group and
 * condition is handed this printer and calls back the matching print overload. Condition texts are
 * joined with " and " or " or " as the group's matchAll flag says. Numbers and dates are formatted
 * for the current request's locale when there is one, and each listed value is wrapped in single
 * quotes.
 */
package com.dralelor.component.foundation.rule;

import com.dralelor.beehive.core.capi.localization.LocaleInformation;
import com.dralelor.beehive.core.capi.request.Request;
import com.dralelor.beehive.foundation.quantity.StaticDateFormat;
import com.dralelor.beehive.foundation.quantity.StaticDecimalFormat;

import java.text.Format;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.TimeZone;

/**
 * Generates a human-readable rule description.
 */
public class RulePrettyPrinter implements RulePrinter
{
    public String print(
        final Rule rule)
    {
        final StringBuilder buf = new StringBuilder();

        // Include groups are alternatives, so any one of them matching satisfies the rule;
        // group.print(this) lets the group's own type pick how it renders before calling back into
        // this printer.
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

        // Exclusions are written after the inclusions and joined with " or ". When there are no
        // include groups, the result starts with " but not ".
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

        // The placeholder comes from Rule.isEmpty() and is appended after any text the two loops
        // have already built.
        if (rule.isEmpty())
        {
            buf.append("No conditions.");
        }

        return buf.toString();
    }

    /**
     * Writes a condition group as natural language.
     */
    public String print(
        final ConditionGroup conditionGroup)
    {

        // Separators are written only between conditions, so an empty group gives "" and a single
        // condition gets no conjunction.
        final StringBuilder buf = new StringBuilder();
        for (final Iterator<Condition> i = conditionGroup.getConditions().iterator(); i.hasNext();)
        {
            final Condition condition = i.next();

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

    /**
     * The text shown for the attribute is its object path as it stands; because this is protected,
     * a subclass can swap in another label for every condition type at once.
     */
    protected String resolveDisplayValue(
        final AttributeCondition condition)
    {
        return condition.getObjectPath();
    }

    public String print(
        final IntCondition condition)
    {
        final StringBuilder buf = new StringBuilder();

        buf.append(resolveDisplayValue(condition));

        // A range ignores the operator and value list and prints the raw bounds, for example "age
        // between 18 and 65".
        if (condition.isRange())
        {
            buf.append(" between ");
            buf.append(condition.getLowerBound());
            buf.append(" and ");
            buf.append(condition.getUpperBound());
        }
        else
        {
            final Operator o = condition.getOperator();
            buf.append(" ");
            buf.append(o.getTextVersion());
            // Existence operators take no operand, so only the operator text follows the path.
            if ((o != Operator.EXISTS) && (o != Operator.NOT_EXISTS))
            {
                buf.append(" ");
                // For NEQ the values are joined with " and ", since the attribute must differ from
                // each of them; other operators use " or ". For example, NEQ with [3, 5] gives
                // "'3' and '5'".
                buf.append(formatInts(condition.getValues(), Operator.NEQ.equals(o)));
            }
        }

        return buf.toString();
    }


    public String print(
        final NumberCondition condition)
    {
        final StringBuilder buf = new StringBuilder();

        buf.append(resolveDisplayValue(condition));


        if (condition.isRange())
        {
            buf.append(" between ");
            buf.append(condition.getLowerBound());
            buf.append(" and ");
            buf.append(condition.getUpperBound());
        }
        else
        {
            final Operator o = condition.getOperator();
            buf.append(" ");
            buf.append(o.getTextVersion());

            if ((o != Operator.EXISTS) && (o != Operator.NOT_EXISTS))
            {
                buf.append(" ");
                // Same layout as the integer case, but the values go through the locale's decimal
                // format rather than its integer format.
                buf.append(formatDoubles(condition.getValues(), Operator.NEQ.equals(o)));
            }
        }

        return buf.toString();
    }

    public String print(
        final BooleanCondition condition)
    {
        final StringBuilder buf = new StringBuilder();

        buf.append(resolveDisplayValue(condition));

        buf.append(" ");
        buf.append(condition.getOperator().getTextVersion());

        return buf.toString();
    }

    public String print(
        final StringCondition condition)
    {
        final Operator o = condition.getOperator();
        // Both negative operators need every value ruled out, so their values are joined with "
        // and ". The value list is printed even when it is empty.
        final boolean andCondition = Operator.NEQ.equals(o) ||
                                     Operator.NOT_CONTAINS.equals(o);

        final StringBuilder buf = new StringBuilder();

        buf.append(resolveDisplayValue(condition));

        buf.append(" ");
        buf.append(o.getTextVersion());
        buf.append(" ");
        buf.append(formatStrings(condition.getValues(), andCondition));


        return buf.toString();
    }

    public String print(
        final DateCondition condition)
    {
        final StringBuilder buf = new StringBuilder();

        buf.append(resolveDisplayValue(condition));

        if (condition.isRange())
        {
            // NOT_IN_RANGE still counts as a range, so " not" is put in front of the between
            // clause to give "... not between A and B".
            if (condition.getOperator() == Operator.NOT_IN_RANGE)
            {
                buf.append(" not");
            }

            buf.append(" between ");
            buf.append(formatDate(condition.getMinDate()));
            buf.append(" and ");
            buf.append(formatDate(condition.getMaxDate()));
        }
        else
        {
            buf.append(" ");
            buf.append(condition.getOperator().getTextVersion());

            // Only these four comparison operators take an operand, and it comes from
            // getMinDate(). Any other non-range operator prints just its text.
            if ((condition.getOperator() == Operator.EQ) ||
                (condition.getOperator() == Operator.NEQ) ||
                (condition.getOperator() == Operator.LT) ||
                (condition.getOperator() == Operator.GT))
            {
                buf.append(" ");
                buf.append(formatDate(condition.getMinDate()));
            }
        }
        return buf.toString();
    }

    public String print(
        final TimePeriodCondition condition)
    {
        final StringBuilder buf = new StringBuilder();

        buf.append(resolveDisplayValue(condition));

        buf.append(" ");
        buf.append(condition.getOperator().getTextVersion());
        buf.append(" ");

        // Values above 1 print the count and a plural unit, for example 3 and WEEK give "3 weeks".
        // A value of 1, 0 or less prints only the unit, so 1 and DAY give "day".
        if (condition.getPeriodValue() > 1)
        {
            buf.append(condition.getPeriodValue());
            buf.append(" ");
            buf.append(condition.getPeriodUnit().getTextVersion());
            buf.append("s");
        }
        else
        {
            buf.append(condition.getPeriodUnit().getTextVersion());
        }

        return buf.toString();
    }

    /**
     * Like the number formatters this falls back to toString() when there is no current request.
     */
    private String formatDate(
        final Date date)
    {
        // A missing date becomes fixed wording rather than failing inside the formatter.
        if (date == null)
        {
            return "unknown date";
        }
        final Request req = Request.getCurrent();
        if (req == null)
        {
            // With no request there is no locale, so Date.toString() is used, which is written in
            // the JVM's default time zone and not in GMT.
            return date.toString();
        }
        final LocaleInformation locale = req.getLocale();
        // dates are formatted in GMT
        final StaticDateFormat formater = locale.getDateFormat(TimeZone.getTimeZone("GMT"));
        return formater.format(date);
    }

    protected String formatStrings(
        final Collection<String> values,
        final boolean andCondition)
    {
        // A null formatter makes format() use each string's toString(), so strings are only quoted
        // and not reformatted.
        return format(values.iterator(), null, andCondition);
    }


    private String formatInts(
        final Collection<Integer> values,
        final boolean andCondition)
    {
        // The request is read per call, and with none the formatter stays null and the integers
        // print through toString().
        final Request req = Request.getCurrent();
        StaticDecimalFormat formatter = null;

        if (req != null)
        {
            final LocaleInformation locale = req.getLocale();
            formatter = locale.getIntegerFormat();
        }

        return format(values.iterator(), formatter, andCondition);
    }

    private String formatDoubles(
        final Collection<Double> values,
        final boolean andCondition)
    {
        final Request req = Request.getCurrent();
        StaticDecimalFormat formatter = null;

        if (req != null)
        {
            final LocaleInformation locale = req.getLocale();
            formatter = locale.getDecimalFormat();
        }

        return format(values.iterator(), formatter, andCondition);
    }

    private String format(
        final Iterator<? extends Object> values,
        final Format formatter,
        final boolean andCondition)
    {
        // Null values are skipped, each other value is wrapped in single quotes, and the separator
        // is chosen by andCondition. For example, ["a", "b"] with false gives "'a' or 'b'".
        final StringBuilder buf = new StringBuilder();

        while (values.hasNext())
        {
            final Object value = values.next();
            if (value == null)
            {
                continue;
            }
            buf.append("'");
            if (formatter != null)
            {
                buf.append(formatter.format(value));
            }
            else
            {
                buf.append(value.toString());
            }
            buf.append("'");
            if (values.hasNext())
            {
                if (andCondition)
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
}
