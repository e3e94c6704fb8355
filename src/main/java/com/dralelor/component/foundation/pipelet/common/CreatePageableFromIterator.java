/*
 * Wraps a required Iterator from the dictionary into a PageableIterator through PagingHelper and
 * publishes it under Pageable and, optionally, under a configured extra name. init reads the
 * fallback page size and the extra name. execute prefers a PageSize dictionary entry over the
 * configured value and, when a Size entry is present, hands that count to PagingHelper as well.
 */
package com.dralelor.component.foundation.pipelet.common;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.paging.PageableIterator;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.component.foundation.capi.paging.PagingHelper;

import java.util.Iterator;

public class CreatePageableFromIterator extends Pipelet {

    public static final String IO_ITERATOR_NAME = "Iterator";
    public static final String IO_PAGEABLE_NAME = "Pageable";

    private String cfg_pageableName;
    /**
     * Fallback page size, 0 when the Pagesize setting is missing or not a whole number, for
     * example "ten" or "2.5".
     */
    private int cfg_pagesize;


    public void init() {
        this.cfg_pageableName = (String) getConfiguration().get("PageableName");

        try {
            this.cfg_pagesize = Integer.valueOf((String) getConfiguration().get("Pagesize"));
        }
        catch (NumberFormatException ex) {
            this.cfg_pagesize = 0;
        }
        catch (NullPointerException ex) {
            this.cfg_pagesize = 0;
        }

    }

    public static final String DN_SIZE = "Size";
    public static final String DN_PAGE_SIZE = "PageSize";

    public int execute(PipelineDictionary dict) throws PipeletExecutionException, SystemException {

        Iterator iterator = (Iterator) dict.get(IO_ITERATOR_NAME);

        if (iterator == null) {
            throw new PipeletExecutionException(
                    "Mandatory input parameter 'Iterator' not available in pipeline dictionary.");
        }

        Integer pageSize = (Integer) dict.get(DN_PAGE_SIZE);
        int iPageSize = (pageSize == null) ? cfg_pagesize : pageSize.intValue();

        Integer size = (Integer) dict.get(DN_SIZE);

        PageableIterator pageable = null;
        if (size != null) {
            // With Size present, for example Size 120 and page size 20, both numbers go to
            // PagingHelper; otherwise only the page size is passed.
            pageable = PagingHelper.createPageable(iterator, size.intValue(), iPageSize);
        }
        else {
            pageable = PagingHelper.createPageable(iterator, iPageSize);
        }


        dict.put(IO_PAGEABLE_NAME, pageable);

        if ((this.cfg_pageableName != null) && (this.cfg_pageableName.trim().length() > 0)) {
            // The configured name is trimmed and written with uncheckedPut, so a setting of "
            // Products " also exposes the same pageable under Products.
            dict.uncheckedPut(this.cfg_pageableName.trim(), pageable);
        }

        return PIPELET_NEXT;

    }


}
