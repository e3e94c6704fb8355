package com.dralelor.beehive.core.pipelet.request;

import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;

import org.apache.commons.lang3.StringUtils;

/**
 * 
 * <p>
 * Returns the parameter name to be used for context override based on the <i>ContextKeyName</i>.
 * </p>
 * 
 * <p>
 * Configuration parameters:
 * <ul>
 * <li><i>ContextKeyName</i> (required) ... the context name for which the parameter name should be determined</li>
 * </ul>
 * </p>
 * 
 * <p>
 * Output parameters:
 * <ul>
 * <li><i>ParameterName</i> ... the context override parameter name (e.g. '__siteDate')</li>
 * </ul>
 * </p>
 * 
 * 
 */
public class GetOverrideParameterName extends Pipelet
{
	/** Name of configuration parameter for context key name */
	public final static String CN_CONTEXT_KEY_NAME = "ContextKeyName";

	/** Dictionary name 'ParameterName' */
	public final static String DN_PARAMETER_NAME = "ParameterName";

	/** Context key name */
	private String contextKeyName;

	/**
	 * Initialize pipelet with configuration parameter.
	 */
	@Override
    public void init() throws PipelineInitializationException
	{
		contextKeyName = (String) getConfiguration().get( CN_CONTEXT_KEY_NAME );

		// An empty configured value is rejected just like a missing one.
		if( StringUtils.isEmpty( contextKeyName ) )
		{
			throw new PipelineInitializationException( "Mandatory attribute '" + CN_CONTEXT_KEY_NAME + "' was not found in pipelet configuration." );
		}
	}

	/**
	 * Maps the configured context key name to its override parameter name (empty if unknown).
	 */
	@Override
    public int execute( PipelineDictionary dict )
	{
		// An unknown context key gives an empty name rather than an error.
		String parameter = "";
		
		if( "SiteDate".equals( contextKeyName ) )
		{
			parameter = "__siteDate";
		}
		else if( "PreviewID".equals( contextKeyName ) )
		{
			parameter = "__previewID";
		}
        else if( "ABTest".equals( contextKeyName ) )
        {
            parameter = "__abTest";
        }
        else if( "ABTestGroup".equals( contextKeyName ) )
        {
            parameter = "__abTestSegment";
        }

		dict.put( DN_PARAMETER_NAME, parameter );

		return PIPELET_NEXT;
	}
}
