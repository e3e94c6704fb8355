package com.dralelor.beehive.core.internal.url;

import com.dralelor.beehive.core.capi.url.URLDecoder;

import java.util.HashMap;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

/**
 * StaticURLDecoderImpl
 * <p/>
 * Converts parameters encoded as name/value path segments back into request parameters.
 */
public class StaticURLDecoderImpl implements URLDecoder {
    /**
     * Default init
     */
    public void init() {
    }

    /**
     * Decode the given request for servlet and action specific settings.
     */
    public HttpServletRequest decode(HttpServletRequest request) {
        // request must be GET
        if(!"GET".equalsIgnoreCase(request.getMethod())) return request;
        // request must not have a query string
        if(request.getQueryString() != null) return request;

        // tokenize the path info
        StringTokenizer tok = new StringTokenizer(request.getPathInfo(), "/");
        // At least six segments are needed: three path segments, an optional fourth, then
        // name/value pairs.
        if(tok.countTokens() < 6) return request;

        // build new path info from the first three segments
        StringBuilder path = new StringBuilder(100);
        path.append('/');
        path.append(tok.nextToken());
        path.append('/');
        path.append(tok.nextToken());
        path.append('/');
        path.append(tok.nextToken());
        if(!tok.hasMoreTokens()) return request;
        // next segment is either part of the path or the parameter marker "p"
        String pdid = tok.nextToken();
        // A fourth segment other than "p" stays part of the path, matching the pipeline dictionary
        // id written by the encoder.
        if(!"p".equalsIgnoreCase(pdid)) {
            path.append('/');
            path.append(pdid);
        }
        if(!tok.hasMoreTokens()) return request;

        // wrap request
        StaticURLDecoderRequestWrapper wrapper = new StaticURLDecoderRequestWrapper(request);
        wrapper.setPathInfo(path.toString());

        // handles the parameters
        HashMap parameters = new HashMap();
        // Segments are read as name/value pairs; values are taken as they appear, so "-" written
        // for an empty value comes back as "-".
        while(tok.hasMoreTokens()) {
            String name = tok.nextToken();
            if(!tok.hasMoreTokens()) return request;
            String value = tok.nextToken();

            String[] existing = (String[])parameters.get(name);
            // For a repeated name only the first value is kept.
            if(existing != null) {
                // multiple values are not supported, the first one wins
                continue;
            }
            parameters.put(name, new String[] {value});
        }

        // wrap parameters
        wrapper.setParameterMap(parameters);

        return wrapper;
    }
}
