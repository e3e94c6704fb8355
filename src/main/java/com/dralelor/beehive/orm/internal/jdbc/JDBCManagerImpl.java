package com.dralelor.beehive.orm.internal.jdbc;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.apache.log4j.Logger;

import com.dralelor.beehive.orm.capi.annotation.DatabaseName;
import com.dralelor.beehive.orm.capi.jdbc.JDBCManager;
import com.dralelor.beehive.orm.internal.engine.ORMEngineImpl;
import com.dralelor.beehive.orm.internal.transaction.ORMContextImpl;

/**
 * Gives the connections of the current ORM context, opened from the engine's data sources with
 * auto-commit off.
 */
public class JDBCManagerImpl implements JDBCManager
{
    private static final Logger LOG = Logger.getLogger(JDBCManagerImpl.class);

    /**
     * The engine.
     */
    protected final ORMEngineImpl engine;

    /**
     * Creates the manager.
     *
     * @param engine the engine
     */
    public JDBCManagerImpl(ORMEngineImpl engine)
    {
        this.engine = engine;
    }

    /**
     * Opens a new connection of a storage group for a context.
     *
     * @param storageGroup the storage group
     * @return the connection, auto-commit off
     * @throws SQLException if no connection can be opened
     */
    public Connection openConnection(String storageGroup) throws SQLException
    {
        Connection con = engine.getDataSourceManager().getDataSource(storageGroup).getConnection();
        // With auto-commit off, the context decides when the statements of a transaction are
        // committed or rolled back.
        con.setAutoCommit(false);
        return con;
    }

    @Override
    public Connection getCurrentConnection()
    {
        return getCurrentConnection(DatabaseName.DEFAULT_STORAGE_GROUP);
    }

    @Override
    public Connection getCurrentConnection(String storageGroup)
    {
        // The connection per storage group is held by the context the context manager returns.
        return engine.getContextManager().getOrCreateContext().getConnection(storageGroup);
    }

    @Override
    public Connection getCurrentConnectionSafe()
    {
        // Any runtime failure yields null with a warning instead of an exception, so callers must
        // check for null.
        try
        {
            return getCurrentConnection();
        }
        catch (RuntimeException ex)
        {
            LOG.warn("No database connection: " + ex.getMessage());
            return null;
        }
    }

    @Override
    public void closeCurrentConnection()
    {
        ORMContextImpl ctx = engine.getContextManager().getCurrentContext();
        if (ctx != null)
        {
            // Uncommitted writes are rolled back explicitly, because what a JDBC close does with
            // an open transaction depends on the driver.
            if (ctx.hasWrittenObjects())
            {
                ctx.getTransaction().rollback();
            }
            ctx.closeConnections();
        }
    }

    @Override
    public DataSource getDataSource()
    {
        return engine.getDataSourceManager().getDataSource(DatabaseName.DEFAULT_STORAGE_GROUP);
    }

    @Override
    public String validateDatabaseConnection()
    {
        // Uses a separate pooled connection, not the context's, and closes it again.
        try (Connection con = getDataSource().getConnection())
        {
            // Waits at most 10 seconds for the validity check.
            if (!con.isValid(10))
            {
                return "The database connection is not valid";
            }
            return null;
        }
        catch (SQLException | RuntimeException ex)
        {
            // Null means valid. Otherwise the message is returned, or toString() when the
            // exception has none.
            return ex.getMessage() == null ? ex.toString() : ex.getMessage();
        }
    }
}
