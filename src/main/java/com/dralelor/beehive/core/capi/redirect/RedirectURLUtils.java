package com.dralelor.beehive.core.capi.redirect;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.commons.lang3.StringUtils;

/**
 * @category API
 *
 */
public class RedirectURLUtils
{
    /**
     * <p>
     * Ensures that the destination url/redirect url is built correctly. General rule they are supposed to be...
     * <ul>
     * <li>http://www.example.com?alpha=b</li>
     * <li>http://example.com/hello?alpha=b&another=b</li>
     * <li>/hello?alpha=b</li>
     * </ul>
     * but if added it could end up like this
     * <ul>
     * <li>http://www.example.com?&alpha=b</li>
     * <li>http://www.example.com?&beta=1?alpha=b</li>
     * </ul>
     * in both cases there is an invalid '?' char. This method ensures that the additional parameters are valid.
     * </p>
     *
     * @orm.transient
     * @param urlString the initial url string
     * @param url the rewrite source object that holds the additional useful information (C_ADDITIONAL_PARAMS)
     * @return a valid string that can be used with some rewrite url validation
     */
    public static String ensureAdditionalRedirectUrlParams(String urlString, RedirectUrlBase url)
    {
        // just simple null protection
        if (url == null)
            return urlString;
        // Everything below is skipped when the additional params are null or empty, so urlString
        // comes back unchanged.
        String additionalParams = url.getAdditionalParams();
        
        // check the expected additional param string
        if (additionalParams != null && additionalParams.length() > 0)
        {
            // normalize
            String encodedParams = encodeUrlParameters(additionalParams);
            // The encoded form can be empty even when the raw string is not, e.g. "&&" splits into
            // no tokens; nothing is appended then, so no dangling '?' or '&' is left.
            if (encodedParams != null && encodedParams.trim().length() > 0)
            {
                // found params, append '?' or '&' depending on current pattern
                urlString += urlString.indexOf('?') == -1 ? "?" : "&";
                
                // now remove the '?' and leading '&'
                String trimmedParams = encodedParams.trim();
                // Every '?' is stripped, not only a leading one, so "?&beta=1?alpha=b" becomes
                // "&beta=1alpha=b" before the leading '&' is removed.
                trimmedParams = trimmedParams.replace("?", "");
                // A single leading '&' is dropped so that "?&a=b" cannot occur; a lone "&"
                // collapses to nothing, leaving only the separator already appended.
                if (trimmedParams.startsWith("&") && trimmedParams.length()>1)
                    trimmedParams = trimmedParams.substring(1);
                else if (trimmedParams.equals("&"))
                	trimmedParams = "";
                // Example: "/hello?x=1" plus params "a=b" gives "/hello?x=1&a=b"; "/hello" plus
                // "a=b" gives "/hello?a=b".
                urlString += trimmedParams;
            }
        }
        
        // return the string
        return urlString;
    }
    
    /**
     * URL-encodes the keys and values of an '&amp;'-separated parameter string.
     *
     * @orm.transient
     * @param pParamString the parameter string
     * @return the encoded parameter string, or null if the input is null
     */
    public static String encodeUrlParameters(String pParamString)
    {
        // safe "null" reference
        if (pParamString == null)
            return null;
        
        // help to the buffer
        StringBuffer buf = new StringBuffer();
        
        // split the param
        String params[] = StringUtils.split(pParamString.trim(), '&');
        
        // Tokens come from StringUtils.split, which drops empty tokens, so "a=1&&b=2" yields two
        // tokens and no doubled '&'.
        for (int i = 0; i < params.length; i++)
        {
            int index = params[i].indexOf('=');
            // A token without '=' is treated as a bare key, so "flag" is encoded as "flag=" with
            // an empty value.
            if (index == -1)
                index = params[i].length();
            String key = null, val = null;
            try
            {
                key = URLEncoder.encode(params[i].substring(0, index), "UTF-8");
                // The value is encoded only when at least one character follows '='; for "k=" val
                // stays null and only "k=" is written.
                if (index + 1 < params[i].length())
                    val = URLEncoder.encode(params[i].substring(index + 1), "UTF-8");
            }
            catch (UnsupportedEncodingException e)
            {
                // ignore
                continue;
            }
            // A token with an empty key such as "=v" writes nothing, but the separator below is
            // still appended, so "=v&a=1" gives "&a=1".
            if (key != null && key.length() > 0)
            {
                buf.append(key);
                buf.append("=");
                if (val != null && val.length() > 0)
                    buf.append(val);
            }
            // The separator depends on position only, not on whether this token wrote anything.
            if (i < params.length - 1)
                buf.append("&");
        }
        
        // return the buffer as string
        return buf.toString();
    }
}
