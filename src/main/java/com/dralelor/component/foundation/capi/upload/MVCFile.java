package com.dralelor.component.foundation.capi.upload;

import com.dralelor.beehive.core.capi.localization.LocaleInformation;

import java.io.Serializable;
import java.util.Date;

/**
 * Comparable and Serializable are both part of the contract, so implementations must provide
 * ordering and stay serializable.
 */
public interface MVCFile extends Comparable<Object> ,Serializable 
{
	/**
	 * @return the file name excluding the file extension
	 */
	public String getName();

	/**
	* @return the full file name
	*/
	public String getFullName();

	/**
	 * @return the extension of this file. Most files have an extension like html, pdf, zip. Returns null if there
	 *         is no extension.
	 */
	public String getExtension();

	/**
	 * @return the domain name of the unit category to which this file belongs.
	 */
	public String getUnitDomainName();

	/**
	 * @return the unit directory of this file
	 */
	public String getUnitDirectory();

	/**
	 * @return the path of this file within the root directory.
	 */
	public String getDirectoryPath();

	/**
	 * Do not use this method
	 * 
	 * @deprecated
	 */
	@Deprecated
	public String getContentDescriptor();

	/**
	 * @return the path part of the {@link #getContentDescriptor()}
	 */
	public String getContentPath();

	/**
	 * @param locale String containing locale information to be applied in file path resolution, eg "en_US"
	 * @return the path part of this files' contentDescriptor with respect to the given locale
	 */
	public String getContentPath(String locale);

	/**
	 * @return a URL to access the content of this file via HTTP.
	 * @see #getContentURL(LocaleInformation).
	 */
	public String getContentURL();

	/**
	 * 
	 * Returns a URL to access the content of this file via HTTP. The locale allows you to handle language specic
	 * content.
	 * 
	 * @param locale describes the locale which' file store is to be accessed, default is getting locale from
	 *          Request.
	 * @return the URL to access the content of this file, even if cached
	 */
	public String getContentURL(LocaleInformation locale);

	/**
	 * @return a URL to access the content of this file via HTTP without supporting caching
	 * 
	 * @see #getContentURL(LocaleInformation).
	 */
	public String getUncachableContentURL();

	/**
	 * @return the size of the file in bytes.
	 */
	public long getSize();

	/**
	 * @return the last modification time of the file.
	 */
	public Date getLastModified();
}
