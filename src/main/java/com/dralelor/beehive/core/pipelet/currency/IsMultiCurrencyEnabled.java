package com.dralelor.beehive.core.pipelet.currency;

import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.internal.environment.ServerEnvironment;

/**
 * Pipelet to look up whether multi-currency is enabled.
 *
 */
public class IsMultiCurrencyEnabled extends Pipelet
{
    /**
     * Output parameter name designating whether multi-currency is enabled
     */
    public static final String DN_MC_ENABLED = "IsMultiCurrencyEnabled";

    @Override
    public int execute( PipelineDictionary dict )
    {
        // Reads the server-wide setting, so the result does not depend on any site in the
        // dictionary.
        dict.put( DN_MC_ENABLED, ServerEnvironment.isMultiCurrencyEnabled() );

        return PIPELET_NEXT;
    }
}
