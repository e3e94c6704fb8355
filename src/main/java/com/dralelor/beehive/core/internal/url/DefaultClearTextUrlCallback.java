package com.dralelor.beehive.core.internal.url;

import com.dralelor.beehive.core.capi.url.ClearTextUrlCallback;

import java.util.Map;

/**
 * DefaultClearTextUrlCallback
 * <p/>
 * The default call back, delivers a constant text in all cases
 */
public class DefaultClearTextUrlCallback implements ClearTextUrlCallback {
    /**
     * Create a new default callback, nothing special
     */
    public DefaultClearTextUrlCallback() {
    }

    /**
     * Return a constant
     */
    public String getClearText(String domain, String pipeline, String locale, Map paramMap) {
        // The same text for every domain, pipeline, locale and parameter, so every URL built with
        // it starts with this segment.
        return "examplestore";
    }
}
