package com.dralelor.beehive.core.internal.studiosvc;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.preference.InstanceType;
import com.dralelor.beehive.core.capi.request.RequestMgr;
import com.dralelor.beehive.core.capi.user.AuthenticationStatus;
import com.dralelor.beehive.core.capi.user.User;
import com.dralelor.beehive.core.capi.user.UserMgr;
import com.dralelor.beehive.core.internal.environment.ServerEnvironment;
import com.dralelor.beehive.foundation.util.Base64;
import com.dralelor.beehive.orm.capi.transaction.ORMRunnable;
import com.dralelor.beehive.shared.studiosvc.StudioData;
import com.dralelor.beehive.shared.studiosvc.StudioServiceReq;
import com.dralelor.beehive.shared.studiosvc.StudioServiceResp;
import com.dralelor.beehive.shared.studiosvc.XStreamUtils;
import com.dralelor.component.foundation.acl.AccessControlMgr;
import com.dralelor.component.foundation.acl.objpermission.FunctionalPermissionDefinition;
import com.dralelor.component.foundation.acl.objpermission.PermissionRegistry;
import com.dralelor.component.organization.capi.Organization;
import com.dralelor.component.organization.capi.OrganizationMgr;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.json.JettisonMappedXmlDriver;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;

/**
 * Creates a {@link Principal} by processing BASIC-Authorization.
 * The organization name of such Principals is used by {@link StudioServiceAdapter}
 * objects to invoke Services. 
 */
@SuppressWarnings("serial")
public class StudioServiceServlet extends HttpServlet
{
    private static final long serialVersionUID = 0L;
    private DomainMgr domainMgr;
    private AccessControlMgr authMgr;
    private OrganizationMgr orgMgr;
    private FunctionalPermissionDefinition cartridgePerm;

    @Override
    public void init() throws ServletException
    {
        NamingMgr registry = NamingMgr.getInstance();
        this.domainMgr = (DomainMgr) registry.lookupManager("DomainMgr");
        this.authMgr = (AccessControlMgr) registry.lookupManager("AccessControlMgr");
        this.orgMgr = (OrganizationMgr) registry.lookupManager("OrganizationMgr");
        PermissionRegistry permMgr = (PermissionRegistry) registry.lookupManager("PermissionRegistry");

        // get the functional permission Function
        cartridgePerm = permMgr.getFunctionalPermissionDefinition("WebDAV_Manage_Customization");

        if (this.cartridgePerm == null)
        {
            // Fails servlet initialization when the permission is missing, so doPost can rely on
            // cartridgePerm being non-null.
            throw new IllegalArgumentException("Functional permission 'WebDAV_Manage_Customization' is not registered at the system. Check 'appserverinstance/system/resources/permission/functional-permissions.xml'");
        }
    }

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
    {
        // create transaction
        ORMRunnable.enter();
        RequestMgr requestMgr = (RequestMgr) NamingMgr.getInstance().lookupManager("RequestMgr");
        requestMgr.createTemporaryRequest("StudioServiceServlet");

        try
        {
            // A null principal means checkAccess has already sent the error response, so nothing
            // more is written here.
            Principal principal = this.checkAccess(req, resp);
            if (principal != null)
            {
                // we have a valid principal, process request
                String reqbody = IOUtils.toString(req.getReader());
                // A fresh XStream per request keeps configuration out of shared state;
                // NO_REFERENCES drops id/reference markup from the JSON.
                XStream xstream = new XStream(new JettisonMappedXmlDriver());
                xstream.setMode(XStream.NO_REFERENCES);
                XStreamUtils.aliasInnerClasses(xstream, StudioServiceReq.class, StudioServiceResp.class, StudioData.class);
                // Default security plus the wildcard allow list limits deserialization to the
                // studiosvc request, response and data packages and their subpackages.
                XStream.setupDefaultSecurity(xstream);
                xstream.allowTypesByWildcard(new String[] {
                    StudioServiceReq.class.getPackage().getName() + ".**",
                    StudioServiceResp.class.getPackage().getName() + ".**",
                    StudioData.class.getPackage().getName() + ".**"
                });
                Object pxireq = xstream.fromXML(reqbody);

                StudioServiceAdapter adapter = new StudioServiceAdapter(principal.organizationName);
                Object pxiresp = adapter.dispatch(pxireq);

                // output
                String respbody = xstream.toXML(pxiresp);

                // write response
                resp.setStatus(HttpServletResponse.SC_OK);
                resp.setContentType("application/json");
                resp.setCharacterEncoding("utf-8");
                resp.getWriter().print(respbody);
                resp.getWriter().flush();
            }
        }
        catch (Exception exc)
        {
            // Any failure, including parse errors and adapter exceptions, becomes a plain 500 with
            // no detail in the body.
            resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Exception while processing request.");
        }
        finally
        {
            // Runs on every path so the temporary request and the ORM transaction entered above
            // are always released, in reverse order of setup.
            requestMgr.removeRequest();
            ORMRunnable.exit();
        }
    }

    /**
     * Checks access constraints. This method performs 
     *  * The authentication of the currently logged in user (subject)       
     *  * The access check --> user's permissions on this request
     *  * The organisation + site access rights
     * 
     * @param req HttpServletRequest
     * @param resp HttpServletResponse
     * @return null, if check fails. A {@link Principal} object which contains the info about the access.
     * @throws IOException in case there is an IO problem during {@link HttpServletResponse#sendError}. 
     */
    protected Principal checkAccess(HttpServletRequest req, HttpServletResponse resp) throws IOException
    {
        // check instance type
        InstanceType instanceType = ServerEnvironment.getInstance().getInstanceType();
        // Production instances are refused before any credentials are read.
        if (instanceType == InstanceType.PRODUCTION)
        {
            Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1", "PXIServlet: production instance not allowed");
            resp.sendError(HttpServletResponse.SC_FORBIDDEN);
            return null;
        }

        // check HTTPS
        String secure = req.getHeader("x-is-server_port_secure");
        // HTTPS is taken from a header set in front of the servlet; only the exact value "1"
        // passes, so a missing header is refused.
        if (!"1".equals(secure))
        {
            Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1", "PXIServlet: HTTPS required");
            resp.sendError(HttpServletResponse.SC_FORBIDDEN);
            return null;
        }

        try
        {
            // check organization, we use the first part of the path info
            String orgName = req.getPathInfo();
            if ((orgName == null) || !orgName.startsWith("/"))
            {
                Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1", "PXIServlet: no domain provided in path");
                // there is no organisation to login, so respond with 404
                resp.sendError(HttpServletResponse.SC_NOT_FOUND);
                return null;
            }
            // Strips the leading slash, e.g. "/MyOrg" becomes "MyOrg". A path starting "s/" is
            // replaced by the "_siteId" request attribute instead.
            orgName = orgName.substring(1);
            if (orgName.startsWith("s/"))
            {
                orgName = (String) req.getAttribute("_siteId");
            }
            // now check if the domain exists
            Domain authDomain = this.domainMgr.getDomainByName(orgName);

            if (authDomain == null)
            {
                Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1", "PXIServlet: no valid domain provided");
                // we can't authorize against a domain that doesn't exists, ignore this request
                resp.sendError(HttpServletResponse.SC_NOT_FOUND);
                return null;
            }

            // check that the specified domain is really an organization.
            Organization org = this.orgMgr.getOrganizationByOrganizationDomain(authDomain);
            if (org == null)
            {
                Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1", "PXIServlet: domain without organization");
                resp.sendError(HttpServletResponse.SC_NOT_FOUND);
                return null;
            }

            // check the authorization header
            String authorization = req.getHeader("Authorization");
            if (authorization != null && authorization.startsWith("Basic"))
            {
                // Authorization: Basic base64credentials
                String base64Credentials = authorization.substring(5).trim();
                // Uses the platform default charset to turn the decoded bytes into text.
                String credentials = new String(Base64.decode(base64Credentials.getBytes()));
                // A login holds no colon, so the password is whatever follows the first one. Both
                // parts must be non-empty, e.g. "a:b" passes while ":b" and "a:" fail.
                final int pos = credentials.indexOf(':');
                if (pos > 0 && pos < credentials.length() - 1)
                {
                    String login = credentials.substring(0, pos);
                    String password = credentials.substring(pos + 1);

                    // check password
                    UserMgr userMgr = (UserMgr) NamingMgr.getInstance().lookupManager("UserMgr");
                    AuthenticationStatus authStatus = userMgr.authenticate(authDomain, login, password);
                    if (AuthenticationStatus.USER_UNKNOWN != authStatus)
                    {
                        if (AuthenticationStatus.SUCCESS == authStatus)
                        {
                            // check for the customization permission on organization level
                            User user = userMgr.getUserByLogin(login, authDomain);

                            // Requires the WebDAV customization permission on the resolved
                            // organization, not just a valid password.
                            if (this.authMgr.authorize(user, this.cartridgePerm.getResourcePath(org),
                                                       this.cartridgePerm.getPermission()))
                            {
                                userMgr.login(authDomain, login);
                                // yes all is fine
                                Principal principal = new Principal();
                                principal.userName = login;
                                principal.organizationName = orgName;
                                return principal;
                            }
                            else
                            {
                                Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1", "PXIServlet: user doesn't have required permission");
                            }
                        }
                        else
                        {
                            Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1", "PXIServlet: user not authenticated");
                        }
                    }
                    else
                    {
                        Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1", "PXIServlet: user unkown");
                    }
                }
                else
                {
                    Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1", "PXIServlet: invalid authorization string");
                }
            }
            else
            {
                Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1", "PXIServlet: no authorization string");
            }

            // now we can tell that we have an invalid password etc
            resp.setHeader("WWW-Authenticate", "Basic realm=\"" + req.getHeader("X-IS-Host") + req.getHeader("X-IS-SCRIPT_NAME")
                           + '"');
            resp.sendError(HttpServletResponse.SC_UNAUTHORIZED);
            return null;
        }
        catch (Exception ex)
        {
            // An exception is only logged here; the 500 is sent after the catch block.
            Logger.log(LogScope.ERROR, "core", this, "core.Exception", ex);
        }
        resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        return null;
    }

    /**
     * Simple POJO which holds the authenticated user and the corresponding {@link Organization}.
     * 
     */
    public static class Principal
    {
        /**
         * The logged in user id.
         */
        public String userName;

        /**
         * The name of the authenticated organization.
         */
        public String organizationName;
    }
}
