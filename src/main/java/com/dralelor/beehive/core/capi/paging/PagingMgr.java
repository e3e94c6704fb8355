package com.dralelor.beehive.core.capi.paging;

import com.dralelor.beehive.core.capi.common.Manager;

import java.util.Enumeration;
import java.util.Iterator;

/**
 * PagingMgr. For now the pagemgr will be a session scoped manager that will
 * allow caching pageable objects for reuse across several pipeline nodes on the same context.
 * For example, if multiple nodes will need to scroll between two pages, on the same request,
 * then the pageable object could be stored in this session-level registry.
 * 
 */
public interface PagingMgr extends Manager
{    
    /**
     * Registry name of the paging manager.
     */
    public static final String REGISTRY_NAME="PagingMgr";
    
    /**
     * Registers the pageable element with the given id
     * @param id the unique id of the pageable element
     * @param pageable the element that handles paging access to an undelying iterator
     */
    public void registerPageable(final String id, final PageableIterator pageable);
    
    /**
     * Locates the PageableIterator instance that was registered with the specified id,
     * @param id the id that was used to register the pageable object
     * @return PageableIterator  
     */
    public PageableIterator lookupPageable(final String id);
    
    /**
     * Creates and registers an Enumeration and page size to create 
     * a PageableIterator object, using the same Enumeration
     * to create an iterator to walk through the collection
     * 
     * @param collection to be converted to a paging iterator
     * @return PageableIterator
     */
    public PageableIterator createPageable(final Enumeration collection, final int pageSize);

    /**
     * Same as method above, but just provides an iterator
     * instead of an enumeration.
     * @param iterator to be used to walk through the data collection
     * @return PageableIterator the pageable iterator
     */
    public PageableIterator createPageable(final Iterator iterator, final int pageSize);

    /**
     * Returns a PageableIterator with no data and with no elements. Never fails.
     * 
     * @return PageableIterator 
     */
    public PageableIterator createEmptyPageable();

    
}
