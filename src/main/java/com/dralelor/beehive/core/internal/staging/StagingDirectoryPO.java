package com.dralelor.beehive.core.internal.staging;

import com.dralelor.beehive.core.capi.domain.PersistentObjectPO;
import com.dralelor.beehive.core.capi.staging.StagingDirectory;
import com.dralelor.beehive.orm.capi.annotation.ORMAttribute;
import com.dralelor.beehive.orm.capi.annotation.ORMClass;
import com.dralelor.beehive.orm.capi.annotation.ORMForeignKey;
import com.dralelor.beehive.orm.capi.annotation.ORMRelation;
import com.dralelor.beehive.orm.capi.common.accessor.AttributeAccessor;
import com.dralelor.beehive.orm.capi.common.accessor.ToOneRelationAccessor;

/**
 * The Persistent Object for implementation of the StagingDirectory.
 */

@ORMClass(
    factoryClass = StagingDirectoryPOFactory.class
)
public class StagingDirectoryPO
    extends PersistentObjectPO
    implements StagingDirectory
{

    /**
     * The path for this entity.
     */

    @ORMAttribute(
        columnType = "VARCHAR(4000)",
        required = true
    )
    public static AttributeAccessor<String> path;

    /**
     * {@inheritDoc}
     */
    @Override
    public String getPath()
    {
        // Reads the mapped column through the static accessor; the value is required by the
        // mapping and may be up to 4000 characters.
        return path.get(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setPath( final String aValue )
    {
        path.set(this, aValue);
    }

    /**
     * The staging group ID the entity belongs to.
     */

    @ORMAttribute(
        columnType = "VARCHAR(28)"
    )
    public static AttributeAccessor<String> stagingGroupID;


    /**
     * {@inheritDoc}
     */
    @Override
    public String getStagingGroupID()
    {
        // May be null, since this column is not marked required; it holds the foreign key to the
        // owning group's UUID.
        return stagingGroupID.get(this);
    }

    /**
     * Sets the staging group ID the entity belongs to.
     *
     * @param aValue The staging group ID.
     */
    public void setStagingGroupID( final String aValue )
    {
        stagingGroupID.set(this, aValue);
    }
    
    /**
     * Defines the staging group for this staging directory.
     */
    
    @ORMRelation(
        inverse = "stagingDirectories",
        foreignKey = 
            @ORMForeignKey(
                source = "stagingGroupID", 
                target = "UUID")
    )
    public static ToOneRelationAccessor<StagingGroupPO> stagingGroup;

    /**
     * {@inheritDoc}
     */
    @Override
    public StagingGroupPO getStagingGroup()
    {
        // Resolved through the foreign key from stagingGroupID to the group's UUID; the inverse
        // side is the group's stagingDirectories.
        return stagingGroup.get(this);
    }
    
    
    /**
     * Sets the staging group for this staging directory.
     *
     * @param instance The staging group.
     */
    public void setStagingGroup( final StagingGroupPO instance )
    {
        // Setting null detaches the directory from its group, which removeStagingGroup relies on
        // before removing a group.
        stagingGroup.set(this, instance);
    }
    
}
