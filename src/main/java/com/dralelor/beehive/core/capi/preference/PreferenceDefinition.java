package com.dralelor.beehive.core.capi.preference;

import com.dralelor.beehive.core.capi.domain.AVContext;
import com.dralelor.beehive.foundation.util.Sortable;

import java.util.Iterator;

/**
 * The definition of a system preference: its name, value type (1 = integer, 2 = double,
 * 3 = string), default value, optional value set, group and position in the group. The values
 * themselves are {@link Preference}s per domain.
 */
public interface PreferenceDefinition extends Sortable
{
    /** @return the name of the preference */
    public String getPreferenceName();

    /** @return the display name in the current locale */
    public String getDisplayName();

    /**
     * @param context the locale context
     * @return the display name in that context
     */
    public String getDisplayName( AVContext context );

    /**
     * @param aDisplayName the display name
     * @param context the locale context
     */
    public void setDisplayName( String aDisplayName, AVContext context );

    /** @return the description in the current locale */
    public String getDescription();

    /**
     * @param context the locale context
     * @return the description in that context
     */
    public String getDescription( AVContext context );

    /**
     * @param aDescription the description
     * @param context the locale context
     */
    public void setDescription( String aDescription, AVContext context );

    /** @return the value type (1 = integer, 2 = double, 3 = string) */
    public int getValueType();

    /** @param aValue the value type (1 = integer, 2 = double, 3 = string) */
    public void setValueType( Integer aValue );

    /** @return the allowed values, separated by ";", or null */
    public String getValueSet();

    /** @param aValueSet the allowed values, separated by ";" */
    public void setValueSet( String aValueSet );

    /** @return true if the preference is shown in the user interface */
    public boolean isVisible();

    /** @param aFlag true if the preference is shown in the user interface */
    public void setVisible( boolean aFlag );

    /** @return the default value in its string form */
    public String getDefaultValue();

    /** @param aValue the default value in its string form */
    public void setDefaultValue( String aValue );

    /**
     * @param value the default value of an integer preference
     * @throws ValueTypeViolationException if the preference is not of type int
     */
    public void setDefaultValue( int value ) throws ValueTypeViolationException;

    /**
     * @param value the default value of a double preference
     * @throws ValueTypeViolationException if the preference is not of type double
     */
    public void setDefaultValue( double value ) throws ValueTypeViolationException;

    /**
     * @return the stored values of the preference, one per domain that has one
     */
    public Iterator createPreferencesIterator();

    /** @return true if the preference has one value per instance type */
    public boolean isInstanceSpecific();

    /** @param aFlag true if the preference has one value per instance type */
    public void setInstanceSpecific( boolean aFlag );
}
