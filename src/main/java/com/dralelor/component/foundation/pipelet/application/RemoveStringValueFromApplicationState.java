package com.dralelor.component.foundation.pipelet.application;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.component.foundation.capi.application.ApplicationState;

/**
 * Pipelet that removes a value by key from an application state, falling back to a configured
 * default key.
 */
public class RemoveStringValueFromApplicationState extends Pipelet
{
	// ########################################################################
	// public constants
	// ########################################################################

	/** I/O: Dictionary name for the application state to operate on */
	public static final String IO_APPLICATIONSTATE_NAME = "ApplicationState";

	/** I/O: Key associated with the value to delete */
	public static final String IO_KEY_NAME = "Key";

	// ########################################################################
	// private instance members
	// ########################################################################

	/** (Configuration) Default key value in case no key is provided by dictionary */
	private String cfg_defaultKey;

	// ########################################################################
	// public instance methods
	// ########################################################################

	@Override
	public void init() throws PipelineInitializationException, SystemException
	{
		// read value from configuration
		cfg_defaultKey = (String) getConfiguration().get("DefaultKey");
	}

	/**
	 * An empty or whitespace-only key counts as missing and is replaced by the default key.
	 */
	@Override
	public int execute(PipelineDictionary dict) throws PipeletExecutionException, SystemException
	{
		ApplicationState applicationState = (ApplicationState) dict.get(IO_APPLICATIONSTATE_NAME);
		// The application state is mandatory; without it the pipelet throws.
		if (applicationState == null) { throw new PipeletExecutionException(
				"Mandatory input parameter 'ApplicationState' not available in pipeline dictionary."); }

		String key = (String) dict.get(IO_KEY_NAME);

		if (key == null || key.trim().length() == 0)
		{
			key = cfg_defaultKey;
		}

		// With no key and no default, nothing is removed, but the next exit is still taken.
		if (key != null)
		{
			applicationState.remove(key);
		}

		// The next exit is returned whether or not the key existed.
		return PIPELET_NEXT;
	}

}
