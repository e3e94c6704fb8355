package dw.util;

import com.dralelor.beehive.foundation.util.ExtendedIterator;

/**
 * The script view of a template loop's iterator, which the loop's status variable holds: the number and index of the
 * current element, whether it is the first, the last, an even or an odd one, and the loop's bounds.
 */
public class LoopIterator extends Iterator
{
    /**
     * Kept beside the copy passed to the base class so the status getters can reach the extended
     * iterator's own methods.
     */
    private final ExtendedIterator iterator;

    /**
     * @param iterator the loop's iterator
     */
    public LoopIterator(ExtendedIterator iterator)
    {
        super(iterator);
        this.iterator = iterator;
    }

    /**
     * @return the number of elements taken so far, 1 for the first
     */
    public int getCount()
    {
        // The count runs 1, 2, 3 whatever the bounds. With begin 2 and step 3 the indexes taken
        // are 2, 5, 8, so count and index differ from the first element on.
        return iterator.getCount();
    }

    /**
     * @return the index of the current element in the looped sequence
     */
    public int getIndex()
    {
        return iterator.getIndex();
    }

    /**
     * @return whether the current element is the first of the loop
     */
    public boolean isFirst()
    {
        return iterator.isFirst();
    }

    /**
     * @return whether the current element is the last of the loop
     */
    public boolean isLast()
    {
        return iterator.isLast();
    }

    /**
     * @return whether the number of the current element is even
     */
    public boolean isEven()
    {
        // Since the count starts at 1, the first element is odd and the second even.
        return iterator.isEven();
    }

    /**
     * @return whether the number of the current element is odd
     */
    public boolean isOdd()
    {
        return iterator.isOdd();
    }

    /**
     * @return the index of the first element taken
     */
    public int getBegin()
    {
        return iterator.getBegin();
    }

    /**
     * @return the index of the last element taken, negative for no limit
     */
    public int getEnd()
    {
        return iterator.getEnd();
    }

    /**
     * @return the distance between the elements taken
     */
    public int getStep()
    {
        return iterator.getStep();
    }

    /**
     * @return the number of elements of the looped sequence, -1 if it is not known
     */
    public int getLength()
    {
        return iterator.getLength();
    }
}
