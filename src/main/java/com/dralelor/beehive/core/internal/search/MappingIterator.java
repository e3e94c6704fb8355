package com.dralelor.beehive.core.internal.search;

import com.dralelor.beehive.core.capi.search.ResultMapper;

import java.util.Enumeration;
import java.util.Iterator;

/**
 * Helper class to map different types of Iterators without the
 * changes of Collections mapping cached. The mapper is responsible
 * for this volatile behavior.
 */
public class MappingIterator
    implements Enumeration, Iterator
{
    // ----- fields ------------------------------------------------------

    protected Iterator delegate;

    protected ResultMapper mapper;

    // ----- constructors ------------------------------------------------------

    public MappingIterator(Iterator delegate, ResultMapper mapper)
    {
        this.delegate = delegate;
        this.mapper = mapper;
    }

    // ----- Enumeration methods ------------------------------------------------------

    public boolean hasMoreElements()
    {
        return delegate.hasNext();
    }

    
    public Object nextElement()
    {
        return mapper.resolve(delegate.next());
    }


    public boolean hasNext()
    {
        return hasMoreElements();
    }


    public Object next()
    {
        return nextElement();
    }


    public void remove() throws UnsupportedOperationException
    {
        // Read-only; removing through the mapped view is not supported.
        throw new UnsupportedOperationException();
    }
}
