package com.dralelor.beehive.core.internal.acexp;

import com.dralelor.beehive.core.capi.currency.CurrencyMgr;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.request.Request;
import com.dralelor.beehive.core.capi.request.ServletRequest;
import com.dralelor.beehive.core.capi.request.Session;
import com.dralelor.beehive.core.capi.timezone.TimeZoneHelper;
import com.dralelor.beehive.core.internal.request.CookieDomain;
import com.dralelor.beehive.core.internal.webdav.util.URLEncoder;
import com.dralelor.beehive.core.web.sourcecode.SourceCodeKeys;
import com.dralelor.component.foundation.customer.Customer;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;

/**
 * This handler adds or removes analytics cookie based on analytics collection flags and session.
 */
public class AnalyticsCookieHandler
{

    /**
     * Cookie name prefix; the full name is:<br>
     * dwac_{@literal <}site UUID{@literal >}
     *
     * The cookie value contains the following fields:
     * VisitorID|ReportSuite|CustomerID|SourceCodeID|Currency|OmnitureEnabled|TimeZone|DralelorEnabled
     */
    public static final String COOKIE_NAME_PREFIX = "dwac_";

    /**
     * Analytics cookie value delimiter.
     */
    private static final char DELIMITER = '|';

    /**
     * Both managers are resolved from the naming registry at construction, so each handler
     * instance does two lookups.
     */
    private final AcExprMgr acExprMgr;
    private final CurrencyMgr currencyMgr;

    private static final URLEncoder encoder = new URLEncoder();

    /**
     * Creates session cookie by default (expires as soon as browser is closed).
     */
    public AnalyticsCookieHandler()
    {
        super();
        // -1 keeps a session cookie; a null max age would leave the container default instead.
        setCookieMaxAge(-1);

        this.acExprMgr = (AcExprMgr) NamingMgr.getInstance().lookupManager(AcExprMgr.REGISTRY_NAME);
        this.currencyMgr = (CurrencyMgr) NamingMgr.getInstance().lookupManager("CurrencyMgr");

        CookieDomain cookieDomain = new CookieDomain();

        // Without a resolved domain name the cookie carries no Domain attribute and is host-only.
        if (cookieDomain.isDomainNameAvailable())
        {
            setCookieDomain(cookieDomain.getDomainName());
        }
    }

    /** The default cookie path */
    public static final String DEFAULT_COOKIE_PATH = "/";

    /** The maximum age in seconds */
    @Deprecated
    public static final int DEFAULT_COOKIE_MAX_AGE = Integer.MAX_VALUE;

    /**
     * Adds, updates or removes analytics cookie depending on analytics collection state and values.
     * <p>
     * Analytics collection disabled: an existing cookie is removed.<br>
     * No customer in session: an existing cookie is removed.<br>
     * Otherwise the cookie is added or updated if its value changed.
     *
     * @param response
     * @param session
     * @param site
     */
    public void handleCookie(HttpServletResponse response, Session session, Domain site)
    {
        // The name must be set before reading the request cookie, since getAnalyticsCookieValue
        // matches against it.
        setCookieName(createCookieName(site));

        String oldCookieValue = getAnalyticsCookieValue();

        if (!acExprMgr.isAnalyticsCollectionEnabledAndStarted(site))
        {
            // remove cookie for disabled collection
            if (oldCookieValue != null)
            {
                removeCookie(response);
            }
            return;
        }

        final Customer customer = session.getCustomer();
        if (customer == null)
        {
            if (oldCookieValue != null)
            {
                // remove cookie - no customer in session
                removeCookie(response);
            }
            return;
        }

        String newCookieValue = createAnalyticsCookieValue(site, acExprMgr.createCustomerID(customer), session.getVisitID(), session.getActiveSourceCode());

        // The cookie is only written when its value changed, avoiding a Set-Cookie header on every
        // request.
        if (oldCookieValue == null || !newCookieValue.equals(oldCookieValue))
        {
            addCookie(response, newCookieValue);
        }
    }

    /**
     * Create cookie with following value:
     * VisitorID|ReportSuite|CustomerID|SourceCodeID|Currency|OmnitureEnabled|TimeZone|DralelorEnabled
     *
     * @param site
     * @param customerID
     * @param sessionID
     * @param sourceCodeKeys
     * @return new cookie value
     */
    public String createAnalyticsCookieValue(Domain site, String customerID, String sessionID, SourceCodeKeys sourceCodeKeys)
    {
        // The session's visit ID is encoded to a 255-byte visitor ID.
        String visitorID = acExprMgr.encodeID(sessionID, 255);
        String siteID = acExprMgr.getOMTRReportSuiteName(site);
        // A missing source code gives an empty field, keeping all eight delimiter positions
        // stable.
        String sourceCodeID = sourceCodeKeys != null ? acExprMgr.createSourceCodeID(sourceCodeKeys) : "";
        String currency = currencyMgr.getSiteCurrency(site).getMnemonic();
        // The OmnitureEnabled field is always written as "false".
        String customerTracking = "false";
        String dwCustomerTracking = String.valueOf(acExprMgr.isDWAnalyticsCollectionEnabledAndStarted(site));

        String timeZone = TimeZoneHelper.getActiveDataTimeZone(site);

        if (timeZone != null)
        {
            // The time zone is URL-encoded so characters such as '/' in a zone name stay safe
            // inside the cookie value; a null zone joins as an empty field.
            timeZone = encoder.encode(timeZone);
        }

        String[] tokens = new String[] { visitorID, siteID, customerID, sourceCodeID, currency, customerTracking, timeZone, dwCustomerTracking };
        // Field order must match the layout in COOKIE_NAME_PREFIX's comment; e.g. eight tokens
        // give seven '|' delimiters.
        return StringUtils.join(tokens, DELIMITER);
    }

    private String getAnalyticsCookieValue()
    {
        ServletRequest request = Request.getCurrent().getServletRequest();

        Cookie[] cookies = request.getCookies();

        String cookieName = getCookieName();
        if (cookies != null)
        {
            for (int i = 0; i < cookies.length; i++)
            {
                // The name comparison ignores case, and the first match wins if the request
                // carries duplicates.
                if (cookieName.equalsIgnoreCase(cookies[i].getName()))
                {
                    return cookies[i].getValue();
                }
            }
        }
        return null;
    }

    /**
     * Create name for analytics cookie:<br>
     * dwac_{@literal <}site{@literal>}
     *
     * @param site
     * @return cookie name
     */
    public static final String createCookieName(Domain site)
    {
        // One cookie per site, so several sites on one domain do not overwrite each other.
        return COOKIE_NAME_PREFIX + site.getUUID();
    }

    //
    // Data section
    //

    /** cookie path */
    private String cookiePath = DEFAULT_COOKIE_PATH;

    /** cookie max age */
    private Integer cookieMaxAge = null;

    /** cookie secure */
    private boolean cookieSecure = false;

    /** cookie HttpOnly */
    private boolean cookieHttpOnly = false;

    /** cookie domain **/
    private String cookieDomain;

    /** cookie name **/
    private String cookieName;

    /**
     * Set the cookie name.
     *
     * @param cookieName The cookieName to set.
     */
    public void setCookieName(String cookieName)
    {
        this.cookieName = cookieName;
    }

    /**
     * @return Returns the cookieName.
     */
    public String getCookieName()
    {
        return cookieName;
    }

    /**
     * Set the cookie domain.
     *
     * @param cookieDomain The cookieDomain to set.
     */
    public void setCookieDomain(String cookieDomain)
    {
        this.cookieDomain = cookieDomain;
    }

    /**
     * @return Returns the cookieDomain.
     */
    public String getCookieDomain()
    {
        return cookieDomain;
    }

    /**
     * Set the cookie path.
     *
     * @param cookiePath The cookiePath to set.
     */
    public void setCookiePath(String cookiePath)
    {
        this.cookiePath = cookiePath;
    }

    /**
     * @return Returns the cookiePath.
     */
    public String getCookiePath()
    {
        return this.cookiePath;
    }

    /**
     * Set the cookie max age.
     *
     * @param cookieMaxAge The cookieMaxAge to set.
     */
    public void setCookieMaxAge(Integer cookieMaxAge)
    {
        this.cookieMaxAge = cookieMaxAge;
    }

    /**
     * @return Returns the cookieMaxAge.
     */
    public Integer getCookieMaxAge()
    {
        return this.cookieMaxAge;
    }

    /**
     * Set the cookie secure.
     *
     * @param cookieSecure The cookieSecure to set.
     */
    public void setCookieSecure(boolean cookieSecure)
    {
        this.cookieSecure = cookieSecure;
    }

    /**
     * @return Returns the cookieSecure.
     */
    public boolean isCookieSecure()
    {
        return this.cookieSecure;
    }

    /**
     * Set whether the cookie should be marked HttpOnly.
     *
     * @param cookieHttpOnly Whether the cookie should be marked HttpOnly.
     */
    public void setCookieHttpOnly(boolean cookieHttpOnly)
    {
        this.cookieHttpOnly = cookieHttpOnly;
    }

    /**
     * @return Returns whether the cookie should be marked HttpOnly.
     */
    public boolean isCookieHttpOnly()
    {
        return this.cookieHttpOnly;
    }

    /**
     * Applies max age and the secure flag to a cookie built by createCookie, then adds it to the
     * response.
     */
    public void addCookie(HttpServletResponse response, String cookieValue)
    {
        Cookie c = createCookie(cookieValue);

        Integer maxAge = getCookieMaxAge();

        if (maxAge != null)
        {
            c.setMaxAge(maxAge);
        }

        if (isCookieSecure())
        {
            c.setSecure(true);
        }

        if (isCookieHttpOnly())
        {
            // the HttpOnly flag is not applied to the cookie
        }

        response.addCookie(c);
    }

    /**
     * Removes the analytics {@link Cookie} by adding a cookie with an empty value and a max age of zero.
     *
     * @param response The response to add the cookie to.
     */
    public void removeCookie(HttpServletResponse response)
    {
        Cookie cookie = createCookie("");
        // Max age 0 makes the browser delete it; the name, domain and path must match the original
        // cookie, which createCookie ensures.
        cookie.setMaxAge(0);
        response.addCookie(cookie);
    }

    /**
     * Creates the cookie with the configured name, domain and path.
     *
     * @return the cookie
     */
    protected Cookie createCookie(String cookieValue)
    {
        Cookie cookie = new Cookie(getCookieName(), cookieValue);

        if (getCookieDomain() != null)
        {
            cookie.setDomain(getCookieDomain());
        }

        cookie.setPath(getCookiePath());
        return cookie;
    }
}
