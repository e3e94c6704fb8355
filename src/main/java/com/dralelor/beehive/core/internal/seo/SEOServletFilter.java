/*
 * Servlet filter that, for HTTP requests whose query string contains __SEO=, passes the rest of
 * the chain a request wrapper that hides that parameter; other requests go on unchanged. The
 * wrapper extracts the raw __SEO value once, at construction, and stores it as a request attribute
 * under SEOUrlData.SEO_ATTR_NAME. It then lazily builds and caches a query string and a parameter
 * table with the __SEO entry removed, so downstream code sees the request as if that parameter had
 * not been sent.
 */
package com.dralelor.beehive.core.internal.seo;

import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

public class SEOServletFilter implements Filter
{

    public SEOServletFilter()
    {
    }

    public void doFilter(ServletRequest sreq, ServletResponse resp,
        FilterChain chain) throws IOException, ServletException
    {
        if (sreq instanceof HttpServletRequest)
        {
            HttpServletRequest req = (HttpServletRequest) sreq;
            String queryString = req.getQueryString();
            if (null != queryString)
            {
                if (-1 != queryString.indexOf("__SEO="))
                {
                    sreq = new SEORequestWrapper(req);
                }
            }
        }
        // The chain always continues, with either the wrapper or the original request.
        chain.doFilter(sreq, resp);
    }

    public void init(FilterConfig filterConfig) throws ServletException
    {
    }

    public void destroy()
    {
    }

    public static class SEORequestWrapper extends HttpServletRequestWrapper
    {
        /**
         * A distinct String instance used as an identity sentinel and compared with ==, so that a
         * filtered result of null is also cached and not recomputed on every call.
         */
        private static final String INIT_QUERY_STRING = new String();
        private String queryString = INIT_QUERY_STRING;

        /** Query parameter map from Request minus seo info. */
        private Map<String, String[]> parameterMap;

        /** Query parameter Hashtable from Request minus seo info. */
        private Hashtable<String, String[]> parameterHashtable;

        public SEORequestWrapper(HttpServletRequest request)
        {
            super(request);

            // The attribute is set on the wrapped request and holds the raw text after __SEO= up
            // to the next '&', not URL-decoded.
            request.setAttribute(SEOUrlData.SEO_ATTR_NAME, extractSEO(request.getQueryString()));
        }

        /*
         * @see javax.servlet.http.HttpServletRequestWrapper#getQueryString()
         */
        @Override
        public String getQueryString()
        {
            if (INIT_QUERY_STRING == queryString)
            {
                queryString = filterQueryString(super.getQueryString());
            }

            return queryString;
        }

        public static String extractSEO(String queryString)
        {
            if (null == queryString) { return null; }

            String seo = null;
            int start = queryString.indexOf("__SEO=");
            if (-1 != start)
            {
                int end = queryString.indexOf((int) '&', start);
                if (-1 == end)
                {
                    end = queryString.length();
                }
                // Skips the six characters of __SEO= so that only the value is returned; for
                // example, a=1&__SEO=x/y&b=2 gives x/y.
                seo = queryString.substring(start + "__SEO".length() + 1, end);
            }
            return seo;
        }

        public static String filterQueryString(String queryString)
        {
            if (null == queryString) { return null; }

            int start = queryString.indexOf("__SEO=");
            if (-1 == start) { return queryString; }

            // Keeps what precedes the parameter plus what follows its terminating '&'. For
            // example, a=1&__SEO=x&b=2 becomes a=1&b=2, while a=1&__SEO=x loses the dangling '&'
            // and becomes a=1.
            StringBuilder filteredQuery = new StringBuilder(queryString.substring(0, start));
            int end = queryString.indexOf((int) '&', start);
            if (-1 != end)
            {
                filteredQuery.append(queryString.substring(end + 1));
            }
            else if ((filteredQuery.length() > 0) && ((int) '&' == filteredQuery.charAt(filteredQuery.length() - 1)))
            {
                filteredQuery.deleteCharAt(filteredQuery.length() - 1);
            }

            // Returns null instead of an empty string when __SEO was the only parameter, as
            // getQueryString does for a request without a query.
            return (filteredQuery.length() > 0) ? filteredQuery.toString() : null;
        }

        /*
         * @see javax.servlet.ServletRequest#getParameter(java.lang.String)
         */
        @Override
        public String getParameter(String name)
        {
            String vals[] = getParameterValues(name);

            if (null == vals)
            {
                return null;
            }

            if (0 == vals.length)
            {
                // A parameter with an empty value array reads as the empty string rather than
                // null.
                return "";
            }

            return vals[0];
        }

        /*
         * @see javax.servlet.ServletRequest#getParameterMap()
         */
        @Override
        public Map<String, String[]> getParameterMap()
        {
            if (null == parameterMap)
            {
                // The unmodifiable view wraps the cached Hashtable, so the map, the names and the
                // values all come from one filtered copy.
                parameterMap = Collections.unmodifiableMap(getParameterHashtable());
            }

            return parameterMap;
        }

        private Hashtable<String, String[]> getParameterHashtable()
        {
            if (null == parameterHashtable)
            {
                // Built on first use by copying the underlying request's parameter map and
                // removing the __SEO key; all later lookups read this copy.
                parameterHashtable = new Hashtable<String, String[]>(
                    super.getParameterMap());

                parameterHashtable.remove("__SEO");
            }

            return parameterHashtable;
        }

        /*
         * @see javax.servlet.ServletRequest#getParameterNames()
         */
        @Override
        public Enumeration<String> getParameterNames()
        {
            return getParameterHashtable().keys();
        }

        /*
         * @see javax.servlet.ServletRequest#getParameterValues(java.lang.String)
         */
        @Override
        public String[] getParameterValues(String name)
        {
            return getParameterHashtable().get(name);
        }
    }
}
