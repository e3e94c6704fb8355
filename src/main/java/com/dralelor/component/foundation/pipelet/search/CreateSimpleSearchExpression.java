package com.dralelor.component.foundation.pipelet.search;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.search.Expression;
import com.dralelor.beehive.core.capi.search.QueryObjectValueCondition;

import java.util.Hashtable;
import java.util.Iterator;

/**
 * Creates an simple search expression out of an incomming single search term.<br>
 * The results are searched for that single search term. For that the search term
 * is searched in all configured attributes.<br>
 * <br>
 * <h3>Pipelet Interface</h3>
 * 
 * <b><u>Pipeline Dictionary Input</u></b><br>
 * Every pipeline dictionary input parameter can be specified in the pipelet configuration.<br>
 * <br>
 * <b>SearchTerm</b><br>
 * Input. The search term.<br>
 * <br>
 * 
 * <b><u>Pipeline Dictionary Output</u></b><br>
 * Every pipeline dictionary output parameter can be specified in the pipelet configuration.<br>
 * <br>
 * <b>Expression</b><br>
 * Output. Contains the created query object expression.<br>
 */
public class CreateSimpleSearchExpression extends Pipelet {
    public static final String IO_SEARCHTERM_NAME = "SearchTerm";
    public static final String IO_EXPRESSION_NAME = "Expression";
    
    private String cfg_subStringSearch;
    private String cfg_caseSensitiveSearch;
    
    private boolean subStringSearch = false;
    private boolean caseSensitiveSearch = false;
	public final static String CFG_CONFIG_PREFIX = "Attribute";
	public final static String CFG_CONFIG_POSTFIX = "_name";
	public final static String CFG_CONFIG_TYPE_POSTFIX = "_type";
	public final static String CFG_ATTR_TYPE_CUSTOM = "CUSTOM_ATTRIBUTE";
	public final static int MAX = 10;
	    
    private Hashtable<String,Integer> cfg_attribute_names = new Hashtable<String,Integer>();
    
    public void init() {
		Logger.log(LogScope.DEBUG, "core", this,"core.Debug", "Search for valid config attribute definitions.");
   		for (int i = 1; i <= MAX; i++) {
        	String cfg_attribute_name = (String)getConfiguration().get(CFG_CONFIG_PREFIX+i+CFG_CONFIG_POSTFIX);
    		// Names of a single character are ignored, and only the slots Attribute1_name through
    		// Attribute10_name are read.
    		if ( cfg_attribute_name != null && cfg_attribute_name.length() > 1 ) {
    			Integer cfg_attribute_type;
    			// 0 = custom attribute, 1 = native attribute
    			if ( CFG_ATTR_TYPE_CUSTOM.equals(getConfiguration().get(CFG_CONFIG_PREFIX+i+CFG_CONFIG_TYPE_POSTFIX))) {
    				cfg_attribute_type = new Integer(0);
    			} else {
    				cfg_attribute_type = new Integer(1);
    			}
    			// A name configured in two slots keeps the type of the later slot.
    			cfg_attribute_names.put(cfg_attribute_name,cfg_attribute_type);
        		Logger.log(LogScope.DEBUG, "core", this,"core.Debug", "Attribute name " + cfg_attribute_name + " registered.");
    		}
    	}
   		// Neither flag field is ever assigned from the configuration here, so substring search is
   		// on and case-sensitive search is off.
   		subStringSearch = !("false".equals(cfg_subStringSearch));
   		caseSensitiveSearch = ("true".equals(cfg_caseSensitiveSearch));
    }
	    
    public int execute(PipelineDictionary dict)
        throws PipeletExecutionException, SystemException 
    {
    	String searchTerm = (String)dict.get(IO_SEARCHTERM_NAME);
    	Expression simpleSearchExpression = null;
    	try {
    		simpleSearchExpression = createSimpleSearchExpression(searchTerm);
    	} catch (Exception ex) {
    		ex.printStackTrace();
    		throw new PipeletExecutionException(ex.getMessage());
    	}
    	dict.put(IO_EXPRESSION_NAME,simpleSearchExpression);
        return PIPELET_NEXT;
    }

    private Expression createSimpleSearchExpression(String searchTerm) throws SystemException {
    	Expression expression = null;
    	// A null or empty term yields a null expression, which is still written to the Expression
    	// output.
    	if ( searchTerm != null && searchTerm.length() > 0 ) {
    		Iterator it = cfg_attribute_names.keySet().iterator();
    		while ( it.hasNext() ) {
    			// Each configured attribute is ORed in, so a term matching any attribute matches;
    			// Hashtable key order is unspecified, so the order of the ORed conditions may
    			// vary.
    			expression = Expression.OR(expression, createStringCondition((String)it.next(), searchTerm));
    		}
    	}
    	return expression;
    }

    // operators: 1 = EQ, 7 = LIKE, 11 = CASEINSENSITIVE_LIKE
    private QueryObjectValueCondition createStringCondition(String anAttributeName, String anAttributeValue) {
    	StringBuilder attributeValue = new StringBuilder();
    	int operator = 1;
    	if ( subStringSearch ) {
    		attributeValue.append('*');
    		attributeValue.append(anAttributeValue);
    		attributeValue.append('*');
    		if ( caseSensitiveSearch ) {
    			operator = 7;
    		} else {
    			operator = 11;
    		}
    	} else {
    		attributeValue.append(anAttributeValue);
    		if ( caseSensitiveSearch ) {
    			operator = 1;
    		} else {
    			// Case-insensitive exact search uses the LIKE operator 11 without added asterisks.
    			operator = 11;
    		}
    	}
    	return new QueryObjectValueCondition(anAttributeName, cfg_attribute_names.get(anAttributeName).intValue(), operator, attributeValue.toString());
    }
    
}
