package com.dralelor.beehive.core.internal.jdbc;

/**
 * Result-set objects held in the {@link JDBCResultSetCache}.
 */
public interface JDBCResultSet
{
    /**
     * Cleans up any result-set specific resources, e.g. when the
     * result set is removed from the cache.
     */
    void cleanup();
}
