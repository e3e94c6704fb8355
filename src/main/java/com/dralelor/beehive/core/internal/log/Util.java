package com.dralelor.beehive.core.internal.log;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.profile.Credentials;
import com.dralelor.beehive.core.capi.profile.Profile;
import com.dralelor.beehive.core.capi.request.Request;
import com.dralelor.beehive.core.capi.request.Session;
import com.dralelor.beehive.core.capi.user.User;

import javax.servlet.http.HttpServletRequest;

/**
 * Utility class for logging
 */
public abstract class Util
{

    /** Indication that user is not known */
    private static final String NULL_USER   = "<system>";
    /** Indication that domain is not known */
    private static final String NULL_DOMAIN = "<system>";

    /**
     * Log a security event with IP, user & domain
     * 
     * @param request
     *            the servlet request - will obtain the IP from this
     * @param event
     *            the security event which is occurring
     * @param msg
     *            a description of the issue
     * @param login
     *            login name for user, or null if not known
     * @param domainName
     *            domain name, or null if not known
     */
    public static void logSecurity(HttpServletRequest request, String event, String msg, String login, String domainName)
    {
        // The IP comes from the request only when one is given; a missing or blank IP is logged as
        // "no-ip" so the entry always has a value.
        String ip = null;
        if (request != null)
            ip = getRemoteIP(request);

        if (ip == null || ip.trim().length() == 0)
            ip = "no-ip";
        StringBuilder sb = new StringBuilder(100);
        sb.append("User: ").append((login == null) ? NULL_USER : ("\'" + login + "\'")).append(" (").append((domainName == null) ? NULL_DOMAIN : domainName).append(')');
        sb.append(", IP: ").append(ip).append(" [").append(event).append("] : ").append(msg);

        Logger.log(LogScope.SECURITY, "security-log", "none", "[DW-SEC]", sb.toString());
    }

    /**
     * Log a security event with IP, user & domain
     * 
     * @param request
     *            the servlet request - will obtain the IP from this
     * @param event
     *            the security event which is occurring
     * @param msg
     *            a description of the issue
     * @param login
     *            login name for user, or null if not known
     * @param domain
     *            domain, or null if not known
     */
    public static void logSecurity(HttpServletRequest request, String event, String msg, String login, Domain domain)
    {
        // A null domain is logged as "no-domain", not as the "<system>" used when a domain name is
        // null.
        String domainName = null;
        if (domain != null)
            domainName = domain.getDomainName();
        else
            domainName = "no-domain";

        logSecurity(request, event, msg, login, domainName);
    }

    /**
     * Log a security event with IP, user & domain obtaining information from the context (if possible)
     * 
     * @param event
     *            the security event which is occuring
     * @param msg
     *            a description of the issue
     */
    public static void logSecurity(String event, String msg)
    {
        // Every value stays null when there is no current request, session, user, profile or
        // credentials, so the entry falls back to "no-ip" and "<system>".
        HttpServletRequest request = null;
        String login = null;
        String domainName = null;

        Request currentRequest = Request.getCurrent();

        if (currentRequest != null)
        {
            request = currentRequest.getServletRequest();
            Session session = currentRequest.getSession();

            if (session != null)
            {
                // The domain is looked up from the session's domain ID even when no user is signed
                // in.
                domainName = getDomainName(session.getDomainID());
                User user = session.getUser();
                if (user != null)
                {
                    Profile profile = user.getProfile();
                    if (profile != null)
                    {
                        Credentials credentials = profile.getCredentials();
                        if (credentials != null)
                        {
                            login = credentials.getLogin();
                        }
                    }
                }
            }
        }

        logSecurity(request, event, msg, login, domainName);
    }

    /**
     * Returns null for a null ID or an unknown domain, which the caller logs as "<system>".
     */
    private static String getDomainName(String domainID)
    {
        if (domainID == null)
            return null;

        DomainMgr domMgr = (DomainMgr) NamingMgr.getInstance().lookupManager("DomainMgr");
        Domain domain = domMgr.getDomainByUUID(domainID);
        return (domain == null) ? null : domain.getDomainName();
    }

    private static String getRemoteIP(HttpServletRequest request)
    {
        // The "x-is-remote_addr" header wins over the socket address; only a missing header falls
        // back to getRemoteAddr, and an empty header is kept as is.
        String ip = request.getHeader("x-is-remote_addr");
        if (ip == null)
            ip = request.getRemoteAddr();
        return ip;
    }

}
