package com.dralelor.component.foundation.pipelet.common;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;

/**
 * Appends the given 'InObject' to the given 'InString' using a java.lang.StringBuilder
 * with an internal capacity of 256. The pipelet puts the new String from the StringBuilder
 * into the dictionary as 'OutString'.
 * The 'Separator' parameter (or the configured default separator) is placed between
 * 'InString' and 'InObject' if both are present.
 *
 * @environment Server
 * @see java.lang.Object
 */
public class AddObjectToString extends Pipelet
{    
	public static final String IO_INOBJECT_NAME = "InObject";    
	public static final String IO_INSTRING_NAME = "InString";    
	public static final String IO_SEPARATOR_NAME = "Separator";    
	public static final String IO_OUTSTRING_NAME = "OutString";    

	private String cfg_defaultSeparator;

	/**
	 * Initialize method. Reads the default separator from the configuration.
	 */
	public void init() throws PipelineInitializationException,SystemException
	{
		// May be null, in which case InString and InObject are joined with nothing between them.
		cfg_defaultSeparator = (String)this.getConfiguration().get("DefaultSeparator");
	}


	/**
	 * Appends the given 'InObject' to the given 'InString' using a java.lang.StringBuilder
	 * with an internal capacity of 256. The pipelet puts the new String from the StringBuilder
	 * into the dictionary.
	 * The 'Separator' parameter (or the configured default separator) is placed between
	 * 'InString' and 'InObject' if both are present.
	 */
	public int execute(PipelineDictionary dict) throws PipeletExecutionException,SystemException
	{
		Object inObject = dict.get(IO_INOBJECT_NAME);
		String inString = (String)dict.get(IO_INSTRING_NAME);
		// A dictionary Separator, even an empty one, overrides the configured default.
		String separator = (String)dict.get(IO_SEPARATOR_NAME);
		if(separator == null)
			separator = cfg_defaultSeparator;
        
		StringBuilder sb = new StringBuilder(256);
        
		if (inString != null)
			sb.append(inString);
		if (inObject != null) {
			// The separator is added only when text precedes the object, so an empty or missing
			// InString never gets a leading separator. For example, "a" plus 5 with "," gives
			// "a,5", and "" plus 5 gives "5".
			if(sb.length() > 0 && separator != null)
				sb.append(separator);
			sb.append(inObject.toString());
		}
        
		// OutString is always set, and is "" when both inputs are null.
		dict.put(IO_OUTSTRING_NAME, sb.toString());
		return PIPELET_NORMAL;
	}
}
