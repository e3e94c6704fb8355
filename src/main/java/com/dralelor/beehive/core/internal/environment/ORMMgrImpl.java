/*
 * Runs the ORM engine across the server lifecycle: startup starts the engine, blocks until the
 * JDBC connection validates, then registers with the request manager so each terminated request
 * triggers cleanupDBResources. Shutdown stops the same engine instance, held from construction on.
 */
package com.dralelor.beehive.core.internal.environment;

import com.dralelor.beehive.core.capi.common.ManagerImpl;
import com.dralelor.beehive.core.capi.environment.ORMMgr;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.request.Request;
import com.dralelor.beehive.core.internal.request.RequestMgrImpl;
import com.dralelor.beehive.orm.capi.engine.ORMEngine;

/**
 * Implementation of the ORMMgr interface.
 */
public class ORMMgrImpl extends ManagerImpl implements ORMMgr {

	private static final long serialVersionUID = -2510694351963728670L;

	public static final String REGISTRY_NAME = "ORMMgr";

	private final ORMEngine engine = ORMEngine.getInstance();

	public void onStartupHook() {

		this.engine.start();

		// check if the DB connection is working
		String msg;
		// A null message means the check passed; any other value is the failure reason, so startup
		// blocks here, retrying every 2 seconds, until the database answers.
		while ((msg = this.engine.getJDBCManager().validateDatabaseConnection()) != null) {
			System.out.println("\n");
			System.out.println("Database connection check failed with: "+msg);
			System.out.println("Waiting for 2 secs to try again ...");
			System.out.println("\n");
			Logger.log(LogScope.ERROR, "core", this, "Database connection check failed with: "
					+ msg + "Waiting for 2 secs to try again ...");
			try { Thread.sleep(2000); } catch (InterruptedException exc) {}
		}

		// register the request termination observer at the RequestMgr
		final RequestMgrImpl reqMgr = (RequestMgrImpl) NamingMgr.getInstance()
				.lookupManager("RequestMgr");
		// Registering last means request callbacks begin only after the engine has started and the
		// connection check has passed.
		reqMgr.registerObserver(this);
	
	}

	public void onShutdownHook() {
		this.engine.stop();
	}

	@Override
	public ORMEngine getORMEngine() {
		return this.engine;
	}

	@Override
	public void sendRequestResponse(Request aRequest) {
		// nop
	}

	@Override
	public void requestTerminated(Request aRequest) {
		// cleanup JDBC resources
		cleanupDBResources();
	}

	@Override
	public void cleanupDBResources() {

		// The connection is closed in finally so it is released even when closing the transaction
		// throws; the transaction is always closed before its connection.
		try {

			// close any pending transaction
			this.engine.getTransactionManager().closeCurrentTransaction();

		} finally {

			// close DB connection if it is still open
			this.engine.getJDBCManager().closeCurrentConnection();

		}
	
	}

}
