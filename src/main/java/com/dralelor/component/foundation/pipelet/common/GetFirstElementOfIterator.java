package com.dralelor.component.foundation.pipelet.common;

import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;

import java.util.Iterator;

/**
 * Pipelet that puts the first element of an Iterator into the pipeline dictionary
 */
public class GetFirstElementOfIterator extends Pipelet {
    /**
     * Input parameter: An iterator
     */
    /** {@pipelet.input} */
    public static final String DN_ITERATOR_ITERATOR = "Iterator";

    /**
     * Output parameter: The first element of the iterator
     */
    /** {@pipelet.output} */
    public static final String DN_FIRST_ELEMENT = "FirstElement";

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    public int execute(PipelineDictionary pdict) {
        Iterator itIterator = (Iterator) pdict.get(DN_ITERATOR_ITERATOR);

        // A missing iterator and an empty iterator both take exit 2 instead of throwing.
        if ((null == itIterator) || (false == itIterator.hasNext())) {
            // no element available
            return PIPELET_ERROR;
        } else {
            // This consumes one element from the shared iterator; later readers of the same
            // iterator start at the second element.
            pdict.put(DN_FIRST_ELEMENT, itIterator.next());

            return PIPELET_NEXT;
        }
    }
}
