package com.dralelor.beehive.core.capi.preference;

import com.dralelor.beehive.core.capi.localization.LocaleInformation;

/**
 * A preference defined by a merchant: a custom attribute of the site or organization preferences,
 * bound into a {@link CustomPreferenceGroup}.
 */
public interface CustomPreferenceDefinition
{
    /**
     * @return the name of the preference
     */
    public String getPreferenceName();

    /**
     * @param value the display name
     * @param locale the locale of the display name
     */
    public void setDisplayName( String value, LocaleInformation locale );

    /**
     * Replaces the definition by one of another value type; stored values are dropped.
     * @param valueTypeCode the new value type code
     */
    public void replace( int valueTypeCode );

    /**
     * Removes the definition and its values.
     */
    public void remove();
}
