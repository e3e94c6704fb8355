package com.dralelor.component.foundation.rule;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * Optimizes rule conditions.
 *
 */
public class RuleOptimizer {

    /**
     * Converts EQ string conditions into number or boolean conditions where the values allow it.
     *
     * @param source the string condition to optimize.
     * @return an optimized condition or the source condition if nothing could be optimized.
     */
    public static AttributeCondition optimize(StringCondition source) {

        // only EQ conditions are optimized
        if (source == null || source.getOperator() != Operator.EQ) {
            return source;
        }

        AttributeCondition target = source;
        List<String> values = source.getValues();

        // check for numbers
        if (containsNumbersOnly(values)) {
            try {
                List<Double> doubleValues = new ArrayList<Double>(values.size());
                for (String value : values) {
                    // isNumber also accepts forms such as hex, which Double parsing rejects; the
                    // catch then keeps the string condition.
                    doubleValues.add(new Double(value));
                }

                target = new NumberCondition(source.getOperator());
                target.setObjectPath(source.getObjectPath());
                ((NumberCondition) target).setValues(doubleValues);
            } catch (NumberFormatException nuf) {
                // a value cannot be parsed as a double, skip the optimization silently.
            }

        }
        else if (values.size() == 1) {
            if (StringUtils.equalsIgnoreCase(values.get(0), Boolean.TRUE.toString())) {
                target = new BooleanCondition(Operator.TRUE);
                target.setObjectPath(source.getObjectPath());
            }
            else if (StringUtils.equalsIgnoreCase(values.get(0), Boolean.FALSE.toString())) {
                target = new BooleanCondition(Operator.FALSE);
                target.setObjectPath(source.getObjectPath());
            }
        }

        return target;
    }

    /**
     * An empty list yields false, so a condition with no values is never turned into a number
     * condition.
     */
    private static boolean containsNumbersOnly(List<String> values) {
        boolean containsNumber = false;
        for (String value : values) {
            if (!NumberUtils.isNumber(value)) {
                return false;
            }
            containsNumber = true;
        }
        return containsNumber;
    }

}
