/*
 * Persistent ORM object for one row of the ObjectCount table, holding a stored count per object
 * name, keyed by ObjectCountPOKey, and stamped with the time of the last count write.
 */
package com.dralelor.beehive.core.internal.database;

import com.dralelor.beehive.orm.capi.annotation.ORMAttribute;
import com.dralelor.beehive.orm.capi.annotation.ORMClass;
import com.dralelor.beehive.orm.capi.common.ORMObject;
import com.dralelor.beehive.orm.capi.common.accessor.AttributeAccessor;

import java.util.Date;

@ORMClass(primaryKeyClass = ObjectCountPOKey.class, tableName = "ObjectCount")
public class ObjectCountPO extends ORMObject
{
    /**
     * The ORM binds each static accessor to its attribute, and the accessor reads or writes the
     * value on the instance passed in; objectName is the required primary-key column.
     */
    @ORMAttribute(columnType = "VARCHAR(40)", primaryKey = true, required = true)
    public static AttributeAccessor<String> objectName;
    public static AttributeAccessor<Integer> objectCount;
    public static AttributeAccessor<Date> lastModified;

    /**
     * @return Returns the objectName.
     */
    public String getObjectName()
    {
        return objectName.get(this);
    }

    /**
     * @param anObjectName The objectName to set.
     */
    public void setObjectName(String anObjectName)
    {
        objectName.set(this, anObjectName);
    }

    /**
     * @return Returns the objectCount.
     */
    public Integer getObjectCount()
    {
        return objectCount.get(this);
    }

    /**
     * @param anObjectCount The objectCount to set.
     */
    public void setObjectCount(Integer anObjectCount)
    {
        objectCount.set(this, anObjectCount);
        // Every count write stamps lastModified with the current time, even when the value is
        // unchanged, so callers compare before setting.
        lastModified.set(this, new Date());
    }
}
