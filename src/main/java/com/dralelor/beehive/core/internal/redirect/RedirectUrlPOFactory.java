package com.dralelor.beehive.core.internal.redirect;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOFactory;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOKey;
import com.dralelor.beehive.core.capi.util.UUIDMgr;

/**
 * Factory for finding and creating <code>RedirectUrlPO</code> instances. The <code>ORMClass</code> annotation specifies
 * this class as the factory for obtaining instances.
 */
public class RedirectUrlPOFactory extends PersistentObjectPOFactory<RedirectUrlPO> {

    /**
     * Creates an instance of RedirectUrlPO with the given ID in the given domain.
     *
     * @param ID
     *            the object ID
     * @param domainID
     *            the ID of the domain
     * @return the created RedirectUrlPO instance
     */
    public RedirectUrlPO create(String ID, String domainID) {
        PersistentObjectPOKey key = new PersistentObjectPOKey(ID);
        // The domain is set and postCreate is called only after the persistence manager has
        // created the object under the given key.
        RedirectUrlPO instance = (RedirectUrlPO) getEngine().getPersistenceManager().createObject(key, getClassDescription());
        RedirectUrlPO.domainID.set(instance, domainID);
        // postCreate runs after the domain ID is set, so anything it does can already see the
        // domain.
        instance.postCreate();
        return instance;
    }

    /**
     * Create a new instance of RedirectUrlPO with a new UUID for the given domain.
     *
     * @param domain
     *            the domain
     * @return the created redirect URL
     */
    public RedirectUrlPO create(Domain domain) {
        // Each call generates a fresh UUID, so two calls never return the same object; a null
        // domain throws before anything is created.
        return create(UUIDMgr.getInstance().createUUIDString(), domain.getUUID());
    }
}
