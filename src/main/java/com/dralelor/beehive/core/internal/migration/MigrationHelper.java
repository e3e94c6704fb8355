package com.dralelor.beehive.core.internal.migration;

import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.internal.environment.ServerEnvironment;
import com.dralelor.beehive.core.internal.jdbc.DataSourceInfo;
import com.dralelor.beehive.core.internal.jdbc.JDBCDataSourceMgrImpl;
import com.dralelor.beehive.orm.capi.engine.ORMEngine;
import com.dralelor.beehive.orm.capi.transaction.Transaction;
import com.dralelor.kernel.logging.KernelLogger;

public class MigrationHelper {

    /**
     * Begins a transaction if not yet started.
     */
    protected void beginTransaction() {
    	Transaction tx = ORMEngine.getInstance().getTransactionManager().getCurrentTransaction();
    	
    	// Beginning only when inactive lets nested helpers share the caller's transaction.
    	if (!tx.isActive()) {
    		tx.begin();
    	}
    }
    
    /**
     * Commits the current transaction if it is active.
     */
    protected void commitTransaction() {
		Transaction tx = ORMEngine.getInstance().getTransactionManager().getCurrentTransaction();
		// Commit and rollback do nothing when no transaction is active, so they can be called
		// unconditionally.
		if (tx.isActive()) {
			tx.commit();
		}
    }
    
    /**
     * Rolls back the current transaction if it is active.
     */
    protected void rollbackTransaction() {
		Transaction tx = ORMEngine.getInstance().getTransactionManager().getCurrentTransaction();
		if (tx.isActive()) {
			tx.rollback();
		}
    }

    /**
     * Logs <code>msg</code> as debug to the system logger and, in DBINIT mode, also to the "dbinit" category.
     *
     * @param msg  message to log.
     */
    protected void debug(String msg) {
        KernelLogger.getSystemLogger("").debug(msg);
        // The system logger always receives the message; the "dbinit" category also receives it
        // only in DBINIT mode.
        if (ServerEnvironment.getInstance().isDBInitMode()) {
	        Logger.log(LogScope.DEBUG, "dbinit", this, "core.StdInfo1", msg);
        }
    }
    
    /**
     * Logs <code>msg</code> as warning to the system logger and, in DBINIT mode, also to the "dbinit" category.
     *
     * @param msg  message to log.
     */
    protected void warning(String msg) {
    	KernelLogger.getSystemLogger("").warn(msg);
        if (ServerEnvironment.getInstance().isDBInitMode()) {
	        Logger.log(LogScope.WARN, "dbinit", this, "core.StdInfo1", msg);
        }
    }

    /**
     * Logs <code>msg</code> as warning to the system logger and, in DBINIT mode, also to the "dbinit" category
     * together with <code>t</code>.
     *
     * @param msg  message to log.
     * @param t    the cause.
     */
    protected void warning(String msg, Throwable t) {
    	// The cause is passed only to the "dbinit" log; the system logger gets just the message.
    	KernelLogger.getSystemLogger("").warn(msg);
        if (ServerEnvironment.getInstance().isDBInitMode()) {
	        Logger.log(LogScope.WARN, "dbinit", this, "core.StdInfo1", t, msg);
        }
    }

    /**
     * Logs <code>msg</code> as error to the system logger and, in DBINIT mode, also to the "dbinit" category.
     *
     * @param msg  message to log.
     */
    protected void error(String msg) {
    	KernelLogger.getSystemLogger("").error(msg);
        if (ServerEnvironment.getInstance().isDBInitMode()) {
	        Logger.log(LogScope.ERROR, "dbinit", this, "core.StdInfo1", msg);
        }
    }

    /**
     * Logs <code>msg</code> as error to the system logger and, in DBINIT mode, also to the "dbinit" category
     * together with <code>t</code>.
     *
     * @param msg  message to log.
     * @param t    the cause.
     */
    protected void error(String msg, Throwable t) {
    	KernelLogger.getSystemLogger("").error(msg);
        if (ServerEnvironment.getInstance().isDBInitMode()) {
	        Logger.log(LogScope.ERROR, "dbinit", this, "core.StdInfo1", t, msg);
        }
    }

    /**
     * Prints the stack trace of <code>t</code>, logs it to the system logger and, in DBINIT mode, also to the
     * "dbinit" category.
     *
     * @param t  the exception to log.
     */
    protected void exception(Throwable t) {
    	// The stack trace also goes to standard error, in addition to the loggers.
    	t.printStackTrace();
    	KernelLogger.getSystemLogger("").error("Exception during migration", t);
        if (ServerEnvironment.getInstance().isDBInitMode()) {
	        Logger.log(LogScope.ERROR, "dbinit", this, "core.Exception", t);
        }
    }

    /**
     * Prints the stack trace of <code>t</code>, logs <code>msg</code> with it to the system logger and, in DBINIT
     * mode, also to the "dbinit" category.
     *
     * @param msg  message to log.
     * @param t    the exception to log.
     */
    protected void exception(String msg, Throwable t) {
    	t.printStackTrace();
    	KernelLogger.getSystemLogger("").error(msg, t);
        if (ServerEnvironment.getInstance().isDBInitMode()) {
	        Logger.log(LogScope.ERROR, "dbinit", this, "core.StdInfo1", msg, t);
        }
    }

    /**
     * Returns the data source info.
     * 
     * @return the data source info
     */
    protected DataSourceInfo getDataSourceInfo() {
        return JDBCDataSourceMgrImpl.getInstance().getDataSourceInfo();
    }
    
}
