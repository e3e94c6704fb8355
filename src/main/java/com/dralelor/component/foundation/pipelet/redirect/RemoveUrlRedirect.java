package com.dralelor.component.foundation.pipelet.redirect;

import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.redirect.RedirectUrl;
import com.dralelor.beehive.core.capi.redirect.RedirectUrlMgr;

/**
 * The Pipelet represents the remove action of the Redirect URL business logic. The
 * following table provide overview of the pipelet input and output parameter
 * 
 * Parameters:
 * URLRedirect The Redirect URL to remove. Mandatory.
 */
public class RemoveUrlRedirect extends Pipelet
{

    /**
     * Pipeline dictionary input/output parameter names.
     */
    public static final String DN_URL_REDIRECT = "URLRedirect";

    /**
     * The Execution is doing the work that is implemented as part of the annotation.
     * 
     * @param dict Pipeline dictionary containing the current pipeline state.
     * @return the execution return code
     * @throws PipeletExecutionException when the pipelet execution failed and will roll back the
     *             current transaction
     */
    public int execute(PipelineDictionary dict) throws PipeletExecutionException
    {

        // lookup Redirect
        RedirectUrl url = (RedirectUrl) dict.get(DN_URL_REDIRECT);
        
        // The redirect object itself is required; removal is not done by ID.
        if (url == null)
        {
            throw new PipeletExecutionException("Redirect URL was not found in pipeline dictionary.");
        }
        
        // A missing manager is treated as a failure, so nothing is removed silently.
        RedirectUrlMgr redirectUrlMgr = (RedirectUrlMgr) NamingMgr.getInstance().lookupManager(
            "RedirectUrlMgr");
        if (redirectUrlMgr == null)
        {
            throw new PipeletExecutionException("RedirectUrlMgr is null");
        }

        // remove the redirect URL
        redirectUrlMgr.remove(url);

        // NEXT is returned without checking whether anything was actually removed.
        return (PIPELET_NEXT);
    }
}
