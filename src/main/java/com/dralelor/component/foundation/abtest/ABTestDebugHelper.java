/*
 * Supplies two Commons Lang ToStringStyle instances for the A/B test value classes' toString
 * output, and masks session IDs so that only a short prefix shows in debug text.
 */
package com.dralelor.component.foundation.abtest;

import org.apache.commons.lang3.builder.ToStringStyle;

public class ABTestDebugHelper
{
    /**
     * Prints the short class name and named fields with no identity hash, e.g.
     * ABTestGroupSet[groups=[...], participations=[...]].
     */
    public static final ToStringStyle SHORT_PREFIX_STYLE = new ShortPrefixStyleToStringStyle();
    /**
     * Drops the class name and field names, so an identifier prints as its values only, e.g. [T1,
     * G1].
     */
    public static final ToStringStyle NO_FIELD_NAMES_STYLE = new NoFieldNamesToStringStyle();
    
    private static final class ShortPrefixStyleToStringStyle extends ToStringStyle
    {
        ShortPrefixStyleToStringStyle()
        {
            super();
            this.setUseShortClassName(true);
            this.setUseIdentityHashCode(false);
            this.setFieldSeparator(", ");
        }
    }
    
    private static final class NoFieldNamesToStringStyle extends ToStringStyle
    {
        NoFieldNamesToStringStyle()
        {
            super();
            this.setUseClassName(false);
            this.setUseFieldNames(false);
            this.setUseIdentityHashCode(false);
            this.setFieldSeparator(", ");
        }
    }
    
    /**
     * Chops all but the first 10 characters of the Session ID and replaces the chopped characters with an ellipsis.
     */
    public static String maskSessionID(final String sessionID)
    {
        // A string of exactly 10 characters also gains the ellipsis, while null and shorter
        // strings come back unchanged.
        if (sessionID != null && sessionID.length() >= 10)
        {
            return sessionID.substring(0, 10) + "...";
        }
        return sessionID;
    }

}
