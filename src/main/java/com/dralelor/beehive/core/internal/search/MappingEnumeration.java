/*
 * Adapts an Enumeration so each element passes through the mapper's resolve as it is taken. The
 * Iterator methods forward to their Enumeration counterparts, so both walk the same cursor.
 */
package com.dralelor.beehive.core.internal.search;

import com.dralelor.beehive.core.capi.search.ResultMapper;

import java.util.Enumeration;
import java.util.Iterator;

/**
 * Helper class to map different types of Enumerations.
 */
public class MappingEnumeration
    implements Enumeration, Iterator
{
    // ----- fields ------------------------------------------------------

    protected Enumeration delegate;

    protected ResultMapper mapper;

    // ----- constructors ------------------------------------------------------

    public MappingEnumeration(Enumeration delegate, ResultMapper mapper)
    {
        this.delegate = delegate;
        this.mapper = mapper;
    }

    // ----- Enumeration methods ------------------------------------------------------

    public boolean hasMoreElements()
    {
        return delegate.hasMoreElements();
    }


    public boolean hasNext()
    {
        return hasMoreElements();
    }


    public Object nextElement()
    {
        return mapper.resolve(delegate.nextElement());
    }


    public Object next()
    {
        return nextElement();
    }


    /**
     * Removal is refused, since a plain Enumeration offers no way to delete from its source.
     */
    public void remove() throws UnsupportedOperationException
    {
        throw new UnsupportedOperationException();
    }
}
