package com.dralelor.component.foundation.internal.util;

import java.util.HashSet;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Implementation of an iterator combining two {@link Iterator}s
 * into one iterator. Note: remove() is not supported by this iterator
 * and will generate an UnsupportedOperationException.
 */
public class ConcatenatingIterator 
implements Iterator
{
    /**
     * Holds one element of look-ahead: next is already fetched and hasNext reflects whether it
     * exists.
     */
    protected Iterator        first;
    protected Iterator        second;
    protected boolean removeduplicates;
    protected HashSet         set = new HashSet();          
    protected Object          next = null;
    protected boolean hasNext = true;

    /**
     * Constructor.
     * @param first first iterator to take elements from.
     * @param second second iterator to take elements from when first is exhausted.
     * @param removeduplicates flag indicating if iterator is forced
     * ignore duplicates in the iterations.
     */
    public ConcatenatingIterator(Iterator first,Iterator second,boolean removeduplicates) {
        if (first == null || second == null) {
            throw new IllegalArgumentException("Null not allowed here.");
        }
        this.first = first;
        this.second = second;
        this.removeduplicates = removeduplicates;
        // The first element is fetched here, so constructing the iterator already consumes from
        // the source iterators.
        determineNext();
    }
    
    public boolean hasNext() {
        return hasNext;
    }

    public Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        Object e = next;
        determineNext();
        return e;
    }

    protected void determineNext() {
            for( ; ; ) {
                if (first.hasNext()) {
                    next = first.next();
                    hasNext = true;
                }
                else if (second.hasNext()) {
                    next = second.next();
                    hasNext = true;
                }
                else {
                    // A null element from a source is indistinguishable here from exhaustion only
                    // via hasNext, which stays true for it.
                    next = null;
                    hasNext = false;
                    break;
                }
                // The seen set is only filled when removeduplicates is true, so with it false this
                // check never skips anything.
                if (set.contains(next)) {
                    continue; // try again
                }
                else {
                    break; // not seen before
                }
            }

            // Only delivered elements are recorded, so a duplicate within the first iterator is
            // dropped as well as one across both.
            if (removeduplicates && hasNext) {
                set.add(next);
            }
    }

    public void remove() {
        throw new UnsupportedOperationException();
    }

}
