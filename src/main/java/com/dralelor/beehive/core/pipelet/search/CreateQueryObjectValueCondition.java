/*
 * Builds one QueryObjectValueCondition from the pipelet configuration plus optional pipeline
 * dictionary overrides, and stores it in the dictionary under "Condition". init reads the
 * configuration once and rejects a missing or unknown Operator or Location, so execute can look
 * both up in the static maps without null checks. execute resolves the substring and
 * case-insensitive flags, takes attribute name and value from the dictionary or the configured
 * defaults, and converts the value according to the configured Type. If Type matches none of the
 * five handled names, execute returns PIPELET_ERROR; every other failure throws
 * PipeletExecutionException.
 */
package com.dralelor.beehive.core.pipelet.search;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.beehive.core.capi.search.AttributeOperatorConstants;
import com.dralelor.beehive.core.capi.search.QueryObjectValueCondition;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * <p>
 * Create Query Object Value Condition
 * </p>
 */
public class CreateQueryObjectValueCondition extends Pipelet
{
	public static final String IO_ATTRIBUTENAME_NAME = "AttributeName";
	public static final String IO_ATTRIBUTEVALUE_NAME = "AttributeValue";
	/**
	 * Output key under which execute stores the finished condition.
	 */
	public static final String IO_CONDITION_NAME = "Condition";
	/**
	 * Dictionary flags are honoured only when their value equals "True", ignoring case; any other
	 * value counts as not set.
	 */
	public static final String DN_CASE_INSENSITIVE = "CaseInsensitive";
	public static final String DN_SUB_STRING_SEARCH = "SubStringSearch";	
	
	/**
	 * Used only when the dictionary holds no AttributeName; may be null, which is caught only in
	 * execute.
	 */
	private String cfg_defaultAttributeName;
	/**
	 * Optional fallback value; it may stay null only for the IS NULL and IS NOT NULL operators.
	 */
	private String cfg_defaultAttributeValue;
	/**
	 * Always a key of operatorMap once init succeeds, so execute's map lookups on it cannot return
	 * null.
	 */
	private String cfg_operator;
	private String cfg_location;
	/**
	 * Compared case-insensitively in execute and not checked in init, so an unsupported Type shows
	 * up only as PIPELET_ERROR at execution time.
	 */
	private String cfg_type;
	/**
	 * Optional configured substring flag; null means substring search happens only if the
	 * dictionary asks for it.
	 */
	private String cfg_subStringSearch;
	// operator names mapped to the operator codes of QueryObjectValueCondition
	public static final HashMap<String, Integer> operatorMap = new HashMap<String, Integer>(15);
	/**
	 * Keys must match the configured Operator exactly, because HashMap lookups are case-sensitive.
	 * The three "(case insensitive)" keys are also the targets of the CaseInsensitive rewrite in
	 * execute.
	 */
	static
	{
		operatorMap.put("IS NULL", 					new Integer(AttributeOperatorConstants.IS_NULL));
		operatorMap.put("IS NOT NULL", 				new Integer(AttributeOperatorConstants.IS_NOT_NULL));
		operatorMap.put("==", 						new Integer(AttributeOperatorConstants.EQ));
		operatorMap.put("!=", 						new Integer(AttributeOperatorConstants.NEQ));
		operatorMap.put("<", 						new Integer(AttributeOperatorConstants.LT));
		operatorMap.put(">", 						new Integer(AttributeOperatorConstants.GT));
		operatorMap.put("<=", 						new Integer(AttributeOperatorConstants.LTE));
		operatorMap.put(">=", 						new Integer(AttributeOperatorConstants.GTE));
		operatorMap.put("LIKE", 					new Integer(AttributeOperatorConstants.LIKE));
		operatorMap.put("== (case insensitive)", 	new Integer(AttributeOperatorConstants.CASEINSENSITIVE_EQ));
		operatorMap.put("!= (case insensitive)", 	new Integer(AttributeOperatorConstants.CASEINSENSITIVE_NEQ));
		operatorMap.put("LIKE (case insensitive)", 	new Integer(AttributeOperatorConstants.CASEINSENSITIVE_LIKE));
		// CONTAINS has no case-insensitive entry, so the CaseInsensitive flag leaves it unchanged.
		operatorMap.put("CONTAINS", 				new Integer(AttributeOperatorConstants.CONTAINS));
	}
	// attribute locations: 1 = native, 0 = custom
	public static final HashMap<String, Integer> locationMap = new HashMap<String, Integer>(2);
	/**
	 * Location names must also match exactly; the mapped int is passed straight to the condition
	 * constructor.
	 */
	static
	{
		locationMap.put("Native Attribute", new Integer(1));
		locationMap.put("Custom Attribute", new Integer(0));
	}

	/** 
	 * Called once at pipelet initialization time.
	 * @throws PipelineInitializationException
	 */
	public void init() throws PipelineInitializationException
	{
		// get mandatory pipelet configuration
		cfg_defaultAttributeName = (String)getConfiguration().get("DefaultAttributeName");
		// Default name and value are optional here; their absence only matters in execute.
		cfg_defaultAttributeValue = (String)getConfiguration().get("DefaultAttributeValue");

		cfg_operator = (String)getConfiguration().get("Operator");
		if ((cfg_operator == null) || (cfg_operator.trim().length() == 0))
		{
			throw new PipelineInitializationException("Mandatory attribute 'Operator' was not found in pipelet configuration.");
		}

		cfg_location = (String)getConfiguration().get("Location");
		if ((cfg_location == null) || (cfg_location.trim().length() == 0))
		{
			throw new PipelineInitializationException("Mandatory attribute 'Location' was not found in pipelet configuration.");
		}

		cfg_type = (String)getConfiguration().get("Type");
		if ((cfg_type == null) || (cfg_type.trim().length() == 0))
		{
			throw new PipelineInitializationException("Mandatory attribute 'Type' was not found in pipelet configuration.");
		}

		// Optional; it is read with the same key as the dictionary flag and acts as its fallback.
		cfg_subStringSearch = (String)getConfiguration().get(DN_SUB_STRING_SEARCH);

		// verify that operator is supported
		if (!operatorMap.containsKey(cfg_operator))
			throw new PipelineInitializationException("Unknown operator configuration (" + cfg_operator + ").");
		
		// verify that location is supported
		if (!locationMap.containsKey(cfg_location))
			throw new PipelineInitializationException("Unknown attribute location (" + cfg_location + ").");
	}

	/** 
	 * Executes this pipelet on given pipeline dictionary.
	 * @param pd pipeline dictionary
	 * @return returns PIPELET_NEXT on success and PIPELET_ERROR on error
	 * @exception PipeletExecutionException
	 * @exception SystemException
	 */
	public int execute(PipelineDictionary pd)
		throws PipeletExecutionException, SystemException
	{
		// get sub string search
		String subStringSearch = (String) pd.get(DN_SUB_STRING_SEARCH);
		// The dictionary can only switch substring search on, never off: with the dictionary set
		// to "False" and the configuration set to "True", the configured "True" still applies.
		if (subStringSearch == null || !"True".equalsIgnoreCase(subStringSearch))
			subStringSearch = cfg_subStringSearch;
		
		// transform the operator to a case insensitive one
		// if CaseInsensitive is set to true
		String operator = cfg_operator;
		String caseInsensitiveStr = (String) pd.get(DN_CASE_INSENSITIVE);
		if (caseInsensitiveStr != null && "True".equalsIgnoreCase(caseInsensitiveStr))
		{
			// Only EQ, NEQ and LIKE get a case-insensitive form. For example "<" or "IS NULL" keep
			// their configured operator even when the flag is "True".
			int operatorVal = operatorMap.get(new String(cfg_operator)).intValue();
			if (operatorVal == AttributeOperatorConstants.EQ)
				operator = "== (case insensitive)";
			else if (operatorVal == AttributeOperatorConstants.NEQ)
				operator = "!= (case insensitive)";
			else if (operatorVal == AttributeOperatorConstants.LIKE)
				operator = "LIKE (case insensitive)";
		}
		
		// get attribute name and value from pipeline dictionary
		String attributeName = (String)pd.get(IO_ATTRIBUTENAME_NAME);
		// The value may be of any type; the Type branches below decide which runtime classes they
		// accept.
		Object attributeValue = pd.get(IO_ATTRIBUTEVALUE_NAME);

		// if no attribute name is overriden, take default attribute name
		if (attributeName == null)
		{
			// The default is used only for a null dictionary entry; a blank name from the
			// dictionary is not replaced and fails the check below.
			attributeName = cfg_defaultAttributeName;
		}

		// verify that we found a valid attribute name
		if ((attributeName == null) || (attributeName.trim().length() == 0))
		{
			throw new PipeletExecutionException("Couldn't find attribute name.");
		}

		// if no attribute value is overridden, take default attribute value
		if (attributeValue == null)
		{
			attributeValue = cfg_defaultAttributeValue;
		}

		// verify that we found a valid attribute value
		if (attributeValue == null &&
		    !operator.equals("IS NULL") && !operator.equals("IS NOT NULL"))
		{
			// For IS NULL and IS NOT NULL a null value passes, and the branches below then hand a
			// null typed value to the constructor.
			throw new PipeletExecutionException("Couldn't find attribute value.");
		}
		 
		// Debug output shows the effective name, value and operator after overrides and the
		// case-insensitive rewrite.
		Logger.log(LogScope.DEBUG,"core", this, "ISH-CORE-172", "Condition attribute name     : " + attributeName);
		Logger.log(LogScope.DEBUG,"core", this, "ISH-CORE-173", "Condition attribute value    : " + attributeValue);
		Logger.log(LogScope.DEBUG,"core", this, "ISH-CORE-174", "Condition attribute location : " + cfg_location);
		Logger.log(LogScope.DEBUG,"core", this, "ISH-CORE-175", "Condition operator           : " + operator);
		Logger.log(LogScope.DEBUG,"core", this, "ISH-CORE-176", "Condition type               : " + cfg_type);

		// create query object value condition based on type information
		QueryObjectValueCondition queryObjectValueCondition = null;

		// handle string conditions
		if ("String".equalsIgnoreCase(cfg_type))
		{
			// Stays null when there is no value, which only happens for the null-test operators.
			String queryString = null;
			if (attributeValue != null)
			{
				queryString = new String(attributeValue.toString());
				
				// Wraps the value for any operator, for example "red" becomes "*red*".
				if ("True".equalsIgnoreCase(subStringSearch))
					queryString = "*" + attributeValue.toString() + "*";
			}
			
			// Both lookups succeed: the location was validated in init, and the operator is either
			// the validated configured key or one of the rewrite targets.
			queryObjectValueCondition = new QueryObjectValueCondition(attributeName, locationMap.get(new String(cfg_location)).intValue(), operatorMap.get(new String(operator)).intValue(), queryString);
		}

		// handle string conditions with CLOB columns
		if ("Text (CLOB)".equalsIgnoreCase(cfg_type))
		{
			String queryString = null;
			if (attributeValue != null)
			{
				queryString = new String(attributeValue.toString());
				
				if ("True".equalsIgnoreCase(subStringSearch))
					queryString = "*" + attributeValue.toString() + "*";
			}
			
			// Differs from the String branch only in the trailing true argument passed to the
			// constructor.
			queryObjectValueCondition = new QueryObjectValueCondition(attributeName, locationMap.get(new String(cfg_location)).intValue(), operatorMap.get(new String(operator)).intValue(), queryString, true);
		}

		// handle integer conditions
		if ("Integer".equalsIgnoreCase(cfg_type))
		{
			Integer queryInteger = null;
			if (attributeValue != null)
			{
				// Integer is used as is, Long is narrowed with a range check, String is parsed,
				// and any other type is rejected.
				if (attributeValue instanceof Integer)
				{
					queryInteger = (Integer)attributeValue;
				}
				else if (attributeValue instanceof Long)
				{
					queryInteger = new Integer(((Long)attributeValue).intValue());
					// Narrowing 3000000000L gives -1294967296; widening that back differs from the
					// original, so the value is rejected instead of silently wrapping.
					if (((Long)attributeValue).longValue() != queryInteger.longValue())
					{
						throw new PipeletExecutionException("Given Long value " + attributeValue + " doesn't fit into an Integer.");
					}
				}
				else if (attributeValue instanceof String)
				{
					try
					{
						// Parsing is strict: "12" works, while "12.5" or " 12" throw
						// NumberFormatException, which is rethrown as PipeletExecutionException.
						queryInteger = new Integer((String)attributeValue);
					}
					catch (NumberFormatException numberFormatException)
					{
						throw new PipeletExecutionException("Invalid integer format: " + attributeValue);
					}

				}
				else
				{
					// Types such as Double are rejected here rather than truncated.
					throw new PipeletExecutionException("Given integer value has unsupported type: " + attributeValue.getClass().getName());
				}
			}
			queryObjectValueCondition = new QueryObjectValueCondition(attributeName, locationMap.get(new String(cfg_location)).intValue(), operatorMap.get(new String(operator)).intValue(), queryInteger);
		}

		// handle double conditions
		if ("Double".equalsIgnoreCase(cfg_type))
		{
			Double queryDouble = null;
			if (attributeValue != null)
			{
				// Any Number subclass is accepted and converted through doubleValue.
				if (attributeValue instanceof Number)
				{
					queryDouble = new Double(((Number)attributeValue).doubleValue());
				}
				else if (attributeValue instanceof String)
				{
					try
					{
						// Strings such as "1.5" or "1e3" parse; anything else becomes a
						// PipeletExecutionException.
						queryDouble = new Double((String)attributeValue);
					}
					catch (NumberFormatException numberFormatException)
					{
						throw new PipeletExecutionException("Invalid double format: " + attributeValue);
					}

				}
				else
				{
					throw new PipeletExecutionException("Given double value has unsupported type: " + attributeValue.getClass().getName());
				}
			}
			queryObjectValueCondition = new QueryObjectValueCondition(attributeName, locationMap.get(new String(cfg_location)).intValue(), operatorMap.get(new String(operator)).intValue(), queryDouble);
		}

		// handle date conditions
		if ("Date".equalsIgnoreCase(cfg_type))
		{
			Date queryDate = null;
			if (attributeValue != null)
			{
				if (attributeValue instanceof Date)
				{
					queryDate = (Date)attributeValue;
				}
				else if (attributeValue instanceof String)
				{
					// With no pattern, SimpleDateFormat uses the default pattern and symbols of
					// the default locale, so string dates must follow that format.
					SimpleDateFormat dateFormatter = new SimpleDateFormat();
					try
					{
						queryDate = dateFormatter.parse((String)attributeValue);
					}
					catch (ParseException parseException)
					{
						throw new PipeletExecutionException("Invalid date format: " + attributeValue);
					}

				}
				else
				{
					throw new PipeletExecutionException("Given date value has unsupported type: " + attributeValue.getClass().getName());
				}
			}
			// Date objects pass through unchanged; parsed strings carry whatever fields the
			// default format supplies.
			queryObjectValueCondition = new QueryObjectValueCondition(attributeName, locationMap.get(new String(cfg_location)).intValue(), operatorMap.get(new String(operator)).intValue(), queryDate);
		}

		// Null only when cfg_type matched none of the branches. The type names are distinct, so at
		// most one branch assigns the condition.
		if (queryObjectValueCondition == null)
			return PIPELET_ERROR;
		
		// store condition into pipeline dictionary
		pd.put(IO_CONDITION_NAME, queryObjectValueCondition);

		return PIPELET_NEXT;
	}
}
