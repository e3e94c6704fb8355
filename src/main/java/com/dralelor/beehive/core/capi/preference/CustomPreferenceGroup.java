package com.dralelor.beehive.core.capi.preference;

import com.dralelor.beehive.core.capi.domain.AVContext;
import com.dralelor.component.organization.capi.Organization;

/**
 * A group of merchant-defined preferences of the site or organization preferences of one
 * organization.
 */
public interface CustomPreferenceGroup
{

    /** @return the display name of the group in the current locale */
    public String getDisplayName();

    /**
     * @param context the locale context
     * @return the display name of the group in that context
     */
    public String getDisplayName( AVContext context );

    /**
     * @param aDisplayName the display name
     * @param context the locale context
     */
    public void setDisplayName( String aDisplayName, AVContext context );

    /** @return the name of the group */
    public String getGroupName();

    /** @param aValue the new name of the group */
    public void setGroupName( String aValue );

    /** @return the organization the group belongs to */
    public Organization getOrganization();

    /**
     * Removes the group.
     */
    public void remove();
}
