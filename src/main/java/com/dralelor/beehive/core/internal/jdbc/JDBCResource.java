package com.dralelor.beehive.core.internal.jdbc;

/**
 * Implemented by all objects that wrap a JDBC-based resource
 * and can be closed.
 */
public interface JDBCResource
{
    /**
     * Closes this resource.
     */
    void close();
}
