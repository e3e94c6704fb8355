/*
 * Sets one name/value parameter on the PageLocator found in the dictionary under "PageLocator".
 * Name and value each fall back to their configured default independently. The parameter is
 * written only when both end up non-null; otherwise the call silently does nothing and still
 * continues.
 */
package com.dralelor.component.foundation.pipelet.paging;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.component.foundation.capi.paging.PageLocator;

public class SetPageLocatorParameter
    extends Pipelet
{
    public static final String DN_PAGE_LOCATOR = "PageLocator";
    public static final String DN_PARAMETER_NAME = "ParameterName";
    public static final String DN_PARAMETER_VALUE = "ParameterValue";

    /**
     * Either may be null when not configured.
     */
    private String cfg_defaultParameterName;
    private String cfg_defaultParameterValue;


    /**
     * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#init()
     */
    public void init()
        throws PipelineInitializationException, SystemException
    {
        // Read once in init; execute never rereads the configuration.
        cfg_defaultParameterName = (String) getConfiguration().get("DefaultParameterName");
        cfg_defaultParameterValue = (String) getConfiguration().get("DefaultParameterValue");
    }


    /**
     * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#execute(com.dralelor.beehive.core.capi.pipeline.PipelineDictionary)
     */
    public int execute(PipelineDictionary dict)
        throws PipeletExecutionException, SystemException
    {
        PageLocator pageLocator = (PageLocator) dict.get(DN_PAGE_LOCATOR);
        if (pageLocator == null)
            throw new PipeletExecutionException(
                "Mandatory input parameter '" + DN_PAGE_LOCATOR + "' not available in pipeline dictionary.");

        String parameterName = (String) dict.get(DN_PARAMETER_NAME);
        String parameterValue = (String) dict.get(DN_PARAMETER_VALUE);

        // Falls back per field: input name "Sort" with no input value pairs "Sort" with the
        // configured default value.
        String name = ((parameterName != null) ? parameterName : cfg_defaultParameterName);
        String value = ((parameterValue != null) ? parameterValue : cfg_defaultParameterValue);

        // A missing name or value is skipped without error, so the step never fails after the
        // locator check.
        if ((name != null) && (value != null))
            pageLocator.setParameter(name, value);

        return PIPELET_NEXT;
    }
}
