package com.dralelor.component.foundation.pipelet.common;

import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Combines two hashmaps, either through concatenation or subtraction.
 * 
 * <p>
 * Input:
 * <ul>
 * <li>Map1: HashMap1 you wish to alter</li>
 * <li>Map2: HashMap2 you wish to use</li>
 * </ul>
 * </p>
 * <p>
 * Output:
 * <ul>
 * <li>Map: Combined map</li>
 * </ul>
 * </p>
 * 
 * <p>
 * Configuration
 * </p>
 * <table border="1">
 * <tr>
 * <td>ProcessMethod</td>
 * <td>Possible values: Concatenate HashMaps, Subtract HashMaps</td>
 * </tr>
 * </table>
 * 
 */
public class CombineMaps extends Pipelet {
	/** Output: (HashMap) the resulting HashMap */
	public static final String DN_MAP = "Map";

	/** Input: (HashMap) the first HashMap to obtain from the dictionary */
	public static final String DN_MAP_1 = "Map1";

	/** Input: (HashMap) the second HashMap to obtain from the dictionary */
	public static final String DN_MAP_2 = "Map2";

	/** CN_PROCESS_METHOD - configuration name, attribute of the condition */
	public static final String CN_PROCESS_METHOD = "ProcessMethod";

	private String cfg_processMethod;

	/**
	 * Initializes the pipelet configuration. Fetches the method specified in the
	 * pipelet parameter.
	 * 
	 * @exception PipelineInitializationException
	 *                thrown if initialization could not be completed
	 */
	public void init() throws PipelineInitializationException {
		cfg_processMethod = (String) getConfiguration().get(CN_PROCESS_METHOD);

		if (null == cfg_processMethod) {
			throw new PipelineInitializationException("Mandatory attribute '" + CN_PROCESS_METHOD
					+ "' not found in pipelet configuration.");
		}

	}

	/**
	 * Called on each request to execute the pipelet. This is method checks for
	 * input and output dictionary parameters and invokes the process method
	 * specified by the parameter ProcessMethod in the pipelet configuration.
	 * 
	 * @param dict
	 *            the PipelineDictionary of the executing pipeline
	 * @return PIPELET_NEXT initiates transition to the next pipeline element
	 * @exception PipeletExecutionException
	 *                thrown if some exceptional error occurs.
	 */
	public int execute(PipelineDictionary dict) throws PipeletExecutionException {
		HashMap map1 = (HashMap) dict.get(DN_MAP_1);

		if (null == map1) {
			throw new PipeletExecutionException("Mandatory input parameter '" + DN_MAP_1 + "' not available in pipeline dictionary.");
		}

		HashMap map2 = (HashMap) dict.get(DN_MAP_2);

		if (null == map2) {
			throw new PipeletExecutionException("Mandatory input parameter '" + DN_MAP_2 + "' not available in pipeline dictionary.");
		}

		HashMap result = null;

		/*
		 * usage of 'Concatenate' method
		 */
		if ("Concatenate HashMaps".equals(cfg_processMethod)) {
			// Capacity is sized for the worst case in which no keys overlap.
			result = new HashMap(map1.size() + map2.size());

			result.putAll(map1);
			// Order matters here: on a shared key, the value from map2 replaces the one from map1.
			result.putAll(map2);
		}

		/*
		 * usage of 'SubTract' method
		 */
		if ("Subtract HashMaps".equals(cfg_processMethod)) {
			// The result is a copy, so neither input map is changed.
			result = new HashMap(map1.size());

			result.putAll(map1);

			Iterator keys = map2.keySet().iterator();

			while (keys.hasNext()) {
				Object nextKey = keys.next();

				// Only keys are compared, so an entry is removed whatever its value in map2.
				if (result.containsKey(nextKey)) {
					result.remove(nextKey);
				}
			}
		}

		// store result in pipeline dictionary
		dict.put(DN_MAP, result);

		return PIPELET_NEXT;

	}

}
