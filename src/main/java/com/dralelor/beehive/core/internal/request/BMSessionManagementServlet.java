/*
 * Answers AJAX POST requests from Business Manager pages. It reports how long a session has left,
 * or logs the user in again under a new session ID. doPost checks the security and AJAX headers,
 * then sends the request to getSessionTimeout or reloginUser. These look up either the live
 * session through SessionMgrImpl or its stored SessionInfo through SessionStorage. Each reply is a
 * small JSON object built from a HashMap by writeResponse. The injected managers are filled in by
 * init, so they are null until the container has called it.
 */
package com.dralelor.beehive.core.internal.request;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.domain.LegacyUtils;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.profile.Profile;
import com.dralelor.beehive.core.capi.user.AuthenticationStatus;
import com.dralelor.beehive.core.capi.user.User;
import com.dralelor.beehive.core.capi.user.UserMgr;
import com.dralelor.beehive.core.internal.storage.SessionInfo;
import com.dralelor.beehive.core.internal.storage.SessionStorage;
import com.dralelor.beehive.core.internal.storage.StorageException;
import com.dralelor.beehive.orm.capi.transaction.ORMRunnable;
import com.dralelor.kernel.Kernel;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Servlet used for the session management of the Business Manager.
 * 
 * <p>
 * It answers AJAX requests asking for the remaining session time
 * (GetSessionTimeout) and requests to log the Business Manager user in
 * again (ReloginUser).
 * </p>
 * 
 */
public class BMSessionManagementServlet extends HttpServlet
{

    /** The serial version UID */
  private static final long serialVersionUID = -550824875668396623L;

  /**
   * Injected by Kernel.autowire in init; used both to find live sessions and to create and store
   * the session built on relogin.
   */
  @Autowired
    private SessionMgrImpl sessionMgr;
    
    @Autowired
    private UserMgr userMgr;
    
    @Autowired
    private DomainMgr domainMgr;
    
    @Autowired
    private SessionStorage sessionStorage;
    
    /**
     * The response values are written into the JSON without quoting, so every string constant used
     * as a value must already carry its own JSON quotes, as TRUE, FALSE and the JSON_ constants
     * do.
     */
    private static final String SUCCESS = "success";
    private static final String TRUE = "true";
    private static final String FALSE = "false";
    private static final String EXPIRATIONTIME = "expirationtime";
    private static final String ID = "id";
    private static final String MSG = "msg";
    private static final String ERROR = "error";
    private static final String JSON_LOGIN = "\"LoginForm_Login\"";
    private static final String JSON_PASSWORD = "\"LoginForm_Password\"";
    private static final String JSON_EXPIRED = "\"Session_Expired\"";

    @Override
  public void init( ServletConfig aServletConfig ) throws ServletException
    {
        // super.init must run first so the servlet config is available before autowiring, and any
        // autowiring failure is rethrown as ServletException so the servlet is not put into
        // service half initialized.
        super.init( aServletConfig );
        // provides support for autowire spring injection
        try
        {
            Kernel.getInstance().autowire( this );
        }
        catch ( Exception ex )
        {
            throw new ServletException( "Could not initialize the BMSessionManagementServlet: " + ex.toString(), ex );
        }
    }

    @Override
  protected void doPost( HttpServletRequest request, HttpServletResponse response ) throws ServletException, IOException
    {
        // enter is paired with the exit in the finally block, so exit runs on every path,
        // including the early returns and any caught Throwable.
        ORMRunnable.enter( );
        try
        {
            HashMap<String, Object> responseMap = new HashMap<String, Object>( );
            String isSecure = request.getHeader( "X-IS-SERVER_PORT_SECURE" );
            String requestedWith = request.getHeader( "X-Requested-With" );
            String method = request.getParameter( "method" );

            // Requests without the secure-port header value "1" or without the XMLHttpRequest
            // marker get an empty response with no body.
            if ( !"1".equals( isSecure ) || !"XMLHttpRequest".equals( requestedWith ) )
            {
                return;
            }
            // The method name is compared case-insensitively, and a missing session ID header or
            // siteID parameter ends the request with nothing written.
            if ( "GetSessionTimeout".equalsIgnoreCase( method ) )
            {
                String sessionID = request.getHeader( "X-IS-SESSION_ID" );
                String siteID = request.getParameter( "siteID" );
                if ( sessionID != null && siteID != null )
                    getSessionTimeout( sessionID, siteID, response );
                return;
            }
            if ( !"ReloginUser".equalsIgnoreCase( method ) )
            {
                return;
            }
            String sessionID = request.getHeader( "X-IS-SESSION_ID" );
            String siteID = request.getParameter( "LoginForm_SiteID" );
            String password = request.getParameter( "LoginForm_Password" );
            // An empty or missing password is rejected before any session lookup, giving for
            // example {"success":false,"error":[{"id":"LoginForm_Password","msg":"No password
            // submitted."}]}, with keys in HashMap order.
            if ( password == null || password.length( ) == 0 )
            {
                responseMap.put( SUCCESS, FALSE );
                HashMap<String, String> reason = new HashMap<String, String>( );
                reason.put( ID, JSON_PASSWORD );
                reason.put( MSG, "\"No password submitted.\"" );
                responseMap.put( ERROR, reason );
                writeResponse( responseMap, response );
                return;
            }
            // without session ID or site ID nothing is written to the response
            if ( sessionID != null && siteID != null )
                reloginUser( sessionID, siteID, password, request, response );
        }
        catch ( Throwable th )
        {
            // Every failure, including exceptions from the helpers below, is only logged, so the
            // client may get a partial response or none at all.
            Logger.log( LogScope.ERROR, "core", this, "core.Exception", th );
        }
        finally
        {
            ORMRunnable.exit( );
        }
    }
    
    /**
     * Writes one "expirationtime" value. It is a positive remaining time in milliseconds for a
     * live or stored session, "10000" while a session due for removal still has active requests,
     * "-1" when the session is removed now or is stored but past its expiry yet before its removal
     * time, and "-2" otherwise.
     */
    private void getSessionTimeout( String sessionID, String siteID, HttpServletResponse response ) throws IOException
    {
        HashMap<String, Object> responseMap = new HashMap<String, Object>( );
        SessionImpl session = (SessionImpl) sessionMgr.findSession( sessionID, siteID );
        if ( session != null )
        {
            long sessionIdleTime = System.currentTimeMillis( ) - session.getLastAccessedTime( );
            // A live session that is not a Business Manager session, or that has been idle at
            // least its maximum interval, is treated as expired here. The interval is compared
            // directly with the idle time in milliseconds.
            if ( !session.isBusinessManagerSession || sessionIdleTime >= session.getMaxInactiveInterval( ) )
            {
                Logger.log( LogScope.DEBUG, "core", this, "core.BMServlet_RemovingSession", session.getSessionID( ) );
                // Removing a session while requests are still running is avoided; the fixed answer
                // makes the client ask again later.
                if ( session.hasCurrentRequests( ) )
                    responseMap.put( EXPIRATIONTIME, "10000" );
                else
                {
                    sessionMgr.removeSession( session );
                    responseMap.put( EXPIRATIONTIME, "-1" );
                }
                writeResponse( responseMap, response );
            }
            else
            {
                // Example: an interval of 1800000 and an idle time of 1780000 give expires =
                // 20000. That is below 30000, so the state is stored first, letting a later
                // relogin find it in SessionStorage after the live session is gone.
                long expires = session.getMaxInactiveInterval( ) - sessionIdleTime;
                if ( expires < 30000 )
                {
                    Logger.log( LogScope.DEBUG, "core", this, "core.BMServlet_StoreSession", session.getSessionID( ) );
                    sessionMgr.storeSessionState( session, false );
                }
                responseMap.put( EXPIRATIONTIME, new Long( expires ).toString( ) );
                writeResponse( responseMap, response );
            }
        }
        else
        {
            Logger.log( LogScope.DEBUG, "core", this, "core.BMServlet_RetrieveExpiration", sessionID );
            // With no live session, the stored record decides. Both helpers return -1 when the
            // record is missing or is not a Business Manager session, which skips straight to
            // "-2".
            long expires = getStoredSessionExpiration( sessionID, siteID );
            if ( expires > 0 )
            {
                long lifetime = expires - System.currentTimeMillis( );
                if ( lifetime > 0 )
                {
                    responseMap.put( EXPIRATIONTIME, new Long( lifetime ).toString( ) );
                    writeResponse( responseMap, response );
                    return;
                }
                long removalTime = getStoredSessionRemovalTime( sessionID, siteID );
                // A stored session past its expiry but still before its removal time answers "-1"
                // rather than "-2".
                if ( removalTime > 0 && ( removalTime - System.currentTimeMillis( ) > 0 ) )
                {
                    Logger.log( LogScope.DEBUG, "core", this, "core.BMServlet_SessionExpired", sessionID );
                    responseMap.put( EXPIRATIONTIME, "-1" );
                    writeResponse( responseMap, response );
                    return;
                }
            }
            Logger.log( LogScope.DEBUG, "core", this, "core.BMServlet_SessionExpired", sessionID );
            responseMap.put( EXPIRATIONTIME, "-2" );
            writeResponse( responseMap, response );
        }
    }
    
    /**
     * Writes a flat JSON object by hand. String values are written raw, and a Map value becomes an
     * array holding one object whose entries must all be Strings. A value of any other type leaves
     * only the key and colon. Entry order follows HashMap iteration, not insertion order.
     */
    private void writeResponse( HashMap<String, Object> responseMap, HttpServletResponse response ) throws IOException
    {
        response.setContentType( "application/json" );
        response.setCharacterEncoding( "UTF-8" );
        PrintWriter writer = response.getWriter( );
        Iterator<String> keys;
        writer.write( "{" );
        keys = responseMap.keySet( ).iterator( );
        while ( keys.hasNext( ) )
        {
            String key = keys.next( );
            Object value = responseMap.get( key );
            writer.write( "\"" + key + "\"" + ":" );
            
            if ( value instanceof String )
                writer.write( (String) value );
            else if ( value instanceof Map )
            {
                Map innerMap = (Map) value;
                Iterator innerKeys;
                writer.write( "[{" );
                innerKeys = innerMap.keySet( ).iterator( );
                while ( innerKeys.hasNext( ) )
                {
                    String innerKey = (String) innerKeys.next( );
                    writer.write( "\"" + innerKey + "\"" + ":" );
                    writer.write( (String) innerMap.get( innerKey ) );
                    if ( innerKeys.hasNext( ) )
                        writer.write( "," );
                }
                writer.write( "}]" );
            }
            if ( keys.hasNext( ) )
                writer.write( "," );
        }
        writer.write( "}" );
        // Flushing commits the response, so headers and cookies must be set before this call, as
        // reloginUser does.
        response.flushBuffer( );
    }
    
    private long getStoredSessionExpiration( String sessionID, String siteID )
    {
        SessionInfo info = getSessionInformation( sessionID, siteID );
        if ( info != null && info.isBusinessManagerSession( ) )
            return info.getExpires( );
        return -1L;
    }
    
    private long getStoredSessionRemovalTime( String sessionID, String siteID )
    {
        SessionInfo info = getSessionInformation( sessionID, siteID );
        if ( info != null && info.isBusinessManagerSession( ) )
            return info.getRemovalTime( );
        return -1L;
    }
    
    /**
     * The raw session ID is turned into the unique storage ID through SessionMgrImpl before the
     * lookup. Storage errors are logged at debug level and treated like a missing record.
     */
    private SessionInfo getSessionInformation( String sessionID, String siteID )
    {
        try
        {
            return this.sessionStorage.findSessionInfo( SessionMgrImpl.getUniqueSessionID( sessionID ), siteID );
        }
        catch ( StorageException e )
        {
            Logger.log( LogScope.DEBUG, "core", this, "core.Exception", e, e.getMessage( ) );
            return null;
        }
    }
    
    /**
     * Relogin a Business Manager User trying to refresh the session of the respective User
     * @param oldSessionID the old session ID
     * @param siteID the site ID
     * @param password the Password used for the relogin
     * @param request
     * @param response
     * @throws IOException 
     */
    private void reloginUser( String oldSessionID, String siteID, String password, HttpServletRequest request, HttpServletResponse response ) throws IOException
    {
        HashMap<String, Object> responseMap = new HashMap<String, Object>( );
        HashMap<String, String> reason = new HashMap<String, String>( );
        SessionInfo info = getSessionInformation( oldSessionID, siteID );
        if ( info == null )
        {
            Logger.log( LogScope.DEBUG, "core", this, "core.BMServlet_SessionNotFound", oldSessionID );
            responseMap.put( SUCCESS, FALSE );
            reason.put( ID, JSON_EXPIRED );
            reason.put( MSG, "\"Your session has expired! Please logout.\"" );
            responseMap.put( ERROR, reason );
            writeResponse( responseMap, response );
            return;
        }
        // Allows 3000 ms past the stored removal time. For example, a removal time 2000 ms in the
        // past still passes, while 4000 ms in the past is refused as expired.
        long removalTime = info.getRemovalTime( );
        if ( !info.isBusinessManagerSession( ) || removalTime + 3000 < System.currentTimeMillis( ) )
        {
            Logger.log( LogScope.DEBUG, "core", this, "core.BMServlet_SessionRemovalReached", oldSessionID );
            responseMap.put( SUCCESS, FALSE );
            reason.put( ID, JSON_EXPIRED );
            reason.put( MSG, "\"Your session has expired! Please logout.\"" );
            responseMap.put( ERROR, reason );
            writeResponse( responseMap, response );
            return;
        }
        // The user comes from the stored session record, not from any submitted login; only the
        // password is taken from the request.
        User bmUser = new User( LegacyUtils.safeGet( info.getUserID( ) ) );
        Profile profile = bmUser.getProfile( );
        Domain currentSite = domainMgr.getDomainByUUID( siteID );
        // The registration domain name is the site domain name cut before its last "-Site", so
        // "Shop-Site" maps to "Shop". A name without "-Site" makes substring throw, which doPost
        // catches and logs, so the client gets no body.
        int end = currentSite.getDomainName( ).lastIndexOf( "-Site" );
        Domain registrationDomain = domainMgr.getDomainByName( currentSite.getDomainName( ).substring( 0, end ) );
        if ( profile != null && registrationDomain != null )
        {
            String login = profile.getCredentials( ).getLogin( );
            // The password is checked against the profile's own login in the registration domain;
            // any status other than SUCCESS is turned into a message by evaluateError.
            AuthenticationStatus authStatus = userMgr.authenticate( registrationDomain, login, password );
            if ( authStatus != AuthenticationStatus.SUCCESS )
            {
                evaluateError( authStatus, responseMap );
                writeResponse( responseMap, response );
            }
            else
            {
                userMgr.login( registrationDomain, login );
                // The new session ID cookie and the legacy SID cookie are set before writeResponse
                // flushes the buffer, since cookies cannot be added once the response is
                // committed.
                String newSessionID = sessionMgr.setNewSessionIDCookie( request, response, oldSessionID );
                Logger.log( LogScope.DEBUG, "core", this, "core.BMServlet_SessionNewSID", newSessionID, oldSessionID );
                sessionMgr.setLegacySIDCookie( newSessionID, request, response );
                // create a new session obj and set relevant fields and store the session
                final StorefrontSession newSession = sessionMgr.createStorefrontSession( newSessionID, siteID );
                
                
                // The user and the logged-in flag are set only after the old state has been copied
                // into the new session, and the result is then stored. If copying fails, nothing
                // is stored, but the new cookies have already been sent with the error reply.
                if( sessionMgr.copySessionState( newSession, oldSessionID, siteID ))
                {
                    newSession.setUser( bmUser );
                    newSession.setUserLoggedIn( true );
                    
                    sessionMgr.storeSessionState( newSession, false );
                    responseMap.put( SUCCESS, TRUE );
                    Logger.log( LogScope.DEBUG, "core", this, "core.BMServlet_SessionRelogin", newSessionID );
                }
                else
                {
                    responseMap.put( SUCCESS, FALSE );
                    reason.put( ID, JSON_EXPIRED );
                    reason.put( MSG, "\"An internal error occured! Please logout.\"" );
                    responseMap.put( ERROR, reason );
                }
                writeResponse( responseMap, response );
            }
        }
        else
        {
            // Reached when the stored user has no profile or the registration domain cannot be
            // found, and reported as a login error.
            responseMap.put( SUCCESS, FALSE );
            reason.put( ID, JSON_LOGIN );
            reason.put( MSG, "\"Invalid Credentials. Please logout.\"" );
            responseMap.put( ERROR, reason );
            writeResponse( responseMap, response );
        }
    }
    
    /**
     * Evaluate the error and put the corresponding error field into the
     * response map, in order to show a proper error message to the User
     * @param authStatus the AuthenticationStatus of the failed User
     * @param responseMap the Map holding the response entries
     */
    private void evaluateError( AuthenticationStatus authStatus, Map<String, Object> responseMap )
    {
        // Every status sets success to false, but only the four statuses checked below add an
        // error entry. Any other failed status gives a reply with no message.
        HashMap<String, String> reason = new HashMap<String, String>( );
        responseMap.put( SUCCESS, FALSE );
        if ( authStatus == AuthenticationStatus.USER_LOCKED )
        {
            reason.put( ID, JSON_LOGIN );
            reason.put( MSG, "\"This user account is currently locked. Please contact the administrator.\"" );
            responseMap.put( ERROR, reason );
        }
        else if ( authStatus == AuthenticationStatus.USER_DISABLED )
        {
            reason.put( ID, JSON_LOGIN );
            reason.put( MSG, "\"This user is currently inactive. Please contact the administrator.\"" );
            responseMap.put( ERROR, reason );
        }
        else if ( authStatus == AuthenticationStatus.PWD_EXPIRED )
        {
            reason.put( ID, JSON_PASSWORD );
            reason.put( MSG, "\"Password is expired. Please contact the administrator.\"" );
            responseMap.put( ERROR, reason );
        }            
        else if ( authStatus == AuthenticationStatus.PWD_ERROR )
        {
            reason.put( ID, JSON_PASSWORD );
            reason.put( MSG, "\"Invalid Password. Please remember that passwords are case sensitive. Please try again.\"" );
            responseMap.put( ERROR, reason );
        }
    }
}
