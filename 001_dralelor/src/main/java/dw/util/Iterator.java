package dw.util;

import com.dralelor.core.script.capi.adapter.Adapter;
import com.dralelor.core.script.capi.adapter.AdapterFactory;

/**
 * The script view of an iterator (for example the pageable result of a query): its elements one after the other,
 * each in its script API form. Loops of scripts and templates run over it.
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
        return AdapterFactory.toAPI(iterator.next());
    }
}
