package com.dralelor.beehive.core.capi.paging;

import com.dralelor.beehive.foundation.util.ResettableIterator;

import java.io.Serializable;

/**
 * Serializable so a pageable can be kept across requests, which means every implementation's state
 * must serialize too.
 */
public interface PageableIterator extends ResettableIterator, Serializable
{

    /**
     * Returns the unique id of this paging iterator.
     * @return String ID
     */
    public String getID();

    /**
     * Returns the page size.
     * @return int
     */
    public int getPageSize();

    /**
     * Sets the page size.
     * @param pageSize
     */
    public void setPageSize(int pageSize);

    /**
     * Returns the page count, determined by the size of the collection.
     * and the page size.
     * @return int
     */
    public int getPageCount();

    /**
     * Returns the count of elements that this paging iterator holds.
     * @return int
     */
    public int getElementCount();

    /**
     * Returns the index of the previous page.
     * @return int
     */
    public int getPrevPage();

    /**
     * Returns the index of the next page.
     * @return int
     */
    public int getNextPage();

    /**
     * Returns the current page
     * @return int
     */
    public int getPage();

    /**
     * Returns the element index of the current page - represents
     * the first element contained in the current page.
     * @return page start element index
     */
    public int getPageStart();

    /**
     * Returns the element index of the element that 
     * it is not part of the current page but the next page.
     * @return page end element index
     */
    public int getPageEnd();

    /**
     * Returns true if the iterator is currently on the first page
     *
     * @return boolean
     */
    public boolean isFirstPage();

    /**
     * Returns true if the iterator is currently on the last page.
     *
     * @return boolean
     */
    public boolean isLastPage();


    /**
     * Resets the iterator to the first page.
     */
    public void resetPages();

    /**
     * Sets the page to be the specified number. An exception is thrown if the page number
     * does not fit the possible range.
     * @param page
     */
    public void setPage(int page);

    /**
     * Closes the pageable and thereby also closes the underlying iterator.
     */
    public void close();
}
