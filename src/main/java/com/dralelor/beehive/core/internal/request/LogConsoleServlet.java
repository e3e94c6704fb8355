package com.dralelor.beehive.core.internal.request;

import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.preference.InstanceType;
import com.dralelor.beehive.core.internal.environment.ServerEnvironment;
import com.dralelor.beehive.core.internal.storage.SessionInfo;
import com.dralelor.beehive.core.internal.storage.SessionStorage;
import com.dralelor.beehive.core.internal.storage.StorageException;
import com.dralelor.beehive.orm.capi.transaction.ORMRunnable;
import com.dralelor.kernel.Kernel;
import com.dralelor.kernel.logging.MemoryLogStore;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.SortedMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * A servlet that is used for the Beehive Log Console.
 *
 * Among its parameters, every request to this servlet takes:
 *
 * clientID: a unique identifier for the client. It is used to count the number of clients to throttle them.
 * lastIndex: the index of the last log entry that the client has received.
 *
 * This servlet returns the messages that are _after_ the position identified by the lastIndex if
 * available right away or, if not, after a waiting time for a new log message to arrive. The servlet
 * has an upper limit for maximum number of clients it serves. Every client actively interacting with
 * the servlet takes a "slot" and if the number of slots filled up then the servlet will throttle the
 * clients.
 *
 * Prerequisites for this servlet to work:
 *
 * - The request must have the header "X-Requested-With" set to "XMLHttpRequest".
 * - The request must have a parameter named "clientID". Any string value as long as it is unique
 *   across different clients. For example, it could be a UUID.
 * - The request must have a parameter named "userID". The current user in Business Manager
 *   has to be logged in this user.
 * - The request must have a parameter named "siteID". The BM session used must be tied to this
 *   site ID.
 * - The request must have a paramater named "lastIndex". This must be a valid long value.
 */
public class LogConsoleServlet extends HttpServlet
{
    // ------------  fields ------------
    private static final long serialVersionUID = -426105170048129686L;

    /** Error ID for a missing request header */
    private static final String MISSING_SESSION_ID = "MissingParameterSessionID";
    /** Error ID for a missing parameter */
    private static final String MISSING_CLIENT_ID = "MissingParameterClientID";
    /** Error ID for a missing parameter */
    private static final String MISSING_USER_ID = "MissingParameterUserID";
    /** Error ID for a missing parameter */
    private static final String MISSING_SITE_ID = "MissingParameterSiteID";
    /** Error ID for a missing parameter */
    private static final String MISSING_LAST_INDEX_ID = "MissingParameterLastIndex";
    /** Error ID for a invalid parameter */
    private static final String INVALID_LAST_INDEX_ID = "InvalidParameterLastIndex";
    /** Error ID to indicate the max allowed clients were exhausted */
    private static final String MAX_CLIENT_COUNT = "MaxClientCountExceeded";
    /** Error ID to indicate the user is not logged into the BM session */
    private static final String USER_NOT_LOGGED_IN = "UserNotLoggedIn";
    /** Error ID to indicate that the request does not use the HTTPS protocol */
    private static final String INVALID_PROTOCOL = "ProtocolNotHTTPS";

    /** The number of max clients that this servlet serves */
    private static final int MAX_CLIENTS = 10;
    /** Limit the amount of time a client can hold up a slot if no new requests come in. 2 min in milli seconds */
    private static final int CLIENT_TIMEOUT = 120 * 1000;

    /** Map of clients that are observed by this servlet. Key is clientID, value is expiration time */
    private static ConcurrentHashMap<String, Long> clients = new ConcurrentHashMap<String, Long>();

    // Response properties
    /** response JSON attribute */
    private static final String SUCCESS = "success";
    /** response JSON attribute value */
    private static final String TRUE = "true";
    /** response JSON attribute value */
    private static final String FALSE = "false";
    /** response JSON attribute */
    private static final String ERRORID = "errorID";
    /** response JSON attribute */
    private static final String LOGENTRIES = "logEntries";
    /** response JSON attribute */
    private static final String LASTINDEX = "lastIndex";

    @Autowired
    private SessionStorage sessionStorage;

    // ----------  methods ------------
    /**
     * Post method. Depending on the incoming request parameters a response will be created.
     * This method then writes the response to the client.
     *
     * @param request The incoming request.
     * @param response The response.
     * @throws ServletException Standard Servlet exception.
     * @throws IOException Standard IO exception.
     */
    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        // On production instances the servlet answers nothing at all: no JSON body, no error ID,
        // and the ORM context is never entered.
        if (ServerEnvironment.getInstance().getInstanceType() == InstanceType.PRODUCTION)
        {
            return;
        }

        // Every exit path from here on, including the early returns after writing log entries,
        // passes through the finally block that calls exit, so enter and exit stay paired.
        ORMRunnable.enter();
        try
        {
            // the value "1" of this header indicates a secure request. We will ONLY allow
            // requests over a secure protocol.
            final String isSecure = request.getHeader("X-IS-SERVER_PORT_SECURE");
            // this header marks an AJAX request; it can easily be spoofed
            final String requestedWith = request.getHeader("X-Requested-With");

            // this header contains the session ID; it is added by the client calling this service.
            final String sessionID = request.getHeader("X-IS-SESSION_ID");

            // parameters
            final String clientID = request.getParameter("clientID");
            final String userID = request.getParameter("userID");
            final String lastIndexString = request.getParameter("lastIndex");
            long lastIndex = 0;

            final JSONObject responseObj = new JSONObject();
            // Both headers must match exactly; a missing header yields null and falls into the
            // protocol error branch, so even a non-AJAX request is reported as ProtocolNotHTTPS.
            if ("1".equals(isSecure) && "XMLHttpRequest".equals(requestedWith))
            {
                final String siteID = request.getParameter("siteID");

                if (sessionID == null)
                {
                    responseObj.put(SUCCESS, FALSE);
                    responseObj.put(ERRORID, MISSING_SESSION_ID);
                }
                else if (clientID == null)
                {
                    responseObj.put(SUCCESS, FALSE);
                    responseObj.put(ERRORID, MISSING_CLIENT_ID);
                }
                else if (userID == null)
                {
                    responseObj.put(SUCCESS, FALSE);
                    responseObj.put(ERRORID, MISSING_USER_ID);
                }
                else if (siteID == null)
                {
                    responseObj.put(SUCCESS, FALSE);
                    responseObj.put(ERRORID, MISSING_SITE_ID);
                }
                else if (lastIndexString == null)
                {
                    responseObj.put(SUCCESS, FALSE);
                    responseObj.put(ERRORID, MISSING_LAST_INDEX_ID);
                }
                else if (!getUserLoggedIn(sessionID, siteID, userID))
                {
                    responseObj.put(SUCCESS, FALSE);
                    responseObj.put(ERRORID, USER_NOT_LOGGED_IN);
                }
                else if (maxClientCountExceeded(clientID))
                {
                    responseObj.put(SUCCESS, FALSE);
                    responseObj.put(ERRORID, MAX_CLIENT_COUNT);
                }
                else
                {
                    try
                    {
                        // Parsing happens only here, after the slot and login checks; a
                        // non-numeric value such as "abc" is reported as InvalidParameterLastIndex
                        // only for logged-in users.
                        lastIndex = Long.valueOf(lastIndexString);
                        boolean messagesAvailable = false;

                        // Long poll: up to 15 checks with waitTime 0, 2, ..., 28, sleeping 2
                        // seconds after each empty check, so a request holds its thread for about
                        // 30 seconds at most.
                        for (int waitTime = 0; !messagesAvailable && waitTime < 30; waitTime = waitTime + 2)
                        {
                            final SortedMap<Long, String> logEntries =
                                MemoryLogStore.getInstance().getMessages(sessionID, lastIndex);

                            // Messages are looked up by the session ID header, so a client only
                            // sees entries stored under that session and after lastIndex.
                            if (logEntries != null && logEntries.size() > 0)
                            {
                                messagesAvailable = true;

                                writeLogEntries(response, logEntries);
                                return;
                            }
                            else
                            {
                                // An interrupt here is not handled locally; it reaches the outer
                                // Throwable catch, which only logs it.
                                Thread.sleep(2 * 1000); // check every 2 seconds
                            }
                        }

                        // no new log entries arrived in time; answer with an empty response
                        response.setContentLength(0);
                        return;
                    }
                    catch (final NumberFormatException nfex)
                    {
                        responseObj.put(SUCCESS, FALSE);
                        responseObj.put(ERRORID, INVALID_LAST_INDEX_ID);
                    }
                }
            }
            else
            {
                // request is not a secure one so we block it
                responseObj.put(SUCCESS, FALSE);
                responseObj.put(ERRORID, INVALID_PROTOCOL);
            }

            // we write the contents into the response
            if (responseObj.length() > 0)
            {
                final String buffer = responseObj.toString();

                response.setContentType("application/json");
                response.setCharacterEncoding("UTF-8");
                // String length counts UTF-16 chars, not UTF-8 bytes; this matches the body only
                // while the JSON is ASCII, which holds for the fixed error IDs used here.
                final int size = buffer.length();
                response.setContentLength(size);

                final PrintWriter writer = response.getWriter();
                writer.write(buffer);

                writer.flush();
                response.flushBuffer();
                writer.close();
            }
        }
        catch (final Throwable th)
        {
            Logger.log(LogScope.ERROR, "core", this, "core.Exception", th);
        }
        finally
        {
            ORMRunnable.exit();
        }
    }

    /**
     * Returns true if the given user IS signed into Business Manager and the user ID passed to
     * this method is allowed to access Business Manager. Otherwise false is returned.  This method
     * will fail if the user who is signed into Business Manager is different from the user ID.
     *
     * @param sessionID The session ID.
     * @param siteID The site ID.
     * @param userID The user ID.
     * @return True if the user is logged in; false otherwise.
     */
    private boolean getUserLoggedIn(final String sessionID, final String siteID, final String userID)
    {
        final SessionInfo info = getSessionInformation(sessionID, siteID);
        if (info != null)
        {
            if (info.isBusinessManagerSession())
            {
                // authentication state 1 means authenticated
                return info.getUserID().equals(userID)
                    && info.getUserAuthenticationState().intValue() == 1;
            }
            else
            {
                Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1",
                    "Not a Business Manager session");
            }
        }

        return false;
    }

    private SessionInfo getSessionInformation(final String sessionID, final String siteID)
    {
        try
        {
            // A storage failure is treated like an unknown session: it is logged at debug level
            // and the caller sees "not logged in".
            return sessionStorage.findSessionInfo(SessionMgrImpl.getUniqueSessionID(sessionID), siteID);
        }
        catch (final StorageException e)
        {
            Logger.log(LogScope.DEBUG, "core", this, "core.Exception", e, e.getMessage());
            return null;
        }
    }

    /**
     * Returns true if the max count of clients is exceeded and false otherwise. This method
     * has a side effect in the sense that it adds the client to the clients collection if it
     * had not seen it before.
     *
     * @param clientID The client ID to add.
     * @return True if the max client count is exceeded and false otherwise.
     */
    private boolean maxClientCountExceeded(final String clientID)
    {
        final long now = System.currentTimeMillis();

        // get the elements to remove them if they have timed out
        for (String id : clients.keySet())
        {
            final Long expireTime = clients.get(id);
            if (expireTime != null && expireTime < now)
            {
                clients.remove(id);
            }
        }

        // no matter what, we are meeting the quota if we already have seen the
        // client and we let it in in these cases
        final Long expireTime = clients.get(clientID);
        if (expireTime == null)
        {
            // The get, size and put are separate operations on the concurrent map, so simultaneous
            // new clients may briefly push the count above MAX_CLIENTS.
            if (clients.size() >= MAX_CLIENTS)
            {
                return true;
            }
        }

        // client is still allowed to get serviced, so add client to the map
        clients.put(clientID, now + CLIENT_TIMEOUT);

        return false;
    }

    /**
     * Builds a JSONObject with the given log entries and writes it to the response.
     *
     * @param response The response to write the JSON object to.
     * @param logEntries The log entries.
     */
    private void writeLogEntries(HttpServletResponse response, SortedMap<Long, String> logEntries)
    {
        // the whole JSON content is buffered before it is written to the response
        try
        {
            final JSONObject responseObj = new JSONObject();
            responseObj.put(SUCCESS, TRUE);
            // lastKey is the highest index returned; the client sends it back as lastIndex so the
            // next poll starts after it. The map must be non-empty, which the caller guarantees.
            responseObj.put(LASTINDEX, logEntries.lastKey());
            responseObj.put(LOGENTRIES, logEntries.values());

            final ByteArrayOutputStream baStream = new ByteArrayOutputStream();
            // Encoding to bytes first makes the Content-Length below an exact UTF-8 byte count,
            // even for non-ASCII log text.
            baStream.write(responseObj.toString().getBytes("UTF-8"));

            response.setContentType("application/json");
            response.setCharacterEncoding("UTF-8");
            response.setContentLength(baStream.size());
            baStream.writeTo(response.getOutputStream());

            baStream.flush();
            response.flushBuffer();
            baStream.close();
        }
        catch (Exception ex)
        {
            Logger.log(LogScope.ERROR, "core", this, "core.Exception", ex);
        }
    }

    /**
     * Initializes this servlet and autowires its dependencies.
     *
     * @param aServletConfig The servlet config.
     * @throws ServletException Can occur on autowiring problems.
     */
    @Override
    public void init(final ServletConfig aServletConfig) throws ServletException
    {
        super.init(aServletConfig);

        try
        {
            // sessionStorage is filled in only here; without successful autowiring, every login
            // check would fail with a NullPointerException.
            Kernel.getInstance().autowire(this);
        }
        catch (Exception ex)
        {
            throw new ServletException("Could not initialize the LogConsoleServlet: " + ex.toString(), ex);
        }
    }
}
