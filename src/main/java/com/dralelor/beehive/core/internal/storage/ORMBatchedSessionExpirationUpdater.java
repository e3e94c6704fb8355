/*
 * Writes a batch of session expirations to the SESSIONINFORMATION table with plain JDBC. It takes
 * a connection from the ORM engine's data source and queues one UPDATE per pending entry. The
 * updates run as a single JDBC batch and commit in one transaction. SQL failures are logged and
 * rethrown as SystemException, and the statement and connection are closed in every case.
 */
package com.dralelor.beehive.core.internal.storage;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.orm.capi.engine.ORMEngine;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Map;

public class ORMBatchedSessionExpirationUpdater extends AbstractBatchedSessionExpirationUpdater
{
    public ORMBatchedSessionExpirationUpdater(int updateFreq, int batchSize)
    {
        super(updateFreq, batchSize);
    }

    @Override
    protected void flush(Map<SessionInfo.Key, SessExpInfo> activities)
    {
        com.dralelor.beehive.core.capi.log.Logger.log(
                        com.dralelor.beehive.core.capi.log.LogScope.DEBUG,
                        "core",
                        this,
                        "core.StdInfo1",
                        "Flushing session expirations to the database - sessions to update: " + activities.size());

        Connection con = null;
        PreparedStatement ps = null;
        try
        {
            con = ORMEngine.getInstance().getJDBCManager().getDataSource().getConnection();
            // With auto-commit off, the whole batch commits together at the end rather than row by
            // row.
            con.setAutoCommit(false);
            ps = con.prepareStatement("update SESSIONINFORMATION set EXPIRES=?, REMOVALTIME=? where SESSIONID=?");

            for (Map.Entry<SessionInfo.Key, SessExpInfo> e : activities.entrySet())
            {
                ps.setLong(1, e.getValue().expires);
                ps.setLong(2, e.getValue().removal);
                // Only the session ID from the key is bound; the domain ID takes no part in the
                // WHERE clause, so every row with that session ID receives these values.
                ps.setString(3, e.getKey().getSessionID());
                ps.addBatch();
            }

            // The result array has one entry per queued statement, not per row changed; an empty
            // map still executes an empty batch and commits.
            int[] result = ps.executeBatch();

            con.commit();

            com.dralelor.beehive.core.capi.log.Logger.log(
                            com.dralelor.beehive.core.capi.log.LogScope.DEBUG,
                            "core",
                            this,
                            "core.StdInfo1",
                            "Session expiration data commited to the database for " + result.length + " sessions.");
        }
        catch (SQLException e)
        {
            Logger.log(LogScope.ERROR, "Error flushing session expiration data to the database", e, e.getMessage());
            // On the caller's thread this reaches the caller of flush(false); on the worker thread
            // the base class catches it and logs it again.
            throw new SystemException(e);
        }
        finally
        {
            // Close errors are ignored so they cannot mask the outcome of the write; the statement
            // is closed before its connection.
            if (null != ps)
            {
                try
                {
                    ps.close();
                }
                catch (Exception e)
                {
                }
            }
            if (null != con)
            {
                try
                {
                    con.close();
                }
                catch (Exception e)
                {
                }
            }
        }
    }
}
