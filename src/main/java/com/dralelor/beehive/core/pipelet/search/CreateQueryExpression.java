/*
 * Builds one search expression from the LeftOperand and RightOperand expressions in the pipeline
 * dictionary and stores it under Expression. The operator is read from configuration in init, but
 * a dictionary Operator value of AND, OR or NOT replaces it for that call.
 */
package com.dralelor.beehive.core.pipelet.search;

import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.beehive.core.capi.search.Expression;

import java.util.Map;

/**
 * A pipelet which creates a search expression. 
 * @see com.dralelor.beehive.core.capi.pipeline.Pipelet
 * @see com.dralelor.beehive.core.capi.search.Expression
 */
public class CreateQueryExpression extends Pipelet 
{
	// Input/output parameter names
	/** The left operand. */
	public static final String IO_LEFTOPERAND_NAME		= "LeftOperand";
	/** The right operand. */
	public static final String IO_RIGHTOPERAND_NAME		= "RightOperand";
	/** The resulting expression. */
	public static final String IO_EXPRESSION_NAME		= "Expression";

	// Dictionary parameter names
	/** The operator to use. */
	public static final String DN_OPERATOR				= "Operator";

	// Configuration parameter names
	private String cfg_operator;
	
	
	/**
	 * Initialization method.
	 * 
	 * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#init()
	 */
	public void init() throws PipelineInitializationException 
	{
		// read configuration parameters.
		Map<String, Object> config = this.getConfiguration();
		
		cfg_operator = (String)config.get( DN_OPERATOR );
		// The configured operator is only checked for being non-blank, not for being AND, OR or
		// NOT; any other value falls through to NOT in execute.
		if( cfg_operator == null || cfg_operator.trim().length() == 0 )
			throw new PipelineInitializationException("Mandatory attribute '" + DN_OPERATOR + "' was not found in pipelet configuration.");
	}
	
	/**
	 * Main execution method.
	 * 
	 * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#execute(com.dralelor.beehive.core.capi.pipeline.PipelineDictionary)
	 */
	public int execute( PipelineDictionary aDict ) 
	{
		// dynamic parameters
		String operator 		= null;
		String oprOverride		= (String)aDict.get( DN_OPERATOR );
		
		// The override is matched case-insensitively and used only if it names one of the three
		// operators; for example "or" selects OR, while "XOR" is ignored and the configured
		// operator applies.
		if( oprOverride != null && (oprOverride.equalsIgnoreCase("AND") || oprOverride.equalsIgnoreCase("OR") || oprOverride.equalsIgnoreCase("NOT") ) ) 
			operator = oprOverride;
		else
			operator = cfg_operator;
		
		// Neither operand is checked for null here; both are passed to the Expression factory as
		// they are.
		Expression leftOperandExpression	= (Expression)aDict.get( IO_LEFTOPERAND_NAME );
		Expression rightOperandExpression	= (Expression)aDict.get( IO_RIGHTOPERAND_NAME );
		Expression expression				= null;
		
        // Any operator other than AND or OR, such as a configured "xor", builds NOT of the left
        // operand only, and the right operand is ignored.
        if( "AND".equalsIgnoreCase(operator) )
        	expression = Expression.AND( leftOperandExpression, rightOperandExpression );
        else
        if( "OR".equalsIgnoreCase(operator) )
        	expression = Expression.OR( leftOperandExpression, rightOperandExpression );
        else
        	expression = Expression.NOT( leftOperandExpression );
          
        aDict.put( IO_EXPRESSION_NAME, expression );
		
		// No path returns an error code.
		return PIPELET_NEXT;
	}
}
