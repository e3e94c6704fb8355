package com.dralelor.beehive.foundation.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An iterator over the elements of another iterator that meet a {@link FilterCondition}. The
 * source is read ahead by one element to answer {@link #hasNext()}.
 *
 * @param <T> the type of the elements
 */
public class FilterIterator<T> implements Iterator<T>
{
    private final Iterator<?> source;
    private final FilterCondition condition;
    /**
     * The element read ahead; only meaningful while nextFound is true, since the source may yield
     * null elements.
     */
    private T nextElement;
    private boolean nextFound = false;

    /**
     * Create a filter over a source.
     *
     * @param source the iterator to filter; null is an empty sequence
     * @param condition the condition the elements must meet; null lets every element pass
     */
    public FilterIterator( Iterator<?> source, FilterCondition condition )
    {
        this.source = source;
        this.condition = condition;
    }

    /**
     * @see java.util.Iterator#hasNext()
     */
    @Override
    public boolean hasNext()
    {
        // Repeated calls return the element already read ahead instead of consuming another one
        // from the source.
        if( nextFound )
        {
            return true;
        }
        if( source == null )
        {
            return false;
        }
        while( source.hasNext() )
        {
            Object element = source.next();
            if( condition == null || condition.isValid( element ) )
            {
                // The cast is unchecked, so an element of the wrong type fails where the caller
                // uses it, not here.
                @SuppressWarnings( "unchecked" )
                T typed = (T)element;
                nextElement = typed;
                nextFound = true;
                return true;
            }
        }
        return false;
    }

    /**
     * @see java.util.Iterator#next()
     */
    @Override
    public T next()
    {
        if( !hasNext() )
        {
            throw new NoSuchElementException();
        }
        T result = nextElement;
        // Cleared so the iterator keeps no reference to an element it has already handed out.
        nextElement = null;
        nextFound = false;
        return result;
    }
}
