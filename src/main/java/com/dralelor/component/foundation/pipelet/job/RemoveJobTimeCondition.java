package com.dralelor.component.foundation.pipelet.job;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.job.Schedule;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;

/**
 *Removes a job's updated time condition settings from a schedule.
 * 
 * <br/><strong>Input Dictionary Parameters</strong>
 * <table>
 *   <tr><td>Name</td><td>Type</td><td>Mandatory</td><td>Description</td>
 *   <tr><td>JobConfiguration</td>
 *   		<td>job schedule or job configuration</td>
 *   		<td>yes</td>
 *   		<td>The instance to modify.</td></tr>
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
 * 	<tr><td><code>PIPELET_ERROR</code></td><td>PipeletExecutionException</td></tr>
 * </table>
 * 
 * @dwexports Pipelets.RemoveJobTimeCondition
 */

public class RemoveJobTimeCondition extends Pipelet
{
	/** Dictionary name for the Schedule object to modify. */
	public static final String DN_JOB_CONFIGURATION = "JobConfiguration";

	/**
	 * Executes this pipelet. Removes the schedule's configured job condition. 
	 * 
	 * @param dict
	 *            PipelineDictionary contains the JobConfiguration
	 * @return PIPELET_NEXT (1), only 
	 */
	@Override
	public int execute( PipelineDictionary dict ) throws PipeletExecutionException, SystemException
	{
		// The "JobConfiguration" key must hold a Schedule; any other type in that slot fails this
		// cast with ClassCastException.
		Schedule schedule = (Schedule)dict.get( DN_JOB_CONFIGURATION );
		
    	if ( null == schedule )
    	{
    		throw new PipeletExecutionException( "Mandatory input parameter '" + DN_JOB_CONFIGURATION + "' not " +
   													"available in pipeline dictionary." );			
    	}
		// Setting the condition to null clears it outright. Running this again on the same
		// schedule gives the same result.
		schedule.setJobCondition( null );
    	// Every path that does not throw returns next, so this pipelet never takes the error
    	// connector.
    	return PIPELET_NEXT;
	}
}
