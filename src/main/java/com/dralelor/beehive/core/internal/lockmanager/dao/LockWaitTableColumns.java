/*
 * Names the thirteen columns of the lock wait table as enum constants, from LOCKID through
 * LOCKINGTHREADID.
 */
package com.dralelor.beehive.core.internal.lockmanager.dao;

/**
 * LockWaitTable fields
 * <p>
 * 
 */
public enum LockWaitTableColumns
{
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
    LOCKCREATIONDATE,
    LOCKEXPIRATIONDATE,
    LOCKINGTHREADID;
}
