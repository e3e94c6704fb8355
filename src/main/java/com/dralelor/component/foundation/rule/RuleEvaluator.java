package com.dralelor.component.foundation.rule;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;

/**
 * Provides methods for evaluating condition elements in rules.
 *
 *
 */
public abstract class RuleEvaluator {

    public abstract Object resolveObject(AttributeCondition expr);

    /**
     * Null handling comes first so that EXISTS, NOT_EXISTS and NEQ never reach the per-value
     * casts; a multi-valued attribute matches if any element matches, except NEQ, where every
     * element must differ.
     */
    public boolean evaluate(IntCondition condition) {
        Object exprObj = resolveObject(condition);

        Operator operator = condition.getOperator();

        //return value for operators for generic conditions
        if (operator == Operator.EXISTS) {
            return exprObj != null;
        }

        if (operator == Operator.NOT_EXISTS) {
            return exprObj == null;
        }

        //in generic expression object is null, return true for NEQ operator
        if (operator == Operator.NEQ && exprObj == null) {
            return true;
        }

        //for all other operators in case where object is null, there is no need to evaluate further
        if (exprObj == null) {
            return false;
        }

        //check multiple values in order to match any of them, the only exception is NEQ operator
        //which requires match of all elements
        Object[] exprObjArr;
        // Only reference arrays are supported; a primitive int[] would fail this cast with
        // ClassCastException.
        if (exprObj.getClass().isArray()) {
            exprObjArr = (Object[]) exprObj;
            // An empty array counts as a present attribute with no values, so even NEQ returns
            // false here, unlike a null attribute.
            if (exprObjArr.length == 0) {
                //array is empty, needs for match
                return false;
            }
        } else {
            exprObjArr = new Object[1];
            exprObjArr[0] = exprObj;
        }

        //NEQ of all values
        if (operator == Operator.NEQ) {
            for (int i = 0; i < exprObjArr.length; i++) {
                // Each element must be an Integer; a Long or other Number element throws
                // ClassCastException.
                if (!evaluate(condition, (Integer) exprObjArr[i])) {
                    return false;
                }
            }
            return true;
        }
        //regular, require match of one element of array
        else {
            for (int i = 0; i < exprObjArr.length; i++) {
                if (evaluate(condition, (Integer) exprObjArr[i])) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Same flow as the integer case, but elements must be Double; an Integer element in the array
     * throws ClassCastException.
     */
    public boolean evaluate(NumberCondition condition) {
        Object exprObj = resolveObject(condition);

        Operator operator = condition.getOperator();

        //return value for operators for generic conditions
        if (operator == Operator.EXISTS) {
            return exprObj != null;
        }

        if (operator == Operator.NOT_EXISTS) {
            return exprObj == null;
        }

        //in generic expression object is null, return true for NEQ operator
        if (operator == Operator.NEQ && exprObj == null) {
            return true;
        }

        //for all other operators in case where object is null, there is no need to evaluate further
        if (exprObj == null) {
            return false;
        }

        //check multiple values in order to match any of them, the only exception is NEQ operator
        //which requires match of all elements
        Object[] exprObjArr;
        if (exprObj.getClass().isArray()) {
            exprObjArr = (Object[]) exprObj;
            if (exprObjArr.length == 0) {
                //array is empty, needs for match
                return false;
            }
        } else {
            exprObjArr = new Object[1];
            exprObjArr[0] = exprObj;
        }

        //NEQ of all values
        if (operator == Operator.NEQ) {
            for (int i = 0; i < exprObjArr.length; i++) {
                if (!evaluate(condition, (Double) exprObjArr[i])) {
                    return false;
                }
            }
            return true;
        }
        //regular, require match of one element of array
        else {
            for (int i = 0; i < exprObjArr.length; i++) {
                if (evaluate(condition, (Double) exprObjArr[i])) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Boolean conditions accept only scalar attributes; an array value throws EvaluatorException
     * instead of being matched element by element.
     */
    public boolean evaluate(BooleanCondition condition) {

        Object obj = resolveObject(condition);

        Operator operator = condition.getOperator();

        //if operator is EXISTS or NOT_EXISTS then check if the corresponding
        //object exists (regardless of its value)
        if (operator == Operator.EXISTS) {
            return obj != null;
        }
        else if (operator == Operator.NOT_EXISTS) {
            return obj == null;
        }
        //in all other cases if the object doesn't exist return false, i.e. no match
        else if (obj == null) {
            return false;
        }

        //if the referenced attribute is not scalar an exception is thrown
        if (obj.getClass().isArray()) {
            throw new EvaluatorException(getArrayAttributeMsg(condition));
        }
        else {
            // in condition the TRUE/FALSE stands for the encoded attribute type.
            // so no mix of attribute type and value
            if (condition.getOperator() == Operator.TRUE) {
                // Any operator other than TRUE (after EXISTS and NOT_EXISTS are handled) is
                // treated as FALSE and negates the attribute value.
                return (Boolean) obj;
            }
            else {
                return !((Boolean) obj);
            }
        }
    }

    public boolean evaluate(StringCondition condition) {
        Object exprObj = resolveObject(condition);

        Operator operator = condition.getOperator();

        //return value for operators for generic conditions
        if (operator == Operator.EXISTS) {
            return exprObj != null;
        }

        if (operator == Operator.NOT_EXISTS) {
            return exprObj == null;
        }

        //in generic expression object is null, return true for NEQ operator
        if ((operator == Operator.NEQ || operator == Operator.NOT_CONTAINS) && exprObj == null) {
            return true;
        }

        //for all other operators in case where object is null, there is no need to evaluate further
        if (exprObj == null) {
            return false;
        }

        //check multiple values in order to match any of them, the only exception is NEQ operator
        //which requires match of all elements
        Object[] exprObjArr;
        if (exprObj.getClass().isArray()) {
            exprObjArr = (Object[]) exprObj;
            if (exprObjArr.length == 0) {
                //array is empty, needs for match
                return false;
            }
        } else {
            exprObjArr = new Object[1];
            exprObjArr[0] = exprObj;
        }

        //NEQ operator, all have to match
        if (condition.getOperator() == Operator.NEQ || condition.getOperator() == Operator.NOT_CONTAINS) {
            for (int i = 0; i < exprObjArr.length; i++) {
                if (!evaluate(condition, (String) exprObjArr[i])) {
                    return false;
                }
            }
            return true;
        }
        //regular, require match of one element of array
        else {
            for (int i = 0; i < exprObjArr.length; i++) {
                if (evaluate(condition, (String) exprObjArr[i])) {
                    return true;
                }
            }
            return false;
        }

    }

    /**
     * Date comparisons are by calendar day in the default time zone; any time of day is ignored
     * for EQ, LT and GT.
     */
    public boolean evaluate(DateCondition condition) {

        Object obj = resolveObject(condition);

        Operator operator = condition.getOperator();

        //generic operator checks
        if (operator == Operator.EXISTS) {
            return obj != null;
        }
        else if (operator == Operator.NOT_EXISTS) {
            return obj == null;
        }
        else if (operator == Operator.NOT_IN_RANGE && obj == null) {
            return true;
        }
        //in all other cases if this attribute doesn't exist return false, i.e. no match
        else if (obj == null) {
            return false;
        }

        //if the referenced attribute is not scalar an exceptions is thrown
        if (obj.getClass().isArray()) {
            throw new EvaluatorException(getArrayAttributeMsg(condition));
        }
        else {
            Date condValueD = condition.getValue();
            Date attrValueD = (Date) obj;
            // Today, tomorrow and yesterday are taken from the clock at evaluation time, so the
            // same rule can give different results on different days.
            GregorianCalendar today = new GregorianCalendar();
            GregorianCalendar attrValueC = new GregorianCalendar();
            attrValueC.setTime(attrValueD);

            switch (condition.getOperator()) {
                case TODAY:
                    if (DateUtils.isSameDay(today, attrValueC)) {
                        return true;
                    }
                    break;
                case TOMORROW:
                    Date tomorrow = DateUtils.addDays(new Date(), 1);
                    if (DateUtils.isSameDay(tomorrow, attrValueC.getTime())) {
                        return true;
                    }
                    break;
                case YESTERDAY:
                    Date yesterday = DateUtils.addDays(new Date(), -1);
                    if (DateUtils.isSameDay(yesterday, attrValueC.getTime())) {
                        return true;
                    }
                    break;
                case EQ:
                    if (DateUtils.isSameDay(condValueD, attrValueD)) {
                        return true;
                    }
                    break;
                case LT:
                    // Strictly before the condition's day: a value later in time but on the same
                    // day as condValueD does not count as LT.
                    if (!DateUtils.isSameDay(condValueD, attrValueD) &&
                        attrValueD.before(condValueD)) {
                        return true;
                    }
                    break;
                case GT:
                    if (!DateUtils.isSameDay(condValueD, attrValueD) && attrValueD.after(condValueD)) {
                        return true;
                    }
                    break;
                case RANGE: {
                    if (evaluateRange(condition.getMinDate(), condition.getMaxDate(), attrValueD)) {
                        return true;
                    }
                    break;
                }
                case NOT_IN_RANGE: {
                    if (!evaluateRange(condition.getMinDate(), condition.getMaxDate(), attrValueD)) {
                        return true;
                    }
                    break;
                }
                default: //do nothing
            }
        }

        return false;
    }


    /**
     * Relative period checks against the current clock; only NOT_IN_LAST and NOT_IN_NEXT match a
     * missing attribute.
     */
    public boolean evaluate(TimePeriodCondition condition) {

        Object obj = resolveObject(condition);

        Operator operator = condition.getOperator();

        //generic operator checks
        if (operator == Operator.NOT_IN_LAST || operator == Operator.NOT_IN_NEXT) {
            //the not operators matches all objects that do not satisfy the condition, including the non-existent ones
            if (obj == null) {
                return true;
            }
        }
        //in all other cases if this attribute doesn't exist return false, i.e. no match
        else if (obj == null) {
            return false;
        }

        //if the referenced attribute is not scalar an exception is thrown
        if (obj.getClass().isArray()) {
            throw new EvaluatorException(getArrayAttributeMsg(condition));
        }
        else {
            GregorianCalendar attrValue = new GregorianCalendar();

            attrValue.setTime((Date) obj);
            switch (condition.getOperator()) {
                case IN_THE_LAST:
                    if (isInTheLast(attrValue, condition)) {
                        return true;
                    }
                    break;
                case IN_THE_NEXT:
                    if (isInTheNext(attrValue, condition)) {
                        return true;
                    }
                    break;
                case IN_THE_CURRENT:
                    if (isInTheCurrent(attrValue, condition)) {
                        return true;
                    }
                    break;
                case IN_LAST:
                    // IN_LAST with period 7 evaluated on the 10th matches the 3rd through the 9th;
                    // today itself never matches.
                    if (isInTheLastXDays(attrValue, condition.getPeriodValue())) {
                        return true;
                    }
                    break;
                case NOT_IN_LAST:
                    if (!isInTheLastXDays(attrValue, condition.getPeriodValue())) {
                        return true;
                    }
                    break;
                case IN_NEXT:
                    if (isInTheNextXDays(attrValue, condition.getPeriodValue())) {
                        return true;
                    }
                    break;
                case NOT_IN_NEXT:
                    if (!isInTheNextXDays(attrValue, condition.getPeriodValue())) {
                        return true;
                    }
                    break;
                default: //do nothing
            }
        }
        return false;
    }

    /**
     * Compares one attribute value with the condition. EQ and NEQ use the whole values list; LT,
     * GT, LTE and GTE use only the first entry, and an empty list there throws
     * IndexOutOfBoundsException.
     */
    private boolean evaluate(IntCondition condition, Integer attributeValue) {

        //if attribute value is within given range then return true, otherwise (i.e. the value is outside the range or invalid) return false
        if (condition.isRange()) {
            // Both bounds are inclusive: with bounds 1 and 5, both 1 and 5 match.
            return condition.getLowerBound().compareTo(attributeValue) <= 0 && condition.getUpperBound().compareTo(attributeValue) >= 0;
        }
        else {
            //EQ or NEQ operators can have multiple values
            if (condition.getOperator() == Operator.EQ) {
                List<Integer> condValues = condition.getValues();
                for (int j = 0; j < condValues.size(); j++) {
                    //no NULL entry is allowed in the values list. this will lead to NPE when calling int value
                    //and leads to serious issues
                    if (condValues.get(j) == null) {
                        throw new EvaluatorException(getNullElementMsg(condition));
                    }
                    if (attributeValue.intValue() == condValues.get(j).intValue()) {
                        return true;
                    }
                }
                return false;
            }
            else if (condition.getOperator() == Operator.NEQ) {
                List<Integer> condValues = condition.getValues();
                for (int j = 0; j < condValues.size(); j++) {
                    //no NULL entry is allowed in the values list. this will lead to NPE when calling int value
                    //and leads to serious issues
                    if (condValues.get(j) == null) {
                        throw new EvaluatorException(getNullElementMsg(condition));
                    }
                    if (attributeValue.intValue() == condValues.get(j).intValue()) {
                        return false;
                    }
                }
                return true;
            }
            //in all other cases only evaluate against the first value of values array
            else {
                int conditionValue = condition.getValues().get(0).intValue();
                switch (condition.getOperator()) {
                    case LT:
                        if (attributeValue.intValue() < conditionValue) {
                            return true;
                        }
                        break;
                    case GT:
                        if (attributeValue.intValue() > conditionValue) {
                            return true;
                        }
                        break;
                    case LTE:
                        if (attributeValue.intValue() <= conditionValue) {
                            return true;
                        }
                        break;
                    case GTE:
                        if (attributeValue.intValue() >= conditionValue) {
                            return true;
                        }
                        break;
                    default: //do nothing
                }

            }
        }

        //the default is, no match found
        return false;
    }

    private boolean evaluate(NumberCondition condition, Double attributeValue) {

        //if attribute value is within given range then return true, otherwise (i.e. the value is outside the range or invalid) return false
        if (condition.isRange()) {
            return condition.getLowerBound().compareTo(attributeValue) <= 0 && condition.getUpperBound().compareTo(attributeValue) >= 0;
        }
        else {
            //EQ or NEQ operators can have multiple values
            if (condition.getOperator() == Operator.EQ) {
                List<Double> condValues = condition.getValues();
                for (int j = 0; j < condValues.size(); j++) {
                    //no NULL entry is allowed in the values list. this will lead to NPE when calling double value
                    //and leads to serious issues
                    if (condValues.get(j) == null) {
                        throw new EvaluatorException(getNullElementMsg(condition));
                    }
                    // Exact double equality, so 0.1+0.2 does not equal 0.3; NaN never equals
                    // anything, which makes NEQ true for a NaN attribute.
                    if (attributeValue.doubleValue() == condValues.get(j).doubleValue()) {
                        return true;
                    }
                }
                return false;
            }
            else if (condition.getOperator() == Operator.NEQ) {
                List<Double> condValues = condition.getValues();
                for (int j = 0; j < condValues.size(); j++) {
                    //no NULL entry is allowed in the values list. this will lead to NPE when calling double value
                    //and leads to serious issues
                    if (condValues.get(j) == null) {
                        throw new EvaluatorException(getNullElementMsg(condition));
                    }
                    if (attributeValue.doubleValue() == condValues.get(j).doubleValue()) {
                        return false;
                    }
                }
                return true;
            }
            //in all other cases only evaluate against the first value of values array
            else {
                double conditionValue = condition.getValues().get(0).doubleValue();
                switch (condition.getOperator()) {
                    case LT:
                        if (attributeValue.doubleValue() < conditionValue) {
                            return true;
                        }
                        break;
                    case GT:
                        if (attributeValue.doubleValue() > conditionValue) {
                            return true;
                        }
                        break;
                    case LTE:
                        if (attributeValue.doubleValue() <= conditionValue) {
                            return true;
                        }
                        break;
                    case GTE:
                        if (attributeValue.doubleValue() >= conditionValue) {
                            return true;
                        }
                        break;
                    default: //do nothing
                }

            }
        }

        //the default is, no match found
        return false;
    }

    /**
     * All string comparisons ignore case. NEQ and NOT_CONTAINS reject if any condition value hits;
     * the other operators accept on the first hit.
     */
    private boolean evaluate(StringCondition condition, String attributeValue) {

        Operator operator = condition.getOperator();

        if (operator == Operator.NEQ || operator == Operator.NOT_CONTAINS) {
            for (String conditionValue : condition.getValues()) {
                if (operator == Operator.NEQ) {
                    if (StringUtils.equalsIgnoreCase(attributeValue, conditionValue)) {
                        return false;
                    }
                }
                else if (operator == Operator.NOT_CONTAINS) {
                    // An empty condition value is contained in every string, so it rejects every
                    // attribute value.
                    if (StringUtils.containsIgnoreCase(attributeValue, conditionValue)) {
                        return false;
                    }
                }

            }
            return true;
        }
        else {
            //for all other operators match any of values
            for (String conditionValue : condition.getValues()) {

                switch (operator) {
                    case EQ:
                        if (StringUtils.equalsIgnoreCase(attributeValue, conditionValue)) {
                            return true;
                        }
                        break;
                    case CONTAINS:
                        if (StringUtils.containsIgnoreCase(attributeValue, conditionValue)) {
                            return true;
                        }
                        break;
                    case STARTS_WITH:
                        // STARTS_WITH and ENDS_WITH use toLowerCase with the default locale,
                        // unlike the locale-independent StringUtils checks above, and a null
                        // condition value throws NullPointerException.
                        if (attributeValue.toLowerCase().startsWith(conditionValue.toLowerCase())) {
                            return true;
                        }
                        break;
                    case ENDS_WITH:
                        if (attributeValue.toLowerCase().endsWith(conditionValue.toLowerCase())) {
                            return true;
                        }
                        break;
                    default: //do nothing
                }
            }
            return false;
        }
    }

    /**
     * Day granularity: true for the periodValue days before today, excluding today. The year
     * checks plus DAY_OF_YEAR let the window cross New Year.
     */
    private boolean isInTheLastXDays(GregorianCalendar attrValue, int periodValue) {

        GregorianCalendar today = new GregorianCalendar();

        //check that attribute value is in the same era of the current date
        if (today.get(GregorianCalendar.ERA) != attrValue.get(GregorianCalendar.ERA)) {
            return false;
        }

        //check that this YEAR is the same or before of the current date
        if (attrValue.get(GregorianCalendar.YEAR) > today.get(GregorianCalendar.YEAR)) {
            return false;
        }

        //check that if the same year, the DAY is before of the current date
        //also this check will exclude from the resulting values in the range, the current date
        if (attrValue.get(GregorianCalendar.YEAR) == today.get(GregorianCalendar.YEAR) &&
            attrValue.get(GregorianCalendar.DAY_OF_YEAR) >= today.get(GregorianCalendar.DAY_OF_YEAR)) {
            return false;
        }

        //create the date X days back to the current date
        GregorianCalendar periodDateInterval = new GregorianCalendar();
        // For periodValue 3 evaluated on 2 January, this lands on 30 December of the previous
        // year, so the year comparison below lets late-December dates through.
        periodDateInterval.add(GregorianCalendar.DAY_OF_YEAR, periodValue * (-1));

        //check that this YEAR is after or the same of the periodDateInterval
        if (attrValue.get(GregorianCalendar.YEAR) < periodDateInterval.get(GregorianCalendar.YEAR)) {
            return false;
        }

        //check that if the same year DAY is after or the same of the periodDateInterval
        if (attrValue.get(GregorianCalendar.YEAR) == periodDateInterval.get(GregorianCalendar.YEAR) &&
            attrValue.get(GregorianCalendar.DAY_OF_YEAR) < periodDateInterval.get(GregorianCalendar.DAY_OF_YEAR)) {
            return false;
        }

        return true;
    }

    /**
     * Mirror of isInTheLastXDays: the periodValue days after today, excluding today, where
     * periodValue 0 matches nothing.
     */
    private boolean isInTheNextXDays(GregorianCalendar attrValue, int periodValue) {

        GregorianCalendar today = new GregorianCalendar();

        //check that attribute value is in the same era of the current date
        if (today.get(GregorianCalendar.ERA) != attrValue.get(GregorianCalendar.ERA)) {
            return false;
        }

        //check that this YEAR is the same or after of the current date
        if (attrValue.get(GregorianCalendar.YEAR) < today.get(GregorianCalendar.YEAR)) {
            return false;
        }

        //check that if the same year, the DAY is after of the current date
        //also this check will exclude from the resulting values in the range, the current date
        if (attrValue.get(GregorianCalendar.YEAR) == today.get(GregorianCalendar.YEAR) &&
            attrValue.get(GregorianCalendar.DAY_OF_YEAR) <= today.get(GregorianCalendar.DAY_OF_YEAR)) {
            return false;
        }

        //create the date X days after to the current date
        GregorianCalendar periodDateInterval = new GregorianCalendar();
        periodDateInterval.add(GregorianCalendar.DAY_OF_YEAR, periodValue);

        //check that this YEAR is before or the same of the periodDateInterval
        if (attrValue.get(GregorianCalendar.YEAR) > periodDateInterval.get(GregorianCalendar.YEAR)) {
            return false;
        }

        //check that if the same year DAY is before or the same of the periodDateInterval
        if (attrValue.get(GregorianCalendar.YEAR) == periodDateInterval.get(GregorianCalendar.YEAR) &&
            attrValue.get(GregorianCalendar.DAY_OF_YEAR) > periodDateInterval.get(GregorianCalendar.DAY_OF_YEAR)) {
            return false;
        }

        return true;
    }

    /**
     * Only a period of one unit is covered: the whole previous calendar week (Monday to Sunday),
     * month or year. An unknown unit leaves begin and end at now, which matches only today.
     */
    private boolean isInTheLast(GregorianCalendar attrValue, TimePeriodCondition condition) {

        GregorianCalendar today = new GregorianCalendar();

        //check that attribute value is in the same era of the current date
        if (today.get(GregorianCalendar.ERA) != attrValue.get(GregorianCalendar.ERA)) {
            return false;
        }

        //check that this YEAR is the same or before of the current date
        if (today.get(GregorianCalendar.YEAR) < attrValue.get(GregorianCalendar.YEAR)) {
            return false;
        }

        GregorianCalendar begin = new GregorianCalendar();
        GregorianCalendar end = new GregorianCalendar();

        switch (condition.getPeriodUnit()) {
            case WEEK:
                //in the last one week includes all days of the last week
                begin.setFirstDayOfWeek(GregorianCalendar.MONDAY);
                // The first day of the week is set before moving, so that DAY_OF_WEEK resolves
                // within a Monday-to-Sunday week; evaluated on a Sunday, this still picks the week
                // just before the current Monday-based week.
                begin.add(GregorianCalendar.WEEK_OF_YEAR, -1);
                begin.set(GregorianCalendar.DAY_OF_WEEK, GregorianCalendar.MONDAY);

                end.setFirstDayOfWeek(GregorianCalendar.MONDAY);
                end.add(GregorianCalendar.WEEK_OF_YEAR, -1);
                end.set(GregorianCalendar.DAY_OF_WEEK, GregorianCalendar.SUNDAY);
                break;

            case MONTH:
                //in the last one month includes all days of the last month
                begin.add(GregorianCalendar.MONTH, -1);
                begin.set(GregorianCalendar.DAY_OF_MONTH, 1);

                end.set(GregorianCalendar.DAY_OF_MONTH, 1);
                // The first of the current month minus one day gives the last day of the previous
                // month, whatever its length.
                end.add(GregorianCalendar.DAY_OF_YEAR, -1);
                break;

            case YEAR:
                //in the last one year includes all days of the last year
                begin.add(GregorianCalendar.YEAR, -1);
                begin.set(GregorianCalendar.DAY_OF_YEAR, 1);

                end.set(GregorianCalendar.DAY_OF_YEAR, 1);
                end.add(GregorianCalendar.DAY_OF_YEAR, -1);
                break;
            default:
        }

        if (!evaluateRange(begin.getTime(), end.getTime(), attrValue.getTime())) {
            return false;
        }

        return true;
    }

    /**
     * Mirror of isInTheLast for the next calendar week, month or year.
     */
    private boolean isInTheNext(GregorianCalendar attrValue, TimePeriodCondition condition) {

        GregorianCalendar today = new GregorianCalendar();

        //check that attribute value is in the same era of the current date
        if (today.get(GregorianCalendar.ERA) != attrValue.get(GregorianCalendar.ERA)) {
            return false;
        }

        //check that this YEAR is the same or after of the current date
        if (today.get(GregorianCalendar.YEAR) > attrValue.get(GregorianCalendar.YEAR)) {
            return false;
        }

        GregorianCalendar begin = new GregorianCalendar();
        GregorianCalendar end = new GregorianCalendar();

        switch (condition.getPeriodUnit()) {
            case WEEK:
                //in the next one week includes all days of the next week
                begin.setFirstDayOfWeek(GregorianCalendar.MONDAY);
                begin.add(GregorianCalendar.WEEK_OF_YEAR, 1);
                begin.set(GregorianCalendar.DAY_OF_WEEK, GregorianCalendar.MONDAY);

                end.setFirstDayOfWeek(GregorianCalendar.MONDAY);
                end.add(GregorianCalendar.WEEK_OF_YEAR, 1);
                end.set(GregorianCalendar.DAY_OF_WEEK, GregorianCalendar.SUNDAY);
                break;

            case MONTH:
                //in the next one month includes all days of the next month
                begin.add(GregorianCalendar.MONTH, 1);
                begin.set(GregorianCalendar.DAY_OF_MONTH, 1);

                // Two months ahead, then back to the previous day: on 31 January this resolves to
                // 31 March minus one day... first of March minus one day, the last day of
                // February.
                end.add(GregorianCalendar.MONTH, 2);
                end.set(GregorianCalendar.DAY_OF_MONTH, 1);
                end.add(GregorianCalendar.DAY_OF_YEAR, -1);
                break;

            case YEAR:
                //in the next one year includes all days of the next year
                begin.add(GregorianCalendar.YEAR, 1);
                begin.set(GregorianCalendar.DAY_OF_YEAR, 1);

                end.add(GregorianCalendar.YEAR, 2);
                end.set(GregorianCalendar.DAY_OF_YEAR, 1);
                //this is needed to go one day back
                end.add(GregorianCalendar.DAY_OF_YEAR, -1);
                break;
            default:
        }

        if (!evaluateRange(begin.getTime(), end.getTime(), attrValue.getTime())) {
            return false;
        }

        return true;
    }

    /**
     * The calendar week, month or year that contains today, both ends inclusive. Unlike the other
     * period checks there is no year pre-check; the range covers it.
     */
    private boolean isInTheCurrent(GregorianCalendar attrValue, TimePeriodCondition condition) {
        GregorianCalendar today = new GregorianCalendar();

        //check that attribute value is in the same era of the current date
        if (today.get(GregorianCalendar.ERA) != attrValue.get(GregorianCalendar.ERA)) {
            return false;
        }

        GregorianCalendar begin = new GregorianCalendar();
        GregorianCalendar end = new GregorianCalendar();

        switch (condition.getPeriodUnit()) {
            case WEEK:
                begin.setFirstDayOfWeek(GregorianCalendar.MONDAY);
                begin.set(GregorianCalendar.DAY_OF_WEEK, GregorianCalendar.MONDAY);
                end.setFirstDayOfWeek(GregorianCalendar.MONDAY);
                end.set(GregorianCalendar.DAY_OF_WEEK, GregorianCalendar.SUNDAY);
                break;
            case MONTH:
                begin.set(GregorianCalendar.DAY_OF_MONTH, 1);
                end.add(GregorianCalendar.MONTH, 1);
                end.set(GregorianCalendar.DAY_OF_MONTH, 1);
                end.add(GregorianCalendar.DAY_OF_YEAR, -1);
                break;
            case YEAR:
                begin.set(GregorianCalendar.DAY_OF_YEAR, 1);
                end.add(GregorianCalendar.YEAR, 1);
                end.set(GregorianCalendar.DAY_OF_YEAR, 1);
                end.add(GregorianCalendar.DAY_OF_YEAR, -1);
                break;
            default:
        }

        if (!evaluateRange(begin.getTime(), end.getTime(), attrValue.getTime())) {
            return false;
        }

        return true;
    }

    /**
     * Returns true when and only when the attribute value is either after or the same day as the minimum date AND ALSO
     * the attribute value is either before or the same day as the maximum date.
     *
     * @param min       interim start date
     * @param max       interim end date
     * @param attribute actual attribute
     * @return true when and only when the attribute value is either after or the same day as the minimum date AND ALSO
     * the attribute value is either before or the same day as the maximum date, false otherwise
     */
    private boolean evaluateRange(Date min, Date max, Date attribute) {

        // Both ends inclusive by calendar day, so times of day on min and max are ignored.
        if ((DateUtils.isSameDay(min, attribute) || attribute.after(min)) &&
            (DateUtils.isSameDay(max, attribute) || attribute.before(max))) {
            return true;
        }
        return false;
    }

    /**
     * Only integer and number conditions reach this; for any other type the message lacks its
     * leading text.
     */
    private String getNullElementMsg(AttributeCondition condition) {
        StringBuilder b = new StringBuilder();
        if (condition instanceof IntCondition) {
            b.append("Invalid integer condition '");
        } else if (condition instanceof NumberCondition) {
            b.append("Invalid number condition '");
        }
        b.append(condition.toString());
        b.append("'! Condition values contain NULL-elements!");
        return b.toString();
    }

    private String getArrayAttributeMsg(AttributeCondition condition) {
        StringBuilder b = new StringBuilder();
        if (condition instanceof TimePeriodCondition ||
            condition instanceof DateCondition) {
            b.append("Invalid date condition '");
        }
        else if (condition instanceof BooleanCondition) {
            b.append("Invalid boolean condition '");
        }

        b.append(condition.toString());
        b.append("'! The referenced attribute has multiple values, but the condition doesn't support multiple values!");

        return b.toString();
    }

}
