/*
 * Handles a two-step GET redirect that carries a browser's session cookies from one host alias of
 * a site to another. A request without a token checks the url parameter's host against the site's
 * aliases. It copies a chosen set of cookies into a CookieListTO keyed by a freshly computed
 * token, saves it through the injected SessionRedirectStorage, and redirects to the /s path on
 * that alias with url and token as query parameters. The follow-up request carrying the token
 * re-validates the url, sets the stored cookies on the response, deletes the entry and redirects
 * to the url. Every early rejection goes through sendBadRequestResponse, which writes and closes
 * the response body.
 */
package com.dralelor.beehive.core.internal.request;

import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.internal.environment.ServerEnvironment;
import com.dralelor.core.transport.data.Records;
import com.dralelor.dg.session.protocol.CookieListTO;
import com.dralelor.dg.session.protocol.CookieTO;
import com.dralelor.kernel.Kernel;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.EncoderException;
import org.apache.commons.codec.net.URLCodec;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.validator.routines.DomainValidator;
import org.apache.commons.validator.routines.UrlValidator;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * An object of this class is responsible for picking up GET requests for
 * shared session redirects and appropriately handle them. It ensures that
 * selected cookies contained in the GET request are stored and passed along
 * to the redirection URL, with the session cookies carrying the session ID.
 */
public class SharedSessionServlet extends HttpServlet
{
    /**
     * Serial version UID.
     */
    private static final long serialVersionUID = 4062864349625786559L;

    /**
     * Plain-text bodies written by sendBadRequestResponse for the 400 responses in doGet; the 404
     * responses for unknown aliases carry no body.
     */
    public static final String INVALID_URL_MSG = "URL parameter does not contain a valid URL";

    public static final String MANDATORY_URL_MSG = "Parameter url mandatory";

    public static final String EXPIRED_TOKEN_MSG = "Token expired";

    public static final String INVALID_TOKEN_MSG = "Invalid token";

    public static final String TOKEN_GENERATION_ERROR_MSG = "Could not generate secure token";

    public static final String NO_SESSION_FOUND_MSG = "No session found";

    /**
     * Contract as doGet uses it: saveCookies stores a list under the token set on that list, a
     * null from getCookies is answered with EXPIRED_TOKEN_MSG, and deleteCookies runs after the
     * cookies are handed out so each token is consumed once.
     */
    public interface SessionRedirectStorage
    {
        boolean hasToken(String secureToken);

        CookieListTO getCookies(String secureToken);

        void saveCookies(CookieListTO cookies);

        void deleteCookies(String secureToken);
    }

    /**
     * Filled in by Kernel.autowire in init, which must have run before doGet uses it.
     */
    @Autowired
    private SessionRedirectStorage storage;

    /**
     * Initialize the servlet.
     *
     * @throws ServletException
     *             A ServletException is thrown if the initialization is not
     *             successful.
     */
    @Override
    public void init() throws ServletException
    {
        super.init();
        try
        {
            // Injects storage; any failure is wrapped in a ServletException, so the container does
            // not put the servlet into service.
            Kernel.getInstance().autowire(this);
        }
        catch (final Exception ex)
        {
            throw new ServletException("Could not initialize the SharedSessionServlet: " + ex.toString(), ex);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void doGet(final HttpServletRequest req, final HttpServletResponse resp) throws ServletException, IOException
    {
        // Reused verbatim after "/s" when building the first-step redirect URL.
        final String pathInfo = req.getPathInfo();
        final String urlParameter = req.getParameter("url");
        // The url parameter is required in both steps; a blank or missing value gives 400 before
        // the token is even read.
        if (StringUtils.isBlank(urlParameter))
        {
            sendBadRequestResponse(resp, 400, MANDATORY_URL_MSG);
            return;
        }

        final String token = req.getParameter("token");
        //If token is blank, a new token is generated and the cookies are stored under it
        if (StringUtils.isBlank(token))
        {
            URL url = null;
            try
            {
                url = new URL(urlParameter);
            }
            catch (MalformedURLException e)
            {
                sendBadRequestResponse(resp, 400, INVALID_URL_MSG);
                return;
            }
            // The url's host becomes the alias. It must be a valid domain name, the whole url must
            // pass UrlValidator with its default schemes, and the host must be an alias of the
            // current site, so the redirect can only go to a host of the request's site.
            final String alias = url.getHost();
            if (!DomainValidator.getInstance().isValid(alias) || !UrlValidator.getInstance().isValid(urlParameter))
            {
                sendBadRequestResponse(resp, 400, INVALID_URL_MSG);
                return;
            }

            // The current site's ID comes from the _siteId request attribute and selects which
            // alias list isAliasValid checks.
            final String siteId = (String) req.getAttribute("_siteId");
            if (!isAliasValid(alias, siteId))
            {
                sendBadRequestResponse(resp, 404, null);
                Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1", "Invalid site alias requested through shared session redirect mechanism");
                return;
            }

            // The session ID is taken from a request header, not from the container's session;
            // without it there is no value for dwsid cookies, so the request is refused.
            final String sessionId = req.getHeader("X-IS-SESSION_ID");
            if (StringUtils.isBlank(sessionId))
            {
                sendBadRequestResponse(resp, 400, NO_SESSION_FOUND_MSG);
                return;
            }

            String newToken;
            try
            {
                // Each call embeds the current time, so two requests with the same session get
                // different tokens.
                newToken = calculateSecureToken(sessionId);
            }
            catch (NoSuchAlgorithmException e)
            {
                sendBadRequestResponse(resp, 400, TOKEN_GENERATION_ERROR_MSG);
                return;
            }
            //Obtain cookies as an array and store them
            final Cookie[] reqCookies = (req.getCookies() != null) ? req.getCookies() : new Cookie[0];
            // The token is stored inside the list itself, since storage.saveCookies takes only the
            // list.
            final CookieListTO cookieList = Records.newRecord(CookieListTO.class).setToken(newToken);
            for (final Cookie cookie : reqCookies)
            {
                //The following cookies are copied with their values, dwsid cookies get the session ID, all others are dropped
                if (!cookie.getName().startsWith("sid") &&
                    !cookie.getName().startsWith("dwsecuretoken_") &&
                    !cookie.getName().startsWith("dwanonymous_") &&
                    !cookie.getName().startsWith("dwuser_") &&
                    !cookie.getName().startsWith("dwcustomer_") &&
                    !cookie.getName().startsWith("dwsourcecode_") &&
                    !cookie.getName().startsWith("dwpersonalization_") &&
                    !cookie.getName().startsWith("dwac_"))
                {
                    // Example: a cookie named "dwsid" matches none of the copied prefixes, so it
                    // reaches this branch and is stored with the header's session ID instead of
                    // its own value. A cookie named "foo" is dropped, while "dwac_x" keeps its
                    // value.
                    if (cookie.getName().startsWith("dwsid"))
                    {
                        cookieList.addCookies(Records.newRecord(CookieTO.class).setName(cookie.getName()).setValue(sessionId));
                    }
                }
                else
                {
                    cookieList.addCookies(Records.newRecord(CookieTO.class).setName(cookie.getName()).setValue(cookie.getValue()));
                }
            }

            // Must happen before the redirect, because the browser's next request presents the
            // token to look these cookies up.
            storage.saveCookies(cookieList);

            final URLCodec codec = new URLCodec();
            // The X-IS-SERVER_PORT_SECURE header decides the redirect scheme: "1" gives https,
            // while anything else, including an absent header, gives http.
            final String protocol = StringUtils.equalsIgnoreCase(req.getHeader("X-IS-SERVER_PORT_SECURE"), "1") ? "https"
                            : "http";

            String site = null;
            try
            {
                // The url is percent-encoded so its own ? and & don't split the outer query
                // string. The token is appended as is; it consists of digits, "==" and hex digits.
                site = protocol + "://" + alias + "/s" + pathInfo + "?url=" + codec.encode(urlParameter) + "&token=" + newToken;
            }
            catch (EncoderException e)
            {
                Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1", "Could not encode session redirect url parameter");
            }
            resp.sendRedirect(site);
        }
        else
        {
            //Accept only tokens in the format <timestamp>==<hash>
            if (!token.matches("\\d*==.*"))
            {
                // Only the shape "<digits>==<anything>" is checked here; whether the token is real
                // is decided by the storage lookup below.
                sendBadRequestResponse(resp, 400, INVALID_TOKEN_MSG);
                return;
            }
            //Accept only redirect targets on a valid alias of the current site
            final String targetUrl = urlParameter;
            URL target = null;
            try
            {
                target = new URL(targetUrl);
            }
            catch (MalformedURLException e)
            {
                sendBadRequestResponse(resp, 400, INVALID_URL_MSG);
                return;
            }
            // Same host checks as the first step, now against this request's site, so the final
            // redirect also stays within the site.
            final String targetAlias = target.getHost();
            if (!DomainValidator.getInstance().isValid(targetAlias) || !UrlValidator.getInstance().isValid(targetUrl))
            {
                sendBadRequestResponse(resp, 400, INVALID_URL_MSG);
                return;
            }
            if (!isAliasValid(targetAlias, (String) req.getAttribute("_siteId")))
            {
                sendBadRequestResponse(resp, 404, null);
                Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1", "Invalid site alias requested through shared session redirect mechanism");
                return;
            }

            //If the received token exists in the storage, obtain the cookies, otherwise answer 400
            final CookieListTO sharedCookies = storage.getCookies(token);
            // An unknown, already used or removed token yields null here.
            if (sharedCookies == null)
            {
                sendBadRequestResponse(resp, 400, EXPIRED_TOKEN_MSG);
                return;
            }
            for (CookieTO cookie : sharedCookies.getCookies())
            {
                // Cookies are rebuilt from name and value only; no domain is set, so the browser
                // scopes them to the host serving this response.
                final Cookie c = new Cookie(cookie.getName(), cookie.getValue());

                c.setPath("/");
                //dwsecuretoken_ cookies are set as secure only
                if (cookie.getName().startsWith("dwsecuretoken_"))
                {
                    // Browsers send a secure cookie only over HTTPS, so these cookies are withheld
                    // from plain-HTTP requests.
                    c.setSecure(true);
                }
                //Assign MaxAge according to cookie
                c.setMaxAge(determineCookieMaxAge(cookie.getName()));

                resp.addCookie(c);
            }

            //Tokens are used only once
            storage.deleteCookies(token);

            //redirect to URL
            resp.sendRedirect(targetUrl);
        }
    }

    /**
     * Returns a max age in seconds, as Cookie.setMaxAge takes it, chosen by case-insensitive name
     * prefix. Example: "DWUSER_abc" gets 15552000, while "dwsid" matches no prefix and gets -1.
     * Prefix matching here ignores case, unlike the case-sensitive copy filter in doGet.
     */
    private int determineCookieMaxAge(String cookieName)
    {
        if(StringUtils.startsWithIgnoreCase(cookieName, "dwanonymous_"))
        {
            return 15552000;
        }
        else if(StringUtils.startsWithIgnoreCase(cookieName, "dwuser_"))
        {
            return 15552000;
        }
        else if(StringUtils.startsWithIgnoreCase(cookieName, "dwcustomer_"))
        {
            return 15552000;
        }
        else if(StringUtils.startsWithIgnoreCase(cookieName, "dwpersonalization_"))
        {
            return 2678400;
        }
        else if(StringUtils.startsWithIgnoreCase(cookieName, "dwsourcecode_"))
        {
            return 86400;
        }
        //declaring -1 means that the cookie will only survive until the browser is closed
        return -1;
    }

    /**
     * Compares the host case-insensitively with each alias name of the given site and returns true
     * on the first match, false when none matches.
     */
    private boolean isAliasValid(String alias, String siteId)
    {
        final CachedDomainDataProvider cachedDomainDataProvider = CachedDomainDataProvider.getInstance();
        final String[] domainAliases = cachedDomainDataProvider.getDomainData(siteId).domainAliases.getDomainAliasNames();

        for (String line : domainAliases)
        {
            if (line.equalsIgnoreCase(alias))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Calculate a secure token to be used in redirection.
     *
     * @param sessionId
     *            ID of sessionId
     * @return A string.
     * @throws NoSuchAlgorithmException
     */
    private String calculateSecureToken(final String sessionId) throws NoSuchAlgorithmException
    {
        // digest() resets the instance after each call, so one MessageDigest produces both hashes
        // independently.
        final MessageDigest md = MessageDigest.getInstance("SHA-256");

        // The same timestamp goes into both hashes and becomes the token's prefix before "==".
        final Long now = Calendar.getInstance().getTimeInMillis();

        final String toBeHashed1 = Long.toString(now) + sessionId;
        final String toBeHashed2 = Long.toString(now) + ServerEnvironment.getInstance().getRealmID();

        final byte[] hash1 = md.digest(toBeHashed1.getBytes());
        final byte[] hash2 = md.digest(toBeHashed2.getBytes());

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(now.toString());
        stringBuilder.append("==");

        // SHA-256 digests are both 32 bytes, so bytes are interleaved pairwise: hash1[0],
        // hash2[0], hash1[1] and so on. Integer.toHexString does not pad, so byte 0x0a becomes "a"
        // while 0xab becomes "ab". The hex part is therefore between 64 and 128 characters long.
        for (int i = 0; i < hash1.length; i++)
        {
            stringBuilder.append(Integer.toHexString(0xFF & hash1[i]));
            stringBuilder.append(Integer.toHexString(0xFF & hash2[i]));
        }

        return stringBuilder.toString();
    }

    /**
     * Issue a bad request response and output an error message if it is provided
     */
    private void sendBadRequestResponse(final HttpServletResponse resp, final int responseStatus, final String errorMessage)
                    throws IOException
    {
        // A null or blank message leaves the body empty. Closing the writer completes the
        // response, so doGet can simply return afterwards.
        resp.setStatus(responseStatus);
        resp.setContentType("text/plain");
        PrintWriter writer = resp.getWriter();

        if (StringUtils.isNotBlank(errorMessage))
        {
            writer.print(errorMessage);
        }

        writer.close();
    }
}
