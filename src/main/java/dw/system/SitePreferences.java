package dw.system;

import com.dralelor.beehive.core.internal.preference.SitePreferencesPO;
import com.dralelor.core.script.annotations.SystemObject;
import com.dralelor.core.script.capi.adapter.Adapter;

/**
 * The script view of a site's custom preferences: the system object type "SitePreferences", the
 * preference container whose attributes are the site's custom preferences.
 */
@SystemObject(ormClass = SitePreferencesPO.class, preferenceContainer = true)
public class SitePreferences extends Adapter
{
    /**
     * @param preferences the site's preferences
     */
    public SitePreferences(com.dralelor.beehive.core.capi.preference.SitePreferences preferences)
    {
        // No getters of its own. The attributes come from the @SystemObject mapping of the
        // preferences.
        super(preferences);
    }
}
