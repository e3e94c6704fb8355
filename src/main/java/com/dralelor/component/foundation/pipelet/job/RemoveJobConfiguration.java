package com.dralelor.component.foundation.pipelet.job;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.job.JobConfiguration;
import com.dralelor.beehive.core.capi.job.JobConstants;
import com.dralelor.beehive.core.capi.job.JobMgr;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;

/**
 * This pipelet removes job configuration from the job management.
 * 
 * <br></br>
 * 
 * <strong>Input Dictionary Parameters</strong>
 * <table>
 *   <tr><td>Name</td><td>Type</td><td>Mandatory</td><td>Description</td>
 *   <tr><td>JobConfiguration</td><td>JobConfiguration</td><td>Yes</td>
 *   	<td>The job to be removed.</td></tr>
 * </table>
 * 
 * <strong>Output Dictionary Parameters</strong>
 * <table>
 *   <tr><td>Name</td><td>Type</td><td>Mandatory</td><td>Description</td>
 *   <tr><td colspan="3">-</td><td>-</td></tr>
 * </table>
 * 
 * <strong>Return Values</strong>
 * <table>
 * 	<tr><td><code>PIPELET_NEXT</code></td><td>Success</td></tr>
 * 	<tr><td><code>PIPELET_ERROR</code></td><td>PipeletExecutionException; job in status 'Running'</td></tr>
 * </table>
 * 
 * @dwexports Pipelets.RemoveJobConfiguration
 *
 */
public class RemoveJobConfiguration extends Pipelet
{
	/** Dictionary parameter name for the current job configuration. */
	public static final String IO_JOBCONFIGURATION_NAME = "JobConfiguration";
	
	/** JobMgr reference. */
	private JobMgr jobMgr = null;
	
	/**
	 * Retrieves JobMgr instance.
	 * @throws PipelineInitializationException 
	 * @throws SystemException 
	 */
	@Override
   public void init() throws PipelineInitializationException, SystemException
	{
		// The manager is looked up once at init and reused by every execute call on this instance.
		this.jobMgr = (JobMgr)NamingMgr.getInstance().lookupManager( "JobMgr" );
   }

	/**
	 * Removes the specified job as definied by the current job configuration.
	 * 
	 * @param dict the current pipeline dictionary
	 * @return <code>PIPELET_NEXT</code> as return code
	 * @throws PipeletExecutionException 
	 * @throws SystemException 
	 */
	@Override
   public int execute(PipelineDictionary dict) throws PipeletExecutionException, SystemException
	{
		JobConfiguration jobConfig = (JobConfiguration)dict.get( IO_JOBCONFIGURATION_NAME );
		
		// A missing input throws rather than returning 2, so the pipeline sees an exception
		// instead of taking the error connector.
		if ( jobConfig == null )
		{
			throw new PipeletExecutionException( "Mandatory input parameter '" + IO_JOBCONFIGURATION_NAME + "' not " +
										 "available in pipeline dictionary." );			
		}
		
		// a running job is not removed
		if ( jobConfig.getStatus() == JobConstants.RUNNING )
		{
			// Status 1 is treated as running; a running job is left in place and the error
			// connector is taken without logging.
			return PIPELET_ERROR;
		}

		// Only RuntimeException is caught and mapped to the error connector; a SystemException
		// from remove still propagates to the caller.
		try
		{
			this.jobMgr.remove( jobConfig );
		}
		catch ( RuntimeException e )
		{
			Logger.log( LogScope.ERROR, "pipelet.RemoveJobConfiguration", this, "Error removing job configuration.", e );
			return PIPELET_ERROR;
		}
				
		return PIPELET_NEXT;
   }
}
