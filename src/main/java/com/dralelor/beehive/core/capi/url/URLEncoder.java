package com.dralelor.beehive.core.capi.url;

import com.dralelor.beehive.core.internal.url.URLAction;
import com.dralelor.beehive.core.internal.url.URLParameterSet;

/**
 * interface for implementation URL encoding
 *
 */
public interface URLEncoder {
	
	/**
	 * Init method must be called before any operation of this 
	 * class can be used 
	 */
	void init();
	
	/**
	 * encodes a URL for the given request context <br>
	 * {@link com.dralelor.beehive.core.internal.url.URLCleanser} should have been used while
	 *  constructing and encoding the {@link URLParameterSet}. This method 
	 *  can now assume it has valid and clean data. However, this method may 
	 *  want to do some additional URL clean up on its own. 
	 * 
	 * @param fqdn - the hostname
	 * @param orgOrSiteID - organization ID or site ID
	 * @param localeId - the locale id
	 * @param resourceTag - tag for identifying request 
	 * @param urlParams - see above.
	 * 
	 * @return the encoded url
	 * 
	 */
	String encode(String fqdn, String orgOrSiteID, int localeId,
			URLAction resourceTag, URLParameterSet urlParams);

}
