package com.dralelor.core.web;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Dispatches requests by the first segment of their path. The segments in {@link #DW_PREFIX} are
 * reserved for it: "dw" (web services and the shared session redirect) and "s" (storefront
 * routing). Each prefix the servlet serves is an init parameter whose value is the context path
 * the request goes to, for example {@code s=/s-routing}; the rest of the path is appended:
 * "/s/MySite/home" goes to "/s-routing/MySite/home". A site's path whose segment after the site is
 * another reserved prefix goes to that prefix's target: "/s/MySite/dw/shared_session_redirect" goes to
 * the target of "dw" with "/MySite/dw/shared_session_redirect". A path without a configured
 * prefix is answered with 404.
 */
public class DispatcherServlet extends HttpServlet
{
    private static final long serialVersionUID = 1L;

    /** The first path segments reserved for the dispatcher; generated URLs do not start with them. */
    public static final List<String> DW_PREFIX = Collections.unmodifiableList(Arrays.asList("dw", "s"));

    /**
     * Filled only in init and only read afterwards. A reserved prefix without an init parameter
     * stays absent and is answered with 404.
     */
    private final Map<String, String> targets = new HashMap<String, String>();

    /**
     * Reads the target path of each reserved prefix from the init parameters.
     */
    @Override
    public void init() throws ServletException
    {
        for (String prefix : DW_PREFIX)
        {
            String target = getInitParameter(prefix);
            if (target != null && !target.trim().isEmpty())
            {
                this.targets.put(prefix, target.trim());
            }
        }
    }

    /**
     * Forwards the request to the target of its first path segment.
     */
    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        String path = request.getPathInfo();
        if (path == null)
        {
            // When there is no path info, as with an exact or extension mapping, the servlet path
            // is used.
            path = request.getServletPath();
        }
        // "/" or an empty path has no first segment.
        if (path == null || path.length() < 2)
        {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        // The search starts at 1 to skip the leading slash: "/s/MySite/home" gives prefix "s" and
        // rest "/MySite/home".
        int end = path.indexOf('/', 1);
        String prefix = end < 0 ? path.substring(1) : path.substring(1, end);
        String rest = end < 0 ? "" : path.substring(end);
        // The rest starts with "/", so "/MySite/dw/x" splits to ["", "MySite", "dw", "x"]. The
        // limit of 4 keeps the whole tail in the last slot.
        String[] site = rest.split("/", 4);
        // "s" is excluded, so "/s/MySite/s/..." stays with the s target. The rest is not changed
        // by the switch.
        if ("s".equals(prefix) && site.length > 2 && !"s".equals(site[2]) && this.targets.containsKey(site[2]))
        {
            // a reserved prefix after the site: /s/MySite/dw/x goes to the target of "dw" with "/MySite/dw/x"
            prefix = site[2];
        }
        String target = this.targets.get(prefix);
        if (target == null)
        {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        RequestDispatcher dispatcher = request.getRequestDispatcher(target + rest);
        // The container answers null when it cannot give a dispatcher for the path.
        if (dispatcher == null)
        {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        dispatcher.forward(request, response);
    }
}
