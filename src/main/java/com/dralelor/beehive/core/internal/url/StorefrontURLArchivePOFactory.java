package com.dralelor.beehive.core.internal.url;

import com.dralelor.beehive.core.capi.domain.AVContext;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOFactory;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOKey;
import com.dralelor.beehive.core.capi.util.UUIDMgr;

/**
 * Storefront url factory
 */
public class StorefrontURLArchivePOFactory extends PersistentObjectPOFactory<StorefrontURLArchivePO> {

    /**
     * Creates a new storefront url with the given key, value, type and context
     *
     * @param domain
     * @param key
     * @param value
     * @param context
     * @param type
     * @return created storefront url
     */
    public StorefrontURLArchivePO create(Domain domain, String key, String value, AVContext context, StorefrontURLType type) {
        // Each call creates a new UUID; a null context stores a null context ID.
        return create(UUIDMgr.getInstance().createUUIDString(), domain.getUUID(), key, value, context != null? context.getContextID() : null, type);
    }

    /**
     * Creates a new storefront url with the given key, value and type, without contextId
     *
     * @param domain
     * @param key
     * @param value
     * @param type
     * @return created storefront url
     */
    public StorefrontURLArchivePO create(Domain domain, String key, String value, StorefrontURLType type) {
        return create(domain, key, value, null, type);
    }

    /**
     * Create a new storefront url archive po, with explicit id.
     */
    public StorefrontURLArchivePO create( String uuid, String domainId, String key, String value, String contextId, StorefrontURLType type) {
        // All attributes are set before postCreate, so the finalizer sees a fully filled object.
        PersistentObjectPOKey poKey = new PersistentObjectPOKey(uuid);
        // create PO
        StorefrontURLArchivePO instance = (StorefrontURLArchivePO)getEngine().getPersistenceManager().createObject(poKey, getClassDescription());

        // set domainID key
        StorefrontURLArchivePO.domainID.set(instance, domainId);
        // set key.
        StorefrontURLArchivePO.key.set( instance, key);
        // set value.
        StorefrontURLArchivePO.value.set(instance, value);
        // set context ID.
        StorefrontURLArchivePO.contextID.set(instance, contextId);
        // set type code.
        StorefrontURLArchivePO.type.set( instance, type.getTypeCode());

        // fire the finalizer
        instance.postCreate();

        return instance;
    }

}
