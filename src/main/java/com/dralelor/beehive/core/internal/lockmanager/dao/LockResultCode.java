package com.dralelor.beehive.core.internal.lockmanager.dao;

/**
 * Enum for query result codes used by DAO classes.
 * 
 */
public enum LockResultCode
{    
    QUERY_SUCCESS,
    /**
     * Set when the SQL failed with an error other than a unique constraint violation.
     */
    QUERY_FAILED,
    /**
     * Default outcome when the statement ran but affected no rows.
     */
    QUERY_NO_ROWS,
    QUERY_UNIQUE_CONSTRAINT,
    QUERY_QUEUE_LOCK
}
