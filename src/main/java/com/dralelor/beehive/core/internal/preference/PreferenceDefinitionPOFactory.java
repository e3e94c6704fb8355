/*
 * Creates persistent preference definitions. The persistence manager makes the object under a key
 * built from the given UUID, then the domain ID and the preference name are set before postCreate
 * runs. The Domain overload generates a fresh UUID string and uses the domain's UUID as the domain
 * ID. Value type, group and defaults are left for the caller to set on the returned object.
 */
package com.dralelor.beehive.core.internal.preference;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOFactory;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOKey;
import com.dralelor.beehive.core.capi.util.UUIDMgr;

public class PreferenceDefinitionPOFactory extends PersistentObjectPOFactory<PreferenceDefinitionPO>
{
    public PreferenceDefinitionPO create(String UUID, String domainID, String preferenceName)
    {
        PersistentObjectPOKey key = new PersistentObjectPOKey(UUID);

        PreferenceDefinitionPO instance = (PreferenceDefinitionPO)getEngine()
                .getPersistenceManager().createObject(key, getClassDescription());
        PreferenceDefinitionPO.domainID.set(instance, domainID);
        // The preference name is a required attribute, so it is filled in here at creation rather
        // than left to the caller.
        PreferenceDefinitionPO.preferenceName.set(instance, preferenceName);
        instance.postCreate();

        return instance;
    }

    public PreferenceDefinitionPO create(Domain domain, String preferenceName)
    {
        return create(UUIDMgr.getInstance().createUUIDString(), domain.getUUID(), preferenceName);
    }
}
