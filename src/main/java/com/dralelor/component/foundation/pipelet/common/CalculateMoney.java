package com.dralelor.component.foundation.pipelet.common;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.beehive.foundation.quantity.CurrencyException;
import com.dralelor.beehive.foundation.quantity.Money;
import com.dralelor.beehive.foundation.quantity.MoneyCalculator;

/**
 * Calculates the result of a hard coded mathematical operation on the two dictionary values DN_OPERAND_A and DN_OPERAND_B
 * operation values allowed for 'OperationType' :
 * "addition", to add the two values A+B
 * "subtraction", to subtract the two values A-B
 * "absValue", to compute the absolute value of A (B is not needed)
 * Should the two values have different currencies an exception occurs and a 
 * "Different currencies not allowed" is written to the log file. 
 *
 * @environment server
 */
public class CalculateMoney extends Pipelet
{
	public final static String DN_OPERAND_A = "OperandA";
	public final static String DN_OPERAND_B = "OperandB";
	public final static String CN_OPERATION_TYPE = "OperationType";
	/**
	 * Replaced in init by the configured value, which must not be null.
	 */
	private String cfg_operationType="";
	/**
	 * Reference to moneyCalculator.
	 */
	MoneyCalculator calculator;
	/**
	 * Name of the Result parameter. 
	 */
	public static final String DN_RESULT = "Result";
	
	/**
	Calculates the result of a hard coded mathematical operation on the two dictionary values DN_OPERAND_A and DN_OPERAND_B
	operation values allowed for 'OperationType' :
	* "addition", to add the two values A+B
	* "subtraction", to subtract the two values A-B
	* "absValue", to compute the absolute value of A
	Should the two values have different currencies an exception occurs and a 
	"Different currencies not allowed" is written to the log file. 
	*/
	public int execute(PipelineDictionary dict) throws PipeletExecutionException, SystemException
	{
		// OperandB is checked before OperandA, so a missing B is reported first.
		Money opB = (Money) dict.get(DN_OPERAND_B);
		// Operand B is required for every operation except absValue
		if (!cfg_operationType.equals("absValue") && null==opB)
		{
			throw new PipeletExecutionException("Mandatory input parameter '" + DN_OPERAND_B + "' not available in pipeline dictionary.");
		}
		Money opA = (Money)dict.get(DN_OPERAND_A);
		if (null == opA)
		{
			throw new PipeletExecutionException("Mandatory input parameter '" + DN_OPERAND_A + "' not available in pipeline dictionary.");
		}
		// Remains null for an unknown operation type, and null is then stored as Result.
		Money res = null;
		
		try{
			if(cfg_operationType.equals("addition")){
				res = calculator.add(opA,opB);
			}
			if(cfg_operationType.equals("subtraction")){
				res = calculator.subtract(opA,opB);
			}
			if(cfg_operationType.equals("absValue")){
				// Multiplying by the sign (-1, 0 or 1) gives the absolute value; zero stays zero.
				res = calculator.multiply(opA,opA.getValue().signum());
			}
			
		}catch(CurrencyException cu){
			Logger.log(LogScope.ERROR, "core", this, "core.Exception", "Different currencies not allowed. "+cu.getMessage());
			return PIPELET_ERROR;
		}
		dict.put(DN_RESULT, res);
		return PIPELET_NORMAL;
	}

	/**
	 * Sets the operation configuration
	 */
	public void init() throws PipelineInitializationException
	{
		cfg_operationType = (String)getConfiguration().get(CN_OPERATION_TYPE);
		if (null == cfg_operationType)
		{
			throw new PipelineInitializationException("Mandatory attribute '" + CN_OPERATION_TYPE + "' not found in pipelet configuration.");
		}
		
		// One calculator is created per pipelet instance and reused by every execute call.
		calculator = MoneyCalculator.createHighPrecisionCalculator();
		
	}
}
