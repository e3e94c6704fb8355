/*
 * Hands out lock DAOs from one lazily created, synchronized singleton whose constructor reads the
 * expiration switch from the server environment once. Every LockDaoImpl it creates carries that
 * same flag, and every LockWaitDao is a fresh object.
 */
package com.dralelor.beehive.core.internal.lockmanager.dao;

import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.internal.environment.ServerEnvironment;

/**
 * Singleton implementation of {@link DaoFactory}.
 */
public class DaoFactoryImpl implements DaoFactory
{
    // Singleton object
    private static DaoFactoryImpl instance = null;
    
    /**
     * Stays true when the property is absent.
     */
    private boolean useNewExpirationLogic = true;
    private static final String EXPIRATION_HANDLING_SWITCH = "dralelor.lock.useNewExpirationLogic";
    
    /** Returns the singleton instance of DaoFactoryImpl
     */
    public static synchronized DaoFactoryImpl getInstance()
    {
        if (instance == null)
        {
            instance = new DaoFactoryImpl();
        }        
        return instance;
    }
    
    /** Private constructor
     */
    private DaoFactoryImpl()
    {
        ServerEnvironment env = ServerEnvironment.getInstance();
        
        String newExpirationLogic = env.getProperty(EXPIRATION_HANDLING_SWITCH);
        if (newExpirationLogic != null)
        {
            // Boolean.parseBoolean gives true only for "true" in any letter case, so a value such
            // as "yes" switches the new logic off.
            this.useNewExpirationLogic = Boolean.parseBoolean(newExpirationLogic);
        }
                
        Logger.log(LogScope.DEBUG, "lock-manager", this, "ISH-CORE-3681", Boolean.toString(this.useNewExpirationLogic));
    }

    @Override
    public LockDao createLockDao()
    {
        LockDaoImpl dao = new LockDaoImpl();
        dao.setUseNewExpirationLogic(this.useNewExpirationLogic);
        return dao;
    }

    @Override
    public LockWaitDao createLockWaitDao()
    {
        // Nothing is shared between calls: each call builds a new LockWaitDao, which fetches its
        // own connection.
        return new LockWaitDao();
    }

}
