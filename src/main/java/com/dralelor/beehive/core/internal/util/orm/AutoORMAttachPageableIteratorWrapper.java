/*
 * Decorates a PageableIterator so that each element returned by next passes through
 * ORMObjectReference.attach, and the iterator from toSequence passes through
 * ORMObjectReference.attachIterator. Every paging, counting, reset, remove and close call is
 * forwarded unchanged to the wrapped instance, so all iteration and paging state lives there.
 * Instances are created only by wrap or by cloneIterator.
 */
package com.dralelor.beehive.core.internal.util.orm;

import com.dralelor.beehive.core.capi.paging.PageableIterator;
import com.dralelor.beehive.foundation.util.ResettableIterator;
import com.dralelor.beehive.orm.capi.common.ORMObjectReference;

import java.util.Iterator;

public class AutoORMAttachPageableIteratorWrapper implements PageableIterator {

    private static final long serialVersionUID = -4227502078731747386L;

    /**
     * Assigned only in the constructor; this wrapper adds no state of its own on top of it.
     */
    private PageableIterator wrapped;

    /**
     * A null argument is returned as given, and an existing wrapper is returned itself, so
     * wrapping twice never sends an element through attach twice.
     */
    public static PageableIterator wrap(PageableIterator p) {
        if (null != p && !(p instanceof AutoORMAttachPageableIteratorWrapper)) {
            return new AutoORMAttachPageableIteratorWrapper(p);
        } else {
            return p;
        }
    }

    private AutoORMAttachPageableIteratorWrapper(PageableIterator pi) {
        this.wrapped = pi;
    }

    @Override
    public Object next() {
        // Only the element values are attached; hasNext and the paging getters below read the
        // wrapped iterator directly.
        return ORMObjectReference.attach(wrapped.next());
    }

    @Override
    public Iterator toSequence() {
        return ORMObjectReference.attachIterator(wrapped.toSequence());
    }

    @Override
    public ResettableIterator cloneIterator() {
        // The wrapped clone is cast to PageableIterator, so the wrapped cloneIterator must return
        // one or this throws ClassCastException. The clone is wrapped again, so elements read from
        // the copy are attached too.
        return new AutoORMAttachPageableIteratorWrapper((PageableIterator)wrapped.cloneIterator());
    }

    @Override
    public void close() {
        wrapped.close();
    }

    @Override
    public int getElementCount() {
        return wrapped.getElementCount();
    }

    @Override
    public String getID() {
        return wrapped.getID();
    }

    @Override
    public int getNextPage() {
        return wrapped.getNextPage();
    }

    @Override
    public int getPage() {
        return wrapped.getPage();
    }

    @Override
    public int getPageCount() {
        return wrapped.getPageCount();
    }

    @Override
    public int getPageEnd() {
        return wrapped.getPageEnd();
    }

    @Override
    public int getPageSize() {
        return wrapped.getPageSize();
    }

    @Override
    public int getPageStart() {
        return wrapped.getPageStart();
    }

    @Override
    public int getPrevPage() {
        return wrapped.getPrevPage();
    }

    @Override
    public boolean hasNext() {
        return wrapped.hasNext();
    }

    @Override
    public boolean isFirstPage() {
        return wrapped.isFirstPage();
    }

    @Override
    public boolean isLastPage() {
        return wrapped.isLastPage();
    }

    @Override
    public void remove() {
        wrapped.remove();
    }

    @Override
    public void reset() {
        wrapped.reset();
    }

    @Override
    public void resetPages() {
        wrapped.resetPages();
    }

    @Override
    public void setPage(int p) {
        wrapped.setPage(p);
    }

    @Override
    public void setPageSize(int ps) {
        wrapped.setPageSize(ps);
    }

}
