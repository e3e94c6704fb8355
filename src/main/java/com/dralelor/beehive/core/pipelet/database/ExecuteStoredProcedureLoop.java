package com.dralelor.beehive.core.pipelet.database;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 *   This pipelet executes a stored procedure on a database in a loop. The parameter
 *   values for the stored procedure calls are read from the pipelet dictionary.<br>
 *   <p>
 *       All parameters are read from the dictionary which are configured by the <code>ParameterDefinition</code>
 *       preference. For each parameter in the parameter definition an iterator must be available under the
 *       name of the parameter as defined in the parameter definition.
 *   </p>
 * 	 <table>
 * 	 <tr><td>Stored procedure:</td></tr>
 *   <tr><td>The stored procedure to be executed.</td></tr>
 * 	 <tr><td>Config key: <code>"StoredProcedure"</code></td></tr>
 * 	 <tr><td>Values: a String representing the stored procedure.</td></tr>
 * 	 <tr><td>Parameters:</td></tr>
 *   <tr><td>Parameter definition: This parameter defines the parameters to be passed to the
 *           to stored procedure and their indetity. The parameter definition is constructed in the
 *           following way:</td></tr>
 *   <tr><td>Config key: <code>"ParameterDefinition"</code></td></tr>
 *   <tr><td>Values: A semicolon separated list of parameter name and parameter type</td></tr>
 *   <tr><td>A parameter name must be a valid key in the pipeline dictionary with an iterator
 *           associated with it</td></tr>
 *   <tr><td>Parameter type may be one of <code>string, number</code> or <code>date</code>
 *           specifying the type of the parameter to be used. The case of the parameter values is
 *           ignored.</td></tr>
 *   <tr><td>Both, parameter name and type, must be separted by <code>=</code>.</td></tr>
 *   <tr><td></td></tr>
 *   <tr><td>Example: ParamName1=string;ParamName2=number;ParamOther=date</td></tr>
 *   <tr><td>Parameters with type <code>date</code> must be of type Date.</td></tr>
 *   <tr><td></td></tr>
 *   <tr><td>The value <code>null</code> (without quotes) can be passed for any null iterator element, which equals the
 *           constant <code>null</code>. It can be configured with the following config-key; when disabled, the
 *           procedure is not executed for that element.</td></tr>
 *   <tr><td>Config key: <code>"AllowNullParameter"</code></td></tr>
 *   <tr><td>Values: * <code>true</code><br>  * <code>false</code></td></tr>
 *   <tr><td>Default: true.</td></tr>
 *   </table>
 */
public class ExecuteStoredProcedureLoop extends ExecuteStoredProcedure
{
    /**
     * Parses the procedure name and parameter definition before checking the definition, so a
     * missing or empty definition fails at init and execute can always rely on at least one
     * parameter.
     */
    @Override
    public void init() throws PipelineInitializationException, SystemException
    {
    	initStoredProcedureName();
    	initParameterDefinition();
    	
    	if (getParameterDefinitions() == null || getParameterDefinitions().isEmpty())
    	{
    		throw new PipelineInitializationException("Illegal parameter definition.");
    	}
    	
        initAllowNullParameter();
    }

    @Override
    public int execute(PipelineDictionary pipelineDictionary) throws SystemException, PipeletExecutionException
    {
    	// Throws before any call when a named key is absent; a value that is not an Iterator fails
    	// the cast here.
    	List parameterIterators = getParameterIterators(pipelineDictionary);
    	try
    	{
			// One iterator skips the row building and lockstep checks.
			if (isSingleParameter(parameterIterators))
			{
				executeStoredProcedure((Iterator)parameterIterators.get(0));
			}
			else
			{
				executeStoredProcedure(parameterIterators);
			}
        	return PIPELET_NEXT;
		}
    	catch (StoredProcedureExecutionException e)
    	{
        	// The first failed call stops the loop, so later elements are never executed and the
        	// pipelet returns the error code.
        	Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1", e.getMessage());
    		return PIPELET_ERROR;
		}
    }
 
	/**
	 * Makes one call per element; an element that converts to null is skipped with a warning and
	 * the loop goes on.
	 */
	private void executeStoredProcedure(Iterator parameterIterator) throws StoredProcedureExecutionException
	{
		SPParameter parameterDefinition = getParameterDefinition(0);
		StringBuilder commandBuffer = new StringBuilder(500);
		
		while (parameterIterator.hasNext())
		{
			Object parameter = parameterIterator.next();
			String parameterString = convertToStoredProcedureParameter(parameter, parameterDefinition);
			
			if (parameterString == null)
			{
		        Logger.log(LogScope.WARN, "core", this, "core.Warning", "Ignore null parameter. Will not execute procedure for this parameter.");
			}
			else
			{
				// The buffer is reused, so it must be cleared before each statement.
				commandBuffer.setLength(0);
				createSQLStatement(commandBuffer, parameterString);
				executeStoredProcedure(commandBuffer.toString());
			}
		}
	}
	
	/**
	 * Element i of every iterator forms one call, with values in definition order. The loop ends
	 * when an iterator runs out; lengths that differ are reported and end it with no further
	 * calls.
	 */
	private void executeStoredProcedure(List parameterIterators) throws StoredProcedureExecutionException
	{
		int numParameters = parameterIterators.size();
		
		StringBuilder commandBuffer = new StringBuilder(500);
		StringBuilder parameterBuffer = new StringBuilder(500);

		boolean done = false;
		boolean error = false;
		
		while (!done && !error)
		{
			parameterBuffer.setLength(0);
			boolean skip = false;
			
			// Checking done here stops the row as soon as one iterator is exhausted, so no partial
			// row is executed.
			for (int i = 0; i < numParameters && !done; i++)
			{
				Iterator parameterIterator = (Iterator)parameterIterators.get(i);
				if (parameterIterator.hasNext())
				{
					SPParameter parameterDefinition = getParameterDefinition(i);
					Object parameter = parameterIterator.next();
					String parameterString = convertToStoredProcedureParameter(parameter, parameterDefinition);
					
					if (parameterString == null)
					{
                        Logger.log(LogScope.WARN, "core", this, "core.Warning", "Ignore null parameter. Will not execute procedure for this parameter.");
						// Iterators before and at i have already advanced for this row, so the
						// ones after i must also drop one element to stay aligned. With three
						// iterators and a null at index 1, index 2 loses its element here.
						if (!synchronizeParameterIterators(parameterIterators, i))
						{
							// iterators could not be synchronized
							logSynchronizationError();
							error = true;
						}
						// Only this row is dropped; the outer loop carries on with the next one.
						skip = true;
						break;
					}
					
					// construct parameter string
					if (i != 0) 
					{
						parameterBuffer.append(',');
					}
					parameterBuffer.append(parameterString);
				}
				else
				{
					// one iterator has no more parameters - 
					// check if all parameters has been processed
					if (!processedAllParameters(parameterIterators))
					{
						logSynchronizationError();
						error = true;
					}
					done = true;
				}
			}
		
			// A statement is built only from a complete row.
			if (!error && !done && !skip)
			{
				commandBuffer.setLength(0);
				createSQLStatement(commandBuffer, parameterBuffer.toString());
				executeStoredProcedure(commandBuffer.toString());
			}
		}
	}
	
	/**
	 * Advances each iterator after position by one and discards the values; returns false at the
	 * first one that is already exhausted.
	 */
	private boolean synchronizeParameterIterators(List parameterIterators, int position)
	{
		int size = parameterIterators.size();
		for (int i = position + 1; i < size; i++)
		{
			Iterator parameterIterator = (Iterator)parameterIterators.get(i);
			if (!parameterIterator.hasNext())
			{
				return false;
			}
			parameterIterator.next();
		}	
		
		return true;
	}
	
	private void logSynchronizationError()
	{
		Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1", "Parameter iterators differs in size.");
	}

	/**
	 * True only when no iterator has any element left.
	 */
	private boolean processedAllParameters(List parameterIterators)
	{
		int size = parameterIterators.size();
		for (int i = 0; i < size; i++)
		{
			Iterator parameters = (Iterator)parameterIterators.get(i);
			if (parameters.hasNext())
			{
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Returns one iterator per definition, in definition order, so list index i matches
	 * getParameterDefinition(i).
	 */
	private List getParameterIterators(PipelineDictionary dictionary) throws PipeletExecutionException
	{
		List<SPParameter> parameterDefinitions = getParameterDefinitions();
		List<Iterator> parameterIterators = new ArrayList<Iterator>(parameterDefinitions.size());
		int count = parameterDefinitions.size();
		for (int i = 0; i < count; i++)
		{
			SPParameter parameterDefinition = getParameterDefinition(i);
			String parameterName = parameterDefinition.name;
			Iterator parameterIterator = (Iterator)dictionary.get(parameterName);
			if (parameterIterator == null)
			{
				throw new PipeletExecutionException("Parameters for parameter name '" + parameterName + "' not found in dictionary.");
			}
			parameterIterators.add(parameterIterator);
		}
	 	return parameterIterators;
	}
	
	private boolean isSingleParameter(List parameterIterators)
	{
		return parameterIterators.size() == 1;
	}
}
