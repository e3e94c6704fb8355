package com.dralelor.beehive.foundation.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * The iterator of a template loop. It walks a part of a source sequence, from the element at
 * index <code>begin</code> up to and including the element at index <code>end</code> (a negative
 * end means up to the last element), taking every <code>step</code>-th element, and it is the
 * loop status object of the loop: it tells the number and index of the current element and
 * whether it is the first, the last, an even or an odd one.
 */
public class ExtendedIterator implements Iterator
{
    private final Iterator<?> source;
    private final int length;
    private final int begin;
    private final int end;
    private final int step;

    /** index in the source of the next element to be read from the source */
    private int sourceIndex = 0;
    /** index in the source of the element read ahead, valid while nextFound is set */
    private int nextIndex = -1;
    private Object nextElement;
    private boolean nextFound = false;

    /** number of elements returned so far */
    private int count = 0;
    /** index in the source of the element returned last */
    private int index = -1;

    /**
     * Create a loop iterator.
     *
     * @param source the source sequence; null is an empty sequence
     * @param length the number of elements of the source, or -1 if it is not known
     * @param begin the index of the first element to take (values below 0 count as 0)
     * @param end the index of the last element to take, or a negative value for no limit
     * @param step the distance between the elements taken (values below 1 count as 1)
     */
    public ExtendedIterator( Iterator<?> source, int length, int begin, int end, int step )
    {
        this.source = source;
        this.length = length;
        // A negative begin is treated as 0, so the loop starts at the first element.
        this.begin = Math.max( 0, begin );
        this.end = end;
        // The step is at least 1, because a step of 0 would make the modulo below divide by zero.
        this.step = Math.max( 1, step );
    }

    /**
     * @see java.util.Iterator#hasNext()
     */
    @Override
    public boolean hasNext()
    {
        // One element is read ahead and held, so hasNext can be called many times without skipping
        // elements.
        if( nextFound )
        {
            return true;
        }
        if( source == null )
        {
            return false;
        }
        // Reading stops once the index passes end, so elements after end are never pulled from the
        // source.
        while( ( end < 0 || sourceIndex <= end ) && source.hasNext() )
        {
            Object element = source.next();
            int i = sourceIndex++;
            // Example: begin 2 and step 3 take the elements at indexes 2, 5, 8 and so on.
            if( i >= begin && ( i - begin ) % step == 0 )
            {
                nextElement = element;
                nextIndex = i;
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
    public Object next()
    {
        if( !hasNext() )
        {
            throw new NoSuchElementException();
        }
        Object result = nextElement;
        index = nextIndex;
        count++;
        // Dropping the reference lets the returned element go once the caller is done with it.
        nextElement = null;
        nextFound = false;
        return result;
    }

    /**
     * @return the number of elements returned so far, 1 for the first element
     */
    public int getCount()
    {
        return count;
    }

    /**
     * @return the index in the source sequence of the current element, -1 before the first
     */
    public int getIndex()
    {
        return index;
    }

    /**
     * @return true if the current element is the first one of the loop
     */
    public boolean isFirst()
    {
        return count == 1;
    }

    /**
     * @return true if the current element is the last one of the loop
     */
    public boolean isLast()
    {
        // This calls hasNext, which may read ahead in the source. When nothing more matches, it
        // reads on to the end or to the end of the source.
        return count > 0 && !hasNext();
    }

    /**
     * @return true if the number of the current element is even
     */
    public boolean isEven()
    {
        // The count > 0 test keeps isEven false before the first element.
        return count > 0 && count % 2 == 0;
    }

    /**
     * @return true if the number of the current element is odd
     */
    public boolean isOdd()
    {
        // Before the first element count is 0, and 0 % 2 is 0, so this is false without a separate
        // test.
        return count % 2 == 1;
    }

    /**
     * @return the index of the first element taken
     */
    public int getBegin()
    {
        return begin;
    }

    /**
     * @return the index of the last element taken, negative for no limit
     */
    public int getEnd()
    {
        return end;
    }

    /**
     * @return the distance between the elements taken
     */
    public int getStep()
    {
        return step;
    }

    /**
     * @return the number of elements of the source sequence, or -1 if it is not known
     */
    public int getLength()
    {
        return length;
    }
}
