/*
 * Splits a search-engine-friendly URL of the form host/path/id,locale,suffix.html into its parts
 * and maps the suffix to a pipeline name and its request parameters, returned as an SEOUrlData.
 * The plain pattern is tried first, and the category pattern only if the plain one fails. A URL
 * matching neither, or a failure while URL-decoding, surfaces as the unchecked
 * SEOParsingException. The referrer only adds detail to error messages.
 */
package com.dralelor.beehive.core.internal.seo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class SEOParser
{
    public static class SEOParsingException extends RuntimeException
    {
        private static final long serialVersionUID = 4100743533839109471L;

        public SEOParsingException()
        {
            super();
        }

        public SEOParsingException(String message, Throwable cause)
        {
            super(message, cause);
        }

        public SEOParsingException(String message)
        {
            super(message);
        }

        public SEOParsingException(Throwable cause)
        {
            super(cause);
        }
    }

    /**
     * Groups are 1 host, 2 path (greedy, so it may contain slashes), 3 the whole last segment, 4
     * object id, 5 locale and 6 suffix, and a trailing slash is allowed. For example,
     * h/men/shoes/p1,en,pd.html gives host h, path men/shoes, id p1, locale en and suffix pd.
     */
    private static final Pattern PRD_SHOW = Pattern.compile( "^([^/]+)/(.+)/(([^/]+),([^/]+),(pd|sc|sp|pg).html)/?");

    /**
     * Same layout with an extra leading category id that may not contain commas, so group 4 is the
     * category, 5 the product id, 6 the locale and 7 the fixed suffix cp.
     */
    private static final Pattern PRD_SHOWINCATEGORY = Pattern.compile("^([^/]+)/(.+)/(([^/,]+),([^/]+),([^/]+),(cp).html)/?");

    public SEOUrlData parse(String seoURL, String referrer) throws SEOParsingException
    {
        String req = "";

        if (StringUtils.isNotBlank(referrer))
        {
            req += " - Referer: " + referrer;
        }

        Matcher match = PRD_SHOW.matcher(seoURL);
        if (!match.matches())
        {
            match = PRD_SHOWINCATEGORY.matcher(seoURL);
        }

        // matches() runs again on whichever matcher is now current, which also leaves its groups
        // ready for reading below.
        if (!match.matches())
        {
            throw new SEOParsingException("Unable to parse SEO url - no match found - {" + seoURL + "}" + req);
        }

        try
        {
            int grp = 1;
            String host = match.group(grp++); /** 1. host */
            String path = match.group(grp++); /** 2. marketing text 1 */
            String data = match.group(grp++); /** 3. total data string **/

            // Counting back from the last group lets both patterns share this code although the
            // second has one more group: the suffix is group 6 for the plain pattern and group 7
            // for the category pattern.
            int curr = match.groupCount();
            String pipeline = match.group(curr--); /** last group: suffix selecting the pipeline **/
            String locale = match.group(curr--); /** locale */
            String objId = URLDecoder.decode(match.group(curr--),"UTF-8"); /** object id  */

            if ("cp".equals(pipeline))
            {
                String cgid = URLDecoder.decode(match.group(curr--),"UTF-8"); /** category id */
                return new SEOUrlData(host, path, data, "Product-ShowInCategory", locale,
                    new String[] { "cgid", "pid" }, new String[] { cgid, objId });
            }
            else if ("pd".equals(pipeline))
            {
                return new SEOUrlData(host, path, data, "Product-Show", locale, "pid", objId);
            }
            else if ("sc".equals(pipeline))
            {
                return new SEOUrlData(host, path, data, "Search-Show", locale, "cgid", objId);
            }
            else if ("sp".equals(pipeline))
            {
                return new SEOUrlData(host, path, data, "Search-Show", locale, "pid", objId);
            }
            else if ("pg".equals(pipeline))
            {
                return new SEOUrlData(host, path, data, "Page-Show", locale, "cid", objId);
            }
            else
            {
                throw new SEOParsingException("Unable to parse SEO url - unknown suffix - {"+pipeline+"}"+req);
            }
        }
        catch (UnsupportedEncodingException error)
        {
            throw new SEOParsingException(error);
        }
    }

}
