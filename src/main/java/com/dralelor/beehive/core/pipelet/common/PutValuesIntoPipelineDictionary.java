package com.dralelor.beehive.core.pipelet.common;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Writes values into the (CheckedPipelineDictionary). This pipelet accepts a number of 
 * configuration parameters. The parameters define the names of the keys to put into the
 * dictionary and their values to be retrieved. The keys and values are passed using the 
 * configuration parameters keys named as: <code>key.ø</code> and <code>value.ø</code>.
 * Where <code>ø</code> is an integer value from 1..5. The 
 * <code>value.<i>ø</i></code> can refer to a PipelineDictionary parameter;
 * Alternatively, they can define constants.
 *
 * To toggle behaviour, the 'UseStaticValues' component property can be used:
 * When set to 'false' (Default), the keys are put in the dictionary with values that
 * they find in the same dictionary. If their is no value found or it is set equal
 * to null, the value is just null.
 * If it is set to 'true', it uses the values literally and puts it into the dictionary. 
 *
 */
public class PutValuesIntoPipelineDictionary extends Pipelet
{
    /** Maximum number of processed parameters **/
    private static final int MAX = 5;

	/** Stores the name value pairs **/
	private Hashtable        parameters = new Hashtable();
    /** Defines whether static values or values referenced from the dict are used **/
	private boolean          useStaticValues = false;

    /**
     * Pipelet initialization. Reads all key/value pairs assigned via the 
     * <code>key.ø</code> and <code>value.ø</code> properties, where <code>ø</code>
     * goes from 1..5.
     */
    public void init() throws PipelineInitializationException
    {
        String key;
        String value;
    	// Slots 1 to 5 are read; a slot without key is skipped, but a key without value fails
    	// initialization.
    	for(int i=1; i <= MAX; i++)
    	{
      		key = (String) getConfiguration().get("key."+i);
            if (key != null)
            {
                value = (String) getConfiguration().get("value."+i);
                if (value == null)
                    throw new PipelineInitializationException("Value for key '" + key + "' is missing.");
                else
                    parameters.put(key,value);
            }
        }
        // Any setting other than "true", ignoring case, including a missing one, leaves values
        // looked up in the dictionary.
        useStaticValues =  new Boolean((String) getConfiguration().get("UseStaticValues")).booleanValue();
    }

	/**
	 * Putting the configured values into the PipelineDictionary
	 * 
	 * @param  dictionary		the PipelineDictionary to write to
	 * @return					1
	 */
	public int execute(PipelineDictionary dictionary) throws SystemException
	{
		// Put all keys in the dictionary
		Enumeration keys = parameters.keys();
		// Keys are written in Hashtable order; if one key names another as its value, the result
		// depends on that order.
		while (keys.hasMoreElements()) 
		{
			String key = (String)keys.nextElement();
            String value = (String) parameters.get(key);
			
			// In lookup mode the configured value is taken as a dictionary key, and a missing
			// entry writes null.
			if (useStaticValues)
				dictionary.uncheckedPut(key,value);
			else
				dictionary.uncheckedPut(key,dictionary.uncheckedGet(value));
		}

        return PIPELET_NEXT;
    }
}
