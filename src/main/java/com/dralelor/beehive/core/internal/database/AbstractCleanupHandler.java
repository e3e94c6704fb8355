package com.dralelor.beehive.core.internal.database;

import com.dralelor.beehive.core.capi.common.NullArgumentException;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.event.EventMgr;
import com.dralelor.beehive.core.capi.jdbc.JDBCUtils;
import com.dralelor.beehive.core.capi.jdbc.StoredProcedureCallResult;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.preference.PreferenceMgr;
import com.dralelor.core.logging.Format;
import com.dralelor.kernel.logging.KernelLogger;

import java.sql.Connection;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * Abstract implementation of a {@link CleanupHandler} that is used to remove obsolete database entities.
 *
 */
public abstract class AbstractCleanupHandler implements CleanupHandler {
    private static final Logger jobLogger = KernelLogger.getJobLog(AbstractCleanupHandler.class);
    protected final Connection con;
    protected final StringBuilder logMessages;
    Map<String, String> parameterMap;

    /**
     * The constructor expects the current database connection and the logger to record messages.
     *
     * @param con
     */
    public AbstractCleanupHandler(Connection con, StringBuilder logMessages, Map<String, String> parameterMap) {
        // Only the connection and the message buffer are checked; parameterMap may be null, and
        // getParameter then returns null for every key.
        NullArgumentException.assertArgs("AbstractCleanupHandler", con, logMessages);

        this.con = con;
        this.logMessages = logMessages;
        this.parameterMap = parameterMap;
    }

    public void cleanup() {
        // Logs the concrete subclass name so each handler's run can be found in the job log, with
        // "Done" written after doCleanup returns.
        jobLogger.info(Format.format("Calling {}", new Object[] {getClass().getSimpleName()}));
        doCleanup();
        jobLogger.info("Done");
    }

    /**
     * <p>Concrete subclasses implement their specific cleanup strategy here. The purpose of having this in method instead
     * of the constructor is to allow to handle cleanup as a background process.</p>
     */
    protected abstract void doCleanup();

    /**
     * Executes the stored procedure and, if notify is set, appends any generated messages to the logger.
     *
     * @param call
     * @param args
     * @param notify
     * @return
     */
    protected StoredProcedureCallResult executeCleanupTask(String call, Object[] args, boolean notify) {
        // Tags the connection with the procedure call name before it runs, so the work of each
        // step can be told apart on the database side.
        JDBCUtils.setAction(con, call);
        StoredProcedureCallResult result = JDBCUtils.executeStoredProcedureWithDbmsOutput(con, call, args);
        String dbmsOutput = result.getDbmsOutput();
        if (!StringUtils.isBlank(dbmsOutput)) {
            // With notify false the output still reaches the job log but stays out of the shared
            // message buffer.
            if (notify) {
                logMessages.append(dbmsOutput);
            }
            // always log into job log
            jobLogger.info(dbmsOutput);
        }
        // A failed call is logged, not thrown, so one failing step does not stop the steps that
        // follow; callers must check the returned result themselves.
        if (!result.isSuccess()) {
            com.dralelor.beehive.core.capi.log.Logger.log(LogScope.ERROR, "cleanup", this, "core.StdInfo1", "Exception during execution of stored procedure.");
        }
        return result;
    }

    /**
     * Returns the String value for the given key from the parameterMap, or null if this parameter is not available.
     *
     * @param key
     * @return
     */
    protected String getParameter(String key) {
        // containsKey is checked first, so a missing key and a key mapped to null both give null.
        if (parameterMap != null && parameterMap.containsKey(key)) {
            return parameterMap.get(key);
        } else {
            return null;
        }
    }

    /**
     * Looks up the EventMgr from the NamingMgr.
     *
     * @return
     */
    protected EventMgr getEventMgr() {
        return (EventMgr) NamingMgr.getInstance().lookupManager("EventMgr");
    }

    /**
     * Looks up the DomainMgr from the NamingMgr.
     *
     * @return
     */
    protected DomainMgr getDomainMgr() {
        return (DomainMgr) NamingMgr.getInstance().lookupManager("DomainMgr");
    }

    /**
     * Looks up the PreferenceMgr from the NamingMgr.
     *
     * @return
     */
    protected PreferenceMgr getPreferenceMgr() {
        return (PreferenceMgr) NamingMgr.getInstance().lookupManager("PreferenceMgr");
    }
}
