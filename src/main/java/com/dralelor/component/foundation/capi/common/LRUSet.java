/*
 * Set of at most a fixed number of elements, kept in a synchronized list ordered from most to
 * least recently added, where adding beyond capacity drops the oldest entry. Iteration works over
 * a snapshot copy so concurrent adds do not disturb it.
 */
package com.dralelor.component.foundation.capi.common;

import java.io.Serializable;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class LRUSet<T> extends AbstractSet<T> implements Serializable {

    /**
     * Capacity limit; size() reports the current element count instead.
     */
    protected int size = 0;

    protected List<T> delegate = null;



    public LRUSet(int aSize) {
        delegate = Collections.synchronizedList(new ArrayList<T>(aSize)); // consider using CopyOnWriteArrayList instead
        size = aSize;
    }



    public Iterator<T> iterator() {
        // iterate over a copy of the underlying list
        // consider using CopyOnWriteArrayList instead
        final Iterator<T> copy = new ArrayList<T>(delegate).iterator();
        return new Iterator<T>() {
            private T last;

            public boolean hasNext() {
                return copy.hasNext();
            }

            public T next() {
                last = copy.next();
                return last;
            }

            // Removes the last returned element from both the snapshot and the shared list.
            public void remove() {
                // removal is applied to the underlying list as well
                copy.remove();
                delegate.remove(last);
            }
        };
    }



    public int size() {
        return delegate.size();
    }



    public boolean add(T o) {
        synchronized (delegate) {
            // Trace with capacity 2: adding a then b gives [b, a]; adding c gives [c, b, a] and
            // index 2 is dropped, leaving [c, b]; adding b again moves it to the front, giving [b,
            // c]. True is returned even for an existing element.
            int existing = delegate.indexOf(o);
            if (existing == -1) {
                delegate.add(0, o);
                if (delegate.size() > size) {
                    delegate.remove(size);
                }
            }
            else {
                delegate.remove(existing);
                delegate.add(0, o);
            }
            return true;
        }
    }



    public boolean remove(Object aObject) {
        return delegate.remove(aObject);
    }

}
