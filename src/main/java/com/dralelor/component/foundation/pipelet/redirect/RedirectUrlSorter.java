package com.dralelor.component.foundation.pipelet.redirect;

import com.dralelor.beehive.core.capi.localization.LocaleInformation;
import com.dralelor.beehive.core.capi.redirect.RedirectUrl;
import com.dralelor.beehive.core.capi.request.Request;
import com.dralelor.beehive.core.internal.redirect.RedirectUrlPO;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Sort a list of <code>RedirectUrl</code> objects: URI redirects without wildcard
 * alphabetically first, then source id redirects alphabetically, then wildcard URI
 * redirects by priority.
 * 
 */
public class RedirectUrlSorter
{

    /**
     * Case-insensitive ordering is used when no locale is available.
     */
    private Comparator comparator = String.CASE_INSENSITIVE_ORDER;
    private LocaleInformation locale;
    
    /**
     * A null locale keeps the case-insensitive comparator and leaves the locale field null.
     */
    public RedirectUrlSorter(LocaleInformation aLocale)
    {
        if (aLocale != null)
        {
            Collator col = Collator.getInstance(aLocale.getJavaLocale());
            // SECONDARY strength ignores case differences but keeps accent differences
            // significant.
            col.setStrength(Collator.SECONDARY);
            comparator = col;
            locale = aLocale;
        }
    }
    
    /**
     * Default constructor, uses the locale of the current request if available.
     */
    public RedirectUrlSorter()
    {
        // Outside a request, getCurrent may yield null; in that case the case-insensitive default
        // remains.
        Request req = Request.getCurrent();
        if ((req != null) && (req.getLocale() != null))
        {
            Collator col = Collator.getInstance(req.getLocale().getJavaLocale());
            col.setStrength(Collator.SECONDARY);
            
            comparator = col;
        }
    }
    

    /**
     * Sort a list of <code>RedirectUrl</code> objects as described in the
     * class description.
     * 
     * @param redirectUrls List of <code>RedirectUrl</code> objects.
     * @return List of <code>RedirectUrl</code> objects.
     */
    public List<RedirectUrlPO> sort(Iterator<RedirectUrlPO> redirectUrls)
    {

        // Split into URI, source id and wildcard URI redirects
        List<RedirectUrlPO> uriRedirects = new ArrayList<RedirectUrlPO>();
        List<RedirectUrlPO> sourceIdRedirects = new ArrayList<RedirectUrlPO>();
        List<RedirectUrlPO> wildcardRedirects = new ArrayList<RedirectUrlPO>();

        while (redirectUrls.hasNext())
        {
            RedirectUrlPO url = redirectUrls.next();
            // Type 0 marks a URI redirect; every other type is grouped with the source-id
            // redirects.
            if (url.getRedirectType() == RedirectUrl.URI)
            {
                // Any '*' anywhere in the URI makes the redirect a wildcard, matching the rule
                // UpdateUrlRedirect uses for priority.
                if (url.getUri().contains("*"))
                {
                    wildcardRedirects.add(url);
                }
                else
                {
                    uriRedirects.add(url);
                }
            }
            else
            {
                sourceIdRedirects.add(url);
            }
        }

        this.sortAlphabetical(uriRedirects);
        this.sortAlphabetical(sourceIdRedirects);
        this.sortNumerical(wildcardRedirects);

        // The result reuses the URI list, so the order is: plain URIs, then source IDs, then
        // wildcards.
        uriRedirects.addAll(sourceIdRedirects);
        uriRedirects.addAll(wildcardRedirects);
        
        // Return the sorted list
        return (uriRedirects);
    }

    /**
     * Sort a list of <code>RedirectUrl</code> objects by URI or source id.
     * 
     * @param urlRedirects List of <code>RedirectUrl</code> objects.
     */
    public void sortAlphabetical(List<RedirectUrlPO> urlRedirects)
    {

        // Sort based on redirect type
        Collections.sort(
            urlRedirects,
            new Comparator<RedirectUrl>()
            {

                /*
                 * (non-Javadoc)
                 * @see java.util.Comparator#compare(java.lang.Object,
                 * java.lang.Object)
                 */
                public int compare(RedirectUrl redirectUrl0, RedirectUrl redirectUrl1)
                {

                    // The key is chosen per element by type, so a mixed list still compares on the
                    // relevant field.
                    String key0 = null;
                    String key1 = null;

                    // Based on type get name
                    if (redirectUrl0.getRedirectType() == RedirectUrl.URI)
                    {
                        key0 = redirectUrl0.getUri();
                    }
                    else
                    {
                        key0 = redirectUrl0.getSourceId();
                    }

                    // Based on type get name
                    if (redirectUrl1.getRedirectType() == RedirectUrl.URI)
                    {
                        key1 = redirectUrl1.getUri();
                    }
                    else
                    {
                        key1 = redirectUrl1.getSourceId();
                    }

                    // Return comparison
                    return comparator.compare(key0, key1);
                }
            });
    }

    /**
     * Sort a list of <code>RedirectUrl</code> objects by priority.
     * 
     * @param urlRedirects List of <code>RedirectUrl</code> objects.
     */
    public void sortNumerical(List<RedirectUrlPO> urlRedirects)
    {

        // Sort based on priority
        Collections.sort(
            urlRedirects,
            new Comparator<RedirectUrl>()
            {

                /*
                 * (non-Javadoc)
                 * @see java.util.Comparator#compare(java.lang.Object,
                 * java.lang.Object)
                 */
                public int compare(RedirectUrl redirectUrl0, RedirectUrl redirectUrl1)
                {

                    // The order is ascending, with all non-positive priorities last and tied with
                    // each other. For example, 3, 0, 1, -1 sorts to 1, 3, then 0 and -1 in their
                    // original order, because Collections.sort is stable.
                    int priority0 = redirectUrl0.getPriority();
                    int priority1 = redirectUrl1.getPriority();

                    // Redirects without a positive priority sort last
                    if (priority0 <= 0 && priority1 > 0)
                    {
                        return 1;
                    }
                    else if (priority0 > 0 && priority1 <= 0)
                    {
                        return -1;
                    }
                    else if (priority0 <= 0 && priority1 <= 0)
                    {
                        return 0;
                    }
                    else if (priority0 > priority1)
                    {
                        return 1;
                    }
                    else if (priority0 < priority1)
                    {
                        return -1;
                    }
                    else
                    {
                        return 0;
                    }
                }
            });
    }
}
