package com.dralelor.beehive.core.internal.url;

import com.dralelor.beehive.core.capi.url.URLEncoder;

/**
 * StandardURLEncoderImpl
 * <p/>
 * Encodes URLs with the parameters in the query string.
 */
public class StandardURLEncoderImpl extends URLEncoderImpBase implements URLEncoder {
    /**
     * Encode the url for the site stores
     */
    public String encode(String protocol, String host, int port, URLAction action, URLParameterSet urlParams) {
        // default implementation
        StringBuilder buffer = new StringBuilder(512);

        buffer.append(protocol);
        buffer.append("://");
        buffer.append(host);
        // The default port of the scheme is omitted; any other port, and any port for other
        // protocols, is written.
        if(("http".equals(protocol) && 80 == port) || ("https".equals(protocol) && 443 == port)) {
            // port standard
        }
        else {
            buffer.append(':');
            buffer.append(port);
        }

        // append servlet or store servlet path, matching action type
        if(action instanceof URLServletAction) {
            // Servlet actions use servletPath, all others storePath, both from the base class.
            buffer.append(servletPath);
        }
        else {
            buffer.append(storePath);
        }

        // append the action
        action.toStringBuffer(buffer);

        // append the parameters
        if(action instanceof URLServletAction) {
            if(urlParams != null) {
                // Servlet actions get "parameter?" whenever a set is given, even an empty one.
                buffer.append("parameter");
                buffer.append('?');
                urlParams.toStringBuffer(buffer);
            }
        }
        else {
            // Other actions omit the "?" for an empty set.
            if(urlParams != null && !urlParams.isEmpty()) {
                buffer.append('?');
                urlParams.toStringBuffer(buffer);
            }
        }

        // done
        return buffer.toString();
    }
}
