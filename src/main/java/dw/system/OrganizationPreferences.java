package dw.system;

import com.dralelor.beehive.core.internal.preference.OrgPreferencesPO;
import com.dralelor.core.script.annotations.SystemObject;
import com.dralelor.core.script.capi.adapter.Adapter;

/**
 * The script view of an organization's custom preferences: the system object type
 * "OrganizationPreferences", the preference container whose attributes are the organization's custom
 * preferences.
 */
@SystemObject(ormClass = OrgPreferencesPO.class, preferenceContainer = true)
public class OrganizationPreferences extends Adapter
{
    /**
     * @param preferences the organization's preferences
     */
    public OrganizationPreferences(com.dralelor.beehive.core.capi.preference.OrgPreferences preferences)
    {
        // No getters of its own. The class only wraps the preferences under the @SystemObject
        // mapping.
        super(preferences);
    }
}
