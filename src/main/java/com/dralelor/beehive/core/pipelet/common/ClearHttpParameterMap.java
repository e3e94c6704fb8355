/*
 * Empties, in place, the HTTP parameter map stored under "CurrentHttpParameterMap" in the pipeline
 * dictionary, then continues with the next pipelet.
 */
package com.dralelor.beehive.core.pipelet.common;

import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.request.HttpParameterMap;

public class ClearHttpParameterMap extends Pipelet 
{
    /**
     * Name of a HttpParameterMap object contained in the PipelineDictionary. Cleared if present.
     */
    public static final String DN_CURRENT_HTTP_PARAMETER_MAP = "CurrentHttpParameterMap";

    public int execute(PipelineDictionary dict)
    {
        HttpParameterMap currentHttpParameterMap = (HttpParameterMap) dict.get(DN_CURRENT_HTTP_PARAMETER_MAP);
        
        // A missing entry is not an error. The pipelet then does nothing and still returns
        // PIPELET_NEXT.
        if (currentHttpParameterMap != null)
            currentHttpParameterMap.clear();
        
        return PIPELET_NEXT;
    }
}
