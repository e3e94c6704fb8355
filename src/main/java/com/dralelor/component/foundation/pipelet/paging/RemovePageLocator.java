/*
 * Removes a PageLocator through PageLocatorHelper, using the "PageLocatorName" input or else the
 * configured default name, together with the "PageLocatorHistory" key. execute always returns
 * PIPELET_NEXT unless the helper throws.
 */
package com.dralelor.component.foundation.pipelet.paging;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.component.foundation.internal.paging.PageLocatorHelper;

public class RemovePageLocator
    extends Pipelet
{
    public static final String IO_PAGELOCATORNAME_NAME = "PageLocatorName";
    public static final String IO_PAGELOCATORHISTORY_NAME = "PageLocatorHistory";

    /**
     * Null when "DefaultPageLocatorName" is not configured.
     */
    private String cfg_defaultPageLocatorName;


    /**
     * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#init()
     */
    public void init()
        throws PipelineInitializationException, SystemException
    {
        cfg_defaultPageLocatorName = (String) getConfiguration().get("DefaultPageLocatorName");
    }


    /**
     * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#execute(com.dralelor.beehive.core.capi.pipeline.PipelineDictionary)
     */
    public int execute(PipelineDictionary dict)
        throws PipeletExecutionException, SystemException
    {
        String inputPageLocatorName = (String) dict.get(IO_PAGELOCATORNAME_NAME);
        // When both input and default are null, null is handed to the helper unchanged.
        String pageLocatorName = (inputPageLocatorName != null) ? inputPageLocatorName : cfg_defaultPageLocatorName;

        // The history key is passed along with the name to the helper.
        PageLocatorHelper.removePageLocator(pageLocatorName, IO_PAGELOCATORHISTORY_NAME);

        return PIPELET_NEXT;
    }
}
