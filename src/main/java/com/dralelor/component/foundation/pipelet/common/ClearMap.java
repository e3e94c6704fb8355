package com.dralelor.component.foundation.pipelet.common;

import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;

import java.util.Map;

/**
* Clears the given 'InMap' (Map).
* 
* @environment Server
* 
* @see java.util.Map
*/
public class ClearMap extends Pipelet
{
    /** The name of the dictionary parameter for the InMap. **/
    public static final String DN_IN_MAP = "InMap";    
    
    /**
    * The execute method which is called every time the pipelet is used in a 
	* pipeline. Clears the given 'InMap' (Map).
	* @param dict the pipeline dictionary
	*/
    public int execute (PipelineDictionary dict) throws PipeletExecutionException
    {
        // Clears the caller's map in place, so every other holder of this Map sees it emptied.
        Map inMap = (java.util.Map)dict.get(DN_IN_MAP);
        if (null==inMap)
        {
            // Unlike the empty checks, a missing map is a hard error rather than PIPELET_ERROR.
            throw new PipeletExecutionException("Mandatory input parameter '" + DN_IN_MAP + "' not available in pipeline dictionary.");
        }
        inMap.clear();
        return PIPELET_NORMAL;
    }
}
