/*
 * Advances a PageableIterator from the dictionary by one page, using the iterator's own next-page
 * value. Already being on the last page routes to the error exit, which lets a pipeline end a page
 * loop there. A missing iterator throws.
 */
package com.dralelor.component.foundation.pipelet.paging;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.paging.PageableIterator;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;

public class SwitchToNextPage
    extends Pipelet
{
    public static final String IO_PAGEABLEITERATOR_NAME = "PageableIterator";

    /**
     * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#init()
     */
    public void init()
        throws PipelineInitializationException, SystemException
    {
    }


    /**
     * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#execute(com.dralelor.beehive.core.capi.pipeline.PipelineDictionary)
     */
    public int execute(PipelineDictionary dict)
        throws PipeletExecutionException, SystemException
    {
        PageableIterator pageableIterator = (PageableIterator) dict.get(IO_PAGEABLEITERATOR_NAME);
        if (pageableIterator == null)
            throw new PipeletExecutionException(
                "Mandatory input parameter '" + IO_PAGEABLEITERATOR_NAME + "' not available in pipeline dictionary.");

        // The last-page test runs first, so setPage is never called once the iterator reports its
        // last page.
        if (pageableIterator.isLastPage())
            return PIPELET_ERROR;

        // The page is unchanged unless this line is reached.
        pageableIterator.setPage(pageableIterator.getNextPage());
        return PIPELET_NEXT;
    }
}
