/*
 * Decorates a ResettableIterator so that results of next go through ORMObjectReference.attach and
 * results of toSequence go through ORMObjectReference.attachIterator. hasNext, remove and reset
 * are forwarded unchanged.
 */
package com.dralelor.beehive.core.internal.util.orm;

import com.dralelor.beehive.foundation.util.ResettableIterator;
import com.dralelor.beehive.orm.capi.common.ORMObjectReference;

import java.util.Iterator;

public class AutoORMAttachResettableIteratorWrapper implements ResettableIterator {

    private static final long serialVersionUID = -2239893019563363560L;

    private ResettableIterator wrapped;

    /**
     * Null passes through, and an existing wrapper is returned as is, which avoids a double wrap.
     */
    public static ResettableIterator wrap(ResettableIterator i) {
        if (i != null && !(i instanceof AutoORMAttachResettableIteratorWrapper)) {
            return new AutoORMAttachResettableIteratorWrapper(i);
        } else {
            return i;
        }
    }

    private AutoORMAttachResettableIteratorWrapper(ResettableIterator wrapped) {
        this.wrapped = wrapped;
    }

    @Override
    public Object next() {
        return ORMObjectReference.attach(wrapped.next());
    }

    @Override
    public Iterator toSequence() {
        return ORMObjectReference.attachIterator(wrapped.toSequence());
    }

    @Override
    public ResettableIterator cloneIterator() {
        // The clone is wrapped again, so elements read from the copy are attached too.
        return new AutoORMAttachResettableIteratorWrapper(wrapped.cloneIterator());
    }

    @Override
    public boolean hasNext() {
        return wrapped.hasNext();
    }

    @Override
    public void remove() {
        wrapped.remove();
    }

    @Override
    public void reset() {
        wrapped.reset();
    }

}
