package com.dralelor.beehive.foundation.util;

import java.util.Iterator;

/**
 * An iterator that can be set back to its first element and copied, so that a sequence can be
 * walked more than once (for example by several loops of a pipeline or template).
 *
 * @see ResettableIteratorImpl
 * @see Iterators#createResettableIterator(Iterator)
 */
public interface ResettableIterator extends Iterator<Object>
{
    /**
     * Sets the iterator back to the first element of the sequence.
     */
    public void reset();

    /**
     * Creates an independent iterator over the same sequence, positioned at its start.
     *
     * @return the new iterator
     */
    public ResettableIterator cloneIterator();

    /**
     * Returns the plain sequence this iterator walks, without the buffering of a resettable
     * iterator.
     *
     * @return the underlying iterator, may be null for an empty sequence
     */
    public Iterator toSequence();
}
