package com.dralelor.beehive.core.internal.pipeline;

/**
 * Defines the constants used for all different session modes.
 */
abstract class SessionModes {
	
	/**
	 * Transient session mode.
	 */
	static final int SESSION_TRANSIENT = 0;
	
	/**
	 * Persistent session mode.
	 */
	static final int SESSION_PERSISTENT = 1;
	
	/**
	 * Volatile session mode.
	 */
	static final int SESSION_VOLATILE = 2;
	
	/**
	 * Strings used to encode the supported session modes, indexed by mode.
	 */
	static final String[] SESSION_MODES = { "transient", "persistent", "volatile" };
	
    
}
