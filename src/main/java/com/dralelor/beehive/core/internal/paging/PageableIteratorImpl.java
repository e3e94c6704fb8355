/*
 * Presents a source Iterator as a sequence of fixed-size pages. It reads the source lazily and
 * buffers every element it has read in a list indexed by absolute position, so earlier pages can
 * be revisited after the source has moved on. The caller picks a page with setPage, then walks it
 * with hasNext and next. Each next turns the page number and the offset within the page into an
 * absolute index, and prefetch pulls the source forward until the buffer reaches that index.
 * Clones share the source and the buffer but keep their own page and offset, and after toSequence
 * every later call logs a warning.
 */
package com.dralelor.beehive.core.internal.paging;

import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.paging.PageableIterator;
import com.dralelor.beehive.core.capi.util.UUIDMgr;
import com.dralelor.beehive.core.internal.log.APIViolationLogger;
import com.dralelor.beehive.foundation.util.ConcatenationIterator;
import com.dralelor.beehive.foundation.util.FileIteratorImpl;
import com.dralelor.beehive.foundation.util.Iterators;
import com.dralelor.beehive.foundation.util.ResettableIterator;
import com.dralelor.kernel.version.Version;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.NoSuchElementException;

public class PageableIteratorImpl implements PageableIterator
{
   private static final Version THROW_VERSION = new Version("2.11.2");
   /**
    * Shared empty instance with a page size of 1; it overrides toSequence to return its empty
    * source directly, so the shared object is never marked invalid.
    */
   public static final PageableIterator EMPTY = new PageableIteratorImpl(Iterators.createEmptyIterator(), 0)
   {
      @Override
      public Iterator toSequence()
      {
         return elements;
      }
   };
   /**
    * Elements read so far, where position i holds source element i; a slot holds null where the
    * source ran dry. The same list is handed to clones.
    */
   protected ArrayList cache;
   protected int pageSize;
   protected int pageIndex;
   /**
    * Offset of the next element within the current page, not an absolute position.
    */
   protected int elementIndex;
   /**
    * Total supplied by the caller; it bounds iteration and the page count and is not checked
    * against the real length of the source.
    */
   protected int elementCount;
   protected Iterator elements;
   protected String id;

   private boolean invalid = false;

   /**
    * A page size of total + 1 puts every element on one page and keeps the size positive even when
    * total is 0.
    */
   public PageableIteratorImpl(Iterator elements, int total)
   {
      this(elements, total, total + 1);
   }

   public PageableIteratorImpl(Iterator elements, int total, int pageSize) throws IllegalArgumentException
   {
      this(elements, total, pageSize, UUIDMgr.getInstance().createUUIDString());
   }

   protected PageableIteratorImpl(Iterator elements, int total, int pageSize, String id) throws IllegalArgumentException
   {
      if (elements == null)
         throw new NullPointerException("Enumeration must not be null.");
      if (pageSize <= 0)
         throw new IllegalArgumentException("Pagesize must be greater than 0.");

      this.elements = elements;

      this.pageIndex = 0;
      this.elementIndex = 0;

      this.elementCount = total;

      // The total only sets the initial capacity; a negative total makes ArrayList throw
      // IllegalArgumentException.
      this.cache = new ArrayList(total);
      this.id = id;

      // Called last because setPageSize also calls resetPages, which needs pageSize and
      // elementCount already set to compute the page count.
      setPageSize(pageSize);
   }

   public PageableIteratorImpl(Enumeration elements, int total)
   {
      this(elements, total, total + 1);
   }

   public PageableIteratorImpl(Enumeration elements, int total, int pageSize) throws IllegalArgumentException
   {
      this(elements, total, pageSize, UUIDMgr.getInstance().createUUIDString());
   }

   protected PageableIteratorImpl(Enumeration elements, int total, int pageSize, String id) throws IllegalArgumentException
   {
      this(Iterators.createIterator(elements), total, pageSize, id);
   }

   /**
    * Gets the empty iterator object.
    *
    * @return the empty pageable
    */
   public static PageableIterator getEmptyPageable()
   {
      return EMPTY;
   }

    private void ensureValid()
    {
        // toSequence() was already called; only warn
        if (invalid)
            Logger.log(LogScope.WARN, "core", this, "Iterator is invalid");
    }

   public String getID()
   {
      ensureValid();
      return this.id;
   }

    /**
     * @see com.dralelor.beehive.core.capi.paging.PageableIterator#getPageSize()
     */
    public int getPageSize()
    {
        ensureValid();
        return pageSize;
    }

    /**
     * @see com.dralelor.beehive.core.capi.paging.PageableIterator#setPageSize(int)
     */
    public void setPageSize(int size)
    {
        ensureValid();
        // A non-positive size is ignored, but the page is still reset to 0, so any call moves the
        // cursor back to the first page.
        if (size > 0)
            pageSize = size;
        resetPages();
    }

    /**
     * @see com.dralelor.beehive.core.capi.paging.PageableIterator#getPageCount()
     */
    public int getPageCount()
    {
        ensureValid();
        // Rounds up so a partial last page counts: 25 elements with size 10 give 3 pages, and a
        // total of 0 gives 0 pages.
        return (int) Math.ceil((double) getElementCount() / getPageSize());
    }

    /**
     * @see com.dralelor.beehive.core.capi.paging.PageableIterator#getElementCount()
     */
    public int getElementCount()
    {
        ensureValid();
        return elementCount;
    }

    /**
     * @see com.dralelor.beehive.core.capi.paging.PageableIterator#getPrevPage()
     */
    public int getPrevPage()
    {
        ensureValid();
        // Not clamped, so the first page yields -1.
        return pageIndex - 1;
    }

    /**
     * @see com.dralelor.beehive.core.capi.paging.PageableIterator#getPage()
     */
    public int getPage()
    {
        ensureValid();
        return pageIndex;
    }

    /**
     * @see com.dralelor.beehive.core.capi.paging.PageableIterator#getNextPage()
     */
    public int getNextPage()
    {
        ensureValid();
        int next = getPage() + 1;
        // Returns -1 instead of a page number when the current page is the last one.
        if (next < getPageCount())
        {
            return next;
        }

        return -1;
    }

    /**
     * @see com.dralelor.beehive.core.capi.paging.PageableIterator#setPage(int)
     */
    public void setPage(int page)
    {
        ensureValid();
        // Out-of-range pages are ignored silently and leave the cursor unchanged; with 0 pages
        // even page 0 is refused and pageIndex stays 0.
        if (page < 0 || page >= getPageCount())
            return;

        this.pageIndex = page;
        // Offset cleared so hasNext and next start at the first element of the chosen page.
        this.elementIndex = 0;
    }

    /**
     * @see com.dralelor.beehive.core.capi.paging.PageableIterator#getPageStart()
     */
    public int getPageStart()
    {
        ensureValid();
        // Start and end are 1-based and clamped to the total: size 10, page 2 and total 25 give
        // start 21 and end 25, while a total of 0 gives 0 for both.
        return Math.min(getPage() * getPageSize() + 1, getElementCount());
    }

    /**
     * @see com.dralelor.beehive.core.capi.paging.PageableIterator#getPageEnd()
     */
    public int getPageEnd()
    {
        ensureValid();
        return Math.min((getPage() + 1) * getPageSize(), getElementCount());
    }

    /**
     * @see com.dralelor.beehive.core.capi.paging.PageableIterator#isFirstPage()
     */
    public boolean isFirstPage()
    {
        ensureValid();
        return pageIndex == 0;
    }

    /**
     * @see com.dralelor.beehive.core.capi.paging.PageableIterator#isLastPage()
     */
    public boolean isLastPage()
    {
        ensureValid();
        return pageIndex + 1 >= getPageCount();
    }

    /*
     * (non-Javadoc)
     *
     * @see java.util.Iterator#hasNext()
     */
    public boolean hasNext()
    {
        ensureValid();
        // Absolute position of the next element, e.g. page 2, size 10 and offset 3 give 23.
        int index = getPage() * getPageSize() + this.elementIndex;
        return isOnCurrentPage(index);
    }

    /**
     * @see com.dralelor.beehive.foundation.util.ResettableIterator#next()
     */
    public Object next() throws NoSuchElementException
    {
        ensureValid();
        int index = getPage() * getPageSize() + this.elementIndex;

        if (!isOnCurrentPage(index))
            throw new NoSuchElementException();
        else
        {
            // The offset advances before buffering, so a failed read still moves past this
            // position.
            this.elementIndex++;
            // Brings the buffer up to index; only after this call is cache.get(index) in range.
            prefetch(index);
            Object obj = this.cache.get(index);
            // if we have used cache and it is null
            // it means someone asked to create beyond limits
            if (obj == null)
            {
                throw new NoSuchElementException();
            }
            return obj;
        }
    }

    /**
     * @see com.dralelor.beehive.foundation.util.ResettableIterator#reset()
     */
    public void reset()
    {
        ensureValid();
        // Rewinds only within the current page; the page itself is kept.
        this.elementIndex = 0;
    }

     /**
     * @see com.dralelor.beehive.core.capi.paging.PageableIterator#resetPages()
     */
    public void resetPages()
    {
        ensureValid();
        setPage(0);
    }

    /**
     * Get the whole iterator sequence. Marks this iterator as invalid.
     * @return Iterator of objects.
     */
    public Iterator toSequence()
    {
        ensureValid();

        // Flag set before building the result, so later calls on this same object warn as well.
        this.invalid = true;

        ConcatenationIterator iterator = new ConcatenationIterator();

        // Buffered elements come first, followed by whatever the source has not yet delivered.
        iterator.addIterator(this.cache.iterator());
        iterator.addIterator(this.elements);

        return iterator;
    }

    private boolean isOnCurrentPage(int index)
    {
        // True only when index falls on the current page and below the total; with size 10 and
        // page 2, index 23 passes if the total is at least 24, and 30 fails because it belongs to
        // page 3.
        return getPage() == (index / getPageSize()) && index < getElementCount();
    }

    private synchronized void prefetch(int index)
    {
        // Locks the buffer itself because clones share it but not this object's monitor.
        synchronized (this.cache)
        {
            // Number of slots missing up to and including index, e.g. buffer size 3 and index 5
            // give 3; zero or less means index is already buffered.
            int count = index - this.cache.size() + 1;

            // A file-backed source is read by position through getFile rather than sequentially,
            // with null entries padding the buffer and null slots filled on demand.
            if (this.elements instanceof FileIteratorImpl)
            {
                if (index >= this.cache.size())
                {
                    for (int i = 0; i < count; i++)
                    {
                        this.cache.add(null);
                    }
                    this.cache.add(index, ((FileIteratorImpl) this.elements).getFile(index));
                }
                else if (this.cache.get(index) == null)
                {
                    this.cache.set(index, ((FileIteratorImpl) this.elements).getFile(index));
                }
            }
            else
            {
                if (count <= 0)
                {
                    // element is already buffered; only log the violation
                    APIViolationLogger.logResettableIteratorReadFromBuffer();
                    return;
                }

                // Reads sequentially, so every element before index is buffered too; once the
                // source runs out the slot gets null, which next reports as
                // NoSuchElementException.
                for (int i = 0; i < count; i++)
                {
                    Object obj = null;
                    try
                    {
                        obj = this.elements.next();
                    }
                    catch (NoSuchElementException ex)
                    {
                        // element not there, no action.
                    }

                    this.cache.add(obj);
                }
            }
        }
    }

    /*
    * (non-Javadoc)
    *
    * @see com.dralelor.beehive.foundation.util.ResettableIterator#cloneIterator()
    */
   public ResettableIterator cloneIterator()
   {
      ensureValid();
      // The constructor shares the same source and resets paging; the page is copied afterwards
      // and the offset cleared.
      PageableIteratorImpl clone = new PageableIteratorImpl(this.elements, this.elementCount, this.pageSize, this.id);

      // The buffer is shared, not copied, so elements already read through one clone are available
      // to the others without reading the source again.
      clone.cache = this.cache;
      clone.pageIndex = this.pageIndex;
      clone.elementIndex = 0;

      return clone;
   }

   /**
    * @see java.util.Iterator#remove()
    *
    */
   public void remove() throws UnsupportedOperationException
   {
      throw new UnsupportedOperationException();

   }

   /*
    * (non-Javadoc)
    *
    * @see com.dralelor.beehive.core.capi.paging.PageableIterator#close()
    */
   public void close()
   {
   }
}
