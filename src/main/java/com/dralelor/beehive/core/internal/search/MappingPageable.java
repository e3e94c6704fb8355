/*
 * Wraps a pageable result so its elements come out mapped while all paging state stays with the
 * wrapped iterator. Element access is inherited from MappingSequence, and paging, reset and close
 * calls are forwarded unchanged to the delegate. The copies made by cloneIterator and toSequence
 * keep the same mapper.
 */
package com.dralelor.beehive.core.internal.search;

import com.dralelor.beehive.core.capi.paging.PageableIterator;
import com.dralelor.beehive.core.capi.search.ResultMapper;
import com.dralelor.beehive.foundation.util.ResettableIterator;

import java.util.Iterator;

public class MappingPageable
    extends MappingSequence
    implements PageableIterator
{
    // ----- fields ------------------------------------------------------

    public PageableIterator delegate;

    // ----- constructors ------------------------------------------------------

    public MappingPageable(PageableIterator delegate, ResultMapper mapper)
    {
        super(delegate, mapper);
        // This field hides the inherited delegate of the same name; both must point to the same
        // iterator so paging calls and the inherited hasNext and next share one cursor.
        this.delegate = delegate;
    }

    // ----- PageableIterator methods ------------------------------------------------------

    public String getID()
    {
        return delegate.getID();
    }

    
    public int getPageSize()
    {
        return delegate.getPageSize();
    }

    
    public void setPageSize(int size)
    {
        delegate.setPageSize(size);
    }

    
    public int getPageCount()
    {
        return delegate.getPageCount();
    }

    
    public int getElementCount()
    {
        return delegate.getElementCount();
    }

    
    public int getPrevPage()
    {
        return delegate.getPrevPage();
    }

    
    public int getNextPage()
    {
        return delegate.getNextPage();
    }

    
    public int getPage()
    {
        return delegate.getPage();
    }

    
    public void setPage(int page)
    {
        delegate.setPage(page);
    }

    
    public int getPageStart()
    {
        return delegate.getPageStart();
    }

    
    public int getPageEnd()
    {
        return delegate.getPageEnd();
    }

    
    public boolean isFirstPage()
    {
        return delegate.isFirstPage();
    }

    
    public boolean isLastPage()
    {
        return delegate.isLastPage();
    }

    
    public void reset()
    {
        delegate.reset();
    }

    
    public void resetPages()
    {
        delegate.resetPages();
    }

    
    public ResettableIterator cloneIterator()
    {
        // The clone is cast back to PageableIterator, so the delegate's clone must be pageable as
        // well or the cast fails.
        return new MappingPageable((PageableIterator)delegate.cloneIterator(), mapper);
    }

    
    public Iterator toSequence()
    {
        // The sequence view is wrapped in a plain MappingSequence, so its elements are still
        // mapped but paging methods are not offered.
        return new MappingSequence(delegate.toSequence(), mapper);
    }

    
    public void close()
    {
        delegate.close();
    }
}
