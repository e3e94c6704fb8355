package com.dralelor.component.foundation.pipelet.job;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.job.JobConfiguration;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;

/**
 * This pipelet updates a job configuration.
 * 
 * <br></br>
 * 
 * <strong>Configuration Parameters</strong>
 * <table>
 *   <tr><td>Name</td><td>Type</td><td>Mandatory</td><td>Description</td>
 *   <tr><td>Name</td><td>String</td><td>Yes</td>
 *   	<td>The name of the job configuration.</td></tr>
 *   <tr><td>Descript</td><td>String</td><td>No</td>
 *   	<td>The description of the job.</td></tr>
 *   <tr><td>PipelineName</td><td>String</td><td>Yes</td>
 *   	<td>The name of the pipeline associated with the job.</td></tr>
 *   <tr><td>PipelineStartNode</td><td>String</td><td>Yes</td>
 *   	<td>The start node to use for the pipeline associated with the job.</td></tr>
 * </table>
 * 
 * <br></br>
 * 
 * <strong>Input Dictionary Parameters</strong>
 * <table>
 *   <tr><td>Name</td><td>Type</td><td>Mandatory</td><td>Description</td>
 *   <tr><td>JobConfiguration</td><td>JobConfiguration</td><td>Yes</td>
 *   	<td>The job to be updated.</td></tr>
 *   <tr><td>JobName</td><td>String</td><td>No</td>
 *   	<td>The name of the job; if not set at dictionary, a parameter has to be provided to
 *   	the pipelet's configuration.</td></tr>
 *   <tr><td>JobDescription</td><td>String</td><td>No</td>
 *   	<td>The description of the job.</td></tr>
 *   <tr><td>JobPipelineName</td><td>String</td><td>No</td>
 *   	<td>The name of the job pipeline.</td></tr>
 *   <tr><td>JobPipelineStartNode</td><td>String</td><td>No</td>
 *   	<td>The name of the pipeline start node associated with the job.</td></tr>
 *   <tr><td>JobDomain</td><td>Domain</td><td>No</td>
 *   	<td>The Domain of the job.</td></tr>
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
 * @dwexports Pipelets.UpdateJobConfiguration
 *
 */
public class UpdateJobConfiguration extends Pipelet
{
	/** Dictionary parameter name for the current job configuration. */
	public static final String IO_JOBCONFIGURATION_NAME = "JobConfiguration";
	
	/** Dictionary parameter name for the job name. */
	public static final String IO_JOBNAME_NAME = "JobName";

	/** Dictionary parameter name for the job description. */
	public static final String IO_JOBDESCRIPTION_NAME = "JobDescription";

	/** Dictionary parameter name for the job pipeline name. */
	public static final String IO_JOBPIPELINENAME_NAME = "JobPipelineName";

	/** Dictionary parameter name for the job pipeline start node. */
	public static final String IO_JOBPIPELINESTARTNODE_NAME = "JobPipelineStartNode";

	/** Dictionary parameter name for the job domain. */
	public static final String IO_JOBDOMAIN_NAME = "JobDomain";
	
	
	/** Configuration name for the name of the job configuration. */
	private String cfg_name;
	
	/** Configuration name for the description of the job configuration. */
	private String cfg_descript;
	
	/** Configuration name for the name of the pipeline associated with the job configuration. */
	private String cfg_pipelineName;
	
	/** Configuration name for the name of pipeline start node associated with the job configuration. */
	private String cfg_pipelineStartNode;
	

	/**
	 * Retrieves configuration parameters.
	 * @throws PipelineInitializationException 
	 * @throws SystemException 
	 */
	@Override
   public void init() throws PipelineInitializationException, SystemException
	{
		// Any of these entries may be absent and stay null; execute then relies on the dictionary
		// value or leaves that field unchanged.
		cfg_name = (String)getConfiguration().get( "Name" );
		cfg_descript = (String)getConfiguration().get( "Descript" );		
		cfg_pipelineName = (String)getConfiguration().get( "PipelineName" );		
		cfg_pipelineStartNode = (String)getConfiguration().get( "PipelineStartNode" );		
   }

	/**
	 * Updates the job as defined in execute parameters.
	 * 
	 * @param dict the current pipeline dictionary
	 * @return <code>PIPELET_NEXT</code> as return code
	 * @throws PipeletExecutionException 
	 * @throws SystemException 
	 */
	@Override
   public int execute(PipelineDictionary dict) throws PipeletExecutionException, SystemException
	{
		// get job configuration
		JobConfiguration jobConfig = (JobConfiguration)dict.get( IO_JOBCONFIGURATION_NAME );
		
		if ( jobConfig == null )
		{
			throw new PipeletExecutionException( "Mandatory input parameter '" + IO_JOBCONFIGURATION_NAME + "' not " +
										 "available in pipeline dictionary." );			
		} 
		
		// get input parameters

		String jobName = (String)dict.get( IO_JOBNAME_NAME );
		// Each dictionary value overrides its configuration counterpart field by field, so a
		// partial dictionary mixes with configured defaults.
		String jobDescription = (String)dict.get( IO_JOBDESCRIPTION_NAME );
		String jobPipelineName = (String)dict.get( IO_JOBPIPELINENAME_NAME );
		String jobPipelineStartNode = (String)dict.get( IO_JOBPIPELINESTARTNODE_NAME );
		Domain jobDomain = (Domain)dict.get( IO_JOBDOMAIN_NAME );
		
		// apply parameters to job configuration (if not null);
		String nameStr = checkForParameters( jobName, cfg_name, "Name" ); 
		// When neither source gives a value, the existing name is kept; no field is ever cleared
		// to null through this pipelet.
		if ( nameStr != null ) 
		{
			jobConfig.setName( nameStr );
		}
			
		// apply parameters to job configuration (if not null);
		String descriptionStr = checkForParameters( jobDescription, cfg_descript, "Descript" );
		// An empty string is not null, so "" from either source is written and blanks the
		// description.
		if ( descriptionStr != null ) 
		{
			jobConfig.setDescription( descriptionStr );
		}
		
		// apply parameters to job configuration (if not null);
		String pipelineNameStr = checkForParameters( jobPipelineName, cfg_pipelineName, "PipelineName" );
		if ( pipelineNameStr != null ) 
		{
			jobConfig.setPipelineName( pipelineNameStr );
		}
		
		// apply parameters to job configuration (if not null);
		String pipelineStartNodeStr = checkForParameters( jobPipelineStartNode, cfg_pipelineStartNode, 
															"PipelineStartNode" );
		if ( pipelineStartNodeStr != null ) 
		{
			jobConfig.setStartNodeName( pipelineStartNodeStr );
		}
		
		// The domain has no configuration fallback; it changes only when JobDomain is in the
		// dictionary.
		if ( jobDomain != null ) 
		{
			jobConfig.setDomain( jobDomain );
		}
				
		// The setters act on the object from the dictionary; no persistence call is made here.
		return PIPELET_NEXT;
   }
	
	/**
	 * Returns the dictionary value, if not <code>null</code>, otherwise the configuration value, 
	 * which may be <code>null</code> as well.
	 * @param dictValue the dictionary value
	 * @param configValue the configuration value
	 * @param parameterName the name of the configuration parameter
	 * @return the dictionary value if available, the configuration value otherwise.
	 */
	private String checkForParameters( String dictValue, String configValue, String parameterName ) 
	{
		// Unused parameterName aside, this is a null-coalesce: ("a", "b") gives "a", (null, "b")
		// gives "b", (null, null) gives null.
		if ( dictValue != null ) 
		{
			return dictValue;
		}
		if ( configValue != null ) 
		{
			return configValue;
		}
		return null;
	}
}
