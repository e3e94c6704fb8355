package com.dralelor.migration.atomic;

import com.dralelor.beehive.orm.internal.engine.ORMEngineImpl;
import com.dralelor.beehive.orm.internal.jdbc.JDBCManagerImpl;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * The ORM's JDBC manager during a migration: every ORM context works on the one migration
 * connection, wrapped in a {@link SafeConnection} so that the ORM neither commits nor closes it.
 * The migration decides when its work is committed.
 */
public class SafeJDBCMgr extends JDBCManagerImpl
{
    private final Connection connection;

    /**
     * @param engine the ORM engine
     * @param connection the migration connection
     */
    public SafeJDBCMgr(ORMEngineImpl engine, Connection connection)
    {
        super(engine);
        this.connection = connection;
    }

    /**
     * Returns the migration connection, whatever the storage group.
     */
    @Override
    public Connection openConnection(String storageGroup) throws SQLException
    {
        // The storage group is ignored. Each call gives a new wrapper around the same connection,
        // so closing one wrapper affects neither the others nor the connection.
        return new SafeConnection(connection);
    }

    /**
     * Checks the migration connection.
     *
     * @return null if the connection is valid, otherwise the problem
     */
    @Override
    public String validateDatabaseConnection()
    {
        try
        {
            // isValid takes seconds, so the check waits at most 10 seconds.
            return connection.isValid(10) ? null : "The migration database connection is not valid";
        }
        catch (SQLException ex)
        {
            // Null means valid, so a message is always returned here. toString covers an exception
            // that has no message.
            return ex.getMessage() == null ? ex.toString() : ex.getMessage();
        }
    }

}
