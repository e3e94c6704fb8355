package com.dralelor.beehive.core.internal.jdbc;

import com.dralelor.beehive.core.capi.paging.PageableIterator;
import com.dralelor.beehive.core.capi.util.UUIDMgr;
import com.dralelor.beehive.foundation.util.ResettableIterator;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Implement actual pagination behind the
 * {@link com.dralelor.beehive.core.capi.paging.PageableIterator} interface.
 * This implementation relies on the fact the a caller will use a sequence to
 * access data from the database. This allows the pageable to hold the
 * connection as needed. Correct and formal closing of the object is therefore
 * of the essence.
 */
public class JDBCPageable implements PageableIterator
{
    /**
     * Id for serialization.
     */
    private static final long serialVersionUID = 1946412097L;
    /**
     * Size of a page.
     */
    protected int pageSize;
    /**
     * Index of the current page.
     */
    protected int pageIndex;
    /**
     * Index of the next element on the current page.
     */
    protected int elementIndex;
    /**
     * Number of elements in the backing sequence.
     */
    protected int elementCount;
    /**
     * The sequence enabling this pageable to page.
     */
    public JDBCCursor sequence;
    /**
     * The Id of this pageable.
     */
    protected String id;


    /**
     * Create a pageable whose single page holds all elements.
     * 
     * @param elements
     *            a sequence providing the elements for this pageable.
     * @param total
     *            the number of elements
     */
    public JDBCPageable(final JDBCCursor elements, final int total)
    {
        // a page size above the total keeps all elements on one page
        this(elements, total, total + 1);
    }


    /**
     * Create a pageable with the given page size.
     * 
     * @param elements
     *            a sequence providing the elements for this pageable.
     * @param total
     *            the number of elements
     * @param pageSize
     *            the number of elements on a page
     */
    public JDBCPageable(final JDBCCursor elements, final int total, final int pageSize)
    {
        // Without an explicit id, each pageable gets a new UUID string.
        this(elements, total, pageSize, UUIDMgr.getInstance().createUUIDString());
    }


    /**
     * Create a pageable.
     * 
     * @param elements
     *            the sequence to make pageable. This must not be null.
     * @param total
     *            count of the elements in the sequence.
     * @param pageSize
     *            the number of elements on a page.
     * @param uid
     *            identifier to recreate this pageable.
     * @throws NullPointerException
     *             if the sequence provided is null.
     * @throws IllegalArgumentException
     *             if the page size is <= 0.
     */
    protected JDBCPageable(final JDBCCursor elements, final int total,
            final int pageSize, final String uid)
    {
        if (elements == null)
        {
            throw new NullPointerException("Provided JDBCSequence must not be null.");
        }
        if (pageSize <= 0)
        {
            throw new IllegalArgumentException("Pagesize must be greater than 0.");
        }
        this.sequence = elements;
        this.pageIndex = 0;
        this.elementIndex = 0;
        this.elementCount = total;
        this.id = uid;
        // Goes through setPageSize so that the page position is reset as well.
        this.setPageSize(pageSize);
    }


    /**
     * @return the pageizable's unique id
     */
    public String getID()
    {
        return this.id;
    }


    /**
     * @return the page size.
     */
    public int getPageSize()
    {
        return this.pageSize;
    }


    /**
     * Sets a new page size.
     * 
     * @param size --
     *            the number of elements that should be on a page.
     */
    public void setPageSize(final int size)
    {
        // A size of zero or less is ignored and the old size kept, but the page is still reset to
        // 0.
        if (size > 0)
        {
            this.pageSize = size;
        }
        resetPages();
    }


    /**
     * @return the number of pages.
     */
    public int getPageCount()
    {
        // Rounds up, for example 25 elements with page size 10 gives 3 pages. With 0 elements
        // there are 0 pages.
        return (int) Math.ceil((double) this.getElementCount() / this.getPageSize());
    }


    /**
     * Returns the number of elements in the backing sequence.
     */
    public int getElementCount()
    {
        return elementCount;
    }


    public int getPrevPage()
    {
        // Returns -1 on the first page; no lower bound is applied.
        return this.pageIndex - 1;
    }


    public int getPage()
    {
        return this.pageIndex;
    }


    /**
     * Returns the next page index for the page after the current one, or -1 if
     * current is last.
     */
    public int getNextPage()
    {
        final int next = this.getPage() + 1;

        if (next < this.getPageCount())
        {
            return next;
        }
        else
        {
            return -1;
        }
    }


    public void setPage(final int page)
    {
        // Indexes outside 0 to pageCount-1 are ignored. With no elements every page is out of
        // range, so the page stays where it is.
        if (page >= 0 && page < this.getPageCount())
        {
            this.pageIndex = page;
            // reset the element index for the next page
            this.elementIndex = 0;
        }
    }


    public int getPageStart()
    {
        // Returns a 1-based position, for example page 1 with size 10 and 25 elements gives 11. An
        // empty pageable gives 0.
        return Math.min(this.getPage() * this.getPageSize() + 1, this.getElementCount());
    }


    public int getPageEnd()
    {
        // For example, page 2 with size 10 and 25 elements gives min(30, 25) = 25.
        return Math.min((this.getPage() + 1) * this.getPageSize(), this.getElementCount());
    }


    public boolean isFirstPage()
    {
        return (this.pageIndex == 0);
    }


    public boolean isLastPage()
    {
        // Decide if we are on the last page,
        // the pageIndex+1 should be the equal to the number of total pages
        return (pageIndex + 1 >= getPageCount());
    }


    /*
     * the following functions handle the actual paging.
     */
    public boolean hasNext()
    {
        // Zero-based position of the next element in the whole sequence.
        final int index = (this.getPage() * this.getPageSize()) + this.elementIndex;
        return isOnCurrentPage(index);
    }


    /**
     * Returns the next element on the current page.
     */
    public Object next() throws NoSuchElementException
    {
        final int index = (this.getPage() * this.getPageSize()) + this.elementIndex;
        if (isOnCurrentPage(index))
        {
            ++this.elementIndex;
            // The cursor is 1-based, so index + 1 is passed.
            return sequence.getRecord(index + 1);
        }
        throw new NoSuchElementException();

    }


    public void reset()
    {
        // Moves only the position within the current page; the page itself stays the same.
        this.elementIndex = 0;
    }


    /**
     * Sets the current page to 0.
     */
    public void resetPages()
    {
        setPage(0);
    }


    public Iterator toSequence()
    {
        return this.sequence.toSequence();
    }


    /**
     * Decides if an element index is on the current page.
     * 
     * @param index
     *            to check.
     * @return if the index is on the current page.
     */
    private boolean isOnCurrentPage(final int index)
    {
        // True only while the index is still on the current page and below the element count, so
        // iteration stops at the page end or at the last element.
        return (this.getPage() == (index / this.getPageSize()))
                && (index < this.getElementCount());
    }


    /**
     * {@inheritDoc}
     * 
     */
    public ResettableIterator cloneIterator()
    {
        // The clone shares the same cursor, so closing either one closes it for both.
        JDBCPageable clone = new JDBCPageable(sequence, this.elementCount, this.pageSize, this.id);
        clone.pageIndex = this.pageIndex;
        // the position within the clone will always start at 0
        clone.elementIndex = 0;
        return clone;
    }


    /**
     * Not supported by the paging mechanism.
     */
    public void remove() throws UnsupportedOperationException
    {
        throw new UnsupportedOperationException();
    }


    /**
     * Closes the sequence backing this pageable.
     */
    public void close()
    {
        // Closes the shared cursor; clones made by cloneIterator stop working as well.
        this.sequence.close();
    }
}
