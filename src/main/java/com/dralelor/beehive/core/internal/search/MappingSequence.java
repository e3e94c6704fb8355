/*
 * Wraps an iterator and passes each element through the mapper's resolve on every call to next,
 * with nothing cached between calls; removal is not supported.
 */
package com.dralelor.beehive.core.internal.search;

import com.dralelor.beehive.core.capi.paging.PageableIterator;
import com.dralelor.beehive.core.capi.search.ResultMapper;
import com.dralelor.beehive.core.internal.jdbc.JDBCSequence;

import java.util.Iterator;

/**
 * Helper class to map different types of Iterators.
 */
@SuppressWarnings("unchecked")
public class MappingSequence
    implements Iterator<Object>
{
    // ----- fields ------------------------------------------------------

    public Iterator delegate;

    public ResultMapper mapper;

    // ----- constructors ------------------------------------------------------

    public MappingSequence(Iterator delegate, ResultMapper mapper)
    {
        this.delegate = delegate;
        this.mapper = mapper;
    }

    // ----- Iterator methods ------------------------------------------------------

    public boolean hasNext()
    {
    	return delegate.hasNext();
    }

    public Object next()
    {
        return mapper.resolve(delegate.next());
    }

    public void close()
    {
        // Only a pageable delegate, a JDBC sequence or another MappingSequence gets closed. A
        // nested MappingSequence passes the call down the chain, and any other iterator is left
        // open.
        if (delegate instanceof PageableIterator)
            ((PageableIterator)delegate).close();
        else if (delegate instanceof JDBCSequence)
            ((JDBCSequence)delegate).close();
        else if (delegate instanceof MappingSequence)
            ((MappingSequence)delegate).close();
    }

    public void remove() throws UnsupportedOperationException 
    {
    	throw new UnsupportedOperationException();
    }
}
