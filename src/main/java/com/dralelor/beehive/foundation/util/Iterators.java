package com.dralelor.beehive.foundation.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Factory methods for the iterators of the platform: plain iterators over collections, maps,
 * enumerations and arrays, resettable, sorted and template loop iterators.
 */
public final class Iterators
{
    /**
     * Not instantiable; the class offers only static factories.
     */
    private Iterators()
    {
    }

    /**
     * @return an empty resettable iterator
     */
    public static ResettableIterator createEmptyIterator()
    {
        return ResettableIteratorImpl.getEmptyIterator();
    }

    /**
     * @param collection a collection; null is an empty sequence
     * @param <T> the type of the elements
     * @return an iterator over the elements of the collection
     */
    public static <T> Iterator<T> createIterator( Collection<T> collection )
    {
        // This is the collection's own iterator, so remove, where supported, changes the
        // collection.
        return collection == null ? Collections.<T>emptyIterator() : collection.iterator();
    }

    /**
     * @param map a map; null is an empty sequence
     * @param <T> the type of the values
     * @return an iterator over the values of the map
     */
    public static <T> Iterator<T> createIterator( Map<?, T> map )
    {
        // Only the values are visited; remove on this iterator drops the whole mapping from the
        // map.
        return map == null ? Collections.<T>emptyIterator() : map.values().iterator();
    }

    /**
     * @param enumeration an enumeration; null is an empty sequence
     * @param <T> the type of the elements
     * @return an iterator over the rest of the enumeration
     */
    public static <T> Iterator<T> createIterator( Enumeration<T> enumeration )
    {
        // The iterator from asIterator throws UnsupportedOperationException on remove.
        return enumeration == null ? Collections.<T>emptyIterator() : enumeration.asIterator();
    }

    /**
     * @param array an array; null is an empty sequence
     * @param <T> the type of the elements
     * @return an iterator over the elements of the array
     */
    public static <T> Iterator<T> createIterator( T[] array )
    {
        if( array == null )
        {
            return Collections.<T>emptyIterator();
        }
        // Copying into a list means remove changes only the copy, and later changes to the array
        // are not seen.
        List<T> list = new ArrayList<T>( array.length );
        Collections.addAll( list, array );
        return list.iterator();
    }

    /**
     * @param iterator a sequence; null is an empty sequence
     * @return a resettable iterator over the sequence, buffering what it reads
     */
    public static ResettableIterator createResettableIterator( Iterator iterator )
    {
        return new ResettableIteratorImpl( iterator );
    }

    /**
     * @param enumeration a sequence; null is an empty sequence
     * @return a resettable iterator over the sequence, buffering what it reads
     */
    public static ResettableIterator createResettableIterator( Enumeration enumeration )
    {
        return new ResettableIteratorImpl( enumeration );
    }

    /**
     * Reads a sequence to its end and returns its elements sorted.
     *
     * @param iterator the sequence; null is an empty sequence
     * @param comparator the order; equal elements keep their order
     * @param <T> the type of the elements
     * @return an iterator over the sorted elements
     */
    public static <T> Iterator<T> createSortedIterator( Iterator<? extends T> iterator, Comparator<? super T> comparator )
    {
        // The whole source is read first, so a source without an end never returns.
        List<T> list = new ArrayList<T>();
        if( iterator != null )
        {
            while( iterator.hasNext() )
            {
                list.add( iterator.next() );
            }
        }
        // A null comparator sorts by natural order, which needs the elements to be Comparable.
        Collections.sort( list, comparator );
        return list.iterator();
    }

    /**
     * Creates the iterator of a template loop over a sequence of unknown length.
     *
     * @param iterator the sequence; null is an empty sequence
     * @param begin the index of the first element to take
     * @param end the index of the last element to take, negative for no limit
     * @param step the distance between the elements taken
     * @return the loop iterator
     * @see ExtendedIterator
     */
    public static ExtendedIterator createExtendedIterator( Iterator iterator, int begin, int end, int step )
    {
        // Passes -1 as the length because it is not known here; a known length goes through the
        // other overload.
        return new ExtendedIterator( iterator, -1, begin, end, step );
    }

    /**
     * Creates the iterator of a template loop over a sequence of known length.
     *
     * @param iterator the sequence; null is an empty sequence
     * @param length the number of elements of the sequence
     * @param begin the index of the first element to take
     * @param end the index of the last element to take, negative for no limit
     * @param step the distance between the elements taken
     * @return the loop iterator
     * @see ExtendedIterator
     */
    public static ExtendedIterator createExtendedIterator( Iterator iterator, int length, int begin, int end, int step )
    {
        return new ExtendedIterator( iterator, length, begin, end, step );
    }

    /**
     * Creates the iterator of a template loop over an enumeration.
     *
     * @param enumeration the sequence; null is an empty sequence
     * @param begin the index of the first element to take
     * @param end the index of the last element to take, negative for no limit
     * @param step the distance between the elements taken
     * @return the loop iterator
     * @see ExtendedIterator
     */
    public static ExtendedIterator createExtendedIterator( Enumeration enumeration, int begin, int end, int step )
    {
        // A null enumeration becomes an empty iterator here, before ExtendedIterator receives it.
        return new ExtendedIterator( createIterator( enumeration ), -1, begin, end, step );
    }
}
