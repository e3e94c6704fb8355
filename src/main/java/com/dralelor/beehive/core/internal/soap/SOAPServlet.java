package com.dralelor.beehive.core.internal.soap;

import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.request.Request;
import com.dralelor.beehive.core.capi.request.ServletRequest;
import com.dralelor.beehive.core.capi.request.ServletResponse;
import com.dralelor.beehive.core.capi.util.UUIDMgr;
import com.dralelor.beehive.core.internal.environment.TomcatDummyHelper;
import com.dralelor.beehive.core.internal.request.RequestMgrImpl;
import com.dralelor.beehive.core.internal.request.SessionMgrImpl;
import com.dralelor.beehive.core.rapi.common.ConnectionImpl;
import com.dralelor.beehive.core.rapi.common.Service;
import com.dralelor.beehive.core.rapi.soap.SOAPEnvelope;
import com.dralelor.beehive.core.rapi.soap.SOAPException;
import com.dralelor.beehive.orm.capi.transaction.ORMRunnable;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

/**
 * The SOAP endpoint of the server. The SOAP stubs post their method calls to
 * <code>&lt;servlet path&gt;/&lt;service name&gt;</code> (see
 * {@link com.dralelor.beehive.core.rapi.soap.ConnectionProperties}). The servlet finds the
 * service implementation by name in the service map <code>resources/ri/soap.properties</code>
 * (service name = implementation class; the init parameter serviceMapType names another map),
 * hands the method element to the skeleton of the service interface (for CartridgeMgmtService the
 * class CartridgeMgmtService_SOAPSkeleton beside it), and answers with
 * the skeleton's result in a SOAP envelope, or with a SOAP fault (HTTP 500) if the call fails.
 * Each call runs in an ORM context with a temporary request and session of its own (as the studio
 * service's calls do), which the session management service acts on; the request writes to the
 * host's dummy response.
 */
public class SOAPServlet extends HttpServlet
{
    private static final long serialVersionUID = 1L;

    /** The init parameter naming the type of the service map, read from resources/ri/&lt;type&gt;.properties. */
    public static final String SERVICE_MAP_TYPE_PARAMETER = "serviceMapType";

    /** The type of the service map if the init parameter is not set. */
    public static final String DEFAULT_SERVICE_MAP_TYPE = "soap";

    /** The suffix of the skeleton class names. */
    private static final String SKELETON_SUFFIX = "_SOAPSkeleton";

    /** The service implementations by name, created on first call. */
    private final ConnectionImpl services = new ConnectionImpl()
    {
    };

    /** The skeletons by service implementation class. */
    private final Map<Class<?>, SOAPSkeleton> skeletons = new ConcurrentHashMap<Class<?>, SOAPSkeleton>();

    /**
     * Initializes the service lookup.
     */
    @Override
    public void init() throws ServletException
    {
        super.init();
        final String type = getInitParameter(SERVICE_MAP_TYPE_PARAMETER);
        // Without the init parameter the map is read from resources/ri/soap.properties.
        this.services.init(type == null ? DEFAULT_SERVICE_MAP_TYPE : type, new Properties());
    }

    /**
     * Handles a SOAP method call.
     */
    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException
    {
        final String pathInfo = request.getPathInfo();
        // The leading slash is cut off: "/CartridgeMgmtService" gives "CartridgeMgmtService". A
        // missing path or "/" gives "", which is refused below as an unknown service.
        final String serviceName = pathInfo == null ? "" : pathInfo.substring(1);
        String body;
        int status = HttpServletResponse.SC_OK;
        // Paired with ORMRunnable.exit in the finally block below.
        ORMRunnable.enter();
        RequestMgrImpl requestMgr = (RequestMgrImpl)NamingMgr.getInstance().lookupManager("RequestMgr");
        // a temporary session with the host's dummy request and response, which a called pipeline's template
        // is rendered into
        Request soapRequest = new Request(new ServletRequest(TomcatDummyHelper.createDummyRequest(),
                        requestMgr.getStandardServletContext(), null), new ServletResponse());
        // Detached again by removeRequest in the finally block.
        requestMgr.attachRequest(soapRequest);
        // A UUID in the name makes each call's temporary session distinct.
        soapRequest.setSession(((SessionMgrImpl)NamingMgr.getInstance().lookupManager("SessionMgr"))
                        .getTemporarySession("SOAPServlet-" + UUIDMgr.getInstance().createUUIDString()));
        try
        {
            final Element method = SOAPEnvelope.parse(request.getInputStream(), SOAPException.FAULT_CODE_CLIENT);
            // An empty name is never looked up.
            final Service service = serviceName.length() == 0 ? null : this.services.getService(serviceName, null);
            if (service == null)
            {
                throw new SOAPException("unknown service '" + serviceName + "'", SOAPException.FAULT_CODE_CLIENT);
            }
            final String methodName = method.getLocalName();
            final StringBuffer result = getSkeleton(service).dispatch(service, method, methodName);
            // A method element without a namespace yields xmlns:m="".
            final String namespace = method.getNamespaceURI() == null ? "" : method.getNamespaceURI();
            // The method "getX" in namespace "urn:a" answers <m:getXResponse
            // xmlns:m="urn:a">result</m:getXResponse>.
            body = "<m:" + methodName + "Response xmlns:m=\"" + namespace + "\">" + result + "</m:" + methodName
                   + "Response>";
        }
        catch (SOAPException ex)
        {
            Logger.log(LogScope.ERROR, "core", this, "SOAP call of service '" + serviceName + "' failed.", ex);
            body = SOAPEnvelope.fault(ex.getFaultCode(), ex.getMessage());
            status = HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
        }
        catch (RuntimeException ex)
        {
            // Other failures become a server fault carrying the exception's toString. Errors that
            // are not RuntimeExceptions are not caught here.
            Logger.log(LogScope.ERROR, "core", this, "SOAP call of service '" + serviceName + "' failed.", ex);
            body = SOAPEnvelope.fault(SOAPException.FAULT_CODE_SERVER, ex.toString());
            status = HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
        }
        finally
        {
            // The request is detached and the ORM context left before the response is written.
            // Failures while writing happen outside that context.
            requestMgr.removeRequest();
            ORMRunnable.exit();
        }
        // The content length is the byte count of the UTF-8 encoding, not the character count.
        final byte[] message = SOAPEnvelope.wrap(body).getBytes(StandardCharsets.UTF_8);
        response.setStatus(status);
        response.setContentType(SOAPEnvelope.CONTENT_TYPE);
        response.setContentLength(message.length);
        try (OutputStream out = response.getOutputStream())
        {
            out.write(message);
        }
    }

    /**
     * Returns the skeleton of a service: the class &lt;I&gt;_SOAPSkeleton of the most specific
     * service interface I the implementation implements, e.g. CartridgeMgmtService_SOAPSkeleton for
     * an implementation of CartridgeMgmtService.
     */
    private SOAPSkeleton getSkeleton(Service service) throws SOAPException
    {
        final Class<?> implClass = service.getClass();
        SOAPSkeleton skeleton = this.skeletons.get(implClass);
        if (skeleton == null)
        {
            // Walks up the superclass chain, looking only at the interfaces each class declares
            // directly. Interfaces that extend other interfaces are not followed. The walk stops
            // at the first skeleton found.
            for (Class<?> c = implClass; c != null && skeleton == null; c = c.getSuperclass())
            {
                for (Class<?> serviceInterface : c.getInterfaces())
                {
                    if (Service.class.isAssignableFrom(serviceInterface))
                    {
                        skeleton = createSkeleton(serviceInterface.getName() + SKELETON_SUFFIX);
                        if (skeleton != null)
                        {
                            // Leaves the interface loop. The outer loop then ends because skeleton
                            // is no longer null.
                            break;
                        }
                    }
                }
            }
            if (skeleton == null)
            {
                // A failed lookup is not cached, so every call for that class searches again.
                throw new SOAPException("no SOAP skeleton for " + implClass.getName(), SOAPException.FAULT_CODE_SERVER);
            }
            // Two concurrent first calls may each create a skeleton. The map keeps the one put
            // last.
            this.skeletons.put(implClass, skeleton);
        }
        return skeleton;
    }

    /**
     * Creates the skeleton of the given class name, or returns null if there is no such skeleton.
     */
    private SOAPSkeleton createSkeleton(String skeletonName) throws SOAPException
    {
        final Class<?> skeletonClass;
        try
        {
            skeletonClass = Class.forName(skeletonName);
        }
        catch (ClassNotFoundException ex)
        {
            // No class of that name: the caller goes on to the next interface.
            return null;
        }
        try
        {
            return (SOAPSkeleton)skeletonClass.getDeclaredConstructor().newInstance();
        }
        catch (ReflectiveOperationException | ClassCastException ex)
        {
            // A class that exists but cannot be instantiated or is not a SOAPSkeleton is an error,
            // not skipped.
            throw new SOAPException("SOAP skeleton " + skeletonName + " cannot be created", SOAPException.FAULT_CODE_SERVER,
                                    ex);
        }
    }
}
