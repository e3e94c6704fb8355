package com.dralelor.component.foundation.capi.paging;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.paging.PageableIterator;
import com.dralelor.beehive.core.capi.paging.PagingMgr;
import com.dralelor.beehive.foundation.util.FileIteratorImpl;
import com.dralelor.beehive.foundation.util.Iterators;
import com.dralelor.beehive.foundation.util.ResettableIterator;
import com.dralelor.beehive.orm.capi.common.ORMQueryCollection;

import java.util.Collection;
import java.util.Iterator;

public class PagingHelper
{
	/**
	 * Creates an "in memory" Pageable based on a collection.
	 * @param collection
	 * @param pagesize
	 * @return
	 */
	public static PageableIterator createPageable( ORMQueryCollection collection, int pagesize )
	{
	    return createPageable( collection.sequence(), pagesize );
	}

	/**
	 * Creates a PageableIterator based on an iterator. The iterator in
	 * turn is then counted to get the total number of the elements. An
	 * iterator that is not resettable is wrapped into a resettable one
	 * as it needs to be re-iterated.
	 * @param iterator
	 * @param pagesize
	 * @return
	 * @throws SystemException
	 */
	public static PageableIterator createPageable( Iterator iterator, int pagesize ) throws SystemException
	{
	    // File iterators report their own count, so they are not walked here.
	    if (iterator instanceof FileIteratorImpl ) 
        {
            return createPageable( iterator, ((FileIteratorImpl)iterator).getElementCount(), pagesize );
        }
        else 
        {
            ResettableIterator iter = null;
            if ( iterator instanceof ResettableIterator )
                iter = (ResettableIterator) iterator;
            else 
                iter = Iterators.createResettableIterator(iterator);
            
            int count = 0;
            // Reads every element once to count it, which is a full pass over the data before any
            // paging.
            while ( iter.hasNext() )
            {
                // just iterate and count each element to figure out size
                count++;
                iter.next();
            }
            // rewind to start
            iter.reset();
            return createPageable( iter, count, pagesize); 
        }
	}

    /**
     * Creates an "in memory" Pageable based on a collection.
     * @param elements
     * @param pagesize
     * @return
     */
	public static PageableIterator createPageable( Collection elements, int pagesize  ) throws SystemException
    {        
        // Uses the collection's size as the total, so the collection must not change size while it
        // is being paged.
        return createPageable( elements.iterator(), elements.size(), pagesize );
    }
    /**
     * Creates a PageableIterator based on an iterator and its length.
     * 
     * @param elements
     * @param length
     * @param pagesize
     * @return
     * @throws SystemException
     */
    public static PageableIterator createPageable( Iterator elements, int length, int pagesize )
        throws SystemException
    {
        PagingMgr pagingMgr = (PagingMgr) NamingMgr.getInstance().lookupManager( "PagingMgr" );
        
        PageableIterator pageable = pagingMgr.createPageable( elements, length );
        
        // A page size of 0 or less puts all elements on a single page. For example, 40 elements
        // with a page size of 0 become one page of 40.
        pageable.setPageSize( pagesize > 0 ? pagesize:length );
        
        // Registration lets the pageable be found again later by its ID.
        pagingMgr.registerPageable( pageable.getID(), pageable );
        return pageable;
    }
}
