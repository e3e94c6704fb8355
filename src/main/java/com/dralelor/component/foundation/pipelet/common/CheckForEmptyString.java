package com.dralelor.component.foundation.pipelet.common;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;

/** 
 * Checks if String 'FilledString' is not empty. Returns PIPELET_NORMAL if 'FilledString' contains characters
 * otherwise PIPELET_ERROR.
 * 
 * @environment Server
 */

public class CheckForEmptyString extends Pipelet
{    
	public static final String IO_FILLEDSTRING_NAME = "FilledString";    
    
	/**
	 * Initialize method. Nothing to initialize.
	 */
	public void init() throws PipelineInitializationException,SystemException
	{
	}
    
    
	/**
	 * Checks that 'FilledString' contains non-whitespace characters. Returns PIPELET_NORMAL if 'FilledString' contains
	 * such characters otherwise PIPELET_ERROR.
	 */
	public int execute(PipelineDictionary dict) throws PipeletExecutionException,SystemException
	{
		String filledString = (String)dict.get(IO_FILLEDSTRING_NAME);
				
		// Whitespace-only strings count as empty, for example "  " returns PIPELET_ERROR.
		if(filledString != null && filledString.trim().length() != 0)
        {
			return PIPELET_NORMAL;
        }
		else
        {
			return PIPELET_ERROR;
        }
	}
}
