package com.dralelor.beehive.core.internal.domain;

import com.dralelor.beehive.core.capi.cache.BeanLRUCache;
import com.dralelor.beehive.core.capi.common.SystemException;

/**
 * One cache instance is shared by all callers, keyed by domain name.
 */
public class DomainLRUCache extends BeanLRUCache
{
    // thread safe singleton
    
    private static final DomainLRUCache instance = new DomainLRUCache();
    
    public static DomainLRUCache getInstance()
    {
        return instance;
    }

    public void putDomain(DomainPO po) throws SystemException
    {
        // Null domains and domains without a name are silently not cached.
        if (po != null)
        {
            String name = po.getDomainName();
            if (name != null)
            {
                put(name, po);
            }
        }
    }
    
    public void removeDomain(DomainPO po) throws SystemException
    {
        if (po != null)
        {
            String name = po.getDomainName();
            if (name != null)
            {
                remove(name);
            }
        }
    }
    
    /**
     * Returns the cached domain for the given name.
     * 
     * If the cached instance no longer carries the given name, the entry is moved to the
     * instance's current name and null is returned.
     * 
     * @param key the unique domain name
     * @return the cached DomainPO instance, or null
     * @throws SystemException
     */
    public DomainPO getDomainByName(String key) throws SystemException
    {
        if (key == null)
        {
            return null;
        }
        DomainPO instance = (DomainPO) get(key);
        if (instance == null)
        {
            return null;
        }
        else if (!key.equals(instance.getDomainName()))
        {
            remove(key);
            putDomain(instance); // store "true" name
            return null;
        }    
        return instance;
    }
}
