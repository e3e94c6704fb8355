package com.dralelor.beehive.core.internal.pagemarker;

import com.dralelor.beehive.core.capi.domain.Domain;

/**
 * Utilities for extracting site and site name information from a string.
 */
public class PageMarkerUtils {

    /**
     * Extract the site name from a string.
     * The site name will be the first token in the url-like string.
     */
    public static String extractSiteName(String path) {

        if (path == null)
            return null;

        String siteName = null;

        // The path must start with '/' and have at least one more character; "/" alone or a
        // relative path yields null.
        if (path.length() > 1 && path.charAt(0) == '/') {
            int slash = path.indexOf('/', 1);
            if (slash < 0) {
                // No second slash: the rest is the site name, e.g. "/Sites-Foo-Site" gives
                // "Sites-Foo-Site".
                siteName = path.substring(1);
            } else {
                siteName = path.substring(1, slash);
            }
        }

        return siteName;
    }

    public static String extractBackofficeSiteName(String path) {

        String siteName = extractSiteName(path);
        if (siteName != null) {
            // Keeps the part before the first '-' plus everything from the last '-':
            // "Sites-Foo-Site" gives "Sites-Site". With a single '-' both indexes match, so the
            // name comes back unchanged.
            int index = siteName.indexOf('-');
            if (index != -1) {
                int index2 = siteName.lastIndexOf('-');
                if (index2 != -1)
                    return siteName.substring(0, index) + siteName.substring(index2);
            }
        }
        return null;
    }

    public static String extractSite(String path) {

        String siteName = extractSiteName(path);

        if (siteName != null) {
            int index = siteName.indexOf('-');
            if (index != -1) {
                int index2 = siteName.lastIndexOf('-');
                // Needs two distinct dashes; the text between them is returned, e.g.
                // "Sites-Foo-Site" gives "Foo", while "Sites-Site" gives null.
                if (index2 > index)
                    return siteName.substring(index + 1, index2);
            }
        }
        return null;
    }


    /**
     * Returns true if the path belongs to the backoffice site
     */
    public static boolean isBackofficeSite(String storefrontPath) {

        if (storefrontPath == null) return false;

        String siteName = extractSiteName(storefrontPath);
        if (siteName == null) return false;

        return "Sites-Site".equals(siteName);
    }

    /**
     * Returns true if the site is the backoffice site
     */
    public static boolean isBackofficeSite(Domain site) {

        if (site != null && site.isSite())
            return "Sites-Site".equals(site.getDomainName());

        return false;
    }

}
