/*
 * Keeps pageable iterators in a process-wide registry keyed by id so they can be fetched again
 * later, and creates new pageables over iterators or enumerations. Registering and looking up both
 * clone, so the stored entry and each caller hold separate cursors over a shared buffer. The
 * registry can be resized or switched off with setCacheSize.
 */
package com.dralelor.beehive.core.internal.paging;

import com.dralelor.beehive.core.capi.common.ManagerImpl;
import com.dralelor.beehive.core.capi.paging.PageableIterator;
import com.dralelor.beehive.core.capi.paging.PagingMgr;
import com.dralelor.beehive.core.internal.util.orm.AutoORMAttachPageableIteratorWrapper;
import com.dralelor.kernel.cache.util.ConcurrentLookupMapWithPinning;

import java.util.Enumeration;
import java.util.Iterator;

public class PagingMgrImpl extends ManagerImpl implements PagingMgr {

    /** The instance. */
    private static PagingMgr instance = null;
    
    private ConcurrentLookupMapWithPinning cache;

    private boolean cacheEnabled = true;
    
    private PagingMgrImpl() {
        super();
        cache = new ConcurrentLookupMapWithPinning(100, 16, 2);
    }

    /**
     * Lazily creates the single instance; synchronized so concurrent first calls cannot create
     * two.
     */
    public static synchronized PagingMgr getInstance() {
        if (instance == null) {
            instance = new PagingMgrImpl();
        }

        return instance;
    }

    /**
     * @see com.dralelor.beehive.core.capi.paging.PagingMgr#registerPageable(java.lang.String, com.dralelor.beehive.core.capi.paging.PageableIterator)
     */
    public void registerPageable(String id, PageableIterator aPageable) {

        // While disabled, registrations are dropped silently; lookups then find nothing because
        // the map was cleared when disabling.
        if (!cacheEnabled)
            return;
        
        if (id == null) {
            return;
        }

        // A null pageable removes the entry, so the same call also unregisters.
        if (aPageable != null) {
            // Stored as a clone so later iteration by the caller does not move the stored page
            // position.
            PageableIterator clone = (PageableIterator) aPageable.cloneIterator();
            cache.put(id, clone);
        }
        else {
            cache.remove(id);
        }
    }

    public void unregisterAllPageables() {
        cache.clear();
    }

    /**
     * @see com.dralelor.beehive.core.capi.paging.PagingMgr#lookupPageable(java.lang.String)
     */
    public PageableIterator lookupPageable(String id){
        if (id == null) {
            return null;
        }
        PageableIterator pageable = (PageableIterator) cache.get(id);
        if (pageable != null) {
            // clone the pageable to avoid issues with multiple instances
            pageable = (PageableIterator) pageable.cloneIterator();

            pageable = AutoORMAttachPageableIteratorWrapper.wrap(pageable);
        }
        return pageable;
    }

    public void setCacheSize(int size, int concurrencyLevel, int segments){
        if (size > 0) {
            // A new map replaces the old one, so all registered pageables are dropped on resize.
            cache = new ConcurrentLookupMapWithPinning(size, concurrencyLevel, segments);
            cacheEnabled = true;
        }
        else   {
            cache.clear();
            cacheEnabled = false;
        }
    }

    public int getCacheSize(){
        // Reports 0 while disabled, whatever limit the map was built with.
        return cacheEnabled ? cache.pinnedMaxSize() : 0;
    }

    public int getRegisteredPageableCount(){
        return cacheEnabled ? cache.size() : 0; 
    }

    public PageableIterator createPageable(Enumeration elements, int total)
    {
        // Uses total + 1 as the page size, so all elements land on one page.
        return new PageableIteratorImpl(elements, total);
    }

    public PageableIterator createPageable(Iterator elements, int total)
    {
        return new PageableIteratorImpl(elements, total);
    }

    public PageableIterator createEmptyPageable()
    {
        return PageableIteratorImpl.getEmptyPageable();
    }
}
