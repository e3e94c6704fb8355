package com.dralelor.beehive.core.internal.lockmanager.dao;

/**
 * Factory for the lock manager DAO objects.
 */
public interface DaoFactory
{
    /** Returns resource lock dao object
     */
    LockDao createLockDao();
    
    /** Returns resource lock wait dao object
     */
    LockWaitDao createLockWaitDao();
}
