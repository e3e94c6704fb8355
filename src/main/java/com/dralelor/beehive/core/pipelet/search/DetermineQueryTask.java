/*
 * Reads a PageableID string from the pipeline dictionary, and returns PIPELET_ERROR whether that
 * value is missing or present.
 */
package com.dralelor.beehive.core.pipelet.search;

import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;

public class DetermineQueryTask extends AbstractQueryTaskPipelet {
	@Override
	public int execute(PipelineDictionary dict) {
		String pageableID = (String) dict.get("PageableID");
		
		if(pageableID == null) {
			return PIPELET_ERROR;
		}
		return PIPELET_ERROR;
	}
}
