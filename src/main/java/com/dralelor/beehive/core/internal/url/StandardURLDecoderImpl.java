package com.dralelor.beehive.core.internal.url;

import com.dralelor.beehive.core.capi.url.URLDecoder;

import javax.servlet.http.HttpServletRequest;

/**
 * StandardURLDecoderImpl
 * <p/>
 * Leaves requests unchanged.
 */
public class StandardURLDecoderImpl implements URLDecoder {
    /**
     * Default init
     */
    public void init() {
    }

    /**
     * Decode the given request for servlet and action specific settings.
     */
    public HttpServletRequest decode(HttpServletRequest request) {
        // default implementation
        return request;
    }
}
