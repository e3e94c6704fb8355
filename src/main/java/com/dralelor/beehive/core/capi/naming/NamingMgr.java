package com.dralelor.beehive.core.capi.naming;

import com.dralelor.beehive.core.capi.common.Factory;
import com.dralelor.beehive.core.capi.common.Manager;
import com.dralelor.beehive.core.capi.common.Provider;
import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.internal.naming.NamingMgrImpl;
import com.dralelor.beehive.orm.capi.common.ORMObject;

/**
 * Naming Manager for central access to component lookup services.
 *
 */
public abstract class NamingMgr implements Manager
{
    /**
     * Set to true for duration of migration execution.
     */
    private static boolean lock = false;

    /**
     * Return a static instance of the implementation of the interface.
     *
     * @return       an instance of the implementation class of the manager
     */
    public static NamingMgr getInstance()
    {
    	// While locked, every caller fails fast instead of getting an instance before migration
    	// has finished.
    	if(lock) {
    		throw new SystemException("Early initialization of NamingMgr. It is locked for migration.");
    	}
    	// Every non-locked call delegates to the single implementation instance.
    	return NamingMgrImpl.getInstance();
    }
    
    /**
     * Not synchronized and the flag is not volatile, so other threads may see the change late;
     * callers must pair true with a later false or lookups stay blocked.
     */
    public static void lock(boolean l) {
    	lock = l;
    }


    /**
     * Helper function to resolve a Manager instance by name.
     *
     * @param name the Manager name
     * @return a Manager instance
     */
    public abstract Manager lookupManager(String name);

    /**
     * Helper function to resolve a Factory by name.
     *
     * @param name the Factory name
     * @return a Factory instance
     */
    public abstract Factory<?, ?> lookupFactory(String name);

    /**
     * Helper function to resolve a Factory for a class.
     *
     * @param clazz class
     * @return a Factory instance
     */
    public abstract <T extends ORMObject, F extends Factory<?, ?>> F lookupFactory(Class<T> clazz);

    /**
     * Helper function to resolve a Provider instance by name.
     *
     * @param name the Provider name
     * @return a Provider instance
     */
    public abstract  Provider lookupProvider(String name);
}
