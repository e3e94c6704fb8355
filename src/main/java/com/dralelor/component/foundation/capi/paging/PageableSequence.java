package com.dralelor.component.foundation.capi.paging;

import com.dralelor.beehive.core.capi.paging.PageableIterator;
import com.dralelor.beehive.core.capi.util.UUIDMgr;
import com.dralelor.beehive.core.internal.log.APIViolationLogger;
import com.dralelor.beehive.foundation.util.ResettableIterator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Implementation of PageableIterator based on an existing Iterator.
 *
 */
public class PageableSequence
	implements
		PageableIterator {
	/**
	 * Generated serial version UID
	 */
	private static final long serialVersionUID = 1946412097L;

	/**
	 * Contains fetched elements for current page.
	 * (Necessary for behavior / correctness of 'hasNext' / 'next' combination.)
	 */
	protected ArrayList	cache;

	/**
	 * Page size.
	 */
	protected int pageSize;

	/**
	 * Current page (index).
	 */
	protected int pageIndex;

	/**
	 * Index into cache. (0 for 1st element.)
	 */
	protected int elementIndex;

	/**
	 * Total number of elements to iterator over.
	 */
	protected int elementCount;

	/**
	 * Elements to iterate over.
	 */
	protected Iterator elements;

	/**
	 * UUID for pageable identification.
	 */
	protected String id;

	/**
	 * Constructor
	 * @param elements
	 * @param total
	 * @param pageSize
	 */
	public PageableSequence ( Iterator elements, int total, int pageSize )
	{
		// The page size must be greater than 0, because getPageCount and isOnCurrentPage divide by
		// it.
		this.pageSize = pageSize;
		this.elementCount = total;
		this.elements = elements;
		this.id = UUIDMgr.getInstance().createUUIDString();
		this.cache = new ArrayList( pageSize );
		// With a total of 0 the page count is 0, so this call is ignored and the page index stays
		// 0.
		this.setPage( 0 );
	}

	/* (non-Javadoc)
	 * @see com.dralelor.beehive.core.capi.paging.PageableIterator#getID()
	 */
	public String getID()
	{
		return this.id;
	}

	/* (non-Javadoc)
	 * @see com.dralelor.beehive.core.capi.paging.PageableIterator#getPageSize()
	 */
	public int getPageSize()
	{
		return this.pageSize;
	}

	/* (non-Javadoc)
	 * @see com.dralelor.beehive.core.capi.paging.PageableIterator#setPageSize(int)
	 */
	public void setPageSize( int size )
	{
		// Sizes of 0 or less are ignored and the current size is kept.
		if ( size > 0 )
		{
			this.pageSize = size;
		}
		this.resetPages();
	}

	/* (non-Javadoc)
	 * @see com.dralelor.beehive.core.capi.paging.PageableIterator#getPageCount()
	 */
	public int getPageCount()
	{
		// Rounds up. For example, 25 elements with a page size of 10 gives 3 pages.
		return (int)Math.ceil( (double)this.getElementCount() / (double)this.getPageSize() );
	}

	/* (non-Javadoc)
	 * @see com.dralelor.beehive.core.capi.paging.PageableIterator#getElementCount()
	 */
	public int getElementCount()
	{
		return this.elementCount;
	}

	/* (non-Javadoc)
	 * @see com.dralelor.beehive.core.capi.paging.PageableIterator#getPrevPage()
	 */
	public int getPrevPage()
	{
		// Returns -1 on the first page.
		return this.pageIndex - 1;
	}

	/* (non-Javadoc)
	 * @see com.dralelor.beehive.core.capi.paging.PageableIterator#getPage()
	 */
	public int getPage()
	{
		return this.pageIndex;
	}

	/* (non-Javadoc)
	 * @see com.dralelor.beehive.core.capi.paging.PageableIterator#getNextPage()
	 */
	public int getNextPage()
	{
		int next = this.getPage() + 1;
		if ( next < this.getPageCount() )
		{
			return next;
		}
		// -1 marks that there is no next page.
		return -1;
	}

	/* (non-Javadoc)
	 * @see com.dralelor.beehive.core.capi.paging.PageableIterator#setPage(int)
	 */
	public void setPage( int page )
	{
		// Out-of-range pages are ignored without an error, and the current page is kept.
		if ( page >= 0 && page < this.getPageCount () )
		{
			if ( page > this.pageIndex )
			{
				this.cache.clear();
			}
			this.pageIndex = page;
			this.elementIndex = 0;
		}
	}

	/* (non-Javadoc)
	 * @see com.dralelor.beehive.core.capi.paging.PageableIterator#getPageStart()
	 */
	public int getPageStart()
	{
		// 1-based. For example, page 2 with a size of 10 and 25 elements gives 21. With no
		// elements it gives 0.
		return Math.min( this.getPage() * this.getPageSize() + 1, this.getElementCount() );
	}

	/* (non-Javadoc)
	 * @see com.dralelor.beehive.core.capi.paging.PageableIterator#getPageEnd()
	 */
	public int getPageEnd()
	{
		// For the same example this gives min(30, 25) = 25.
		return Math.min( ( this.getPage() + 1 ) * this.getPageSize(), this.getElementCount() );
	}

	/* (non-Javadoc)
	 * @see com.dralelor.beehive.core.capi.paging.PageableIterator#isFirstPage()
	 */
	public boolean isFirstPage()
	{
		return this.pageIndex == 0;
	}

	/* (non-Javadoc)
	 * @see com.dralelor.beehive.core.capi.paging.PageableIterator#isLastPage()
	 */
	public boolean isLastPage()
	{
		return this.pageIndex + 1 >= this.getPageCount ();
	}

	/* (non-Javadoc)
	 * @see com.dralelor.beehive.core.capi.paging.PageableIterator#hasNext()
	 */
	public boolean hasNext()
	{
		// Absolute 0-based position in the whole sequence; it is true only while that position
		// lies on the current page and below the element count.
		int index = ( this.getPage() * this.getPageSize() ) + this.elementIndex;
		return this.isOnCurrentPage( index );
	}

	/* (non-Javadoc)
	 * @see com.dralelor.beehive.core.capi.paging.PageableIterator#next()
	 */
	public Object next()
		throws
			NoSuchElementException
	{
		/*
		 * Check if there is another element on current page.
		 */
		int index = ( this.getPage() * this.getPageSize() ) + this.elementIndex;
		if ( !this.isOnCurrentPage( index ) )
		{
			throw new NoSuchElementException();
		}
		/*
		 * Fetch object to return.
		 */
		this.prefetch();
		Object obj = this.cache.get( this.elementIndex );
		++this.elementIndex;
		/*
		 * Check if we got an object at all, if not
		 * the previous call to 'prefetch' encountered
		 * an 'NoSuchElementException' and returned 'nil'.
		 * This however restricts usage to pageables
		 * which never return 'nil'. 
		 */
		if ( obj == null )
		{
			throw new NoSuchElementException();
		}
		return obj;
	}

	/* (non-Javadoc)
	 * @see com.dralelor.beehive.core.capi.paging.PageableIterator#reset()
	 */
	public void reset()
	{
		this.elementIndex = 0;
	}

	/* (non-Javadoc)
	 * @see com.dralelor.beehive.core.capi.paging.PageableIterator#resetPages()
	 */
	public void resetPages()
	{
		/*
		 * Do nothing - this implementation does not support buffering
		 * of pages. When re-created from a paging descriptor,
		 * the pageable is already in the state requested by the descriptor.
		 */
	}

	/* (non-Javadoc)
	 * @see com.dralelor.beehive.core.capi.paging.PageableIterator#toSequence()
	 */
	public Iterator toSequence()
	{
		// Returns the underlying iterator itself, which is shared with this pageable, so reading
		// it moves the position this pageable fetches from.
		return this.elements;
	}

	/**
	 * Returns true if the element with the given index is on the current
	 * page.
	 * @param index Index of the element in the elements list.
	 * @return
	 */
	private boolean isOnCurrentPage( int index )
	{
		// Integer division maps the position to its page. For example, position 23 with a size of
		// 10 is on page 2.
		return this.getPage() == index / this.getPageSize() && index < this.getElementCount();
	}

    /**
     * Returns sane clone of this PageableIterator.
     *
     * One example for use of this method is to invoke it before
     * storing a PageableIterator in a ServletSession attribute
     * or in a pipeline dictionary which will persist after
     * a Pipeline Interaction (e.g. error during pipeline execution,
     * pipelet failure, endNode with ProcInit, and so forth).
     *
     * @return A reusable/usable clone of this PageableIterator.
     */
    public ResettableIterator cloneIterator()
    {
        return this;
    }

	/* (non-Javadoc)
	 * @see java.util.Iterator#remove()
	 */
	public void remove()
		throws
			UnsupportedOperationException
	{
		throw new UnsupportedOperationException ();
	}

	/* (non-Javadoc)
	 * @see com.dralelor.beehive.core.capi.paging.PageableIterator#close()
	 */
	public void close ()
	{
		/*
		 * Do nothing - the underlying iterator
		 * is managed & closed by the pageable manager.
		 */
	}

	/**
	 * Retrieves the next item from the elements into the cache
	 * (if there is one).
	 */
	private synchronized void prefetch()
	{
		synchronized ( this.cache )
		{
			/*
			 * No need to prefetch if cache is already full or
			 * if the element to be fetched is already in the cache.
			 */
			if ( this.cache.size() >= this.getPageSize() || this.cache.size() > this.elementIndex )
			{
                APIViolationLogger.logResettableIteratorReadFromBuffer();
				return;
			}
			Object obj = null;
			try
			{
				/*
				 * NB: This might return 'nil' as we intend to 'cache'
				 * the outcome of 'next' regardless of the result.
				 */
				obj = this.elements.next ();
			}
			catch( NoSuchElementException exp )
			{
				/* NoSuchElementExceptions can happen if there are fewer elements than expected (it might be totally empty) */
			}
			// Null is cached when the underlying iterator runs out early, so next() then throws
			// NoSuchElementException for that slot.
			this.cache.add( obj );
		}
	}
}
