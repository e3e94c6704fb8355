/*
 * Wraps a required Collection from the dictionary into a PageableIterator through PagingHelper,
 * using the PageSize entry, and stores it under PageableIterator.
 */
package com.dralelor.component.foundation.pipelet.common;

import com.dralelor.beehive.core.capi.paging.PageableIterator;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.component.foundation.capi.paging.PagingHelper;

import java.util.Collection;

public class CreatePageableFromCollection extends Pipelet {
    public static final String DN_COLLECTION = "Collection";
    public static final String DN_PAGE_SIZE = "PageSize";
    public static final String DN_PAGEABLE_ITERATOR = "PageableIterator";

    public int execute(PipelineDictionary dict) throws PipeletExecutionException {
        Integer pageSize = (Integer) dict.get(DN_PAGE_SIZE);
        Collection collection = (Collection) dict.get(DN_COLLECTION);
        // A missing collection stops the pipeline with an exception instead of producing an empty
        // pageable.
        if (null == collection) {
            throw new PipeletExecutionException(
                    "Mandatory input parameter 'Collection' not available in pipeline dictionary.");
        }
        // PageSize comes only from the dictionary, since this pipelet reads no configuration value
        // for it.
        PageableIterator pageable = PagingHelper.createPageable(collection, pageSize.intValue());
        dict.put(DN_PAGEABLE_ITERATOR, pageable);
        return PIPELET_NEXT;
    }

}
