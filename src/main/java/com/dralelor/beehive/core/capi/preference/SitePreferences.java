package com.dralelor.beehive.core.capi.preference;

/**
 * The <code>SitePreferences</code> define the preferences,
 * which are site-related.
 *
 */
public interface SitePreferences extends Preferences
{

}
