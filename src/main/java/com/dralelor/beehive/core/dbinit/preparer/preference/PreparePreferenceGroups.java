/*
 * Reads a bundle that maps preference group names to "type|position" values, turns each type into
 * a bit mask and creates or updates the group through the preference manager. It then reads a
 * display-name bundle for every locale and sets each name on its existing group. checkParameters
 * must run first, because it supplies both bundle base names. prepare looks up the managers,
 * creates the groups, calls storeTransaction before the locale loop, and returns false after
 * logging any exception. A missing bundle is logged and skipped, not treated as a failure.
 */
package com.dralelor.beehive.core.dbinit.preparer.preference;

import com.dralelor.beehive.core.capi.localization.LocaleInformation;
import com.dralelor.beehive.core.capi.localization.LocaleMgr;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.preference.PreferenceGroup;
import com.dralelor.beehive.core.capi.preference.PreferenceMgr;
import com.dralelor.beehive.core.dbinit.capi.Preparer;

import java.util.Iterator;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

public class PreparePreferenceGroups extends Preparer
{

    /**
     * Type tokens allowed in the type part; each sets one bit of the domain type mask: system 4,
     * site 2, unit 1.
     */
    private static final String SYSTEM_TYPESTRING  = "system";
    private static final String SITES_TYPESTRING   = "site";
    private static final String UNITS_TYPESTRING   = "unit";

    private LocaleMgr              localeMgr;
    private PreferenceMgr          preferenceMgr;

    private String          preferenceGroupsPropertySpec;
    private String          preferenceGroupInformationsPropertySpec;

    @Override
    public boolean prepare()
    {
        localeMgr      = (LocaleMgr) NamingMgr.getInstance().lookupManager("LocaleMgr");
        preferenceMgr  = (PreferenceMgr) NamingMgr.getInstance().lookupManager("PreferenceMgr");

        try
        {
            createPreferenceGroups();

            storeTransaction();

            // Groups must exist before this loop, because createPreferenceGroupInformations only
            // updates groups it finds and logs the rest.
            for (Iterator<LocaleInformation> locales = localeMgr.createLocaleIterator(); locales.hasNext(); )
            {
                createPreferenceGroupInformations(locales.next());
            }
        }
        catch (Exception ex)
        {
            Logger.log(LogScope.ERROR, "core", this, "ISH-CORE-1706", ex);
            return false;
        }

        return true;
    }

    @Override
    public boolean checkParameters()
    {
        // Exactly two parameters are required: first the group bundle base name, then the
        // display-name bundle base name.
        if ( getNumberOfParameters() != 2 )
        {
            return false;
        }

        preferenceGroupsPropertySpec            = getParameter( 0 );
        preferenceGroupInformationsPropertySpec = getParameter( 1 );

        return true;
    }

    private String getPreferenceGroupsPropertySpec()
    {
        return preferenceGroupsPropertySpec;
    }

    private String getPreferenceGroupInformationsPropertySpec()
    {
        return preferenceGroupInformationsPropertySpec;
    }

    private void createPreferenceGroups() throws Exception
    {
        String      prefGroupName;
        String      strAttributes;
        ResourceBundle                bundle;
        String                        value;
        String                        component;
        int                           typeMask;
        PreferenceGroup               preferenceGroup;

        try
        {
            bundle = ResourceBundle.getBundle( getPreferenceGroupsPropertySpec() );
        }
        catch ( MissingResourceException misEx )
        {
            // A missing group bundle ends this step early, but prepare still goes on to the locale
            // loop and can return true.
            Logger.log( LogScope.ERROR, "core", this, "ISH-CORE-1307", getPreferenceGroupsPropertySpec() );
            return;
        }

        // keySet also contains keys inherited from parent bundles, so those groups are processed
        // as well.
        for ( Iterator<String> iterator = bundle.keySet().iterator(); iterator.hasNext(); )
        {
            // The mask is reset for each key so bits from one group never carry over to the next.
            typeMask      = 0x0;
            prefGroupName = iterator.next();
            strAttributes = bundle.getString( prefGroupName );
            PreferenceGroupAttributes attributes = new PreferenceGroupAttributes( strAttributes );

            // evaluate the type property
            value = attributes.getType();
            // Tokens may be separated by semicolons, spaces or tabs; for example "system; unit"
            // gives 4 | 1 = 5, and a repeated token changes nothing because bits are ORed.
            StringTokenizer tokenizer = new StringTokenizer( value, "; \t" );

            while ( tokenizer.hasMoreTokens() )
            {
                component = tokenizer.nextToken();

                if ( component.equals( SYSTEM_TYPESTRING ) )
                {
                    typeMask |= 4;
                }
                else if ( component.equals( SITES_TYPESTRING ) )
                {
                    typeMask |= 2;
                }
                else if ( component.equals( UNITS_TYPESTRING ) )
                {
                    typeMask |= 1;
                }
                else
                {
                    // An unknown token is logged but does not discard the group; any recognized
                    // tokens still count.
                    Logger.log( LogScope.ERROR, "core", this, "ISH-CORE-1737", component, prefGroupName );
                }
            }

            // With no recognized token, including an empty or absent type part, the group is
            // skipped rather than created with mask 0.
            if ( typeMask == 0 )
            {
                Logger.log( LogScope.ERROR, "core", this, "ISH-CORE-1738", prefGroupName );
                continue;
            }

            // create preference group
            preferenceGroup = preferenceMgr.getPreferenceGroup( prefGroupName );

            // An existing group is updated in place, so running again overwrites its mask and
            // position instead of creating a duplicate.
            if ( preferenceGroup != null )
            {
               preferenceGroup.setDomainTypeMask( typeMask );
               preferenceGroup.setPosition( attributes.getPosition());
            }
            else
            {
                preferenceMgr.createPreferenceGroup( prefGroupName, typeMask, attributes.getPosition());
            }
        }
    }

    private void createPreferenceGroupInformations( LocaleInformation locale ) throws Exception
    {
        String        prefGroupName;
        String        displayName;
        ResourceBundle                  bundle;
        PreferenceGroup preferenceGroup;

        try
        {
            // getBundle falls back to a less specific or default bundle when none exists for the
            // exact locale, so a locale can receive names from another bundle.
            bundle = ResourceBundle.getBundle( getPreferenceGroupInformationsPropertySpec(), locale.getJavaLocale() );
        }
        catch ( MissingResourceException misEx )
        {
            Logger.log(
                LogScope.WARN,
                "core",
                this,
                "ISH-CORE-1308",
                getPreferenceGroupInformationsPropertySpec(),
                locale.getLocaleID()
            );

            return;
        }

        for ( Iterator<String> iterator = bundle.keySet().iterator(); iterator.hasNext(); )
        {
            prefGroupName = iterator.next();
            displayName   = bundle.getString( prefGroupName );

            preferenceGroup = preferenceMgr.getPreferenceGroup( prefGroupName );

            if ( preferenceGroup != null )
            {
                // Names whose key matches no group are logged as errors and ignored.
                preferenceGroup.setDisplayName( displayName, locale );
            }
            else
            {
                Logger.log(
                    LogScope.ERROR,
                    "core",
                    this,
                    "ISH-CORE-1739",
                    displayName,
                    locale.getLocaleID(),
                    prefGroupName
                );
            }
        }
    }

    /**
     * Parses a bundle value of the form "type|position". The split limit of 3 keeps anything after
     * a second bar as one ignored part. For example, "system;site | 2.5" yields type "system;site"
     * and position 2.5.
     */
    private class PreferenceGroupAttributes
    {
        PreferenceGroupAttributes( String resourceFileValue )
        {
            String[] parts = resourceFileValue.split( "\\|" , 3 );
            String typeValue;
            String positionValue;

            // if a part is missing or empty, the default is kept
            if ( parts.length > 0 && ! "".equals( typeValue = parts[0].trim() ) )
            {
                type = typeValue;
            }

            if ( parts.length > 1 && ! "".equals( positionValue = parts[1].trim() ) )
            {
                try
                {
                    // A value that is not a number is logged, and position keeps its default of 0.
                    double parsedPosition = Double.valueOf( positionValue );
                    position = parsedPosition;
                }
                catch ( Exception e )
                {
                    Logger.log(
                        LogScope.ERROR,
                        "core.PreparePreferenceGroups",
                        this,
                        "Invalid position_id : "   + positionValue + " (" + PreparePreferenceGroups.this.getPreferenceGroupsPropertySpec() + ")" );
                }
            }
        }

        double getPosition()
        {
            return position;
        }

        String getType()
        {
            return type;
        }

        /**
         * Defaults used when a part is missing: an empty type leads to the group being skipped,
         * and position 0 is passed on as the group position.
         */
        private String type = "";
        @SuppressWarnings( "unused" )
        private final boolean customFlag = false;
        private double position = 0;
    }

}
