/*
 * Passes an iterator's calls through, sending each element returned by next through
 * SessionAccessWrapperUtils.convert, while hasNext and remove act directly on the wrapped
 * iterator.
 */
package com.dralelor.beehive.core.internal.session;

import java.util.Iterator;

public class SessionAccessIteratorWrapper<E> implements Iterator<E>, ISessionAccessWrapper
{
    private Iterator<E> innards = null;

    public SessionAccessIteratorWrapper(Iterator<E> innards)
    {
        this.innards = innards;
    }

    public boolean hasNext()
    {
        return this.innards.hasNext();
    }

    public E next()
    {
        return (E)SessionAccessWrapperUtils.convert(this.innards.next());
    }

    public void remove()
    {
        this.innards.remove();
    }
}
