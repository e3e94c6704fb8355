/*
 * Maps an archived storefront URL to storage. Static attribute accessors, declared with ORM
 * annotations, read and write the key, value, numeric type code and optional context ID of each
 * instance, and the getters and setters delegate to them. StorefrontURLArchivePOFactory fills
 * these attributes when it creates an instance. The stored type code is turned back into a
 * StorefrontURLType by comparing it with each known constant's code.
 */
package com.dralelor.beehive.core.internal.url;

import com.dralelor.beehive.core.capi.domain.PersistentObjectPO;
import com.dralelor.beehive.orm.capi.annotation.ORMAttribute;
import com.dralelor.beehive.orm.capi.annotation.ORMClass;
import com.dralelor.beehive.orm.capi.common.accessor.AttributeAccessor;

/**
 * Storefront URL persistent object archive.
 *
 * The entry of this persistent object defines an archived storefront url.
 */
@ORMClass( factoryClass = StorefrontURLArchivePOFactory.class )
public class StorefrontURLArchivePO extends PersistentObjectPO {

    /**
     * Storefront url key.
     */
    @ORMAttribute( columnType = "VARCHAR(4000)", required = true )
    public static AttributeAccessor<String> key;

    /**
     * Storefront url value.
     */
    @ORMAttribute( columnType = "VARCHAR(512)", required = true )
    public static AttributeAccessor<String> value;

    /**
     * Code of the real url type
     *
     * @see StorefrontURLType
     */
    @ORMAttribute( required = true )
    public static AttributeAccessor<Integer> type;

    /**
     * AV context of the entry.
     */
    @ORMAttribute( columnType = "VARCHAR(40)" )
    public static AttributeAccessor<String> contextID;

    public String getKey() {
        return key.safeGet( this);
    }

    public void setKey( String aValue ) {
        key.set( this, aValue );
    }

    public String getValue() {
        return value.safeGet( this);
    }

    public void setValue(String aValue) {
        value.set( this, aValue );
    }

    /**
     * The context ID can be null, because the factory stores null when no context is given and the
     * attribute is not required.
     */
    public String getContextID() {
        return contextID.get(this);
    }

    public void setContextID( String aValue ) {
        contextID.set(this, aValue);
    }

    public int getTypeCode() {
        return type.safeGet(this);
    }

    /**
     * Checks PIPELINE_ALIAS first, then CATEGORY_URL. A stored code that matches neither yields
     * null, so callers must handle a null type.
     */
    public StorefrontURLType getType() {
        if (getTypeCode() == StorefrontURLType.PIPELINE_ALIAS.getTypeCode()) {
            return StorefrontURLType.PIPELINE_ALIAS;
        }

        if (getTypeCode() == StorefrontURLType.CATEGORY_URL.getTypeCode()) {
            return StorefrontURLType.CATEGORY_URL;
        }

        return null;
    }

}
