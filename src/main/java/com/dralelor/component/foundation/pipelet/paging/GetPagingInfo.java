/*
 * Copies paging figures from a PageableIterator in the dictionary back into the dictionary as
 * strings: page size, page count, current page and element count. A missing iterator throws before
 * anything is written. init does nothing, so execute depends only on the dictionary.
 */
package com.dralelor.component.foundation.pipelet.paging;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.paging.PageableIterator;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;

public class GetPagingInfo
    extends Pipelet
{
    public static final String IO_PAGEABLEITERATOR_NAME = "PageableIterator";
    public static final String IO_PAGESIZE_NAME = "PageSize";
    public static final String IO_PAGECOUNT_NAME = "PageCount";
    public static final String IO_CURRENTPAGE_NAME = "CurrentPage";
    public static final String IO_ELEMENTCOUNT_NAME = "ElementCount";

    /**
     * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#init()
     */
    public void init()
        throws PipelineInitializationException, SystemException
    {
        // NOOP.
    }


    /**
     * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#execute(com.dralelor.beehive.core.capi.pipeline.PipelineDictionary)
     */
    public int execute(PipelineDictionary dict)
        throws PipeletExecutionException, SystemException
    {
        PageableIterator pageableIterator = (PageableIterator) dict.get(IO_PAGEABLEITERATOR_NAME);
        // The check comes first, so no partial set of outputs is ever left behind.
        if (pageableIterator == null)
            throw new PipeletExecutionException(
                "Mandatory input parameter '" + IO_PAGEABLEITERATOR_NAME + "' not available in pipeline dictionary.");

        // Each int is converted with String.valueOf, so a page size of 10 becomes "10"; later
        // steps must parse these entries if they need numbers.
        dict.put(IO_PAGESIZE_NAME, String.valueOf(pageableIterator.getPageSize()));
        dict.put(IO_PAGECOUNT_NAME, String.valueOf(pageableIterator.getPageCount()));
        // "CurrentPage" holds whatever getPage() returns, with no offset applied.
        dict.put(IO_CURRENTPAGE_NAME, String.valueOf(pageableIterator.getPage()));
        dict.put(IO_ELEMENTCOUNT_NAME, String.valueOf(pageableIterator.getElementCount()));

        return PIPELET_NEXT;
    }
}
