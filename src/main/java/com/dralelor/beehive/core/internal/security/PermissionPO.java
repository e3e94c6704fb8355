package com.dralelor.beehive.core.internal.security;

import com.dralelor.beehive.core.capi.domain.PersistentObjectPO;
import com.dralelor.beehive.orm.capi.annotation.ORMAttribute;
import com.dralelor.beehive.orm.capi.annotation.ORMClass;
import com.dralelor.beehive.orm.capi.common.accessor.AttributeAccessor;

/**
 * A permission known to the system, identified by its ID (table PERMISSION).
 */
@SuppressWarnings("serial")
@ORMClass(factoryClass = PermissionPOFactory.class)
public class PermissionPO extends PersistentObjectPO
{
    /**
     * String attribute <code>ID</code>: the identifier of the permission, unique in the system.
     */
    @ORMAttribute(columnType = "VARCHAR(256)", required = true)
    public static AttributeAccessor<String> ID;

    /**
     * @return the identifier of the permission
     */
    public String getID()
    {
        // Reads the ID column through the shared static accessor, which takes the instance to read
        // from as its argument.
        return PermissionPO.ID.get(this);
    }
}
