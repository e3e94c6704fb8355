package com.dralelor.beehive.core.pipelet.pipeline;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineExecutor;
import com.dralelor.beehive.core.capi.pipeline.PipelineProcessor;
import com.dralelor.beehive.core.capi.pipeline.PipelineResult;
import com.dralelor.beehive.core.capi.request.Request;
import com.dralelor.beehive.core.capi.user.User;

import java.util.HashMap;
import java.util.Map;

/**
* This pipelet allows to execute another pipeline from within a given pipeline and current execution context.
*/
public class ExecutePipeline extends Pipelet
{
	/**
	 * Defines the key to be used to store the information which pipeline to be executed into
	 * a pipeline dictionary.
	 */
	public static final String DN_EXECUTE_PIPELINE_PIPELINE_NAME       = "PipelineName";

	/**
	 * Defines the key to be used to store the information which node of the pipeline to be executed
	 * should be used as start in a pipeline dictionary.
	 */
    public static final String DN_EXECUTE_PIPELINE_PIPELINE_START_NODE = "PipelineStartNode";

	/**
     * Defines key to be used to store the {@link Domain} instance in which scope to  execute the pipeline.
	 * Setting the domain explicitly allows to execute a pipeline in a different domain scope than current one.
	 * <br/><br/>Each of the following keys can be used optionally to determine the domain in which the pipeline should be executed:
     * <ul>
	 *  <li><strong>PipelineDomain</strong> Stores a valid domain instance into dictionary under the given key and use it as domain to be used to execute the pipeline.</li>
	 *  <li><strong>PipelineDomainID</strong> Stores a UUID to identify a domain for which the pipeline to be executed under the given key into dictionary.</li>
	 *  <li><strong>PipelineDomainName</strong> Stores the name of a domain in which scope the pipeline to be executed.</li>
	 * </ul>
	 * If none of the mentioned domain related keys is set, the pipelet will check as last fall back
     * whether a domain name is configured in the pipelet configuration.
     */
    public static final String DN_EXECUTE_PIPELINE_DOMAIN 			   = "PipelineDomain";
    /**
     * These two keys are also read from the dictionary: the ID is tried after a Domain instance,
     * the name after the ID. The name falls back to the configured value.
     */
    public static final String DN_EXECUTE_PIPELINE_DOMAIN_NAME         = "PipelineDomainName";
    public static final String DN_EXECUTE_PIPELINE_DOMAIN_ID           = "PipelineDomainID";

    /**
	 * Defines the label (key) to be used to look up the name of the pipeline to be executed in the pipelet configuration.<br/>
	 * The name can also be given via pipeline dictionary using the same label.
     */
    private static final String CFG_PIPELINE_NAME            = "PipelineName";

    /**
	 * Defines the label (key) to be used to look up the start node of the pipeline to be executed in the pipelet configuration.<br/>
	 * The start node can also be given via pipeline dictionary using the same label.
     */
    private static final String CFG_PIPELINE_START_NODE      = "PipelineStartNode";

    /**
	 * Defines the label (key) to be used to look up the name of the {@link Domain} under which to execute the pipeline.<br/>
	 * The domain name can also be given via pipeline dictionary using the same label <code>PipelineDomainName</code>.
     */
    private static final String CFG_PIPELINE_DOMAIN_NAME     = "PipelineDomainName";

    /**
     * Defines the label to identify the flag that determines whether the pipeline
     * to be executed asynchronously.
     */
	private static final String CFG_ASYNCHRONOUS             = "Asynchronous";
    
    /**
     * Domain name shortcut that selects the current domain from the dictionary
     */
    private static final String	KEY_CURRENT_DOMAIN = "CurrentDomain";

	/**
	 * Holds configuration for name of pipeline to be executed.
     */
	private String cfgPipelineName  = null;

	/**
	 * Holds configuration for start node of pipeline to be executed.
	 */
	private String cfgPipelineStartNode   = null;

	/**
	 * Holds configuration for name of {@link Domain} in which scope to execute pipeline.
	 */
	private String cfgPipelineDomainName  = null;

	/**
	 * Provides mechanisms to manage {@link Domain} instances.
	 */
	private DomainMgr domainMgr;
    
    /**
     * The {@link PipelineProcessor} used to execute pipelines.
     */
    private PipelineProcessor pipelineProcessor;
    
    /** Determines whether to execute the pipeline asynchronously */
    private boolean asynchronous = false;

    /**
     * {@inheritDoc}
     *
     * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#init()
     */
	@Override
	public void init() throws SystemException
	{
		// Configuration is read once here. Later configuration changes only take effect after init
		// runs again.
		Map config = this.getConfiguration();

		// gets configuration for pipeline to be executed
		cfgPipelineName  = (String) config.get( CFG_PIPELINE_NAME );

		// gets configuration for pipeline start node
		cfgPipelineStartNode   = (String) config.get( CFG_PIPELINE_START_NODE );

		// gets configuration for pipeline domain
   		cfgPipelineDomainName  = (String) config.get( CFG_PIPELINE_DOMAIN_NAME );
    	
    	// Only the text "true", in any case, turns on asynchronous mode. A missing value or any
    	// other text means synchronous execution.
    	String cfgCallAsynchronous = (String) config.get(CFG_ASYNCHRONOUS);
		if (cfgCallAsynchronous != null && cfgCallAsynchronous.equalsIgnoreCase("TRUE"))
		{
			this.asynchronous = true;
		}
		else
		{
			this.asynchronous = false;
		}
		
		// setup manager references
		domainMgr = (DomainMgr) NamingMgr.getInstance().lookupManager("DomainMgr");
        // Both managers are looked up once and shared by every execute call of this pipelet
        // instance.
        pipelineProcessor = (PipelineProcessor) NamingMgr.getInstance().lookupManager( "PipelineProcessor" );
	}

    /**
     * Executes a pipeline.
     * @param dictionary The dictionary for communication with the pipeline
     * to be executed
     * @returns Constant denoting whether the pipelet finished successfully.
     */
    @Override
    public int execute( PipelineDictionary dictionary ) throws PipeletExecutionException, SystemException
    {
        PipelineResult result = null;
        User user = null;
        
        // get pipeline parameters
        String pipelineName  = getPipelineName( dictionary );
        // A dictionary value overrides the configured value for both name and start node. An empty
        // string counts as set, so only null falls back.
        String pipelineStartNode	 = getPipelineStarNode(dictionary);
        
        // Both name and start node must resolve. Neither has a default, so a missing start node
        // fails even when a pipeline name is present.
        if ( pipelineName == null || pipelineStartNode == null)
            throw new PipeletExecutionException( "Pipeline to be executed not specified." );

        // determine domain in which to execute pipeline
    	Domain pipelineDomain = determinePipelineDomain( dictionary );

        // if pipeline domain is invalid throw exception
        if ( pipelineDomain == null )
            throw new PipeletExecutionException( "Could not determine domain of pipeline to be executed." );

        // Creates hashmap to hold input parameters for the pipeline to be executed   	
		HashMap pipelineParameters = new HashMap();

		// adds all values from the current dictionary to the hash map to be passed in
		dictionary.addFormValuesToHashMap( pipelineParameters );
		// Form values are added first, so a dictionary entry with the same key overwrites the form
		// value in the parameters passed on.
		dictionary.addDictValuesToHashMap( pipelineParameters );

		// Only the synchronous branch can report failure. The asynchronous branch returns 1 as
		// soon as the thread is started.
		if (false == this.asynchronous )
		{
			// execute synchronously:
			// get request instance
			Request currentRequest = Request.getCurrent();
			// reference the current name of domain
			Object currentDomainName = currentRequest.getObject("DomainName");
			
			// The request's DomainName is swapped so the sub-pipeline sees the target domain. The
			// finally block restores it even when execution throws. If no name was set before, the
			// target name stays in the request afterwards.
			try {
				// exchange current domain name in request against the pipeline domain
				currentRequest.putObject("DomainName", pipelineDomain.getDomainName());
				
				// execute pipeline in sub-context
				result =
					this.pipelineProcessor.executePipeline( pipelineDomain, pipelineName,
																pipelineStartNode, 0, pipelineParameters, true );
			} finally {
				// set back current domain
				if(null != currentDomainName) currentRequest.putObject("DomainName", currentDomainName);
			}
			// Processes result
	        if ( result.hasFinishedWithEnd() && "error".equalsIgnoreCase( result.getEndName() ) )
			{
				// An end node named "error", in any case, is treated as failure and mapped to the
				// pipelet's error exit.
				Logger.log( LogScope.DEBUG, "core", this, "core.StdInfo1", "Executed pipeline " + pipelineName+ "-" + pipelineStartNode
							   												 + " has finished with error end node." );
				// 2 is the error exit and 1 the success exit, matching the other pipelets.
				return PIPELET_ERROR;

			}

			// analyzes result
			// if pipeline has terminated due to exception
			if ( result.hasFinishedWithException() )
			{
				// The exception is logged rather than rethrown, so the calling pipeline continues
				// along its error exit.
				Exception e = result.getException();
				Logger.log( LogScope.ERROR, "core", this, "core.Exception", e);

				return PIPELET_ERROR;
			}

		}
		else
		{
			// execute asynchronously
			// get user from dictionary
			user = (User) dictionary.get( "CurrentUser" );
            // create pipeline executor
			Thread pe = PipelineExecutor.createThread( user, pipelineDomain, pipelineName, pipelineStartNode, pipelineParameters );
			pe.start();
		}
	
		// Reached by successful synchronous runs and by every asynchronous start.
		return PIPELET_NEXT;
	}


	/**
	 * Determines {@link Domain} in which scope to execute pipeline.
	 *
	 * @param dictionary {@link PipelineDictionary} used by the pipeline in which this pipelet is used.
	 * @return {@link Domain} in which scope to execute the pipeline.
	 */
	private Domain determinePipelineDomain( PipelineDictionary dictionary )
				throws SystemException
	{
		// The lookup order is: a Domain instance, then a UUID, then a name from the dictionary or
		// configuration. The first non-null result wins.
		Domain pipelineDomain = null;

		// get object from dictionary that holds domain instance
		pipelineDomain = (Domain) dictionary.get( DN_EXECUTE_PIPELINE_DOMAIN );
		
		// An explicit Domain instance bypasses all ID and name lookups.
		if (pipelineDomain != null) return pipelineDomain;
		
		// get domain id from dictionary
		String pipelineDomainID = getPipelineDomainID( dictionary );

		// if domain object is null, try to get it from domainId
		// and in case we have a valid one, we use it as the
		// domain we want to set it for the pipeline to execute.
		if ( pipelineDomainID != null )
		{
			// An unknown UUID is only logged. The lookup then falls through to the name-based
			// lookup instead of failing.
			pipelineDomain = this.domainMgr.getDomainByUUID( pipelineDomainID );
			if (pipelineDomain == null)
				Logger.log(LogScope.WARN, "core", this, "core.Warning", "Could not get domain for id: " + pipelineDomainID);
		}

		// This is also reached when a UUID was given but did not resolve.
		if ( pipelineDomain == null )
		{
			// get domain name from dictionary
			String pipelineDomainName = getPipelineDomainName( dictionary );

			// If no name is set in the dictionary or configuration, the result stays null, and
			// execute then throws.
			if ( pipelineDomainName != null )
			{
				// test whether it's a shortcut
				if ( pipelineDomainName.equals(KEY_CURRENT_DOMAIN) )
					pipelineDomain = (Domain)dictionary.get( "CurrentDomain" );
				else
					// get domain from Domain Mgr
					pipelineDomain = this.domainMgr.getDomainByName( pipelineDomainName );
			}
		}

		// May be null. The caller treats null as a fatal error.
		return pipelineDomain;

	}

	/**
	 * Provides name of pipeline to be executed.
	 *
	 * @param dictionary {@link PipelineDictionary} used by the pipeline in which this pipelet is used.
	 * @return name of pipeline to be executed.
	 */
	private String getPipelineName( PipelineDictionary dictionary )
	{
		// default value from configuration
		String pipelineName 	= cfgPipelineName;

		// get object from dictionary that holds pipeline name
    	String dnPipelineName = (String) dictionary.get( DN_EXECUTE_PIPELINE_PIPELINE_NAME );

		// Only null falls back to the configured name.
		if ( dnPipelineName != null )
			pipelineName = dnPipelineName;

		return pipelineName;
	}


	/**
	 * Provides name of pipeline start node to be used to execute pipeline.
	 *
	 * @param dictionary {@link PipelineDictionary} used by the pipeline in which this pipelet is used.
	 * @return name of pipeline start node to be used to execute pipeline.
	 */
	private String getPipelineStarNode( PipelineDictionary dictionary )
	{
		// default value from configuration
		String startNode 	= cfgPipelineStartNode;

		// get object from dictionary that holds pipeline start node
    	String dnStartNode = (String) dictionary.get( DN_EXECUTE_PIPELINE_PIPELINE_START_NODE );

		// Only null falls back to the configured start node.
		if ( dnStartNode != null )
			startNode = dnStartNode;

		return startNode;
	}

	/**
	 * Provides domain <b>id</b> in which scope to execute pipeline.
	 *
	 * @param dictionary {@link PipelineDictionary} used by the pipeline in which this pipelet is used.
	 * @return domain <b>id</b> in which scope to execute pipeline.
	 */
	private String getPipelineDomainID( PipelineDictionary dictionary )
	{
		// get object from dictionary that holds pipeline domain id
    	String pipelineDomainID = (String) dictionary.get( DN_EXECUTE_PIPELINE_DOMAIN_ID );

		// There is no configuration fallback for the ID, unlike the name and start node.
		return pipelineDomainID;
	}

	/**
	 * Provides domain <b>name</b> in which scope to execute pipeline.
	 *
	 * @param dictionary {@link PipelineDictionary} used by the pipeline in which this pipelet is used.
	 * @return domain <b>name</b> in which scope to execute pipeline.
	 */
	private String getPipelineDomainName( PipelineDictionary dictionary )
	{
		// default value from configuration
		String pipelineDomainName 	= cfgPipelineDomainName;

		// get object from dictionary that holds pipeline domain name
    	String dnPipelineDomainName = (String) dictionary.get( DN_EXECUTE_PIPELINE_DOMAIN_NAME );

		// The dictionary value wins over the configured name. The "CurrentDomain" shortcut applies
		// to either source.
		if ( dnPipelineDomainName != null )
			pipelineDomainName = dnPipelineDomainName;

		return pipelineDomainName;
	}
}
