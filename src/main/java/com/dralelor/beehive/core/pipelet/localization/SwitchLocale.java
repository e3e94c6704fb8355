/*
 * Changes the request locale only when the dictionary's LocaleID differs from the locale ID of the
 * current request. The change goes to the locale manager implementation together with the
 * dictionary's CurrentDomain, the host name stored on the request under "_HOST" and the client's
 * user-agent header.
 */
package com.dralelor.beehive.core.pipelet.localization;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.request.Request;
import com.dralelor.beehive.core.internal.localization.LocaleMgrImpl;

/**
 * Changes the locale of the request. 
 */
public class SwitchLocale extends Pipelet {
	/**
	 * Name of the http parameter for setting the locale in a storefront pipeline.
	 */
	private static final String LOCALE_ID_FORM_NAME = "LocaleID";

    @Override
    public int execute(PipelineDictionary pipelineDictionary) throws SystemException {
        String localeID = (String)pipelineDictionary.get(LOCALE_ID_FORM_NAME);
        
        if (localeID != null) {
           // This assumes Request.getCurrent() returns a request. A LocaleID equal to the current
           // one returns early, without a call to the locale manager.
           if (localeID.equals(Request.getCurrent().getLocale().getLocaleID())) {
              return PIPELET_NEXT; 
           }
           Domain currentDomain = (Domain)pipelineDictionary.get("CurrentDomain");
            //Detect the current host
            Request req = Request.getCurrent();
            String hostName = (String) req.getObject("_HOST");
            String userAgent = req.getServletRequest().getHeader("user-agent");
           LocaleMgrImpl.getInstance().determineRequestLocale(currentDomain, localeID, hostName, userAgent);
        }

        return PIPELET_NEXT;
    }

}
