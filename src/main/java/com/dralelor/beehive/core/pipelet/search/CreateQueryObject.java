package com.dralelor.beehive.core.pipelet.search;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.beehive.core.capi.search.Expression;
import com.dralelor.beehive.core.capi.search.QueryObject;
import com.dralelor.beehive.core.capi.search.QueryTask;

import java.util.Map;

/**
 * A Pipelet which creates a query object within a query task.
 * 
 * @see com.dralelor.beehive.core.capi.pipeline.Pipelet
 * @see com.dralelor.beehive.core.capi.search.QueryTask
 * @see com.dralelor.beehive.core.capi.search.QueryObject
 */
public class CreateQueryObject extends Pipelet 
{
	// Input/output parameter names
	/** The query task to associate the query object with. */
	public static final String IO_QUERYTASK_NAME		= "QueryTask";
	/** The expression for the query object. */
	public static final String IO_EXPRESSION_NAME		= "Expression";
	/** The resulting query object. */
	public static final String IO_QUERYOBJECT_NAME		= "QueryObject";

	// Configuration parameter names
	private String cfg_name;

	/**
	 * Initialization method.
	 * 
	 * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#init()
	 */
	public void init() throws PipelineInitializationException 
	{
		// read configuration parameters.
		Map<String, Object> config = this.getConfiguration();
		
		// The name must be non-blank; it names the query object created in the task.
		cfg_name = (String)config.get( "Name" );
		if( cfg_name == null || cfg_name.trim().length() == 0 )
			throw new PipelineInitializationException("Mandatory attribute 'Name' was not found in pipelet configuration.");
	}
	
	/**
	 * Main execution method.
	 * 
	 * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#execute(com.dralelor.beehive.core.capi.pipeline.PipelineDictionary)
	 */
	public int execute( PipelineDictionary aDict ) 
		throws PipeletExecutionException, SystemException 
	{
		QueryTask queryTask 			= (QueryTask)aDict.get( IO_QUERYTASK_NAME );
		if( queryTask == null )
			throw new PipeletExecutionException("Mandatory input parameter '" + IO_QUERYTASK_NAME + "' not available in pipeline dictionary.");

		Expression expression			= (Expression)aDict.get( IO_EXPRESSION_NAME );
		// The query object is created in the task even when no expression is given.
		QueryObject qo 					= queryTask.createQueryObject( cfg_name );

		// Without an expression the query object keeps whatever default the task gives it.
		if( expression != null )
			qo.setExpression( expression );

		// The new object is returned under the same name whether or not an expression was set.
		aDict.put( IO_QUERYOBJECT_NAME, qo );
		return PIPELET_NEXT;
	}
}
