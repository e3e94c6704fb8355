package com.dralelor.beehive.orm.capi.jdbc;

import java.sql.Connection;

import javax.sql.DataSource;

/**
 * Access to the database connections of the engine.
 */
public interface JDBCManager
{
    /**
     * Returns the connection of the current context (default storage group); it belongs to the
     * context and must not be closed by the caller.
     *
     * @return the connection
     */
    Connection getCurrentConnection();

    /**
     * Returns the connection of the current context for a storage group.
     *
     * @param storageGroup the storage group
     * @return the connection
     */
    Connection getCurrentConnection(String storageGroup);

    /**
     * Returns the connection of the current context, or null when none can be opened.
     *
     * @return the connection or null
     */
    Connection getCurrentConnectionSafe();

    /**
     * Closes the connections of the current context, rolling back what was not committed.
     */
    void closeCurrentConnection();

    /**
     * @return the data source of the default storage group
     */
    DataSource getDataSource();

    /**
     * Checks that the database can be reached.
     *
     * @return null when a connection works, else the error text
     */
    String validateDatabaseConnection();
}
