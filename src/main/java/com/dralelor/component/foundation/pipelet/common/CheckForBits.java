package com.dralelor.component.foundation.pipelet.common;

import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;

/** 
* Checks the input 'Value' against 'BitMask' if the specific bit is set. 
* If 'BitMask' is empty, the check is performed against the configured default value.
* If the 'Value' input parameter is null an exception ( PipeletExecutionException ) is thrown.
* Return value for a result where the bit is set <code>PIPELET_NORMAL</code> 
* otherwise <code>PIPELET_ERROR</code>. 
*/
public class CheckForBits extends Pipelet
{
	// Dictionary Values Names Constants
	/** The name of the input parameter for the Value. **/
	public static final String DN_VALUE = "Value";

	/** The name of the input parameter for the BitMask. **/
	public static final String DN_BIT_MASK = "BitMask";

	// Configuration Names Constants
	/** The name of the configuration parameter for the DefaultBitMask. **/
	public static final String CN_DEFAULT_BIT_MASK = "DefaultBitMask";
	

	/**
	 * Stays 0 when the configuration is missing or invalid; a 0 mask makes every value pass.
	 */
	private int cfg_defaultBitMask = 0;


	/**		
	* Initializes the configuration parameter(s) by reading them from the 
	* configuration file.   
	*/
	public void init()
	{
		try
		{
			// A missing entry throws NumberFormatException, so the default stays 0.
			cfg_defaultBitMask = Integer.valueOf((String)getConfiguration().get(CN_DEFAULT_BIT_MASK)).intValue();
		}
		catch (NumberFormatException e) {}
		return;
	}
  
	/**		
	* The execute method which is called every time the pipelet is used in a 
	* pipeline. Checks the input 'Value' against 'BitMask' if the specific bit is set. 
	* If 'BitMask' is empty the check is performed against the configured default value.
	* If the 'Value' input parameter is null an exception is thrown.
	* Return value for a result where the bit is set PIPELET_NORMAL 
	* otherwise PIPELET_ERROR. 
	* @param dict the pipeline dictionary
	*/
	public int execute(PipelineDictionary dict) throws PipeletExecutionException
	{
		int retval = PIPELET_NORMAL;  
    
		Integer value = (Integer)dict.get(DN_VALUE);
		// An explicit BitMask overrides the default, even when it is 0.
		Integer bitMask = (Integer)dict.get(DN_BIT_MASK);
    
		if (null==value)
		{
			throw new PipeletExecutionException("Mandatory input parameter '" + DN_VALUE + "' not available in pipeline dictionary.");
		}
    
		int int_value = value.intValue();
		int int_bit_mask;
    
		if (null != bitMask)
		{
			int_bit_mask = bitMask.intValue();
		}
		else
		{
			int_bit_mask = cfg_defaultBitMask;
		}
    
		Logger.log(LogScope.DEBUG, "core", this, "value = " + int_value + " mask = " + int_bit_mask + " not mast = " + ~int_bit_mask + " result = " + (int_value & int_bit_mask));
		// Every bit in the mask must be set in the value. For example, value 6 (110) with mask 4
		// passes, but with mask 5 (101) it fails because bit 0 is clear.
		if ((int_value & int_bit_mask) != int_bit_mask)
		{
			retval = PIPELET_ERROR;
		}
		return retval;
	}
}
