package com.dralelor.component.foundation.pipelet.common;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;

/**
 * Compare two values.
 * 
 * <p>
 * Input:
 * <ul>
 * 	<li>FirstValue: the first value</li>
 * 	<li>SecondValue: the second value</li>
 * </ul>
 * </p> 
 * <p>
 * Output: none
 * </p> 
 * 
 */
public class CompareValues extends Pipelet {
	/** Input: (String) the first value */
	public static final String IO_FIRSTVALUE_NAME = "FirstValue";

	/** Input: (String) the second value */
	public static final String IO_SECONDVALUE_NAME = "SecondValue";
	
	public static final String IO_COMPARESTATE_NAME = "CompareState";
	
	/**
	 * Initialize pipelet.
	 */
	public void init() throws PipelineInitializationException, SystemException {
	}
   
	/**
	 * Called on each request to execute the pipelet.
	 * 
	 * @param   dict    the PipelineDictionary of the executing pipeline
	 * @return	1 if both values are equal ignoring case, otherwise 2
	 * @exception	PipeletExecutionException   thrown if some exceptional error occurs.
	 */     
	public int execute(PipelineDictionary dict) throws PipeletExecutionException, SystemException {
		String firstValue = (String)dict.get(IO_FIRSTVALUE_NAME);
		if (firstValue == null) {
			throw new PipeletExecutionException("Mandatory input parameter '" + IO_FIRSTVALUE_NAME + "' not available in pipeline dictionary.");
		}
		String secondValue = (String)dict.get(IO_SECONDVALUE_NAME);
		if (secondValue == null) {
			throw new PipeletExecutionException("Mandatory input parameter '" + IO_SECONDVALUE_NAME + "' not available in pipeline dictionary.");
		}
		// comparerState is set but never stored in the dictionary, and CompareState is never
		// written.
		String comparerState = "0";
		/*
		 * Compares the given values
		 */
		if ( firstValue.equalsIgnoreCase(secondValue)) {
			comparerState = "1";	
			return PIPELET_NEXT;
		}
		return PIPELET_ERROR;
	}

}
