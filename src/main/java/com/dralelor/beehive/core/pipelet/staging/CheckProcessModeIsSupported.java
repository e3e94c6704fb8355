/*
 * Verifies that each staging processor in the context supports the context's process mode. Returns
 * 1 when all of them do and 2 at the first one that does not, logging each supported processor
 * along the way.
 */
package com.dralelor.beehive.core.pipelet.staging;

import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.staging.StagingConstants;
import com.dralelor.beehive.core.capi.staging.process.BasicStagingProcessor;
import com.dralelor.beehive.core.capi.staging.process.StagingContext;

import java.util.Iterator;

public class CheckProcessModeIsSupported extends Pipelet
{
	/**
	 * Input parameter, staging context with the processors and the process mode.
	 */
    public final static String DN_STAGING_CONTEXT = "StagingContext";
    
	@Override
	public int execute(PipelineDictionary dict) throws PipeletExecutionException
    {
    	// read input parameters
    	StagingContext stagingContext = (StagingContext) dict.get(DN_STAGING_CONTEXT);
    	if (null == stagingContext)
    		throw new PipeletExecutionException("Mandatory input parameter 'StagingContext' not available in pipeline dictionary.");

    	int result = 1;
		// The processors are the key set of the context's processor map, each cast to
		// BasicStagingProcessor. An empty map leaves the result at 1.
		Iterator i = stagingContext.getStagingProcessors().keySet().iterator();
		while (i.hasNext())
		{
			BasicStagingProcessor processor = (BasicStagingProcessor) i.next();
			
			if (!processor.getSupportedStagingProcessModes().contains(stagingContext.getStagingProcessMode()))
			{
				Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2803", processor.getName(), stagingContext.getStagingProcessMode());
				// Because of the break, processors after the first unsupported one are neither
				// checked nor logged, and which one gets reported depends on the map's key order.
				result = 2;
				break;
			}
			else
				Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2804", processor.getName(), stagingContext.getStagingProcessMode());
		}
		
		return result;
    }
}
