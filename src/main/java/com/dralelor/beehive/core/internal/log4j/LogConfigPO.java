/*
 * Persistent log configuration record mapped through annotated static accessors. Each getter and
 * setter forwards to an accessor with this instance. The category relation feeds the per-level
 * counts, and the factory class named in the annotation creates instances.
 */
package com.dralelor.beehive.core.internal.log4j;

import com.dralelor.beehive.core.capi.domain.PersistentObjectPO;
import com.dralelor.beehive.orm.capi.annotation.ORMAttribute;
import com.dralelor.beehive.orm.capi.annotation.ORMClass;
import com.dralelor.beehive.orm.capi.annotation.ORMForeignKey;
import com.dralelor.beehive.orm.capi.annotation.ORMRelation;
import com.dralelor.beehive.orm.capi.common.accessor.AttributeAccessor;
import com.dralelor.beehive.orm.capi.common.accessor.ToManyRelationAccessor;

import java.util.Collection;
import java.util.Date;

@ORMClass(factoryClass=LogConfigPOFactory.class)
public class LogConfigPO extends PersistentObjectPO
{
    public static AttributeAccessor<Integer> typeCode;
    public static AttributeAccessor<String> eMailTo;
    public static AttributeAccessor<Date> logToFileTill;

    @ORMAttribute(columnName = "DEBUGTOFILEFLAG")
    public static AttributeAccessor<Boolean> debugToFile;

    @ORMAttribute(columnName = "INFOTOFILEFLAG")
    public static AttributeAccessor<Boolean> infoToFile;

    /**
     * Links the categories whose logConfigID holds this object's UUID; the inverse side of the
     * link is the category's logConfigPO.
     */
    @ORMRelation(inverse = "logConfigPO", foreignKey = @ORMForeignKey(source = "UUID", target = "logConfigID"))
    public static ToManyRelationAccessor<LogCategoryPO> logCategoryPOs;

    public int getWarnCount()
    {
        return getCountForLogLevel("WARN");
    }

    public int getInfoCount()
    {
        return getCountForLogLevel("INFO");
    }

    public int getDebugCount()
    {
        return getCountForLogLevel("DEBUG");
    }

    /**
     * Scans every category on each call and counts matches ignoring case, so a category with a
     * null level never matches. Example: levels WARN, warn and INFO give getWarnCount 2,
     * getInfoCount 1 and getDebugCount 0.
     */
    private int getCountForLogLevel(String logLevel)
    {
        int result = 0;

        for (LogCategoryPO category : getLogCategoryPOs())
        {
            if (logLevel.equalsIgnoreCase(category.getLogLevel()))
                result++;
        }

        return result;
    }

    /**
     * Returns a primitive through safeGet, while getTypeCodeObj returns the accessor's Integer
     * through get.
     */
    public int getTypeCode()
    {
        return typeCode.safeGet(this);
    }
    public void setTypeCode(Integer aValue)
    {
        typeCode.set(this, aValue);
    }

    public Integer getTypeCodeObj()
    {
        return typeCode.get(this);
    }

    public String getEMailTo()
    {
        return eMailTo.get(this);
    }
    public void setEMailTo(String aValue)
    {
        eMailTo.set(this, aValue);
    }

    public Boolean isDebugToFile()
    {
        return debugToFile.get(this);
    }
    public void setDebugToFile(Boolean aValue)
    {
        debugToFile.set(this, aValue);
    }

    public Boolean isInfoToFile()
    {
        return infoToFile.get(this);
    }
    public void setInfoToFile(Boolean aValue)
    {
        infoToFile.set(this, aValue);
    }

    /**
     * Fetched through the relation accessor on each call, so the counting methods read it afresh
     * every time.
     */
    public Collection<LogCategoryPO> getLogCategoryPOs()
    {
        return logCategoryPOs.get(this);
    }
}
