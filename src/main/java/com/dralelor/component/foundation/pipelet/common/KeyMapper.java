/*
 * Copies up to ten pipeline inputs, InValue_1 through InValue_10, to the outputs OutValue_1
 * through OutValue_10 with the same index. init reads the ValueType setting once and rejects any
 * value other than the two supported ones, so execute can rely on cfg_valueType holding one of
 * them. In dictionary mode each non-null input object is stored unchanged under its output key. In
 * form mode only String inputs are written, and they are written as form values. Inputs that are
 * absent leave the matching output untouched rather than clearing it.
 */
package com.dralelor.component.foundation.pipelet.common;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;

/**
 * Maps the values of the input parameters to a series of output parameters.
 */
public class KeyMapper extends Pipelet
{
	/**
	 * Input keys are read with uncheckedGet, so any of the ten may be missing; a missing input is
	 * simply skipped.
	 */
	public static final String IO_INVALUE_1_NAME = "InValue_1";
	public static final String IO_INVALUE_2_NAME = "InValue_2";
	public static final String IO_INVALUE_3_NAME = "InValue_3";
	public static final String IO_INVALUE_4_NAME = "InValue_4";
	public static final String IO_INVALUE_5_NAME = "InValue_5";
	public static final String IO_INVALUE_6_NAME = "InValue_6";
	public static final String IO_INVALUE_7_NAME = "InValue_7";
	public static final String IO_INVALUE_8_NAME = "InValue_8";
	public static final String IO_INVALUE_9_NAME = "InValue_9";
	public static final String IO_INVALUE_10_NAME = "InValue_10";
	/**
	 * Output key N receives input N only; there is no mapping across indexes.
	 */
	public static final String IO_OUTVALUE_1_NAME = "OutValue_1";
	public static final String IO_OUTVALUE_2_NAME = "OutValue_2";
	public static final String IO_OUTVALUE_3_NAME = "OutValue_3";
	public static final String IO_OUTVALUE_4_NAME = "OutValue_4";
	public static final String IO_OUTVALUE_5_NAME = "OutValue_5";
	public static final String IO_OUTVALUE_6_NAME = "OutValue_6";
	public static final String IO_OUTVALUE_7_NAME = "OutValue_7";
	public static final String IO_OUTVALUE_8_NAME = "OutValue_8";
	public static final String IO_OUTVALUE_9_NAME = "OutValue_9";
	public static final String IO_OUTVALUE_10_NAME = "OutValue_10";
    
    /**
     * Set by init to exactly one of DICTIONARY_VALUE or FORM_VALUE; execute relies on this and
     * compares it without a null check.
     */
    private String cfg_valueType;
    private static final String DICTIONARY_VALUE = "Dictionary Value";
    private static final String FORM_VALUE = "Form Value";

    /**
     * The check is an exact, case-sensitive equals, so 'form value' or a value with surrounding
     * spaces fails initialization instead of falling back to the default.
     */
    public void init() throws PipelineInitializationException, SystemException
    {
        //cfg_valueType is optional. Possible values are 'Dictionary Value' (default) or 'Form Value'.
        cfg_valueType = (String)getConfiguration().get("ValueType");
        if (cfg_valueType == null)
        	cfg_valueType = DICTIONARY_VALUE;
        else if (!(cfg_valueType.equals(DICTIONARY_VALUE) || cfg_valueType.equals(FORM_VALUE)))
        	throw new PipelineInitializationException( "Optional attribute 'Value Type' has a wrong content. The attribut must eihter be '"+DICTIONARY_VALUE+"' or '"+FORM_VALUE+"'." );
    }

    public int execute( PipelineDictionary dict ) throws PipeletExecutionException, SystemException
    {
	    Object inValue_1 = dict.uncheckedGet(IO_INVALUE_1_NAME);
	    Object inValue_2 = dict.uncheckedGet(IO_INVALUE_2_NAME);
		Object inValue_3 = dict.uncheckedGet(IO_INVALUE_3_NAME);
		Object inValue_4 = dict.uncheckedGet(IO_INVALUE_4_NAME);
		Object inValue_5 = dict.uncheckedGet(IO_INVALUE_5_NAME);
		Object inValue_6 = dict.uncheckedGet(IO_INVALUE_6_NAME);
		Object inValue_7 = dict.uncheckedGet(IO_INVALUE_7_NAME);
		Object inValue_8 = dict.uncheckedGet(IO_INVALUE_8_NAME);
		Object inValue_9 = dict.uncheckedGet(IO_INVALUE_9_NAME);
		Object inValue_10 = dict.uncheckedGet(IO_INVALUE_10_NAME);

		// Any value other than DICTIONARY_VALUE reaches the else branch, and after init that can
		// only be FORM_VALUE.
		if (cfg_valueType.equals(DICTIONARY_VALUE))
		{
			// put value into dictionary without modification
		    if (inValue_1 != null)
		    	dict.uncheckedPut(IO_OUTVALUE_1_NAME, inValue_1);
		    // Each pair is tested on its own. For example, InValue_1 null and InValue_2 "abc"
		    // writes only OutValue_2, and an earlier OutValue_1 stays in the dictionary.
		    if (inValue_2 != null)
		    	dict.uncheckedPut(IO_OUTVALUE_2_NAME, inValue_2);
		    if (inValue_3 != null)
		    	dict.uncheckedPut(IO_OUTVALUE_3_NAME, inValue_3);
		    if (inValue_4 != null)
		    	dict.uncheckedPut(IO_OUTVALUE_4_NAME, inValue_4);
		    if (inValue_5 != null)
		    	dict.uncheckedPut(IO_OUTVALUE_5_NAME, inValue_5);
		    if (inValue_6 != null)
		    	dict.uncheckedPut(IO_OUTVALUE_6_NAME, inValue_6);
		    if (inValue_7 != null)
		    	dict.uncheckedPut(IO_OUTVALUE_7_NAME, inValue_7);
		    if (inValue_8 != null)
		    	dict.uncheckedPut(IO_OUTVALUE_8_NAME, inValue_8);
		    if (inValue_9 != null)
		    	dict.uncheckedPut(IO_OUTVALUE_9_NAME, inValue_9);
		    if (inValue_10 != null)
		    	dict.uncheckedPut(IO_OUTVALUE_10_NAME, inValue_10);
		}
		else
		{		
		    // Form values take strings only, so a non-String input such as an Integer is skipped
		    // silently rather than converted with toString.
		    if (inValue_1 != null && inValue_1 instanceof String)
		    	dict.setFormValue(IO_OUTVALUE_1_NAME, (String)inValue_1);
		    if (inValue_2 != null && inValue_2 instanceof String)
		    	dict.setFormValue(IO_OUTVALUE_2_NAME, (String)inValue_2);
		    if (inValue_3 != null && inValue_3 instanceof String)
		    	dict.setFormValue(IO_OUTVALUE_3_NAME, (String)inValue_3);
		    if (inValue_4 != null && inValue_4 instanceof String)
		    	dict.setFormValue(IO_OUTVALUE_4_NAME, (String)inValue_4);
		    if (inValue_5 != null && inValue_5 instanceof String)
		    	dict.setFormValue(IO_OUTVALUE_5_NAME, (String)inValue_5);
		    if (inValue_6 != null && inValue_6 instanceof String)
		    	dict.setFormValue(IO_OUTVALUE_6_NAME, (String)inValue_6);
		    if (inValue_7 != null && inValue_7 instanceof String)
		    	dict.setFormValue(IO_OUTVALUE_7_NAME, (String)inValue_7);
		    if (inValue_8 != null && inValue_8 instanceof String)
		    	dict.setFormValue(IO_OUTVALUE_8_NAME, (String)inValue_8);
		    if (inValue_9 != null && inValue_9 instanceof String)
		    	dict.setFormValue(IO_OUTVALUE_9_NAME, (String)inValue_9);
		    if (inValue_10 != null && inValue_10 instanceof String)
		    	dict.setFormValue(IO_OUTVALUE_10_NAME, (String)inValue_10);
		}
	    // Always continues to the next pipeline step; no combination of inputs produces an error
	    // result.
	    return PIPELET_NEXT;
    }
}
