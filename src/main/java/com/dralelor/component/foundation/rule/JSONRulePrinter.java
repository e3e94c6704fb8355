/*
 * Renders a rule tree as indented JSON text by walking it level by level: a rule prints its
 * include and exclude groups, each group prints its conditions, and each condition type starts
 * from the common object built by convert and adds a "value" array. Every child result comes back
 * as a string that the parent parses again into a JSONObject before adding it to its array. Every
 * node gets a freshly generated id, so two printouts of the same rule never match. On a
 * JSONException a method logs the message and returns null. Date formatting reads the current
 * request and its session.
 */
package com.dralelor.component.foundation.rule;

import com.dralelor.beehive.core.capi.localization.LocaleInformation;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.request.Request;
import com.dralelor.beehive.core.capi.util.UUIDMgr;
import com.dralelor.beehive.foundation.quantity.StaticDateFormat;

import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Traversal Printer that renders a rules representation as a JSON string.
 * <p>
 * Date values are formatted according to the current request's locale and the session's site time zone.
 */
public class JSONRulePrinter implements RulePrinter {

    @Override
    public String print(Rule rule) {
        // A JSONException thrown while building this object, or while parsing a child's output,
        // lands in the catch below, so the whole rule prints as null.
        try {
            JSONObject jsonRule = new JSONObject();
            jsonRule.put("id", UUIDMgr.getInstance().createUUIDString());
            JSONArray jsonIncludes = new JSONArray();
            for (ConditionGroup group : rule.getInclude()) {
                // group.print(this) calls back into print(ConditionGroup); its string is parsed
                // again so it nests as an object rather than as a quoted string.
                JSONObject jsonGroup = new JSONObject(group.print(this));
                jsonIncludes.put(jsonGroup);
            }
            jsonRule.put("include", jsonIncludes);
            JSONArray jsonExcludes = new JSONArray();
            for (ConditionGroup group : rule.getExclude()) {
                JSONObject jsonGroup = new JSONObject(group.print(this));
                jsonExcludes.put(jsonGroup);
            }
            jsonRule.put("exclude", jsonExcludes);
            // The four-space indent is applied again at each level, because parents re-serialize
            // their parsed children, so the outermost call fixes the final layout.
            return jsonRule.toString(4);
        } catch (JSONException jsonEx) {
            Logger.log(LogScope.ERROR, "JSONRulePrinter#print(Rule)", this, jsonEx.getMessage());
            return null;
        }
    }

    @Override
    public String print(final ConditionGroup conditionGroup) {
        try {
            JSONObject jsonGroup = new JSONObject();
            jsonGroup.put("id", UUIDMgr.getInstance().createUUIDString());
            // True marks a group where all conditions must match, false one where any single match
            // suffices.
            jsonGroup.put("matchAll", conditionGroup.matchAll());
            JSONArray jsonConditions = new JSONArray();
            for (Condition condition : conditionGroup.getConditions()) {
                // Double dispatch: the condition's own print method selects the overload of this
                // class that fits its concrete type.
                JSONObject jsonCondition = new JSONObject(condition.print(this));
                jsonConditions.put(jsonCondition);
            }
            jsonGroup.put("conditions", jsonConditions);
            return jsonGroup.toString(4);
        } catch (JSONException jsonEx) {
            Logger.log(LogScope.ERROR, "JSONRulePrinter#print(ConditionGroup)", this, jsonEx.getMessage());
            return null;
        }
    }

    @Override
    public String print(final IntCondition condition) {
        try {
            JSONObject jsonCondition = convert(condition, "int");
            JSONArray values;
            // A RANGE condition writes its bounds as a two-element array, so bounds 5 and 10 give
            // [5,10]; otherwise the whole value list is copied, e.g. [3,7,9].
            if (condition.isRange()) {
                values = new JSONArray();
                values.put(condition.getLowerBound());
                values.put(condition.getUpperBound());
            } else {
                values = new JSONArray(condition.getValues());
            }
            jsonCondition.put("value", values);
            return jsonCondition.toString(4);
        } catch (JSONException jsonEx) {
            Logger.log(LogScope.ERROR, "JSONRulePrinter#print(IntCondition)", this, jsonEx.getMessage());
            return null;
        }
    }

    @Override
    public String print(NumberCondition condition) {
        try {
            JSONObject jsonCondition = convert(condition, "number");
            JSONArray values;
            // Same layout as for integers: two bounds in the range case, otherwise the value list.
            if (condition.isRange()) {
                values = new JSONArray();
                values.put(condition.getLowerBound());
                values.put(condition.getUpperBound());
            } else {
                values = new JSONArray(condition.getValues());
            }
            jsonCondition.put("value", values);
            return jsonCondition.toString(4);
        } catch (JSONException jsonEx) {
            Logger.log(LogScope.ERROR, "JSONRulePrinter#print(NumberCondition)", this, jsonEx.getMessage());
            return null;
        }
    }

    @Override
    public String print(BooleanCondition condition) {
        try {
            // Boolean conditions carry no right-hand value, so the object holds only id,
            // attribute, operator and conditionType.
            JSONObject jsonCondition = convert(condition, "boolean");
            return jsonCondition.toString(4);
        } catch (JSONException jsonEx) {
            Logger.log(LogScope.ERROR, "JSONRulePrinter#print(BooleanCondition)", this, jsonEx.getMessage());
            return null;
        }
    }

    @Override
    public String print(StringCondition condition) {
        try {
            JSONObject jsonCondition = convert(condition, "string");
            JSONArray value = new JSONArray(condition.getValues());
            jsonCondition.put("value", value);
            return jsonCondition.toString(4);
        } catch (JSONException jsonEx) {
            Logger.log(LogScope.ERROR, "JSONRulePrinter#print(StringCondition)", this, jsonEx.getMessage());
            return null;
        }
    }

    @Override
    public String print(DateCondition condition) {
        try {
            JSONObject jsonCondition = convert(condition, "date");
            JSONArray dates = new JSONArray();
            // For RANGE and NOT_IN_RANGE the array always has two entries, min then max; otherwise
            // one entry from getValue, which is the stored min date.
            if (condition.isRange()) {
                dates.put(format(condition.getMinDate()));
                dates.put(format(condition.getMaxDate()));
            } else {
                dates.put(format(condition.getValue()));
            }
            jsonCondition.put("value", dates);
            return jsonCondition.toString(4);
        } catch (JSONException jsonEx) {
            Logger.log(LogScope.ERROR, "JSONRulePrinter#print(DateCondition)", this, jsonEx.getMessage());
            return null;
        }
    }

    @Override
    public String print(final TimePeriodCondition condition) {
        try {
            // Tagged with the same conditionType as DateCondition, so the JSON alone does not tell
            // the two kinds apart.
            JSONObject jsonCondition = convert(condition, "date");
            Operator op = condition.getOperator();
            JSONArray values = new JSONArray();

            // The three relative operators store the period unit, every other operator the period
            // value; whichever is chosen must be non-null, since toString on null throws a
            // NullPointerException that the JSONException handler does not catch.
            if (op == Operator.IN_THE_LAST || op == Operator.IN_THE_CURRENT || op == Operator.IN_THE_NEXT) {
                values.put(condition.getPeriodUnit().toString());
            } else {
                values.put(condition.getPeriodValue().toString());
            }
            jsonCondition.put("value", values);
            return jsonCondition.toString(4);
        } catch (JSONException jsonEx) {
            Logger.log(LogScope.ERROR, "JSONRulePrinter#print(TimePeriodCondition)", this, jsonEx.getMessage());
            return null;
        }
    }

    protected JSONObject convert(AttributeCondition condition, String conditionType) throws JSONException {
        JSONObject jsonCondition = new JSONObject();
        // A new id is generated on each call, so ids identify nodes only within one printout.
        jsonCondition.put("id", UUIDMgr.getInstance().createUUIDString());
        jsonCondition.put("attribute", condition.getObjectPath());
        // A condition without an operator fails here with a NullPointerException, not a
        // JSONException, so it is neither logged nor turned into null.
        jsonCondition.put("operator", condition.getOperator().toString());
        jsonCondition.put("conditionType", conditionType);
        return jsonCondition;
    }

    /*
     * Formats the date with the request locale and the site time zone; a null date gives an empty string.
     */
    private String format(Date date) {
        // Returning an empty string keeps a range with an open end at two array entries instead of
        // failing.
        if (date == null) {
            return "";
        }

        // Dates are shown in the site time zone of the current session, not the server's default
        // zone.
        TimeZone timeZone = Request.getCurrent().getSession().getSiteTimeZone();
        LocaleInformation locale = Request.getCurrent().getLocale();
        StaticDateFormat format = locale.getDateFormatForStyle(3, timeZone);
        return format.format(date);
    }

}
