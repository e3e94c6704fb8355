package com.dralelor.component.foundation.pipelet.application;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.component.foundation.capi.application.ApplicationState;

/**
 * Pipelet that stores a string value under a key in an application state, falling back to
 * configured defaults.
 */
public class AddStringValueToApplicationState extends Pipelet
{
	// ########################################################################
	// public constants
	// ########################################################################

	/** I/O: Dictionary name for the application state to operate on */
	public static final String IO_APPLICATIONSTATE_NAME = "ApplicationState";

	/** I/O: Key associated with the value to store */
	public static final String IO_KEY_NAME = "Key";

	/** I/O: Value to store */
	public static final String IO_VALUE_NAME = "Value";

	// ########################################################################
	// private instance members
	// ########################################################################

	/** (Configuration) Default key value in case no key is provided by dictionary */
	private String cfg_defaultKey;

	/** (Configuration) Default value to store in case no value is provided by dictionary */
	private String cfg_defaultValue;

	// ########################################################################
	// public instance methods
	// ########################################################################

	@Override
	public void init() throws PipelineInitializationException, SystemException
	{
		// read value from configuration
		cfg_defaultKey = (String) getConfiguration().get("DefaultKey");

		// read value from configuration
		cfg_defaultValue = (String) getConfiguration().get("DefaultValue");
	}

	/**
	 * An empty or whitespace-only key or value counts as missing and is replaced by its configured
	 * default.
	 */
	@Override
	public int execute(PipelineDictionary dict) throws PipeletExecutionException, SystemException
	{
		ApplicationState applicationState = (ApplicationState) dict.get(IO_APPLICATIONSTATE_NAME);
		// The application state is mandatory; without it the pipelet throws.
		if (applicationState == null) { throw new PipeletExecutionException(
				"Mandatory input parameter 'ApplicationState' not available in pipeline dictionary."); }

		String key = (String) dict.get(IO_KEY_NAME);
		String value = (String) dict.get(IO_VALUE_NAME);

		if (key == null || key.trim().length() == 0)
		{
			key = cfg_defaultKey;
		}
		if (value == null || value.trim().length() == 0)
		{
			value = cfg_defaultValue;
		}

		// If a key or value is still null after the defaults, nothing is stored, yet the next exit
		// is still taken.
		if (key != null && value != null)
		{
			// The dictionary's own key and value are stored as given, without trimming.
			applicationState.put(key, value);
		}

		return PIPELET_NEXT;
	}

}
