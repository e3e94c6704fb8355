package com.dralelor.beehive.core.internal.url;

import com.dralelor.beehive.core.capi.url.URLEncoder;
import com.dralelor.beehive.foundation.url.HTTPUtils;

import java.util.Iterator;

/**
 * StaticURLEncoderImpl
 * <p/>
 * Encodes URLs with the parameters as name/value path segments.
 */
public class StaticURLEncoderImpl extends URLEncoderImpBase implements URLEncoder {
    /**
     * Encode the url for the site stores
     */
    public String encode(String protocol, String host, int port, URLAction action, URLParameterSet urlParams) {
        // default implementation
        StringBuilder buffer = new StringBuilder(512);

        buffer.append(protocol);
        buffer.append("://");
        buffer.append(host);
        if(("http".equals(protocol) && 80 == port) || ("https".equals(protocol) && 443 == port)) {
            // port standard
        }
        else {
            buffer.append(':');
            buffer.append(port);
        }

        // append servlet or store servlet path, matching action type
        if(action instanceof URLServletAction) {
            // append servlet path
            buffer.append(servletPath);
        }
        else {
            // append store path
            buffer.append(storePath);
        }

        // append the action
        encodeAction(buffer, action);

        // append the parameters
        if(action instanceof URLServletAction) {
            if(urlParams != null) {
                buffer.append("parameter");
                buffer.append('?');
                urlParams.toStringBuffer(buffer);
            }
        }
        else {
            // Parameters of non-servlet actions are written as /p/name/value segments instead of a
            // query string.
            if(urlParams != null) {
                // append the parameters as path segments
                encodeParameters(buffer, urlParams);
            }
        }

        // done
        return buffer.toString();
    }

    /**
     * @param buffer uri stringBuilder
     * @param params parameters to encode
     */
    protected void encodeParameters(StringBuilder buffer, URLParameterSet params) {
        // write the parameters
        Iterator p = params.getURLParameters();
        if(p.hasNext()) {
            // The "p" marker is written only when there is at least one parameter; the static
            // decoder looks for it.
            buffer.append('/');
            buffer.append('p');
            while(p.hasNext()) {
                URLParameter param = (URLParameter)p.next();
                String value = param.getValue();
                buffer.append('/');
                HTTPUtils.encodePathInfo(param.getName(), buffer);
                buffer.append('/');
                // A null or empty value is written as "-" so that every name keeps a value
                // segment.
                if(value == null || value.length() <= 0) {
                    buffer.append('-');
                }
                else {
                    // Names and values are path encoded like the action segments; the decoder
                    // reads them from the decoded path info.
                    HTTPUtils.encodePathInfo(value, buffer);
                }
            }
        }
    }

    /**
     * @param buffer uri stringBuilder
     * @param action action to encode
     */
    protected void encodeAction(StringBuilder buffer, URLAction action) {
        // encode the action
        if(!(action instanceof URLPipelineAction)) {
            action.toStringBuffer(buffer);
            return;
        }

        // store action
        URLPipelineAction paction = (URLPipelineAction)action;
        // domain
        buffer.append('/');
        // Domain, locale and pipeline come first, in the order the static decoder reads its first
        // three segments.
        HTTPUtils.encodePathInfo(paction.getDomain(), buffer);
        // locale
        buffer.append('/');
        HTTPUtils.encodePathInfo(paction.getLocale(), buffer);
        // pipeline
        buffer.append('/');
        HTTPUtils.encodePathInfo(paction.getPipeline(), buffer);
        // pd id
        String pd_id = paction.getPipelineDictionaryID();
        // The pipeline dictionary id segment is written only when present.
        if(pd_id != null) {
            buffer.append('/');
            HTTPUtils.encodePathInfo(pd_id, buffer);
        }
    }
}
