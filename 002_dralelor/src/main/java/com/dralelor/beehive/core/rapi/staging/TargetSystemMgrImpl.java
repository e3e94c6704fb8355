/*
 * Looks up live (target) system records through an ORM factory and, at startup, registers the
 * local system as a row in the editing system's TargetSystem table. All reads go through the
 * TargetSystemPOFactory found via NamingMgr. Registration in onReadyHook uses plain JDBC in one
 * transaction: lock the table, update the row by cluster id, insert a row if nothing was updated,
 * then commit. The local version string is read from the VERSION table and feeds both the
 * registration row and isActive.
 */
package com.dralelor.beehive.core.rapi.staging;

import com.dralelor.beehive.core.capi.common.ManagerImpl;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.jdbc.JDBCQueryMgr;
import com.dralelor.beehive.core.capi.jdbc.JDBCRow;
import com.dralelor.beehive.core.capi.jdbc.JDBCUtils;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.search.QueryException;
import com.dralelor.beehive.core.capi.search.sql.SQLUtil;
import com.dralelor.beehive.core.capi.staging.StagingConstants;
import com.dralelor.beehive.core.capi.staging.StagingNamingUtil;
import com.dralelor.beehive.core.capi.util.UUIDMgr;
import com.dralelor.beehive.core.internal.environment.ServerEnvironment;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class TargetSystemMgrImpl extends ManagerImpl implements TargetSystemMgr
{
    /**
     * Evaluated once at class load; when StagingNamingUtil gives no editing object for
     * "TargetSystem", onReadyHook returns without touching the database.
     */
    private static final boolean IS_EDIT_SYSTEM_CONFIGURED = (StagingNamingUtil.toEditingDBObject("TargetSystem") != null);

    /**
     * With NOWAIT the statement fails at once with an SQLException if another session holds the
     * lock; onReadyHook logs that exception and skips registration.
     */
    private static final String STMT_LOCK_TABLE = "LOCK TABLE TargetSystem_AV IN EXCLUSIVE MODE NOWAIT";

    /**
     * Matches the row by clusterID and increments oca, so a restart refreshes the existing row for
     * this cluster instead of inserting a second one.
     */
    private static final String STMT_UPDATE_LIVE_CONFIG =
    "UPDATE " + StagingNamingUtil.toEditingDBObject("TargetSystem") + " " +
    "SET lastmodified="+SQLUtil.getDateFormatString()+", versionNumber=?, name=?, webServerURL=?, serverGroup=?, oca=oca+1 " +
    "WHERE clusterID =?";

    /**
     * Used only when the update touched no row; oca gets the value passed in, which onReadyHook
     * sets to 0.
     */
    private static final String STMT_INSERT_LIVE_CONFIG =
    "INSERT INTO " + StagingNamingUtil.toEditingDBObject("TargetSystem") +
    " (uuid, domainid, lastmodified, name, clusterid, webserverurl, servergroup, versionnumber, oca)" +
    " VALUES (?, ?, "+SQLUtil.getDateFormatString()+", ?, ?, ?, ?, ?, ?)";

    /**
     * Concatenates the five version columns into one string, for example MAJOR 7, MINOR 1, PATCH 0
     * give a string starting with "710".
     */
    private static final String STMT_SELECT_VERSION =
    "SELECT MAJOR || MINOR || PATCH || HOTFIX || BUILD AS VERSIONNUMBER FROM VERSION";

    private static final String VERSION_RESULT_COLUMN = "VERSIONNUMBER";


    private static TargetSystemMgrImpl instance = null;

    private TargetSystemMgrImpl()
    {
    }

    /**
     * Lazily creates the single instance; synchronized so concurrent first calls cannot create
     * two.
     */
    public static synchronized TargetSystemMgr getInstance()
    {
        if (instance == null)
            instance = new TargetSystemMgrImpl();
        return instance;
    }


    public Iterator<String> createTargetSystemNamesIterator()
    {
        // Collects every name before returning, so the iterator is a snapshot of the list; with no
        // systems it is empty.
        List<String> names = new ArrayList<String>();
        Iterator liveSystems = createTargetSystemsIterator();
        while (liveSystems.hasNext())
        {
            TargetSystemPO liveSystem = (TargetSystemPO)liveSystems.next();
            names.add(liveSystem.getName());
        }
        return names.iterator();
    }

    public Iterator<TargetSystemPO> createTargetSystemsIterator()
    {
        // The where clause compares uuid with the string literal 'null', not with SQL NULL.
        return getTargetSystemFactory().getObjectsBySQLWhere("uuid != 'null'").iterator();
    }

    public TargetSystemPO getTargetSystemByName(String pName)
    {
        if (pName == null)
            return null;

        Iterator i = getTargetSystemFactory().getObjectsByName(pName).iterator();
        // When several systems share the name, the first one the factory returns is used; no match
        // gives null.
        return i.hasNext() ? (TargetSystemPO)i.next() : null;
    }

    public TargetSystemPO getTargetSystemByUUID(String pUUID)
    {
        if (pUUID == null)
            return null;

        return getTargetSystemFactory().getObjectByPrimaryKey(new TargetSystemPOKey(pUUID));
    }


    // Registers this system at the editing system or updates its existing registration.
    public void onReadyHook()
    {
        // without a TargetSystem db object of an editing system there is nothing to register at
        if (! IS_EDIT_SYSTEM_CONFIGURED)
           return;

        Connection con = null;
        Boolean isAutoCommitEnabled =  null;
        // Current time as a GMT date string, passed as the first parameter of both the update and
        // the insert.
        String currentDBDate = SQLUtil.convDate2GMTDateString(new Date());
        // Falls back to "LiveSystem" and "localhost:80" when the properties are unset;
        // editingSchema is used only in log messages.
        String systemName = ServerEnvironment.getInstance().getProperty("staging.system.name", "LiveSystem");
        String editingSchema = ServerEnvironment.getInstance().getProperty("staging.editing.schema.name");
        String webServerUrl = ServerEnvironment.getInstance().getProperty("dralelor.WebServerURL", "localhost:80");
        String clusterId = ServerEnvironment.getInstance().getClusterID();
        String localVersion = getLocalVersionString();

        try
        {
            con = JDBCUtils.getConnection();
            // Saves the connection's auto-commit setting so finally can restore it; it stays null
            // if getAutoCommit throws, and then nothing is restored.
            isAutoCommitEnabled = new Boolean(con.getAutoCommit());
            // Turning auto-commit off keeps the lock, the update and the insert in one
            // transaction, so the lock is held until commit.
            con.setAutoCommit(false);

            // first lock the table
            JDBCUtils.execute(con, STMT_LOCK_TABLE);

            // Try to update an existing live config row.
            String[] params = new String[] {currentDBDate, localVersion, systemName, webServerUrl, "BOS", clusterId };
            // Returns the number of updated rows; 0 means no row exists yet for this cluster id.
            int result = JDBCUtils.execute(con, STMT_UPDATE_LIVE_CONFIG, params);

            // have not updated anything? so create default live configuration now
            if (result <= 0)
            {
                DomainMgr domainMgr_ = (DomainMgr)NamingMgr.getInstance().lookupManager("DomainMgr");
                // The new row gets a fresh UUID, the system domain's UUID as domain id, server
                // group "BOS" and oca 0.
                JDBCUtils.execute(con, STMT_INSERT_LIVE_CONFIG, new Object[] {UUIDMgr.getInstance().createUUIDString(),
                                                                              domainMgr_.getSystemDomain().getUUID(),
                                                                              currentDBDate, systemName,
                                                                              clusterId, webServerUrl, "BOS",
                                                                              localVersion, new Integer(0)});

                Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "core.StdInfo1", "Successfully registered at editing system '" +editingSchema+"'.");
            }
            else
            {
                Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "core.StdInfo1", "Connected to editing system '" + editingSchema + "'.");
            }
            // Committing ends the transaction and with it the table lock.
            con.commit();
        }
        catch (SQLException ex)
        {
            // ignore error. Can not do much with it.
            Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2291", ex);
        }
        finally
        {
            if (con != null)
            {
                try
                {
                    // Restores auto-commit before closing so the connection is released with its
                    // original setting.
                    if (isAutoCommitEnabled != null)
                        con.setAutoCommit(isAutoCommitEnabled.booleanValue());
                    con.close();
                }
                catch (SQLException ex)
                {
                    // SQLExceptions during cleanup are only logged, so they never leave
                    // onReadyHook.
                    Logger.log(LogScope.ERROR, "staging", this, "ISH-CORE-2293", ex);
                }
            }
        }
    }


    public boolean isActive(TargetSystemPO pTargetSystem)
    {
       // Compares only the first three characters of both strings, so both must be at least three
       // long; "7102..." against "7105..." is active, "7203..." against "7102..." is not. Each
       // call queries VERSION again.
       return pTargetSystem.getVersionNumber().substring(0,3).equals(getLocalVersionString().substring(0,3));
    }


    private String getLocalVersionString()
    {
        JDBCRow resultRow = null;
        try
        {
            resultRow = getJDBCQueryMgr().executeSingleRowQuery(STMT_SELECT_VERSION);
        }
        catch (QueryException qe)
        {
            Logger.log(LogScope.ERROR, "bc_transaction", this, "bc_transaction.Debug", qe.toString());
            // A failed query is logged and yields an empty string, which onReadyHook then writes
            // as the version number.
            return "";
        }
        // Reads the concatenated value by the alias given in STMT_SELECT_VERSION.
        return resultRow.getObject(VERSION_RESULT_COLUMN).toString();
    }

    private TargetSystemPOFactory getTargetSystemFactory()
    {
        // Looked up through NamingMgr on every call; nothing is cached.
        return (TargetSystemPOFactory)NamingMgr.getInstance().lookupFactory(TargetSystemPO.class);
    }

    private JDBCQueryMgr getJDBCQueryMgr()
    {
        return (JDBCQueryMgr)NamingMgr.getInstance().lookupManager("JDBCQueryMgr");
    }
}
