package com.dralelor.component.foundation.pipelet.common;

import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;

/**
 * <p>
 * CalculateInteger performs basic arithmetic operations on integers. Supported
 * operators in the configuration are 
 * <ul>
 * <li>"+".
 * <li>"-" 
 * <li>"*"
 * <li>"/"
 * </ul>
 * In addition to the regular configuration parameter there are used <code>Operand1</code> for input parameter. 
 * If the input parameter <code>Operand2</code> is missing, the <code>CN_OPERAND_2</code> configuration parameter
 * is used; if neither is given, the result is <code>Operand1</code>. The <code>Result</code> pipeline dictionary
 * parameter is always used.
 * </p>
 */
public class CalculateInteger extends Pipelet {

	public static final String CN_OPERATION = "Operation";
	public static final String CN_OPERAND_2 = "Operand2";

	public static final String DN_OPERAND_1 = "Operand1";
	public static final String DN_OPERAND_2 = "Operand2";
	public static final String DN_RESULT = "Result";

	/**
	 * Only "+", "-", "*" and "/" change the result; any other operation string returns Operand1
	 * unchanged.
	 */
	private String cfg_operation;
	/**
	 * Stays null when the config entry is missing or not an integer, since Integer.valueOf(null)
	 * throws NumberFormatException.
	 */
	private Integer cfg_operand2;

	/**
	 * Main Pipelet logic. Calculate the results using pipeline dictionary and configuration input 
	 * parameter. Put result into pipeline dictionary value <code>Result</code>. 
	 * @param dict The pipeline dictionary
	 * @throws com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException
	 * @return {@link com.dralelor.beehive.core.capi.pipeline.Pipelet#PIPELET_NORMAL}
	 */
	public int execute(PipelineDictionary dict) throws PipeletExecutionException {

		Number operand1 = (Number)dict.get(DN_OPERAND_1);
		if (null == operand1)
		{
			throw new PipeletExecutionException("Mandatory input parameter '" + DN_OPERAND_1 + "' not available in pipeline dictionary.");
		}
		// Optional; when null, the configured Operand2 is used instead.
		Number operand2 = (Number) dict.get(DN_OPERAND_2);
		Integer result = calculate(operand1, operand2);
		dict.put(DN_RESULT, result);
		return PIPELET_NORMAL;
	}

	/**
	 * Reads/Validates the configuration parameters
	 * @throws com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException
	 */
	public void init() throws PipelineInitializationException {

		cfg_operation = (String)getConfiguration().get(CN_OPERATION);
		if (null == cfg_operation)
		{
			throw new PipelineInitializationException("Mandatory configuration parameter '" + CN_OPERATION + "' not available in pipeline dictionary.");
		}
		try
		{
			cfg_operand2 = Integer.valueOf((String)getConfiguration().get(CN_OPERAND_2));

		}
		catch (NumberFormatException e) 
		{
			// Dont care
		}

	}

	/**
	 * Perform the calculation.
	 * @param operand1 
	 * @param operand2 
	 * @return the result
	 */
	private Integer calculate(Number operand1, Number operand2)
	{
		int opd1, opd2;
		int result;

		// Non-integer Numbers are truncated, so 7.9 becomes 7.
		opd1 = operand1.intValue();
		result = opd1;

		if (operand2 == null)
		{
			// The dictionary value takes precedence over the configured operand.
			operand2 = cfg_operand2;
		}
		if (operand2 != null)
		{
			opd2 = operand2.intValue();
			if (cfg_operation.equals("+")) {
				// int arithmetic silently overflows, for example Integer.MAX_VALUE + 1 gives
				// Integer.MIN_VALUE.
				result = opd1 + opd2;
			}
			else if (cfg_operation.equals("-")) {
				result = opd1 - opd2;
			}
			else if (cfg_operation.equals("*")) {
				result = opd1 * opd2;
			}
			else if (cfg_operation.equals("/")) {
				// Integer division truncates toward zero (-7 / 2 = -3), and a divisor of 0 throws
				// ArithmeticException.
				result = opd1 / opd2;
			}
		}
		return new Integer(result);
	}
}
