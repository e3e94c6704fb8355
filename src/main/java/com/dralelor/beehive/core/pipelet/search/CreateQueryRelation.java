/*
 * Adds a named relation between two query objects to a QueryTask taken from the pipeline
 * dictionary. init requires non-blank Name and Negative configuration values. execute requires
 * QueryTask, Source and Target in the dictionary, then calls the negating or the plain relation
 * method. Nothing is written back to the dictionary; the only effect is the change to the
 * QueryTask object.
 */
package com.dralelor.beehive.core.pipelet.search;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.beehive.core.capi.search.QueryFormatException;
import com.dralelor.beehive.core.capi.search.QueryObject;
import com.dralelor.beehive.core.capi.search.QueryTask;

/**
 * <p>
 * Create Query Relation
 * </p>
 * 
 */
public class CreateQueryRelation extends Pipelet
{
	public static final String IO_QUERYTASK_NAME = "QueryTask";
	public static final String IO_SOURCE_NAME = "Source";
	public static final String IO_TARGET_NAME = "Target";

	private String cfg_name;
	/**
	 * Only "True", ignoring case, selects the negating relation; any other non-blank value such as
	 * "yes" gives a plain relation.
	 */
	private String cfg_negative;

	/**
	 * Called once at pipelet initialization time.
	 * 
	 * @throws PipelineInitializationException
	 */
	public void init() throws PipelineInitializationException
	{
		// get mandatory configuration
		cfg_name = (String) getConfiguration().get("Name");
		if ((cfg_name == null) || (cfg_name.trim().length() == 0))
		{
			throw new PipelineInitializationException(
					"Mandatory attribute 'Name' was not found in pipelet configuration.");
		}

		// get mandatory configuration
		cfg_negative = (String) getConfiguration().get("Negative");
		if ((cfg_negative == null) || (cfg_negative.trim().length() == 0))
		{
			throw new PipelineInitializationException(
					"Mandatory attribute 'Negative' was not found in pipelet configuration.");
		}
	}

	/**
	 * Executes this pipelet on given pipeline dictionary.
	 * 
	 * @param pd
	 *            pipeline dictionary
	 * @return returns PIPELET_NEXT on success and PIPELET_ERROR on error
	 * @exception PipeletExecutionException
	 * @exception SystemException
	 */
	public int execute(PipelineDictionary pd)
			throws PipeletExecutionException, SystemException
	{
		// get input and output parameters from pipeline dictionary
		QueryTask queryTask = (QueryTask) pd.get(IO_QUERYTASK_NAME);
		// Missing inputs throw instead of returning PIPELET_ERROR, so the pipeline's error
		// handling takes over.
		if (queryTask == null)
		{
			throw new PipeletExecutionException(
					"Mandatory input parameter 'QueryTask' not available in pipeline dictionary.");
		}
		QueryObject source = (QueryObject) pd.get(IO_SOURCE_NAME);
		if (source == null)
		{
			throw new PipeletExecutionException(
					"Mandatory input parameter 'Source' not available in pipeline dictionary.");
		}
		QueryObject target = (QueryObject) pd.get(IO_TARGET_NAME);
		if (target == null)
		{
			throw new PipeletExecutionException(
					"Mandatory input parameter 'Target' not available in pipeline dictionary.");
		}

		// create query relation
		try
		{
			// The same Name, Source and Target go to either call; only the negation differs.
			if ("True".equalsIgnoreCase(cfg_negative))
			{
				queryTask.createNegatingQueryRelation(this.cfg_name, source,
						target);
			}
			else
			{
				queryTask.createQueryRelation(this.cfg_name, source, target);
			}
		}
		catch (QueryFormatException qfe)
		{
			// Only the message is carried over; the original exception is not attached as a cause.
			throw new PipeletExecutionException(qfe.getMessage());
		}

		// Reached only when the relation was created without an exception.
		return PIPELET_NEXT;
	}
}
