package com.dralelor.beehive.foundation.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * An iterator that walks several iterators one after the other, in the order they were added.
 * Iterators may be added while the concatenation is being read.
 */
public class ConcatenationIterator implements Iterator
{
    private final List<Iterator<?>> iterators = new ArrayList<Iterator<?>>();
    /**
     * current only moves forward, so an iterator, once passed, is never read again.
     */
    private int current = 0;
    private Iterator<?> lastReturnedFrom;

    /**
     * Create an empty concatenation.
     */
    public ConcatenationIterator()
    {
    }

    /**
     * Appends an iterator to the concatenation.
     *
     * @param iterator the iterator; null is ignored
     */
    public void addIterator( Iterator<?> iterator )
    {
        if( iterator != null )
        {
            iterators.add( iterator );
        }
    }

    /**
     * @see java.util.Iterator#hasNext()
     */
    @Override
    public boolean hasNext()
    {
        // The size is read on every pass, so an iterator appended after the others ran out makes
        // hasNext true again.
        while( current < iterators.size() )
        {
            if( iterators.get( current ).hasNext() )
            {
                return true;
            }
            current++;
        }
        return false;
    }

    /**
     * @see java.util.Iterator#next()
     */
    @Override
    public Object next()
    {
        if( !hasNext() )
        {
            throw new NoSuchElementException();
        }
        // hasNext has just left current on an iterator with a next element, so that one is read.
        lastReturnedFrom = iterators.get( current );
        return lastReturnedFrom.next();
    }

    /**
     * Removes the last element returned from the iterator it came from, if that iterator
     * supports removal.
     *
     * @see java.util.Iterator#remove()
     */
    @Override
    public void remove()
    {
        if( lastReturnedFrom == null )
        {
            throw new IllegalStateException( "next() has not been called" );
        }
        lastReturnedFrom.remove();
        // Clearing it makes a second remove without a call to next throw IllegalStateException.
        lastReturnedFrom = null;
    }
}
