package com.dralelor.component.foundation.pipelet.common;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;

import java.util.HashMap;
import java.util.Map;

/**
 * Inserts the given 'Key' & 'Value' pair in the given 'InMap' (Map) object.
 * If no <code>InMap</code> is given, a new <code>java.util.HashMap</code> with an internal capacity of 10 is created.
 * The <code>Map</code> is put into the dictionary as 'OutMap'.
 * 
 * @environment Server
 * @see java.util.Map
 * @see java.util.HashMap
 */
public class AddEntryToMap extends Pipelet
{
	public static final String IO_INMAP_NAME = "InMap";    
	public static final String IO_KEY_NAME = "Key";    
	public static final String IO_VALUE_NAME = "Value";    
	public static final String IO_OUTMAP_NAME = "OutMap";    


	/**
	 * Initialize method. Nothing to initialize.
	 */
	public void init() throws PipelineInitializationException,SystemException
	{
	}


	/**
	The execute method which is called every time the pipelet is used in a pipeline. Inserts the given
	'Key' & 'Value' pair in the given 'InMap' (Map) object.
	If no 'InMap' is given, a new java.util.HashMap with an internal capacity of 10 is created. The
	map is put into the dictionary as 'OutMap'.
	*/
	public int execute(PipelineDictionary dict) throws PipeletExecutionException,SystemException
	{
		// InMap is optional; Key and Value are checked first so no map is created when they are
		// missing.
		Map inMap = (Map)dict.get(IO_INMAP_NAME);
		Object key = dict.get(IO_KEY_NAME);
		// Null keys and values are rejected even though HashMap would accept them.
		if (key == null)
		{
			throw new PipeletExecutionException("Mandatory input parameter '" + IO_KEY_NAME + "' not available in pipeline dictionary.");
		}

		Object value = dict.get(IO_VALUE_NAME);
		if (value == null)
		{
			throw new PipeletExecutionException("Mandatory input parameter '" + IO_VALUE_NAME + "' not available in pipeline dictionary.");
		}

		if (inMap == null)
		{
			// A new map is used only when none is given; otherwise the caller's map is modified in
			// place and also returned as OutMap.
			inMap = new HashMap(10);
		}
        
		// An existing entry for an equal key is replaced, not duplicated.
		inMap.put(key, value);
		// OutMap is the same instance as InMap when one was passed in.
		dict.put(IO_OUTMAP_NAME, inMap);
		return PIPELET_NORMAL;
	}
}
