package com.dralelor.beehive.core.internal.bos.domain;

import java.util.Hashtable;

/**
 * SiteBaseCtnr is the web service container,
 */
public class SiteBaseCtnr extends DomainBaseCtnr
{
    /**
     * Changing this value breaks deserialization of previously serialized instances of this class.
     */
    private static final long serialVersionUID = 1946412097;

    /**
     * Localized Extension for default unit display names.
     */
    public static final String DEFAULT_UNIT_DISPLAYNAME = "defaultUnitDisplayName";

    /**
     * default unit displaynames by locale ID,
     */
    private Hashtable defaultUnitDisplayNames = null;

    /**
     * SiteBaseCtnr public constructor,
     */
    public SiteBaseCtnr()
    {
        // The table is created here, so the getters never see a null map.
        defaultUnitDisplayNames = new Hashtable();
    }

    /**
     * getDefaultUnitDisplayName,
     */
    public String getDefaultUnitDisplayName(String aLocaleID)
    {
        // Returns null when no name was stored for the locale; a null locale ID makes Hashtable
        // throw NullPointerException.
        return (String) defaultUnitDisplayNames.get(aLocaleID);
    }

    /**
     * getDefaultUnitDisplayNames,
     */
    public Hashtable getDefaultUnitDisplayNames()
    {
        // The live table is returned, so callers that change it change this container too.
        return defaultUnitDisplayNames;
    }

    /**
     * setDefaultUnitDisplayName, null names are ignored,
     */
    public void setDefaultUnitDisplayName(String aName, String aLocaleID)
    {
        // Hashtable rejects null values, so a null name is skipped instead of throwing.
        if (aName != null)
        {
            // A second call for the same locale replaces the earlier name; a null locale ID throws
            // NullPointerException.
            defaultUnitDisplayNames.put(aLocaleID, aName);
        }
    }
}
