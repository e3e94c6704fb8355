package com.dralelor.beehive.core.internal.request;

import com.dralelor.beehive.core.capi.environment.PropertyMgr;
import com.dralelor.kernel.logging.KernelLogger;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.log4j.Logger;

/**
 * Replacement for the container's <code>default</code> servlet. Requests
 * whose paths do not match any other servlet mapping end up here.
 * <p>
 * This class represents a barrier in those cases. Accesses ending in this
 * servlet will be aborted with a <code>403</code> response.
 * <p>
 * If the legacy behaviour is enabled by configuration, requests are forwarded
 * to the <code>legacy-default</code> named servlet instead.
 */
public class DefaultServlet extends HttpServlet
{
    /** Configuration parameter name */
    public static final String LEGACY_BEHAVIOUR_PROPERTY = "dralelor.DefaultServlet.legacyBehaviour";

    /** System logger */
    private Logger              logger           = KernelLogger.getSysLog("DefaultServlet");

    /** If <code>true</code> this servlet acts like a generic default servlet */
    private boolean             legacyBehaviour;

    @Override
    public void init() throws ServletException
    {
        super.init();

        String propertyValue = PropertyMgr.getInstance().getProperty(LEGACY_BEHAVIOUR_PROPERTY);
        // BooleanUtils accepts values such as "true", "yes" or "on" in any case. A missing
        // property yields false, so requests are rejected unless the property is set.
        this.legacyBehaviour = BooleanUtils.toBoolean(propertyValue);
    }

    /**
     * Initializes the servlet with the given configuration for testing
     * purposes.
     * 
     * @param config
     *            the configuration to initialize
     * @throws ServletException
     *             emitted on initialization failure
     */
    void mockInit(ServletConfig config) throws ServletException
    {
        super.init(config);

        String propertyValue = PropertyMgr.getInstance().getProperty(LEGACY_BEHAVIOUR_PROPERTY);
        // This evaluates the property the same way as init(), after the given configuration is
        // stored.
        this.legacyBehaviour = BooleanUtils.toBoolean(propertyValue);
    }

    @Override
    protected void service( HttpServletRequest req, HttpServletResponse resp ) throws ServletException, IOException
    {
        if ( !this.legacyBehaviour )
        {
            String queryString = (String) req.getAttribute( RequestDispatcher.FORWARD_QUERY_STRING);
            String path = (String) req.getAttribute(RequestDispatcher.FORWARD_PATH_INFO);
            // The logged path comes from the forward attributes, with the query string appended
            // after '?'. For example "/a" and "x=1" give "/a?x=1".
            if ( queryString != null ) path = path.concat("?").concat(queryString);
            
            logger.warn("Default servlet accessed through URI path '" + path + "'.");
            // The 403 is sent and the method returns, so nothing is forwarded in this mode.
            resp.sendError(HttpServletResponse.SC_FORBIDDEN);
            return;
        }

        ServletContext servletCtx = getServletContext();
        // Legacy mode needs a servlet registered under the name "legacy-default". The request and
        // response are passed to it unchanged.
        RequestDispatcher rd = servletCtx.getNamedDispatcher("legacy-default");
        rd.forward(req, resp);
    }

}
