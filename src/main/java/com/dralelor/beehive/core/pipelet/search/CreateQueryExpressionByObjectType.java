package com.dralelor.beehive.core.pipelet.search;

import com.dralelor.beehive.core.capi.domain.LegacyUtils;
import com.dralelor.beehive.core.capi.domain.meta.MetaDataConstants;
import com.dralelor.beehive.core.capi.domain.meta.ObjectAttributeDefinition;
import com.dralelor.beehive.core.capi.domain.meta.ObjectTypeDefinition;
import com.dralelor.beehive.core.capi.localization.LocaleInformation;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.request.HttpParameter;
import com.dralelor.beehive.core.capi.request.HttpParameterMap;
import com.dralelor.beehive.core.capi.request.Request;
import com.dralelor.beehive.core.capi.search.AttributeOperatorConstants;
import com.dralelor.beehive.core.capi.search.Expression;
import com.dralelor.beehive.core.capi.search.QueryObjectValueCondition;
import com.dralelor.beehive.core.internal.domain.meta.ObjectAttributeDefinitionPO;
import com.dralelor.beehive.foundation.quantity.StaticDateFormat;

import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;

/**
 * A Pipelet that builds a search expression for object queries. Value information of the query is supplied
 * via a map of form values and attribute definitions. The resulting expression is an 'AND' expression of
 * the singluar conditions constructed through the input. In case of one or more parsing errors, a map
 * containing the failing attributes is returned instead.
 */
public class CreateQueryExpressionByObjectType extends Pipelet {

    /**
     * Configuration key naming "UUID" or "ID" to choose how form keys are matched to attributes.
     */
    private static final String CN_ATTRIBUTE_IDENTIFIER = "Attribute Identifier";

    private static interface AttributeIdentifierProvider {
        public String getAttributeIdentifier(ObjectAttributeDefinition anAttr);
    }

    private static final AttributeIdentifierProvider UUID_PROVIDER = new AttributeIdentifierProvider() {
        @Override
        public String getAttributeIdentifier(ObjectAttributeDefinition anAttr) {
            return anAttr.getUUID();
        }

    };

    private static final AttributeIdentifierProvider ID_PROVIDER = new AttributeIdentifierProvider() {
        @Override
        public String getAttributeIdentifier(ObjectAttributeDefinition anAttr) {
            return LegacyUtils.safeGet(anAttr.getID());
        }
    };

    /**
     * Only these two keys are known; any other configuration value leaves the provider null.
     */
    private static final Map<String, AttributeIdentifierProvider> attributeIdentifierProviderMap = new HashMap<String, AttributeIdentifierProvider>(2);
    static {
        attributeIdentifierProviderMap.put("UUID", UUID_PROVIDER);
        attributeIdentifierProviderMap.put("ID", ID_PROVIDER);
    }

    private AttributeIdentifierProvider cfg_attributeIdentifierProvider;

    /** A map containing values provided in the form. */
    public static final String DN_VALUE_MAP = "ValueMap";
    /**
     * A potentially empty map containing those attributes with errors. Errors include not supported attribute
     * types, and incorrect/insufficient data.
     */
    public static final String DN_ERROR_MAP = "ErrorMap";
    /** The definition of the object type to create the search expression from. */
    public static final String DN_OBJECT_TYPE_DEFINITION = "ObjectTypeDefinition";
    /** The timezone to use. */
    public static final String DN_TIME_ZONE = "TimeZone";
    /** The resulting expression. */
    public static final String DN_EXPRESSION = "Expression";

    @Override
    public void init() {
        Map<String, Object> config = getConfiguration();
        // No check here, so a missing or unknown identifier setting first fails as a
        // NullPointerException in execute.
        cfg_attributeIdentifierProvider = attributeIdentifierProviderMap.get(config.get(CN_ATTRIBUTE_IDENTIFIER));
    }

    /**
     * Main execution method.
     * 
     * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#execute(com.dralelor.beehive.core.capi.pipeline.PipelineDictionary)
     */
    @Override
    public int execute(PipelineDictionary aDict) throws PipeletExecutionException {
        // input parameters
        HttpParameterMap parameterMap = (HttpParameterMap) aDict.get(DN_VALUE_MAP);
        if (null == parameterMap)
            throw new PipeletExecutionException("Mandatory input parameter '" + DN_VALUE_MAP + "' not available in pipeline dictionary.");

        ObjectTypeDefinition objectTypeDef = (ObjectTypeDefinition) aDict.get(DN_OBJECT_TYPE_DEFINITION);
        if (null == objectTypeDef)
            throw new PipeletExecutionException("Mandatory input parameter '" + DN_OBJECT_TYPE_DEFINITION + "' not available in pipeline dictionary.");

        // optional parameters
        TimeZone timeZone = (TimeZone) aDict.get(DN_TIME_ZONE);
        // Without an explicit time zone the session instance time zone applies to date parsing.
        if (timeZone == null) {
            // determine default timezone
            timeZone = Request.getCurrent().getSession().getInstanceTimeZone();
        }

        // gimme locale data
        LocaleInformation localeID = parameterMap.getRequestLocale();

        // construct expression
        Expression resultExpresstion = null;
        // Keyed by the form identifier of each attribute whose value failed to parse.
        Map<String, ObjectAttributeDefinition> errorHandlers = new HashMap<String, ObjectAttributeDefinition>();
        // determine search conditions based on form fields
        // note that we use the sorted list of attributes for improved
        // diagnostics output
        Iterator allAttrs = objectTypeDef.getSortedAttributeDefinitions().iterator();

        while (allAttrs.hasNext()) {
            ObjectAttributeDefinition anAttr = (ObjectAttributeDefinition) allAttrs.next();

            // The same identifier is the key for the form value and, with "2" appended, for the
            // extra time value.
            String attrIdentifier = cfg_attributeIdentifierProvider.getAttributeIdentifier(anAttr);
            // lookup value in parameter map
            HttpParameter value = parameterMap.get(attrIdentifier);
            // Attributes without a form value add no condition.
            if (value == null || value.isEmpty()) // has no desired value
                continue;

            // Fail if attribute is not queryable
            if (!((ObjectAttributeDefinitionPO) anAttr).isQueryable()) {
                // A non-queryable attribute with a value aborts the whole pipelet, unlike a parse
                // error.
                throw new PipeletExecutionException("Not a queryable attribute: '" + LegacyUtils.safeGet(anAttr.getID()) + "'");
            }

            // An optional extra value is necessary if the type of an attribute
            // is DateTime. In that case two values, date and time,
            // are needed. Otherwise only the date is parsed.
            HttpParameter extraValue = parameterMap.get(attrIdentifier + "2");

            // find value handler
            ValueHandler handler = createValueHandler(anAttr, value, extraValue, localeID, timeZone);
            // Value types 4, 5 and unknown codes have no handler and abort execution when a value
            // is supplied.
            if (handler == null)
                // Fail if no valid value handler is specified for the
                // attribute's value type
                throw new PipeletExecutionException("Unsupported attribute value type: '" + anAttr.getValueTypeName() + "'");

            // parse value, create error map on failure
            if (handler.parse() == false)
                errorHandlers.put(attrIdentifier, anAttr);

            // may continue parsing, stop if we already have errors
            if (errorHandlers.size() > 0)
                continue;

            // Add condition
            QueryObjectValueCondition valueCondition = handler.createValueCondition();
            // Conditions are joined left to right with AND, starting from null for the first one.
            resultExpresstion = Expression.AND(resultExpresstion, valueCondition);
        }

        // if no errors encountered store expression in dictionary otherwise
        // store error map
        if (errorHandlers.size() == 0)
            aDict.put(DN_EXPRESSION, resultExpresstion);
        else
            aDict.put(DN_ERROR_MAP, errorHandlers);

        // 1 means an expression is stored, possibly null when no value was given; 2 means only the
        // error map is stored.
        return (errorHandlers.size() == 0) ? 1 : PIPELET_ERROR;
    }

    /**
     * Return {@code true} if the given attribute is supported. Dependent on the
     * value type of the attribute.
     */
    public static boolean isSupported(ObjectAttributeDefinition anAttr) {
        boolean result = true;

        // Must agree with createValueHandler: the codes reported unsupported here are those for
        // which no handler is created.
        switch (anAttr.getValueTypeCode()) {

            // value types without a value handler
            case MetaDataConstants.VALUE_TYPE_TEXT:
                result = false;
                break;
            case MetaDataConstants.VALUE_TYPE_HTML:
                result = false;
                break;
        }

        return result;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Private functionality
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Create a ValueHandler instance for the given object attribute and
     * value(s) provided via HTTP parameters.
     */
    private ValueHandler createValueHandler(ObjectAttributeDefinition anAttr, HttpParameter value, HttpParameter extraValue, LocaleInformation localeID,
                    TimeZone timeZone) {
        ValueHandler result = null;

        // Each code selects a handler and an operator; 3 uses operator 7 while the other string
        // codes use 1.
        switch (anAttr.getValueTypeCode()) {
            case MetaDataConstants.VALUE_TYPE_INT:
                result = new IntegerHandler(anAttr, value, AttributeOperatorConstants.EQ);
                break;

            case MetaDataConstants.VALUE_TYPE_DOUBLE:
                result = new DoubleHandler(anAttr, value, AttributeOperatorConstants.EQ);
                break;

            case MetaDataConstants.VALUE_TYPE_STRING:
                result = new StringHandler(anAttr, value, AttributeOperatorConstants.LIKE);
                break;

            case MetaDataConstants.VALUE_TYPE_TEXT:
                result = null;
                break;

            case MetaDataConstants.VALUE_TYPE_HTML:
                result = null;
                break;

            case MetaDataConstants.VALUE_TYPE_DATE:
                result = new DateHandler(anAttr, value, localeID, timeZone, AttributeOperatorConstants.EQ);
                break;

            case MetaDataConstants.VALUE_TYPE_IMAGE:
                result = new StringHandler(anAttr, value, AttributeOperatorConstants.EQ);
                break;

            case MetaDataConstants.VALUE_TYPE_BOOLEAN:
                result = new BooleanHandler(anAttr, value);
                break;

            case MetaDataConstants.VALUE_TYPE_MONEY:
                result = new DoubleHandler(anAttr, value, AttributeOperatorConstants.EQ);
                break;

            case MetaDataConstants.VALUE_TYPE_QUANTITY:
                result = new DoubleHandler(anAttr, value, AttributeOperatorConstants.EQ);
                break;

            // A time is combined with the date only if the "2" parameter is present and not empty;
            // otherwise the value is parsed as a plain date.
            case MetaDataConstants.VALUE_TYPE_DATETIME:
                // special case for now: optional extra data value required
                if (extraValue != null && StringUtils.isEmpty(extraValue.getStringValue()) == false) {
                    result = new DateTimeHandler(anAttr, value, extraValue, localeID, timeZone, AttributeOperatorConstants.EQ);
                } else {
                    result = new DateHandler(anAttr, value, localeID, timeZone, AttributeOperatorConstants.EQ);
                }
                break;

            case MetaDataConstants.VALUE_TYPE_EMAIL:
                result = new StringHandler(anAttr, value, AttributeOperatorConstants.EQ);
                break;

            default:
                result = null;
                break;
        }

        return result;
    }

    /**
     * A helper class for the generation of search conditions derived from
     * object attribute (i.e. {@link ObjectAttributeDefinition}) formon inputs
     * of certain types.
     */
    private static abstract class ValueHandler {

        protected ObjectAttributeDefinition attribute;

        protected HttpParameter parameter;

        protected int operator;

        ValueHandler(ObjectAttributeDefinition anAttr, HttpParameter aValue, int aOperator) {
            attribute = anAttr;
            parameter = aValue;
            operator = aOperator;
        }

        /**
         * Returns (as int value) whether the attribute is a native (system)
         * or a custom attribute.
         */
        public int getAttributeCategory() {
            // 1 for a native attribute, 0 for a custom one.
            return attribute.isNative() ? 1 : 0;
        }

        /** Try to parse the value encapsulated by this handler. */
        public abstract boolean parse();

        /**
         * Returns a search condition object
         * ({@link QueryObjectValueCondition}) based on a {@link ObjectAttributeDefinition}
         * (datatype) and a form value of a given type.
         */
        public abstract QueryObjectValueCondition createValueCondition();
    }

    /**
     * Called when processing string attributes. Creates a condition with the given operator.
     */
    private static class StringHandler extends ValueHandler {

        protected String value;

        StringHandler(ObjectAttributeDefinition anAttr, HttpParameter aValue, int aOperator) {
            super(anAttr, aValue, aOperator);
        }

        @Override
        public boolean parse() {
            // note that we bypass any RegIons/Internationalozation. Should we?
            value = parameter.getStringValue();
            return true;
        }

        @Override
        public QueryObjectValueCondition createValueCondition() {
            return new QueryObjectValueCondition(LegacyUtils.safeGet(attribute.getID()), getAttributeCategory(), operator, value);
        }
    }

    /**
     * Called when processing integer attributes. Creates a "=" condition.
     */
    private static class IntegerHandler extends ValueHandler {

        protected Integer value;

        IntegerHandler(ObjectAttributeDefinition anAttr, HttpParameter aValue, int aOperator) {
            super(anAttr, aValue, aOperator);
        }

        @Override
        public boolean parse() {
            // The value is only set when valid, so a false result leaves it null.
            boolean valid = parameter.isValidIntValue();
            if (valid == true)
                value = parameter.getIntValue();

            return valid;
        }

        @Override
        public QueryObjectValueCondition createValueCondition() {
            return new QueryObjectValueCondition(LegacyUtils.safeGet(attribute.getID()), getAttributeCategory(), operator, value);
        }
    }

    /**
     * Called when processing boolean attributes. Creates a "=" condition. <br>
     * The behaviour is in principle identical to the {@link IntegerHandler} and
     * as such is derived from the latter.
     */
    private static class BooleanHandler extends IntegerHandler {

        BooleanHandler(ObjectAttributeDefinition anAttr, HttpParameter aValue) {
            super(anAttr, aValue, 1);
        }

        @Override
        public boolean parse() {

            // Boolean(String) is true only for "true" ignoring case; every other string, including
            // garbage, gives false.
            Boolean boolValue = new Boolean(parameter.getStringValue());
            if (boolValue.booleanValue() == true)
                value = new Integer(1);
            else
                value = new Integer(0);

            // parsing problems are ignored; an unparsable value counts as 0 (false).

            return true;
        }
    }

    /**
     * Called when processing double attributes. Creates a "=" condition.
     */
    private static class DoubleHandler extends ValueHandler {

        protected Double value;

        DoubleHandler(ObjectAttributeDefinition anAttr, HttpParameter aValue, int aOperator) {
            super(anAttr, aValue, aOperator);
        }

        @Override
        public boolean parse() {
            boolean valid = parameter.isValidDoubleValue();
            if (valid == true)
                value = parameter.getDoubleValue();

            return valid;
        }

        @Override
        public QueryObjectValueCondition createValueCondition() {
            return new QueryObjectValueCondition(LegacyUtils.safeGet(attribute.getID()), getAttributeCategory(), operator, value);
        }
    }

    /**
     * Common superclass for {@link DateHandler} and {@link DateTimeHandler}
     * which provide an implementation for parsing the corresponding values.
     */
    private static abstract class AbstractDateHandler extends ValueHandler {

        protected Date value;

        protected LocaleInformation locale;

        protected TimeZone timeZone;

        AbstractDateHandler(ObjectAttributeDefinition anAttr, HttpParameter aValue, int aOperator, LocaleInformation localeID, TimeZone aTzID) {
            super(anAttr, aValue, aOperator);
            locale = localeID;
            timeZone = aTzID;
        }

        /**
         * The pattern name is resolved to a regional pattern for the request locale, then parsed
         * in the handler's time zone.
         */
        protected boolean parse(String aDateString, String aInputDatePattern) {
            String datePattern = locale.getRegionalAttribute(aInputDatePattern);
            StaticDateFormat formatter = locale.getDateFormatForPattern(datePattern, timeZone);

            // A missing formatter counts as a parse failure, so it appears in the error map rather
            // than aborting.
            if (formatter == null) {
                // no formatter available for the configured pattern
                return false;
            }
            try {
                value = formatter.parse(aDateString);
                return true;
            } catch (ParseException e) {
                return false;
            }
        }

        @Override
        public QueryObjectValueCondition createValueCondition() {
            return new QueryObjectValueCondition(LegacyUtils.safeGet(attribute.getID()), getAttributeCategory(), operator, value);
        }
    }

    /**
     * Called when processing date attributes. Creates a "=" condition.
     */
    private static class DateHandler extends AbstractDateHandler {

        DateHandler(ObjectAttributeDefinition anAttr, HttpParameter aValue, LocaleInformation localeID, TimeZone aTzID, int aOperator) {
            super(anAttr, aValue, aOperator, localeID, aTzID);
        }

        @Override
        public boolean parse() {
            return parse(parameter.getStringValue(), "inputDatePattern");
        }
    }

    /**
     * Called when processing datetime attributes. Creates a "=" condition.
     * <p>
     * Supports attributes of type datetime in a simple form environment by
     * making use of a <em>second</em> input parameter holding the time part.
     * </p>
     */
    private static class DateTimeHandler extends AbstractDateHandler {

        protected HttpParameter parameter2;

        DateTimeHandler(ObjectAttributeDefinition anAttr, HttpParameter aValue, HttpParameter extraValue, LocaleInformation localeID, TimeZone aTzID,
                        int aOperator) {
            super(anAttr, aValue, aOperator, localeID, aTzID);
            parameter2 = extraValue;
        }

        @Override
        public boolean parse() {
            // Date and time are joined by one space, e.g. a date part and "10:30" become "date
            // 10:30", which must fit the locale's inputDateTimePattern.
            String dateTimeString = parameter.getStringValue() + " " + parameter2.getStringValue();
            return parse(dateTimeString, "inputDateTimePattern");
        }

    }
}
