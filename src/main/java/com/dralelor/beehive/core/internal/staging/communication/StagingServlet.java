/*
 * Server side of the staging web service. It accepts XML that StagingServiceClient POSTs, turns it
 * back into a request object, hands it to a new StagingServiceAdapter and writes the marshalled
 * result as the response body. Each POST runs inside an ORM context that is entered first and left
 * in finally. Any exception becomes status 500, which the client's doCall reports as "No response
 * from server." because the status lies outside 200 to 299.
 */
package com.dralelor.beehive.core.internal.staging.communication;

import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.staging.StagingConstants;
import com.dralelor.beehive.orm.capi.engine.ORMEngine;
import com.dralelor.beehive.shared.studiosvc.XStreamUtils;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;

public class StagingServlet extends HttpServlet
{
    private static final long serialVersionUID = -5284896016789915462L;

    /**
     * The configured XStream object instance used for marshalling and unmarshalling.
     */
    private final XStream xStream = new XStream(new DomDriver());

    /**
     * Sets up the single XStream instance with the same mode and alias setup as the client's
     * dispatch, so element names written on one side are read on the other.
     */
    public StagingServlet()
    {
        super();

        xStream.setMode(XStream.NO_REFERENCES);
        XStreamUtils.aliasInnerClasses(xStream, StagingServiceRequest.class, StagingServiceResponse.class);
        // Default security plus the staging communication classes: only the request and response
        // types and the standard types they hold are read.
        XStream.setupDefaultSecurity(xStream);
        xStream.allowTypesByWildcard(new String[] { StagingServiceRequest.class.getPackage().getName() + ".*" });
    }

    /* (non-Javadoc)
     * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    @Override
    public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
    {
        // GET is refused with 500; the client only ever sends POST.
        res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "StagingServlet does not support GET requests.");
    }

    /* (non-Javadoc)
     * @see javax.servlet.http.HttpServlet#doPost(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    @Override
    public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
    {
        try {
            // enter the ORM
            ORMEngine.getInstance().getContextManager().enter();

            // unmarshal request
            String reqbody = IOUtils.toString(req.getReader());
            // Fails for any type outside the permitted set, and the catch below turns that failure
            // into a 500.
            Object request = xStream.fromXML(reqbody);

            // handle the request
            StagingServiceAdapter adapter = new StagingServiceAdapter();
            // A new adapter is created per request. Whatever object it returns is marshalled as
            // is, and the client casts it to AbstractStagingResponse.
            Object response = adapter.dispatch(request);

            // marshal response
            String respbody = xStream.toXML(response);

            res.setStatus(HttpServletResponse.SC_OK);
            res.setContentType("application/json");
            res.getWriter().print(respbody);
            res.getWriter().flush();
        }
        catch (Exception exc) {
            Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "core.StdInfo1", exc, exc.getMessage());
            res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Exception while processing request.");
        }
        finally {
            // leave the ORM
            ORMEngine.getInstance().getContextManager().exit();
        }
    }
}
