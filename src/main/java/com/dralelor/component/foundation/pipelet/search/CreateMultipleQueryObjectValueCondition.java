package com.dralelor.component.foundation.pipelet.search;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.localization.LocaleInformation;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.beehive.core.capi.search.AttributeOperatorConstants;
import com.dralelor.beehive.core.capi.search.Expression;
import com.dralelor.beehive.core.capi.search.QueryObjectValueCondition;
import com.dralelor.component.foundation.capi.localization.InputParser;

import java.sql.Date;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Iterator;

/**
 *
 * Assemble a query object value condition expression.<br>
 * <br>
 * The structure of a query object expression is: <br>
 * <br>
 * name | (location) operator value <br>
 * <br>
 * The name parameter is the name of the QueryObject attribute to search. The value parameter is
 * the value that the queryObjects should have. operator refers to the comparator in the
 * expression to use. location is used to specify if the attribute is a Native attribute or a
 * custom attribute. A custom attribute is stored in Hash structure. A Native attribute is stored
 * in a member variable.<br>
 * The informations for the QueryObject attributes are read from the form with the pattern
 * Prefix_Key.<br>
 * <br>
 * <h3>Pipelet Interface</h3>
 *
 * <b><u>Pipeline Dictionary Input</u></b><br>
 * Every pipeline dictionary input parameter can be specified in the pipelet configuration.<br>
 * <br>
 * <b>Locale:</b><br>
 * Optional. Identifies the <code>LocaleInformation</code> to use for locale-dependent parsing<br>
 * <br>
 * <b><u>Configuration Parameters</u></b><br>
 * <b>PrefixAttributeName:</b><br>
 * Mandatory. Identifies the prefix of form name linked to prefixAttributeName parameter to search. <br>
 * <b>PrefixAttributeValue:</b><br>
 * Mandatory. Identifies the prefix of form name linked to prefixAttributeValue parameter to search. <br>
 * <b>PrefixAttributePattern:</b><br>
 * Optional. Identifies the prefix of form name linked to the parsing pattern of the value. <br>
 * <b>PrefixLocation:</b><br>
 * Mandatory. Identifies the prefix of form name linked to prefixLocation parameter to search.<br>
 * <b>PrefixOperator:</b><br>
 * Mandatory. Identifies the prefix of form name linked to PrefixOperator parameter (example: less than, greater than, etc)<br>
 * <b>PrefixType:</b><br>
 * Mandatory. Identifies the prefix of form name linked to PrefixType parameter (example: String, integer, double, etc).<br>
 * <b>PrefixSubStringSearch:</b><br>
 * Mandatory. Identifies the prefix of form name linked to PrefixSubStringSearch_ex parameter to special search option like (*...*  <br>
 * <b>PrefixLogicalOperator:</b><br>
 * Optional. Identifies the prefix of form name linked to PrefixLogicalOperator_ex parameter it could be (null/AND/OR)  <br>
 * <br>
 * <b>Attribute locations:</b><br>
 * Mapped configurations are: <ul>
 * <li>NATIVE_ATTRIBUTE
 * <li>CUSTOM_ATTRIBUTE
 * </ul><br>
 * Other locations from the form data cause an exception.<br>
 * <br>
 * <b>Operators:</b><br>
 * Mapped configurations are:<br>
 * <ul>
 * <li>IS_NULL 16
 * <li>IS_NOT_NULL 17
 * <li>EQ 1
 * <li>NEQ 2
 * <li>LT 3
 * <li>GT 4
 * <li>LTE 5
 * <li>GTE 6
 * <li>LIKE 7
 * <li>CASEINSENSITIVE_EQ 9
 * <li>CASEINSENSITIVE_NEQ 10
 * <li>CASEINSENSITIVE_LIKE 11
 * <li>CONTAINS 15
 * </ul>
 * Other operators from the form data cause an exception.<br>
 * <br>
 * <b>Types:</b><br>
 * Identifies the value conversion type like tha can be only <code>String</code>, 
 * <code>Integer</code>, <code>Double</code> or <code>Date</code>.<br>
 * <br>
 * <br>
 * <b><u>Pipeline Dictionary Output</u></b><br>
 * Every pipeline dictionary output parameter can be specified in the pipelet configuration.<br>
 * <br>
 * <b>Condition:</b><br>
 * Output. Contains a query condition to find data objects that have the searched parameters. This
 * condition object contains condition objects. The condition is an Object Value Condition.<br>
 * <br>
 * <b>InvalidValue_&lt;key&gt;:</b><br>
 * Output. Set to <code>ParseError</code> for values that could not be parsed.<br>
 * <br>
 */
public class CreateMultipleQueryObjectValueCondition extends Pipelet
{
    public static final String IO_CONDITION_NAME = "Condition";
    public static final String IO_LOCALE_NAME = "Locale";
    public static final String IO_INVALID_VALUE_NAME = "InvalidValue";
    
    private String cfg_prefixAttributeName; //Setup string 	to search for
    private String cfg_prefixAttributeValue;//Value 			to match
    private String cfg_prefixAttributePattern;
    private String cfg_prefixOperator;		//Operator		to use
    private String cfg_prefixLocation;		//Location 		of value
    private String cfg_prefixType;			//Type 			of value
    private String cfg_prefixSubStringSearch;
    private String cfg_prefixLogicalOperator;//operator use to create group of condition
    
    public final String ERRORCODE_PARSEERROR = "ParseError";


    // All configurable search operators are registered in this map
    public static final HashMap<String, Integer> operatorMap;

    static {
        operatorMap = new HashMap<String, Integer>(15);
        operatorMap.put("IS_NULL", new Integer(AttributeOperatorConstants.IS_NULL));
        operatorMap.put("IS_NOT_NULL", new Integer(AttributeOperatorConstants.IS_NOT_NULL));
        operatorMap.put("EQ", new Integer(AttributeOperatorConstants.EQ));
        operatorMap.put("NEQ", new Integer(AttributeOperatorConstants.NEQ));
        operatorMap.put("LT", new Integer(AttributeOperatorConstants.LT));
        operatorMap.put("GT", new Integer(AttributeOperatorConstants.GT));
        operatorMap.put("LTE", new Integer(AttributeOperatorConstants.LTE));
        operatorMap.put("GTE", new Integer(AttributeOperatorConstants.GTE));
        operatorMap.put("LIKE", new Integer(AttributeOperatorConstants.LIKE));
        operatorMap.put("CASEINSENSITIVE_EQ", new Integer(AttributeOperatorConstants.CASEINSENSITIVE_EQ));
        operatorMap.put("CASEINSENSITIVE_NEQ", new Integer(AttributeOperatorConstants.CASEINSENSITIVE_NEQ));
        operatorMap.put("CASEINSENSITIVE_LIKE", new Integer(AttributeOperatorConstants.CASEINSENSITIVE_LIKE));
        operatorMap.put("CONTAINS", new Integer(AttributeOperatorConstants.CONTAINS));
    }
    
    // All configurable attribute locations are registered in this map
    public static final HashMap<String, Integer> locationMap;

    static {
        locationMap = new HashMap<String, Integer>(2);
        locationMap.put("NATIVE_ATTRIBUTE", new Integer(1));
        locationMap.put("CUSTOM_ATTRIBUTE", new Integer(0));
    }
    
    public void init()
        throws PipelineInitializationException, SystemException 
    {
    	    	
        this.cfg_prefixAttributePattern = (String)getConfiguration().get("PrefixAttributePattern");
        this.cfg_prefixAttributeName = (String)getConfiguration().get("PrefixAttributeName");
        if ((this.cfg_prefixAttributeName != null) && (this.cfg_prefixAttributeName.trim().length() != 0))
        {
           this.cfg_prefixAttributeValue = (String)getConfiguration().get("PrefixAttributeValue");
           if ((this.cfg_prefixAttributeValue == null) || (this.cfg_prefixAttributeValue.trim().length() == 0)) {
             throw new PipelineInitializationException("Mandatory attribute 'PrefixAttributeValue' was not found in pipelet configuration.");
           }
        } else {
          throw new PipelineInitializationException("Mandatory attribute 'PrefixAttributeName' was not found in pipelet configuration.");
        }
        
        this.cfg_prefixOperator = (String)getConfiguration().get("PrefixOperator");
        if ((this.cfg_prefixOperator == null) || (this.cfg_prefixOperator.trim().length() == 0)) {
          throw new PipelineInitializationException("Mandatory attribute 'PrefixOperator' was not found in pipelet configuration.");
        }
        
        this.cfg_prefixLocation = (String)getConfiguration().get("PrefixLocation");
        if ((this.cfg_prefixLocation == null) || (this.cfg_prefixLocation.trim().length() == 0)) {
          throw new PipelineInitializationException("Mandatory attribute 'PrefixLocation' was not found in pipelet configuration.");
        }
        this.cfg_prefixType = (String)getConfiguration().get("PrefixType");
        if ((this.cfg_prefixType == null) || (this.cfg_prefixType.trim().length() == 0)) {
          throw new PipelineInitializationException("Mandatory attribute 'PrefixType' was not found in pipelet configuration.");
        }
        this.cfg_prefixSubStringSearch = (String)getConfiguration().get("PrefixSubStringSearch");
        if ((this.cfg_prefixSubStringSearch == null) || (this.cfg_prefixSubStringSearch.trim().length() == 0)) {
          throw new PipelineInitializationException("Mandatory attribute 'PrefixSubStringSearch' was not found in pipelet configuration.");
        }
        this.cfg_prefixLogicalOperator = (String)getConfiguration().get("PrefixLogicalOperator");

    }
    
    public int execute(PipelineDictionary dict)
        throws PipeletExecutionException, SystemException 
    {
    	    	
        String name					= null;
        String value				= null;
        String operator				= null;
        String location				= null;
        String type				    = null;
		String substringsearch	    = null;
		String logicaloperator	    = null;
		String pattern	    		= null;
		
		//i18n
        LocaleInformation locale = (LocaleInformation)dict.get(IO_LOCALE_NAME);
        
        //logic
        boolean error            = false;

        //create result iterator for parameter value
        Expression leftcondition  = null;
         
        //get the iterator on form field
        Iterator attributenNames = dict.createFormPrefixedKeyIterator(this.cfg_prefixAttributeName+"_");
        
        //loop on iterator 
        while (attributenNames.hasNext()) 
        {
           Expression rightcondition  = null;
           
           // retrieve parameters from form for condition
           String key = (String)attributenNames.next();
           // Every field of one condition row shares the same key, so the form must name them
           // PrefixX_key for each configured prefix; a missing field yields null here rather than
           // an exception.
           name = dict.getFormValue(this.cfg_prefixAttributeName+"_"+key);
           value = dict.getFormValue(this.cfg_prefixAttributeValue+"_"+key);
           operator = dict.getFormValue(this.cfg_prefixOperator+"_"+key);
           location = dict.getFormValue(this.cfg_prefixLocation+"_"+key);
           type = dict.getFormValue(this.cfg_prefixType+"_"+key);
           substringsearch = dict.getFormValue(this.cfg_prefixSubStringSearch+"_"+key);
           logicaloperator = dict.getFormValue(this.cfg_prefixLogicalOperator+"_"+key);
           // PrefixAttributePattern is optional, so when it is unset this looks up "null_key",
           // which normally finds nothing and leaves the pattern null.
           pattern = dict.getFormValue(this.cfg_prefixAttributePattern+"_"+key);
           
           
           // before going further ... check if it's configured
           if (!operatorMap.containsKey(operator)) {
             throw new PipeletExecutionException("Unknown operator configuration (" + operator + ").");
           }

           if (!locationMap.containsKey(location)) {
             throw new PipeletExecutionException("Unknown attribute location (" + location + ").");
           }
           
           
           //check each key condition 
            if (name != null && !(name == null || name.trim().length() == 0))
            {
            	// Rows with a blank name or value are skipped and only logged; they neither add a
            	// condition nor set the error flag.
            	if(value != null && !(value == null || value.trim().length() == 0))
            	{
            	   

		           Logger.log(LogScope.DEBUG, "core", this,"core.Debug", "Condition attribute name     : " + name);
		           Logger.log(LogScope.DEBUG, "core", this,"core.Debug", "Condition attribute value    : " + value);
		           Logger.log(LogScope.DEBUG, "core", this,"core.Debug", "Condition attribute location : " + location);
		           Logger.log(LogScope.DEBUG, "core", this,"core.Debug", "Condition operator           : " + operator);
		           Logger.log(LogScope.DEBUG, "core", this,"core.Debug", "Condition type               : " + type);
		           Logger.log(LogScope.DEBUG, "core", this,"core.Debug", "Condition sub string search  : " + substringsearch);
		           
		           
		           // The type checks are independent ifs, matched case-insensitively; a type
		           // outside String, Integer, Double and Date leaves rightcondition null for this
		           // row.
		           if ("String".equalsIgnoreCase(type)) {
		           		
		           		//default String
		                String queryStr = new String(value.trim());
		                
		                //add special charac */
		                if ("True".equalsIgnoreCase(substringsearch))
		                {
		                	// With substring search the wildcards wrap the trimmed value, so "
		                	// shoe " becomes "*shoe*"; whether the asterisks act as wildcards
		                	// depends on the operator chosen in the form.
		                	queryStr = "*" + value.trim() + "*";
		                }
		                //create condition
                        rightcondition = new QueryObjectValueCondition(name, locationMap.get(location), operatorMap.get(operator), queryStr);
                   }
		           // Numeric and date values are parsed with the optional pattern and the optional
		           // Locale from the dictionary, so the same text can parse differently per
		           // locale.
		           if ("Integer".equalsIgnoreCase(type)) {
		           			// On a parse failure rightcondition stays null, InvalidValue_key is
		           			// set to ParseError, and the loop ends with return 2 after this row's
		           			// combination step.
		           			Integer intvalue = null;
		           			try
		           			{
			           			InputParser parser = new InputParser();
							    //convert string to integer based on pattern and locale 
			           			intvalue = parser.parseInteger(value,pattern,locale);
		                		//create condition
                        		rightcondition = new QueryObjectValueCondition(name, locationMap.get(location).intValue(), operatorMap.get(operator).intValue(),intvalue.intValue());
		           			}
		                	catch (ParseException ex) {   
                        	
                        		//report error 
                        		dict.put(IO_INVALID_VALUE_NAME+"_"+key,ERRORCODE_PARSEERROR);
                        		//keep the error value -> need to return error code with the logical operator
                        		error = true;
                        	}    
                   }
		           if ("Double".equalsIgnoreCase(type)) {
		           			Double doublevalue = null;
		           			try
		           			{
			           			InputParser parser = new InputParser();
							    //convert to double
			           			doublevalue = parser.parseDouble(value,pattern,locale);
            		      		//create condition
                       			rightcondition = new QueryObjectValueCondition(name, locationMap.get(location).intValue(), operatorMap.get(operator).intValue(),doublevalue.doubleValue());
		           			}
		                	catch (ParseException ex) {   
                        	
                        		//report error 
                        		dict.put(IO_INVALID_VALUE_NAME+"_"+key,ERRORCODE_PARSEERROR);
                        		//keep the error value -> need to return error code with the logical operator
                        		error = true;
                        	}    
                   }
		           // java.sql.Date is built from the parsed instant's milliseconds, so the value
		           // passed to the condition is a SQL date of that same instant.
		           if ("Date".equalsIgnoreCase(type)) {
		           			Date datevalue = null;
		           			try
		           			{
			           			InputParser parser = new InputParser();
							    //convert to date
			           			
			           			datevalue = new Date((parser.parseDate(value,pattern,locale)).getTime());
            		      		//create condition
                       			rightcondition = new QueryObjectValueCondition(name, locationMap.get(location), operatorMap.get(operator), datevalue);
		           			}
		                	catch (java.text.ParseException ex) {   
                        	
                        		//report error 
                        		dict.put(IO_INVALID_VALUE_NAME+"_"+key,ERRORCODE_PARSEERROR);
                        		//keep the error value -> need to return error code with the logical operator
                        		error = true;
                        	}  
                   }
		           
		           
        			// The logical operator of a row joins it to everything accumulated so far,
        			// left to right: rows A, B(OR), C(AND) give ((A OR B) AND C). Anything other
        			// than AND, including unknown text, is treated as OR; a blank value defaults
        			// to AND.
        			if (logicaloperator != null && !(logicaloperator == null || logicaloperator.trim().length() == 0))
        			{
        				// The first row's operator is applied to a null left side, so it has no
        				// effect on the result of that first combination.
        				if ("AND".equalsIgnoreCase(logicaloperator))
        				{
		                      //add the right condition to left condition 
                      		  leftcondition = Expression.AND(leftcondition,rightcondition);
        				}
        				else
        				{
		                      //add the right condition to left condition 
                      		  leftcondition = Expression.OR(leftcondition,rightcondition);
        				}
        			}
        			else
        			{
		                  //default case -> add the right condition to left condition 
	                      leftcondition = Expression.AND(leftcondition,rightcondition);            			
        			}
        			       			
        			//no condition available
        			if (leftcondition == null && !error)
        			{
                        // If the combination is still null, for example because the first rows had
                        // an unsupported type, execution stops with 1 without writing Condition,
                        // even if later rows would have produced one.
                        return PIPELET_NEXT;        			  
        			}
        			      
            	}
            	else
            	{
                   Logger.log(LogScope.DEBUG, "core", this,"core.Debug", "attribute name "+name+"has no value!");
            	}
            }
            else
            {
               Logger.log(LogScope.DEBUG, "core", this,"core.Debug", "No attribute name is given!");
            }
            
            //return in case of error
            if (error == true)
    		{
        		// Return 2 signals a parse error to the pipeline; rows after the failing one are
        		// not processed and the Condition output is not updated for this row.
        		return PIPELET_ERROR;
    		}

            //update dic
            dict.put(IO_CONDITION_NAME,leftcondition);
        }
            // Also reached with no matching form keys at all, in which case Condition is not put
            // into the dictionary.
            return PIPELET_NEXT;
    }
    
}
