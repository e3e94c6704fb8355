package com.dralelor.beehive.core.capi.environment;

import com.dralelor.beehive.core.capi.common.Manager;
import com.dralelor.beehive.core.internal.request.RequestObserver;
import com.dralelor.beehive.orm.capi.engine.ORMEngine;

/**
 * The whole manager is deprecated; new code should get the engine by other means.
 */
@Deprecated
public interface ORMMgr extends Manager, RequestObserver
{
	/**
	 * Key under which the manager is registered.
	 */
	public String REGISTRY_NAME = "ORMMgr";

	/**
	 * Returns the configured underlying {@link ORMEngine}
	 */
	public ORMEngine getORMEngine();

	/**
	 * Cleanup of database connection used for the current request thread. This method can be invoked to make sure that
	 * connections are returned to the database connection pool in a timely manner (e.g. after a long run query). The
	 * next database access will automatically acquire a connection again.
	 */
	@Deprecated
	public void cleanupDBResources();
}
