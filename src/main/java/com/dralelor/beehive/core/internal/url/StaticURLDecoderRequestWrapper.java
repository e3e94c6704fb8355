/*
 * Serves a request whose path info and parameters can be replaced. Each getter returns the value
 * set through its setter, and falls back to the wrapped request only while that value is still
 * null. StaticURLDecoderImpl sets both after it rebuilds them from path segments.
 */
package com.dralelor.beehive.core.internal.url;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * StaticURLDecoderRequestWrapper
 * <p/>
 * Overrides the path info and parameters of the wrapped request, if set.
 */
public class StaticURLDecoderRequestWrapper extends HttpServletRequestWrapper {
    private Map parameters = null;
    private String pathInfo = null;

    /**
     * construct
     */
    public StaticURLDecoderRequestWrapper(HttpServletRequest request) {
        super(request);
    }

    /**
     * Returns the path info for the wrapper
     */
    public String getPathInfo() {
        return pathInfo != null ? pathInfo : super.getPathInfo();
    }

    public String getParameter(String key) {
        if(parameters == null) return super.getParameter(key);

        // The replacement map holds String arrays, so only the first element is returned. A key
        // that is missing from the map yields null, even if the wrapped request has that
        // parameter.
        String[] values = (String[])parameters.get(key);

        if(values != null) return values[0];

        return null;
    }

    public Map getParameterMap() {
        if(parameters == null) return super.getParameterMap();

        return parameters;
    }

    public Enumeration getParameterNames() {
        if(parameters == null) return super.getParameterNames();

        // Names come only from the replacement map's key set, so they match getParameterMap and
        // getParameterValues.
        return Collections.enumeration(parameters.keySet());
    }

    public String[] getParameterValues(String key) {
        if(parameters == null) return super.getParameterValues(key);

        return (String[])parameters.get(key);
    }

    public void setParameterMap(Map parameterMap) {
        parameters = parameterMap;
    }

    public void setPathInfo(String path) {
        pathInfo = path;
    }
}
