package com.dralelor.beehive.core.internal.database;

/**
 * The interface that must be implemented by database cleanup handlers.
 * 
 */
public interface CleanupHandler {

	/**
	 * Implementations of this cleanup must remove obsolete database structures 
	 * and perform any other necessary cleanup task.
	 */
	public void cleanup();
	
}
