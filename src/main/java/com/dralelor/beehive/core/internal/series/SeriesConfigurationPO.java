/*
 * ORM persistent object for a series configuration, exposing a required id and an optional number
 * format through static attribute accessors that read and write the given instance.
 */
package com.dralelor.beehive.core.internal.series;

import com.dralelor.beehive.core.capi.domain.PersistentObjectPO;
import com.dralelor.beehive.orm.capi.annotation.ORMAttribute;
import com.dralelor.beehive.orm.capi.annotation.ORMClass;
import com.dralelor.beehive.orm.capi.common.accessor.AttributeAccessor;

/**
 * The PO strategy for Series configuration.
 */

@ORMClass(factoryClass=SeriesConfigurationPOFactory.class)
public class SeriesConfigurationPO extends PersistentObjectPO
{
    @ORMAttribute(required=true) public static AttributeAccessor<String> id;

    /** MessageFormat pattern for the numbers (null=default long) */
    public static AttributeAccessor<String> numberFormat;

    /**
     * Oracle sequences are named after the UUID.
     */
    public String getOracleName()
    {
        // Derives a sequence name from the UUID: dots become underscores, the text is upper-cased
        // and SQ is prefixed, so UUID ab.cd gives SQAB_CD.
        return "SQ" + getUUID().replace('.','_').toUpperCase();
    }

    public String getId()
    {
        return id.get(this);
    }

    public String getNumberFormat()
    {
        return numberFormat.get(this);
    }

    public void setNumberFormat(String aValue)
    {
        numberFormat.set(this,aValue);
    }
}
