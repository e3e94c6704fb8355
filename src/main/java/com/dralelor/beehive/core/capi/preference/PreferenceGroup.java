package com.dralelor.beehive.core.capi.preference;

import com.dralelor.beehive.core.capi.domain.AVContext;
import com.dralelor.beehive.foundation.util.Sortable;

import java.util.Iterator;

/**
 * A named, ordered group of preference definitions, shown for the domains whose type code is in
 * its domain type mask.
 */
public interface PreferenceGroup extends Sortable
{
    /**
     * @param name the name of a preference definition
     * @return the definition of that name, or null
     */
    public PreferenceDefinition getPreferenceDefinition( String name );

    /**
     * @return the definitions of the group, ordered by position
     */
    public Iterator<PreferenceDefinition> createPreferenceDefinitionsIterator();

    /**
     * @return the number of definitions of the group
     */
    public int getPreferenceDefinitionsCount();

    /** @return the name of the group */
    public String getGroupName();

    /** @param aValue the new name of the group */
    public void setGroupName( String aValue );

    /** @return the mask of domain type codes the group applies to */
    public int getDomainTypeMask();

    /** @param aValue the mask of domain type codes the group applies to */
    public void setDomainTypeMask( int aValue );

    /** @return true if the group holds custom preferences */
    public boolean isCustom();

    /** @param aFlag true if the group holds custom preferences */
    public void setCustom( boolean aFlag );

    /** @return the display name of the group in the current locale */
    public String getDisplayName();

    /**
     * @param aContext the locale context
     * @return the display name of the group in that context
     */
    public String getDisplayName( AVContext aContext );

    /**
     * @param aDisplayName the display name
     * @param aContext the locale context
     */
    public void setDisplayName( String aDisplayName, AVContext aContext );
}
