/*
 * Checked PipelineExecutionException raised when a system pipeline is run in a custom site
 * context; the message names the site, cartridge and pipeline.
 */
package com.dralelor.beehive.core.internal.pipeline;

import com.dralelor.beehive.core.capi.pipeline.PipelineExecutionException;

public class PipelineAccessException extends PipelineExecutionException
{
	private static final long serialVersionUID = 1946412097L;

	PipelineAccessException(String siteID, String cartRidgeName, String pipelineName)
	{
		super("System pipeline cannot be executed in custom site context, " +
				"Site: " + siteID + ", " +
				"Cartridge: "  + cartRidgeName + ", " +
				"Pipeline: " + pipelineName);
	}
}
