package com.dralelor.component.foundation.pipelet.common;

import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.component.foundation.capi.common.LRUSet;

public class CreateLRUSet extends Pipelet {
	
	/** if no lru size is provided, this parameter is used */
	public static final String CN_DEFAULT_LRUSIZE = "DefaultLRUSize";
	public static final String DN_LRUSIZE = "LRUSize";
	
	private int cfg_defaultLRUSize = 0;

	public static final String DN_LRUSET = "LRUSet";

	/**
	 * Puts a Set LRUSet object that is working as LRUHashTable into the
	 * dictionary. The size can be given by the dictionary parameter LRUSize. If
	 * not given it uses the value of the pipelet parameter DefaultLRUSize. If
	 * this value is not give too then an exception is thrown.
	 */
	public int execute(PipelineDictionary dict) throws PipeletExecutionException {
		// check for dynamically given LRUSize
		Integer lRUSize = (Integer) dict.get(DN_LRUSIZE);
		// if a value is provided -> use it
		int size = (lRUSize != null) ? lRUSize.intValue() : cfg_defaultLRUSize;

		// no size  given?
		if (size == 0) {
			throw new PipeletExecutionException("No size configured for LRUHashTable.");
		}

		// create the LRUHashTable
		dict.put(DN_LRUSET, new LRUSet(size));

		return PIPELET_NEXT;
	}

	/**
	 * A missing or non-numeric default is ignored and leaves the size at 0. The problem only shows
	 * in execute, when no LRUSize is supplied.
	 */
	public void init() {
		try {
			cfg_defaultLRUSize = Integer.valueOf((String) getConfiguration().get(CN_DEFAULT_LRUSIZE)).intValue();
		} catch (NullPointerException npe) {
		} catch (NumberFormatException nfe) {
		}
	}
}
