/*
 * Holds fixed message texts for debugger client failures: an empty client name, duplicate or
 * missing registration, setting or clearing breakpoints without permission, no halted pipeline,
 * and the one-client rules for break on exception and break on top-level pipeline. The constants
 * are package-private, so only this package can use them.
 */
package com.dralelor.beehive.core.internal.pxi;

public class PXIResources
{
	static final String EMPTY_CLIENT_NAME = "Empty client name";
	
	static final String CLIENT_ALREADY_REGISTERED = "Client is already registered";
	
	static final String DEBUGGED_BY_OTHER_CLIENT = "The pipeline is already being debugged by another client.\nYou cannot set breakpoints in this pipeline.";
	
	static final String CANNOT_CLEAR_BREAKPOINTS = "Client has no permission to clear breakpoints";

	static final String NO_HALTED_PIPELINE = "Client does not have a halted pipeline.";

	static final String CLIENT_NOT_REGISTERED = "Client is not registered";

	static final String ONE_EXCEPTION_CLIENT = "Only one client can register for 'break on exception'.";
	
	static final String WRONG_EXCEPTION_CLIENT = "A different client is registered for 'break on exception'.";

	static final String ONE_TOPLEVEL_CLIENT = "Only one client can register for 'break on top-level pipeline'.";
	
	static final String WRONG_TOPLEVEL_CLIENT = "A different client is registered for 'break on top-level pipeline'.";
}
