package com.dralelor.beehive.core.capi.domain;

import com.dralelor.beehive.core.capi.localization.LocaleInformation;
import com.dralelor.beehive.foundation.util.URL;
import com.dralelor.beehive.foundation.util.URLUtils;

import java.util.Map;

/**
 * Basic implementation of a media file, including url creation methods.
 * No access security is taking into account when access the content located
 * at the URLs returned by this class.
 */
public class SimpleMediaFile
    extends AbstractMediaFile
{

    /**
     * Resources are addressed as domainName:path, e.g. domain "Sites" and path "img/a.png" give
     * "Sites:img/a.png".
     */
    private String path = null;

    /**
     * Create an instance of this media file.
     * @param aDomain The domain of the media file.
     * @param aPath The path of the media file.
     */
    public SimpleMediaFile( Domain aDomain, String aPath )
    {
        this.domain = aDomain;
        this.path = aPath;
    }

    /**
     * Get the domain of this media file.
     * @return The domain of this media file.
     */
    public Domain getDomain()
    {
        return this.domain;
    }

  /**
     * Get the path of this media file without domain and locale prefix from a domain point of view.
     * Meaning that this path can be used to access the media file through an URL or be shown to the user.
     * @return The path of this media file.
     */
    public String getPath()
    {
        return this.path;
    }
    
    /**
     * @return the abs content URL of this media file for the given locale.
     */
    public URL getContentPath( LocaleInformation localeInformation )
    {
		// Locale comes from the caller here, unlike getUrl() which uses the request locale.
		return URLUtils.absContent(getRequest(), domain.getDomainName() + ":" + this.path, localeInformation);
    }

    /**
    * get a complete URL to access this media file in the current domain and current locale.
    * @return A complete URL to access this media file in the current domain and current locale.
    */
    public URL getUrl()
    {
        // All URL methods need a current request; getRequest() is called for both context and
        // locale.
        return URLUtils.content(getRequest(),
                                domain.getDomainName() + ":" + this.path,
                                getRequest().getLocale());
    }

    /**
     * Get a complete URL to access the media file in a specific locale of the current domain.
     * @param localeInformation The identifier of the locale to get the media file for.
     * @return A complete URL to access the media file in the specified locale of the current domain.
     */
    public URL getUrl( LocaleInformation localeInformation )
    {
        return URLUtils.content( getRequest(),
                                 domain.getDomainName() + ":" + this.path,
                                 localeInformation );
    }

    /**
     * get a complete URL to the image located at the storefront 
     * location for the request in order to access this media file
     * with optional rendering properties in the current request locale Id.
     * @param renderingProperties the optional rendering properties, <code>null</code> allowed.
     * 
     * @return A complete URL to access this media file in the current domain and current locale.
     */
    public URL getImageUrl(Map<String, Object> renderingProperties)
    {
      // Delegates to the absolute form, so the result carries no fixed scheme.
      return getAbsImageURL(renderingProperties);
    }

    /**
     * Returns the reference to this media file that can be used 
     * in page aliases as URL and URL builders as part of queries 
     * with parts, etc.
     * @return abs content URL for this media file.
     */
    public URL getAbsURL()
    {
        // Same as getAbsURL(locale) with the request locale.
        return getContentPath( getRequest().getLocale()); 
    }

    /**
     * Returns the reference to this media file that can be used 
     * in page aliases as URL and URL builders as part of queries 
     * with parts, etc.
     * @param localeInformation The locale this media file should get a reference to.
     * @return abs content URL for this media file.
     */
    public URL getAbsURL( LocaleInformation localeInformation )
    {
        return URLUtils.absContent( getRequest(), domain.getDomainName() + ":" + this.path, localeInformation); 
    }

    /**
     * Returns the reference to this media file that can be used 
     * in page aliases as URL and URL builders as part of queries 
     * with parts, etc.
     * @return abs content URL for this media file.
     */
    public URL getAbsImageURL( Map<String, Object> renderingProperties)
    {
        // A null scheme leaves the protocol choice to URLUtils; the http and https variants pass
        // it explicitly.
        return URLUtils.absImageContent(getRequest(), null, domain.getDomainName() + ":" + this.getPath(),
        		                        getRequest().getLocale(), renderingProperties); 
    }
    
    /**
     * Returns the reference to this media file that can be used 
     * in page aliases as URL and URL builders as part of queries 
     * with parts, etc.
     * @return http image URL for this media file.
     */

    public URL getHttpURL()
    {
        // Returns the http image URL without rendering properties, not the http content URL.
        return this.getHttpImageURL(null); 
    }

    /**
     * Returns the reference to this media file that can be used 
     * in page aliases as URL and URL builders as part of queries 
     * with parts, etc.
     * @param localeInformation The locale this media file should get a reference to.
     * @return http content URL for this media file.
     */
    public URL getHttpURL( LocaleInformation localeInformation )
    {
        return URLUtils.httpContent( getRequest(), domain.getDomainName() + ":" + this.path, localeInformation); 
    }

    /**
     * Returns the reference to this media file that can be used 
     * in page aliases as URL and URL builders as part of queries 
     * with parts, etc.
     * @return http image URL for this media file.
     */
    public URL getHttpImageURL( Map<String, Object> renderingProperties)
    {
        return URLUtils.absImageContent(getRequest(), "http", domain.getDomainName() + ":" + this.getPath(),
        		                                 getRequest().getLocale(), renderingProperties); 
    }

    /**
     * Returns the reference to this media file that can be used 
     * in page aliases as URL and URL builders as part of queries 
     * with parts, etc.
     * @return https image URL for this media file.
     */
    public URL getHttpsURL()
    {
        // Returns the https image URL without rendering properties, not the https content URL.
        return this.getHttpsImageURL(null); 
    }
    
    /**
     * Returns the reference to this media file that can be used 
     * in page aliases as URL and URL builders as part of queries 
     * with parts, etc.
     * @param localeInformation The locale this media file should get a reference to.
     * @return https content URL for this media file.
     */
    public URL getHttpsURL( LocaleInformation localeInformation )
    {
        return URLUtils.httpsContent( getRequest(), domain.getDomainName() + ":" + this.path, localeInformation); 
    }

    /**
     * Returns the reference to this media file that can be used 
     * in page aliases as URL and URL builders as part of queries 
     * with parts, etc.
     * @return https image URL for this media file.
     */
    public URL getHttpsImageURL( Map<String, Object> renderingProperties)
    {
        return URLUtils.absImageContent(getRequest(), "https", domain.getDomainName() + ":" + this.getPath(),
        		                                 getRequest().getLocale(), renderingProperties); 
    }
    /**
     * Returns the an URL that points to a generated sitemap.
     * @return sitemap URL for this media file.
     */
    public URL getSiteMapURL()
    {
        // Sitemap URLs always use the current request locale.
        return URLUtils.siteMapImageURL(getRequest(), domain.getDomainName() + ":" + this.path,
        		                           getRequest().getLocale()); 
    }
}
