package com.dralelor.component.foundation.pipelet.common;

import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;

import java.net.MalformedURLException;
import java.net.URL;

/** Verifies that a string represents a correctly formatted URL. Transitions:
 * <ul>
 * <li>Next: if the input string represents a correctly formatted URL. The URL will be written to the DN_URL dict variable.</li>
 * <li>Error: if input parameter is not available in the dictionary.</li>
 * <li>DidntPass: the W3C URL string is not formatted correctly.</li>
 * </ul>
 * @pipelet VerifyURL
 */
public class VerifyURL extends Pipelet {

    /**
     * The value must be a String; other types cause ClassCastException.
     */
    public static final String DN_URLSTRING = "URLString";

    /**
     * On success the parsed java.net.URL is stored under this key.
     */
    public static final String DN_URL = "URL";

    /* (non-Javadoc)
     * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#execute(com.dralelor.beehive.core.capi.pipeline.PipelineDictionary)
     */
    public int execute(PipelineDictionary dict) throws PipeletExecutionException {
        String urlString = (String)dict.get(DN_URLSTRING);

        // Fail if default or request scope params are not available.
        if ( null == urlString )
            throw new PipeletExecutionException("Mandatory input parameter '" + DN_URLSTRING + "' not available in pipeline dictionary.");

        // Verify W3C URL string:
        URL url = null;
    	try {
    		// java.net.URL only checks the protocol and the basic form; it does not contact the
    		// host.
    		url = new URL(urlString);
    	} catch (MalformedURLException me) {
            // W3C URL string is not formated correctly:
	        return PIPELET_ERROR;
    	}
    	
    	// W3C URL is correctly formated:
    	dict.put(DN_URL, url);
	    // DN_URL is written only on this success path; exit 2 leaves it unchanged.
	    return PIPELET_NEXT;
    }
}
