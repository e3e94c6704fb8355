package com.dralelor.beehive.core.internal.lockmanager.dao;

/**
 * Enum for table columns used by lock management.
 *
 */

public enum LockTableColumns
{    
    /**
     * Names must match the column labels returned by the lock queries, since Lock maps them with
     * valueOf.
     */
    LOCKID,
    LOCKOWNERID,
    LOCKNAME,
    LOCKMESSAGE,
    TYPENAME,
    LOCKPOLICY,
    LOCKOWNERDOMAINID,
    APPINSTANCEID,
    APPPROCESSID,
    LOCKGROUPID,
    LOCKNESTINGLEVEL,
    LOCKCREATIONDATE,
    LOCKEXPIRATIONDATE,
    LOCKINGTHREADID
}
