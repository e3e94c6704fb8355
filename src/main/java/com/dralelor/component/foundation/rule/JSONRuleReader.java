package com.dralelor.component.foundation.rule;

import com.dralelor.beehive.core.capi.localization.LocaleInformation;
import com.dralelor.beehive.core.capi.request.Request;
import com.dralelor.beehive.foundation.quantity.StaticDateFormat;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides functionality to convert JSON representation of a {@link Rule} object to the actual object.
 */
public class JSONRuleReader {

    /**
     * Read a {@link Rule} object representation from the given JSON object. 
     * 
     * @param jsonRule JSONObject representation of a rule
     * @return rule object
     * @throws JSONException 
     */
    public Rule read(JSONObject jsonRule) throws JSONException {
        
        Rule rule = new Rule(); 
        
        // Both "include" and "exclude" must be present as arrays, even when empty; a missing key
        // or a non-array value makes getJSONArray throw.
        JSONArray jsonIncludes = jsonRule.getJSONArray("include");
        JSONArray jsonExcludes = jsonRule.getJSONArray("exclude");
        
        // An empty include list never matches in Rule.evaluate, so exclude groups alone could
        // never change the result; such input is rejected. Both lists empty is accepted and gives
        // a rule that never matches.
        if( jsonIncludes.length() == 0 && jsonExcludes.length() > 0 ) {
            throw new JSONException("Missing include condition groups!");
        }
        
        List<ConditionGroup> includes = createConditionGroups(jsonIncludes);
        rule.setInclude(includes);
        
        List<ConditionGroup> excludes = createConditionGroups(jsonExcludes);
        rule.setExclude(excludes);
        
        return rule;
    }

    /**
     * Creates a list of condition groups for the given JSON array representation. 
     * 
     * @param jsonConditionGroups JSON array of condition groups
     * 
     * @return list of condition groups
     * @throws JSONException 
     */
    private List<ConditionGroup> createConditionGroups(JSONArray jsonConditionGroups) throws JSONException {

        List<ConditionGroup> conditionGroups = new ArrayList<ConditionGroup>( jsonConditionGroups.length());
        for (int i = 0; i < jsonConditionGroups.length(); i++) {
            JSONObject jsonConditionGroup = jsonConditionGroups.getJSONObject(i);
            ConditionGroup conditionGroup = createConditionGroup(jsonConditionGroup);
            conditionGroups.add(conditionGroup);
        }
        return conditionGroups;
    }

    /**
     * Creates a condition group from the JSON representation of a condition group.
     * 
     * @param jsonConditionGroup JSON representation of a condition group
     * 
     * @return condition group object
     * @throws JSONException 
     */
    private ConditionGroup createConditionGroup(JSONObject jsonConditionGroup) throws JSONException {
        
        ConditionGroup conditionGroup = new ConditionGroup();
        
        // match all flag
        boolean matchAll = jsonConditionGroup.getBoolean("matchAll");
        // A missing "matchAll" key throws, so every group must state it explicitly.
        conditionGroup.setMatchAll(matchAll);
        
        // conditions
        JSONArray jsonConditions = jsonConditionGroup.getJSONArray("conditions");
        // process all appropriate conditions
        for (int j = 0; j < jsonConditions.length(); j++) {
            JSONObject jsonCondition = jsonConditions.getJSONObject(j);

            // create and configure the appropriate condition
            Condition condition = createCondition(jsonCondition);
            // add to the condition group
            conditionGroup.getConditions().add(condition);
        }
        return conditionGroup;
    }

    /**
     * Creates the appropriate condition object from the JSON representation of a condition.
     * 
     * @param jsonCondition JSON representation of a condition
     * 
     * @return condition object
     * @throws JSONException 
     */
    private Condition createCondition(JSONObject jsonCondition) throws JSONException {

        String attribute = jsonCondition.getString("attribute");       
        String conditionType = jsonCondition.getString("conditionType");    
        String jsonOperator = jsonCondition.getString("operator");
        
        Operator operator = null;
        try {
            // The JSON carries the enum constant name, such as "NOT_EXISTS", not the text version
            // "does not exist". The lookup is case-sensitive.
            operator = Operator.valueOf(jsonOperator);           
        }
        catch(IllegalArgumentException ex) {
            // The unknown-name failure is rethrown as JSONException, so callers of read() handle a
            // single exception type for bad input.
            throw new JSONException("Invalid operator:" + jsonOperator);
        }
        
        // instantiate the appropriate un-parsed condition
        AttributeCondition cond = null;
        // The condition type is matched without regard to case, so "String" and "STRING" are both
        // accepted.
        if ("string".equalsIgnoreCase(conditionType)) {
            cond = createStringCondition(jsonCondition, operator);
            cond.setObjectPath(attribute);
        } 
        else if ("int".equalsIgnoreCase(conditionType)) {
            // The type name "int" produces an IntCondition.
            cond = createInCondition(jsonCondition, operator);
            cond.setObjectPath(attribute);
        }  
        else if ("number".equalsIgnoreCase(conditionType)) {
            cond = createNumberCondition(jsonCondition, operator);
            cond.setObjectPath(attribute);
        }
        else if ("boolean".equalsIgnoreCase(conditionType)) {
            // No "value" key is read for booleans; the operator alone is the whole condition.
            cond = createBooleanCondition(operator);
            cond.setObjectPath(attribute);
        }
        else if ("date".equalsIgnoreCase(conditionType)) {
            cond = createDateCondition(jsonCondition, operator);
            cond.setObjectPath(attribute);
        }
        else if("generic".equalsIgnoreCase(conditionType)) {
            // For "generic", the condition class is chosen from the operator, not from the type
            // name.
            cond = createConditionFromGenericData(jsonCondition, operator);
            // "attributePrefix" is required here only. For example, prefix "custom" and attribute
            // "color" give the object path "custom.color".
            String attributePrefix = jsonCondition.getString("attributePrefix");
            // generate full path
            cond.setObjectPath(attributePrefix + "." + attribute);           
        }
        else {
            throw new JSONException("Invalid type of a rule condition:" + conditionType);   
        }
        
        return cond;
    } 
    
    /**
     * Create a string condition object for the given item JSON & operator.
     * @param jsonCondition JSON representation of the string condition
     * @param operator comparison operator 
     * @return string condition
     * @throws JSONException
     */
    private StringCondition createStringCondition(JSONObject jsonCondition, Operator operator) throws JSONException {
        StringCondition cond = new StringCondition(operator);
        
        // EXISTS and NOT_EXISTS return before "value" is read, so that key may be absent for them.
        if(operator == Operator.EXISTS || operator == Operator.NOT_EXISTS ) {
            // doesn't contain any value to parse
            return cond;
        }
        
        JSONArray jsonValues = jsonCondition.getJSONArray("value");
        List<String> values  = convertToString(jsonValues);
        // Blank entries are dropped by convertToString, so the list can end up empty even when
        // "value" was not.
        cond.getValues().addAll(values);
        
        return cond;
    }
    
    
    /**
     * Create an int condition object for the given item JSON & operator.
     * @param jsonCondition JSON representation of the int condition
     * @param operator comparison operator 
     * @return int condition
     * @throws JSONException
     */
    private IntCondition createInCondition(JSONObject jsonCondition, Operator operator) throws JSONException {
        IntCondition cond = new IntCondition(operator);
        
        if(operator == Operator.EXISTS || operator == Operator.NOT_EXISTS ) {
            // doesn't contain any value to parse
            return cond;
        }
        
        JSONArray jsonValues = jsonCondition.getJSONArray("value");
        
        if( cond.isRange() ) {
            // A range uses only the first and last array entries; middle entries are ignored. For
            // example, ["5","7","10"] gives 5..10, and ["5"] gives 5..5. An empty array throws on
            // getString(0).
            cond.setRange(parseInt(jsonValues.getString(0)), parseInt(jsonValues.getString(jsonValues.length() - 1)));
        }
        else {
            List<Integer> values = convertToInt(jsonValues);
            cond.getValues().addAll(values);
        }
       
        return cond;
    }

    /**
     * Create an number condition object for the given item JSON & operator.
     * @param jsonCondition JSON representation of the number condition
     * @param operator comparison operator 
     * @return number condition
     * @throws JSONException
     */
    private NumberCondition createNumberCondition(JSONObject jsonCondition, Operator operator) throws JSONException {
        NumberCondition cond = new NumberCondition(operator);
        
        if(operator == Operator.EXISTS || operator == Operator.NOT_EXISTS ) {
            // doesn't contain any value to parse
            return cond;
        }
        
        JSONArray jsonValues = jsonCondition.getJSONArray("value");
        
        if( cond.isRange() ) {
            // isRange() is true only for RANGE, so NOT_IN_RANGE takes the list branch below.
            cond.setRange(parseDouble(jsonValues.getString(0)), parseDouble(jsonValues.getString(jsonValues.length() - 1)));
        }
        else {
            List<Double> values = convertToDouble(jsonValues);
            cond.getValues().addAll(values);
        }
       
        return cond;
    }

    /**
     * Create a boolean condition object for the operator.
     * @param operator comparison operator 
     * @return boolean condition
     */
    private BooleanCondition createBooleanCondition(Operator operator) {
        return new BooleanCondition(operator);
    }

    /**
     * Create a date condition object for the given item JSON & operator.
     * @param jsonCondition JSON representation of the date condition
     * @param operator comparison operator 
     * @return date condition
     * @throws JSONException
     */
    private AttributeCondition createDateCondition(JSONObject jsonCondition, Operator operator) throws JSONException {
        
        AttributeCondition cond = null;
        
        // handle the period unit based scales
        if(operator == Operator.IN_THE_LAST || operator == Operator.IN_THE_CURRENT || operator == Operator.IN_THE_NEXT ) {
            
            JSONArray jsonValues = jsonCondition.getJSONArray("value");
            // The first value entry holds the name of a PeriodUnit constant; any further entries
            // are ignored.
            TimePeriodCondition.PeriodUnit scale = TimePeriodCondition.PeriodUnit.valueOf(jsonValues.getString(0));          
            cond = new TimePeriodCondition(operator, scale);
        }
        // handle the custom number based scales
        else if(operator == Operator.IN_LAST || operator == Operator.NOT_IN_LAST || operator == Operator.IN_NEXT || operator == Operator.NOT_IN_NEXT ) {
            JSONArray jsonValues = jsonCondition.getJSONArray("value");
            // The first value entry is a count of units. For example, IN_LAST with ["3"] gives 3.
            Integer value = Integer.valueOf(jsonValues.getString(0));           
            cond = new TimePeriodCondition(operator, value);            
        }
        else {
            cond = new DateCondition(operator);
            
            // These operators compare against the current date, so no value is parsed.
            if(operator == Operator.EXISTS || operator == Operator.NOT_EXISTS || operator == Operator.TODAY || operator == Operator.TOMORROW
                            || operator == Operator.YESTERDAY) {
                // doesn't contain any value to parse
                return cond;
            }
            
            JSONArray jsonValues = jsonCondition.getJSONArray("value");
            
            // As with numbers, only the first and last entries become the bounds.
            if( ((DateCondition)cond).isRange() ) {
                ((DateCondition)cond).setRange(parseDate(jsonValues.getString(0)), parseDate(jsonValues.getString(jsonValues.length() - 1)));
            }
            else {
                ((DateCondition)cond).setValue(parseDate(jsonValues.getString(0)));
            } 
           
        }

        return cond;
    }
  
    
    /**
     * Creates appropriate condition object(s) for the given generic operator.
     * @param jsonCondition JSON representation of the generic condition
     * @param operator comparison operator
     * 
     * @return appropriate attribute condition
     * @throws JSONException 
     */
    private AttributeCondition createConditionFromGenericData(JSONObject jsonCondition, Operator operator) throws JSONException {
       
        // create the concrete condition objects here based on the operator value
        
        AttributeCondition cond = null; 
        
        // String operators map to StringCondition and numeric operators to NumberCondition. EQ and
        // NEQ are read as strings and then optimized. NOT_IN_RANGE and all date operators fall
        // through to the rejection below.
        switch(operator) {
        
            case EXISTS:
            case NOT_EXISTS:           
            case STARTS_WITH:
            case ENDS_WITH:            
            case CONTAINS:
            case NOT_CONTAINS:           
                cond = createStringCondition(jsonCondition, operator);
                break;
                
            case GT:
            case LT:
            case GTE:
            case LTE:
            case RANGE:            
                cond = createNumberCondition(jsonCondition, operator);     
                break;
                
            case TRUE:
            case FALSE:
                cond = createBooleanCondition(operator);
                break; 
                
            case EQ:
            case NEQ:
                cond = createStringCondition(jsonCondition, operator);
                // optimize the condition
                cond = RuleOptimizer.optimize((StringCondition)cond);
                break;    
                
            default:
                throw new JSONException("Unsupported operator for generic condition:" + operator);     
        }
        
        return cond;
    }
    
    
    /**
     * Converts the JSON array of string values to a list.
     * @param jsonValues input JSON array
     * 
     * @return list of new string objects
     * @throws JSONException
     */
    private List<String> convertToString(JSONArray jsonValues) throws JSONException {
        final List<String> values = new ArrayList<String>(jsonValues.length());
        for (int i = 0; i < jsonValues.length(); i++) {
            String value = jsonValues.getString(i);
            // Blank entries are skipped. The others are trimmed and cut to 256 characters, so a
            // 300-character value keeps its first 256.
            if(StringUtils.isBlank(value)){
                continue;
            }            
            String targetvalue = value.trim();
            if (targetvalue.length() > 256) {
                targetvalue = targetvalue.substring(0, 256);
            }
            values.add(targetvalue);
        }
        return values;
    }
    
    /**
     * Converts the JSON array of int values to a list.
     * @param jsonValues input JSON array
     * 
     * @return list of new int objects
     * @throws JSONException
     */
    private List<Integer> convertToInt(JSONArray jsonValues) throws JSONException {
        final List<Integer> values = new ArrayList<Integer>(jsonValues.length());
        for (int i = 0; i < jsonValues.length(); i++) {
            // Entries are trimmed before parsing, so " 42 " gives 42, while "4.2" or an empty
            // string fails with JSONException.
            values.add(parseInt(jsonValues.getString(i).trim()));      
        }
        return values;
    }
    
    
    /**
     * Converts the JSON array of float values to a list.
     * @param jsonValues input JSON array
     * 
     * @return list of new double objects
     * @throws JSONException
     */
    private List<Double> convertToDouble(JSONArray jsonValues) throws JSONException {
        final List<Double> values = new ArrayList<Double>(jsonValues.length());
        for (int i = 0; i < jsonValues.length(); i++) {
            values.add(parseDouble(jsonValues.getString(i).trim()));      
        }
        return values;
    }

    
    /**
     * Parse date from the given date string.
     * @param dateString date in string format
     * @return date object
     * @throws JSONException 
     */
    private Date parseDate(String dateString)throws JSONException {
        
        // Dates are read in the SHORT date style of the current request's locale, so the accepted
        // format depends on that request.
        Request request = Request.getCurrent();
        
        LocaleInformation locale = request.getLocale();
        // Parsing in GMT makes the same string yield the same instant whatever the server's
        // default time zone is.
        TimeZone timeZone = TimeZone.getTimeZone("GMT");
        StaticDateFormat format = locale.getDateFormatForStyle(DateFormat.SHORT, timeZone);
        try {
            return format.parse(dateString);
        }
        catch(ParseException e) {
            // The ParseException is wrapped so that bad dates surface as JSONException, like all
            // other input errors.
            throw new JSONException(e);
        }
    }
    

    /**
     * Convert the given input string data to an integer object.
     * 
     * @param intString input integer string
     * @return integer object
     * @throws JSONException
     */
    private Integer parseInt(String intString) throws JSONException {
        try {
            // Only an optional sign followed by decimal digits within int range is accepted; "1.5"
            // and values above 2147483647 fail.
            return new Integer(intString);
        }
        catch(NumberFormatException e) {
            throw new JSONException(e);
        }
    }
    
    /**
     * Convert the given input string data to a double object. 
     * @param numString input numerical string
     * @return double object
     * @throws JSONException
     */
    private Double parseDouble(String numString) throws JSONException {
        try {
            // Surrounding whitespace, exponent forms like "1e3", "NaN" and "Infinity" are all
            // accepted here.
            return new Double(numString);
        }
        catch(NumberFormatException e) {
            throw new JSONException(e);
        }
    }
}
