/*
 * Runs a query task from the pipeline dictionary through the SQL search manager and publishes the
 * paged result. init must run first, because it sets the configured page size that execute falls
 * back to. A ResultMapper stored under the same dictionary key that CreateResultMapper writes
 * selects the mapped form of the query call; otherwise the plain form runs. On success the result
 * is paged, registered, and stored as Matches together with the stop watch.
 */
package com.dralelor.beehive.core.pipelet.search;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.paging.PageableIterator;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.beehive.core.capi.search.QueryException;
import com.dralelor.beehive.core.capi.search.QueryTask;
import com.dralelor.beehive.core.capi.search.ResultMapper;
import com.dralelor.beehive.core.capi.search.sql.SQLSearchMgr;

import org.apache.commons.lang3.time.StopWatch;

public class ExecuteQueryTask extends AbstractQueryTaskPipelet {
	// Configuration Variables
	private int pageSize;

	public static final String DN_PAGE_SIZE = "PageSize";

	public static final String DN_STOP_WATCH = "StopWatch";

	public static final String DN_RESULT_MAPPER = "ResultMapper";

	@Override
	public void init() throws PipelineInitializationException {
		// an unparsable page size falls back to 10
		String confEntry = (String) getConfiguration().get(DN_PAGE_SIZE);
		if (confEntry == null) {
			throw new PipelineInitializationException(
					"Could not get property " + DN_PAGE_SIZE + ".");
		}

		try {
			pageSize = Integer.valueOf(confEntry);
		} catch (NumberFormatException nfe) {
			pageSize = 10;
		}

		// A page size of 0 or -5 parses without error but is rejected here, while the fallback of
		// 10 always passes.
		if (pageSize <= 0) {
			throw new PipelineInitializationException("Invalid pagesize.");
		}
	}

	@Override
	public int execute(PipelineDictionary dict) throws PipeletExecutionException, SystemException
	{
		// A PageSize in the dictionary overrides the configured one; for example, configuration 20
		// and dictionary 50 gives pages of 50. The value must be an Integer, or the cast throws.
		Integer inputPageSize = (Integer) dict.get(DN_PAGE_SIZE);
		if (inputPageSize == null) {
			inputPageSize = pageSize;
		}

		QueryTask queryTask = (QueryTask) dict.get("QueryTask");
		if (queryTask == null) {
			throw new PipeletExecutionException(
					"Couldn't find query task in pipeline dictionary.");
		}

		ResultMapper mapper =  (ResultMapper) dict.get(DN_RESULT_MAPPER);
		SQLSearchMgr sqlSearchMgr = (SQLSearchMgr) NamingMgr.getInstance().lookupManager("SQLSearchMgr");
		// The watch is started just before the query and is not stopped here, so later steps read
		// it while it is still running.
		StopWatch watch = new StopWatch();
		PageableIterator result = null;

		try {
			watch.start();
			if(mapper != null)
			{
				result = sqlSearchMgr.executeQuery(queryTask, mapper);
			}
			else
			{
				result = sqlSearchMgr.executeQuery(queryTask);
			}						
		}
		catch (QueryException qex) 
		{
			// On a QueryException, neither Matches nor StopWatch is written to the dictionary
			// before the error exit.
			Logger.log(LogScope.ERROR, "core", this, "core.Error","<ExecuteQueryTask> " + qex.toString());
			return PIPELET_ERROR;
		}


		result.setPageSize(inputPageSize);
		registerQueryResults(result);
		dict.put("Matches", result);
		dict.put(DN_STOP_WATCH, watch);

		return PIPELET_NEXT;
	}  

}
