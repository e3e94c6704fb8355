package dw.util;

import com.dralelor.core.script.capi.adapter.Adapter;

/**
 * The script view of an iterator (for example the pageable result of a query): its elements one after the other.
 * Loops of scripts and templates run over it; the script engine hands each element to a script in the form its
 * scope allows (the script API form in a restricted scope).
 */
public class Iterator extends Adapter implements java.util.Iterator<Object>
{
    private final java.util.Iterator<?> iterator;

    /**
     * @param iterator the iterator
     */
    public Iterator(java.util.Iterator<?> iterator)
    {
        super(iterator);
        this.iterator = iterator;
    }

    @Override
    public boolean hasNext()
    {
        return iterator.hasNext();
    }

    @Override
    public Object next()
    {
        // Elements are passed through unconverted. remove is not overridden, so it keeps the
        // default that throws UnsupportedOperationException.
        return iterator.next();
    }
}
