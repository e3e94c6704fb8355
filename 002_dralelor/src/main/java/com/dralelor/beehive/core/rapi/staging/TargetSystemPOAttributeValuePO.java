package com.dralelor.beehive.core.rapi.staging;

import com.dralelor.beehive.core.capi.common.CreateException;
import com.dralelor.beehive.core.capi.domain.AttributeValuePO;
import com.dralelor.beehive.orm.capi.common.ORMObjectFactory;
import com.dralelor.beehive.orm.capi.description.RelationDescription;

/**
 * Fully managed raw data object for table TargetSystem_AV.
 *
 */
public class TargetSystemPOAttributeValuePO extends AttributeValuePO
{

    /**
     * The owner is resolved through ownerRelation, so that static field must be set before this is
     * called.
     */
    @Override
    public TargetSystemPO getOwner()
    {
        return (TargetSystemPO)getRelatedObject(ownerRelation);
    }


    /**
     * Constructor.
     * @throws CreateException
     */
    public TargetSystemPOAttributeValuePO(ORMObjectFactory factory, TargetSystemPOAttributeValuePOKey key) throws CreateException
    {
        super(factory, key);
    }


    /**
     * Returns the full path name of the class.
     * @return the full path name of the class
     */
    public String getFactoryName()
    {
        return getClass().getName();
    }

    /**
     * Loads all attribute values of the Object.
     */
    @Deprecated
    public void load()
    {
        refresh();
    }

    /**
     * Will be called if any ORM relation changes.
     */
    @Override
    public void onChange()
    {
        super.onChange();
    }

    /**
     * Starts out null and must be assigned before getOwner is used.
     */
    public static RelationDescription ownerRelation = null;

}
