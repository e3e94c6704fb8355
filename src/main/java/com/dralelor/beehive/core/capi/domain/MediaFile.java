package com.dralelor.beehive.core.capi.domain;

import com.dralelor.beehive.core.capi.localization.LocaleInformation;
import com.dralelor.beehive.foundation.util.URL;

import java.util.Map;

/**
 * Represents a media file. MediaFile objects have the following following properties (attribute names) 'alt' and 'title'.
 * These properties do not participate in localization or site specifics and only reflect global properties.
 */
public interface MediaFile {

    /**
     * Returns the publicly accessible absolute URL to the media file. For media files located in the file system of the
     * application server, this will return URL.abs of 'static:content-path'. For non-local media files, this will return
     * the external URL.
     * 
     * @return The absolute URL or <code>null</code> in case the <code>#getPath()</code> value is not valid.
     */
    URL getAbsURL();

    /**
     * Returns this MediaFile's alt text. This value only reflects the value configured in the DOM, it does not reflect
     * localized or site specific values.
     */
    String getAlt();

    /**
     * Returns the publicly accessible HTTPS URL to the media file. For media files located in the file system of the
     * application server, this will return URL.https of 'static:content-path'. For non-local media files, this will return
     * the external URL.
     * 
     * @return The HTTPS URL or <code>null</code> in case the <code>#getPath()</code> value is not valid.
     */
    URL getHttpsURL();

    /**
     * Returns the publicly accessible HTTP URL to the media file. For media files located in the file system of the
     * application server, this will return URL.http of 'static:content-path'. For non-local media files, this will return
     * the external URL.
     * 
     * @return The HTTP URL or <code>null</code> in case the <code>#getPath()</code> value is not valid.
     */
    URL getHttpURL();

    /**
     * Returns the secure absolute URL to the media file. For local media files, this will return URL.sitemap of
     * 'static:content-path'. For non-local media files, this will return the external URL.
     * 
     * @return The site map URL or <code>null</code> in case the <code>#getPath()</code> value is not valid.
     */
    URL getSiteMapURL();

    /**
     * Returns - if loaded from local file system - the static relative path within the application server's file system
     * (including locale and site specific path if available), or - if loaded from other sources - the URI path
     * ('external:&lt;uri-path&gt;').
     */
    String getPath();

    /**
     * Returns this MediaFile's title text. This value only reflects the value configured in the DOM, it does not reflect
     * localized or site specific values.
     */
    String getTitle();

    /**
     * Returns the relative URL to the media file. e.g. "on/dralelor.static/Sites-NotDefined-Site/-/default/fileImage"
     */
    URL getUrl();

    /**
     * Returns the URL relative to the webapp root for the MediaFile content, or <code>null</code> if there is no
     * content.
     */
    URL getContentPath(LocaleInformation locale);

    /**
     * Returns the view type
     */
    String getViewType();

    /**
     * For <code>ImageMedia</code> MediaFile, returns a URL to the image resized according to the Image Transformation
     * rules passed in the <code>transformationRules</code> map parameter; can be <code>null</code>, in which case the
     * original image is returned. For other MediaFile objects, the transformation rules are ignored and the REST related
     * URL is returned. May return an external URL if the <code>ImageMedia</code> was imported from a new media system.
     * 
     * @param transformationRules
     *            the rules for image transformation
     * @return the main image's <code>URL</code> or <code>null</code> in case the <code>ImageMedia</code> has no image or
     *         the <code>#getPath()</code> value is not valid.
     */
    URL getImageUrl(Map<String, Object> transformationRules);

    /**
     * For <code>ImageMedia</code> MediaFile, returns an absolute URL to the image resized according to the Image
     * Transformation rules passed in the <code>transformationRules</code> map parameter; can be <code>null</code>, in
     * which case the original image is returned. For other MediaFile objects, the transformation rules are ignored and
     * the REST related URL is returned. May return an external URL if the <code>ImageMedia</code> was imported from a new
     * media system.
     * 
     * @param transformationRules
     *            the rules for image transformation
     * @return the main image's absolute <code>URL</code> or <code>null</code> in case the <code>ImageMedia</code> has no
     *         image or the <code>#getPath()</code> value is not valid.
     */
    URL getAbsImageURL(Map<String, Object> transformationRules);

    /**
     * For <code>ImageMedia</code> MediaFile, returns a HTTP URL to the image resized according to the Image
     * Transformation rules passed in the <code>transformationRules</code> map parameter; can be <code>null</code>, in
     * which case the original image is returned. For other MediaFile objects, the transformation rules are ignored and
     * the REST related URL is returned. May return an external URL if the <code>ImageMedia</code> was imported from a new
     * media system.
     * 
     * @param transformationRules
     *            the rules for image transformation
     * @return the main image's HTTP <code>URL</code> or <code>null</code> in case the <code>ImageMedia</code> has no
     *         image or the <code>#getPath()</code> value is not valid.
     */
    URL getHttpImageURL(Map<String, Object> transformationRules);

    /**
     * For <code>ImageMedia</code> MediaFile, returns a HTTPS URL to the image resized according to the Image
     * Transformation rules passed in the <code>transformationRules</code> map parameter; can be <code>null</code>, in
     * which case the original image is returned. For other MediaFile objects, the transformation rules are ignored and
     * the REST related URL is returned. May return an external URL if the <code>ImageMedia</code> was imported from a new
     * media system.
     * 
     * @param transformationRules
     *            the rules for image transformation
     * @return the main image's HTTPS <code>URL</code> or <code>null</code> in case the <code>ImageMedia</code> has no
     *         image or the <code>#getPath()</code> value is not valid.
     */
    URL getHttpsImageURL(Map<String, Object> transformationRules);

    /**
     * Sets this MediaFile's alt text. The DOM value is set. This value will not be localized nor site specific.
     */
    void setAlt(String alt);

    /**
     * Sets this MediaFile's title text. The DOM value is set. This value will not be localized nor site specific.
     */
    void setTitle(String title);

    /**
     * Sets the view type
     */
    void setViewType(String viewType);

    /**
     * Returns the file path with location of media file on a repository in folder define currently by file reference in
     * the file repository.
     * 
     * @return file path with location on a repository
     * @see #getDomainName
     */
    String getLocationPath();

    /**
     * Returns domain name that contains location of media file on a repository in folder define currently by file
     * reference in the file repository.
     * 
     * @return domain name with location on a repository
     * @see #getLocationPath
     */
    String getDomainName();

}
