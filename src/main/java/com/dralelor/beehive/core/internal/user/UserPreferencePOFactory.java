/*
 * Creates new UserPreferencePO rows through the persistence manager, assigning a UUID key and the
 * identifying attributes before postCreate runs.
 */
package com.dralelor.beehive.core.internal.user;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOFactory;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOKey;
import com.dralelor.beehive.core.capi.util.UUIDMgr;

public class UserPreferencePOFactory extends PersistentObjectPOFactory<UserPreferencePO> {

    /**
     * Builds the object from an explicit UUID key, sets domain, login and name, the latter two
     * being required attributes, and then calls postCreate. Prefix and value are left to the
     * caller, as mergePreference does.
     */
    public UserPreferencePO create(String UUID,
                                                                 String domainID,
                                                                 String login,
                                                                 String preferenceName) {
        PersistentObjectPOKey key = new PersistentObjectPOKey(UUID);
        UserPreferencePO instance = getEngine().getPersistenceManager().createObject(key, getClassDescription());
        UserPreferencePO.domainID.set(instance, domainID);
        UserPreferencePO.login.set(instance, login);
        UserPreferencePO.preferenceName.set(instance, preferenceName);
        instance.postCreate();
        return instance;
    }

    /**
     * Convenience form that generates a fresh UUID and takes the domain's UUID as the domain ID.
     */
    public UserPreferencePO create(Domain domain, String login, String preferenceName) {
        return create(UUIDMgr.getInstance().createUUIDString(), domain.getUUID(), login, preferenceName);
    }
}
