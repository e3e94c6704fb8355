/*
 * Turns a PageableIterator from the pipeline dictionary into a PageableSequence and stores it
 * under "PageableSequence". The sequence is built from the iterator's toSequence() result, its
 * element count and its page size. init looks up the PagingMgr once, and execute uses it to pass
 * null for the iterator's ID, so init must have run before execute.
 */
package com.dralelor.component.foundation.pipelet.paging;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.paging.PageableIterator;
import com.dralelor.beehive.core.capi.paging.PagingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.component.foundation.capi.paging.PageableSequence;

public class CreatePageableSequence
    extends Pipelet
{
    public static final String IO_PAGEABLEITERATOR_NAME = "PageableIterator";
    public static final String IO_PAGEABLESEQUENCE_NAME = "PageableSequence";

    /**
     * Set only by init; execute dereferences it without a check.
     */
    private PagingMgr pagingMgr = null;


    /**
     * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#init()
     */
    public void init()
        throws PipelineInitializationException, SystemException
    {
        // Looked up once per pipelet instance rather than on every execute call.
        pagingMgr = (PagingMgr) NamingMgr.getInstance().lookupManager("PagingMgr");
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

        // The same null registration that UnregisterPageable makes for a given ID; here it happens
        // before the counts and the sequence are read from the local iterator reference.
        pagingMgr.registerPageable(pageableIterator.getID(), null);

        // Both numbers go straight into the PageableSequence constructor alongside the sequence.
        int elementCount = pageableIterator.getElementCount();
        int pageSize = pageableIterator.getPageSize();

        PageableSequence sequence =
            new PageableSequence(
                pageableIterator.toSequence(),
                elementCount,
                pageSize);

        // The sequence replaces any earlier "PageableSequence" entry for the following pipelets.
        dict.put(IO_PAGEABLESEQUENCE_NAME, sequence);
        return PIPELET_NEXT;
    }
}
