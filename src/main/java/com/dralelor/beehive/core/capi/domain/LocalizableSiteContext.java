/*
 * Value context keyed by a site and a locale, whose fallback chain walks the locale's fallbacks
 * within the same site. The starting locale is kept as base along the whole chain and is returned
 * once a default locale is reached.
 */
package com.dralelor.beehive.core.capi.domain;

import com.dralelor.beehive.core.capi.common.NullArgumentException;
import com.dralelor.beehive.core.capi.localization.LocaleInformation;

import org.apache.commons.lang3.StringUtils;

/**
 * Value context for localized, site-specific values.
 */
public class LocalizableSiteContext implements AVContext {

	private final String siteID;
	private final LocaleInformation locale;
	private final LocaleInformation base;

	protected LocalizableSiteContext(String siteID, LocaleInformation locale) {
		this(siteID, locale, locale);
	}

	private LocalizableSiteContext(String siteID, LocaleInformation locale, LocaleInformation base) {
		// Null arguments are rejected, and so is a blank site ID such as "  ".
		NullArgumentException.assertArgs("LocalizableSiteContext()", siteID, locale, base);
		if (StringUtils.isEmpty(siteID.trim()))
			throw new IllegalArgumentException("SiteID must not be empty.");
		this.siteID = siteID;
		this.locale = locale;
		this.base = base;
	}

	@Override
	public String getContextID() {
		// A locale ID "x" and site "s" give "x@s".
		return (this.locale.getLocaleID() + "@" + this.siteID);
	}

	@Override
	public AVContext getFallbackContext() {
		// At a default locale the base locale itself becomes the next context, and a locale with
		// no fallback ends the chain at the shared DefaultContext.
		if (this.locale.isDefaultLocale())
			return this.base;

		LocaleInformation fallback = this.locale.getFallback();
		if (fallback == null)
			return DefaultContext.getInstance();

		return new LocalizableSiteContext(this.siteID, fallback, this.base);
	}

	@Override
	public boolean isLocalizable() {
		return true;
	}

	@Override
	public boolean isSiteSpecific() {
		return true;
	}

	@Override
	public boolean isDefaultContext() {
		return false;
	}
}
