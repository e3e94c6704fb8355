package com.dralelor.component.foundation.pipelet.redirect;

import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.redirect.RedirectUrl;
import com.dralelor.beehive.core.capi.redirect.RedirectUrlMgr;

/**
 * The Pipelet represents the Get action of the Redirect URL business logic. The
 * following table provide overview of the pipelet input and output parameter
 * 
 * Parameters:
 * UUID The Universally Unique ID for the Redirect URL. Mandatory.
 * URLRedirect The matching Redirect URL. Mandatory.
 * 
 * @state-desc "NEXT Found and ERROR Not Found."
 */
public class GetUrlRedirect extends Pipelet
{

    /**
     * Pipeline dictionary input/output parameter names.
     */
    public static final String DN_UUID = "UUID";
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

        // Lookup ID
        String uuid = (String) dict.get(DN_UUID);
        // An empty UUID is not rejected here; only a missing one throws.
        if (null == uuid)
        {
            throw new PipeletExecutionException("Mandatory input parameter '" + DN_UUID
                + "' not available in pipeline dictionary.");
        }

        // Access the redirect URL manager
        RedirectUrlMgr redirectUrlMgr = (RedirectUrlMgr) NamingMgr.getInstance().lookupManager(
            "RedirectUrlMgr");
        if (redirectUrlMgr == null)
        {
            throw new PipeletExecutionException("RedirectUrlMgr is null");
        }

        // Lookup Redirect URL
        RedirectUrl url = redirectUrlMgr.getRedirectUrl(uuid);
        // Not found is a normal ERROR exit, not an exception, so the pipeline can branch on it.
        if (url == null)
        {
            // Redirect URL by ID not found
            return PIPELET_ERROR;
        }

        // Add the redirect URL to the dictionary
        dict.put(DN_URL_REDIRECT, url);

        // NEXT guarantees that URLRedirect holds a non-null redirect.
        return PIPELET_NEXT;
    }
}
