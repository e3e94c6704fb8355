package com.dralelor.component.foundation.pipelet.paging;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.paging.PageableIterator;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;

/**
 * Sets the current page of a pageable from the configured default, an explicit page number, or an
 * element index, in rising priority.
 */
public class SetPage
    extends Pipelet
{

    private int cfg_defaultPage;

    /**
     * paging: index referring to the element to be included on the page
     */
    public static final String DN_ELEMENT_INDEX = "ElementIndex";
    /**
     * paging: Pageable.
     */
    public static final String DN_PAGEABLE = "Pageable";
    /**
     * paging: page number.
     */
    public static final String DN_PAGENUMBER = "PageNumber";


    /**
     * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#init()
     */
    public void init()
        throws PipelineInitializationException, SystemException
    {

        try {
            // A missing or non-numeric setting falls back to page 0.
            cfg_defaultPage = Integer.valueOf((String) getConfiguration().get("DefaultPageNumber"));
        }
        catch (NumberFormatException ex) {
            cfg_defaultPage = 0;
        }
    }


    /**
     * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#execute(com.dralelor.beehive.core.capi.pipeline.PipelineDictionary)
     */
    public int execute(PipelineDictionary dict)
        throws PipeletExecutionException, SystemException
    {

        PageableIterator pageable = (PageableIterator) dict.get(DN_PAGEABLE);

        if (pageable == null)
            throw new PipeletExecutionException(
                "Mandatory input parameter '" + DN_PAGEABLE + "' not available in pipeline dictionary.");

        // start with the configured default page
        int page = cfg_defaultPage;

        // get page number from input parameter
        Object pageObject = dict.get(DN_PAGENUMBER);
        // A page number that is not an Integer is parsed from its string form; unparseable text
        // keeps the default.
        if (pageObject != null) {
            if (pageObject instanceof Integer)
                page = ((Integer) pageObject);
            else {
                try {
                    page = Integer.valueOf(pageObject.toString());
                }
                catch (NumberFormatException ex) {
                    // If the page number is illegal, keep the default page.
                }
            }
        }

        // get element index from input and calculate page number
        Object elementIndex = dict.get(DN_ELEMENT_INDEX);
        // An element index overrides any page number, because it is applied afterwards.
        if (elementIndex != null) {
            if (elementIndex instanceof Integer)
                page = ((Integer) elementIndex) / pageable.getPageSize();
            else {
                try {
                    page = Integer.valueOf(elementIndex.toString()) / pageable.getPageSize();
                }
                catch (NumberFormatException ex) {
                    // If the element index is illegal, keep the page determined so far.
                }
            }
        }

        // set page
        pageable.setPage(page);

        return PIPELET_NEXT;
    }
}
