package com.dralelor.beehive.core.capi.request;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.Cookie;

/**
 * A lenient parser of the "Cookie" request headers. Each header holds pairs "name=value"
 * separated by ';'. Blanks around names and values are dropped, a value in double quotes loses
 * its quotes, attributes of old-style cookies (names starting with '$', such as $Version or
 * $Path) are skipped, and a pair whose name is not a valid cookie name is skipped instead of
 * failing the whole header.
 */
public class CookieParser
{
    /**
     * Cookies accumulate across calls to addCookieField until reset; duplicate names are kept in
     * arrival order.
     */
    private final List<Cookie> cookies = new ArrayList<Cookie>();

    /**
     * Create a parser without cookies.
     */
    public CookieParser()
    {
    }

    /**
     * Parses one "Cookie" header and adds its cookies to those parsed so far.
     *
     * @param cookieField the value of the header; null adds nothing
     */
    public void addCookieField(String cookieField)
    {
        if (cookieField == null)
        {
            return;
        }
        // A header ending in ';' adds no empty pair, because split drops trailing empty strings;
        // an empty pair in the middle has an empty name and is skipped.
        for (String pair : cookieField.split(";"))
        {
            int eq = pair.indexOf('=');
            // Only the first '=' separates name and value, so "a=b=c" gives name "a" and value
            // "b=c". A pair without '=' becomes a cookie with an empty value.
            String name = (eq < 0 ? pair : pair.substring(0, eq)).trim();
            String value = eq < 0 ? "" : pair.substring(eq + 1).trim();
            if (name.isEmpty() || name.charAt(0) == '$')
            {
                continue;
            }
            // Quotes are removed only when the value has at least two characters and both ends are
            // quotes; a lone '"' stays as it is.
            if (value.length() >= 2 && value.charAt(0) == '"' && value.charAt(value.length() - 1) == '"')
            {
                value = value.substring(1, value.length() - 1);
            }
            try
            {
                cookies.add(new Cookie(name, value));
            }
            catch (IllegalArgumentException e)
            {
                // not a valid cookie name: the pair is skipped, the others of the header are kept
            }
        }
    }

    /**
     * @return the cookies parsed so far, in the order they came, or null if there are none
     */
    public Cookie[] getCookies()
    {
        // Null rather than an empty array when nothing was parsed, as
        // HttpServletRequest.getCookies does.
        return cookies.isEmpty() ? null : cookies.toArray(new Cookie[cookies.size()]);
    }

    /**
     * Drops the cookies parsed so far.
     */
    public void reset()
    {
        cookies.clear();
    }
}
