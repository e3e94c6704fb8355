package com.dralelor.beehive.core.internal.staging;

import com.dralelor.beehive.core.capi.domain.PersistentObjectPOFactory;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOKey;

/**
 * The Persistent Object Factory for implementation of the StagingDirectory.
 */
public class StagingDirectoryPOFactory
    extends PersistentObjectPOFactory<StagingDirectoryPO>
{

    /**
     * Creates a staging directory with {@code aUUID} as unique ID and {@code aPath} as path name.
     *
     *  @param aUUID The staging directory unique ID.
     *  @param aDomainID The domain ID of this staging directory.
     *  @param aPath The path for this staging directory.
     * @return The created staging directory.
     */
    public StagingDirectoryPO create( final String aUUID, final String aDomainID, final String aPath )
    {
        // The caller's UUID becomes the primary key as given, so creating a second directory with
        // the same UUID conflicts with the first.
        final PersistentObjectPOKey primaryKey = new PersistentObjectPOKey(aUUID);

        // create the new object
        final StagingDirectoryPO instance =
            (StagingDirectoryPO)getEngine().getPersistenceManager().createObject(
                primaryKey, this.getClassDescription()
            );

        // Domain and path are set before postCreate so that any post-creation logic sees a fully
        // populated object; path is a required column.
        StagingDirectoryPO.domainID.set(instance, aDomainID);
        StagingDirectoryPO.path.set(instance, aPath);

        // The staging group is not set here; callers assign it afterwards, as
        // createStagingDirectory does.
        instance.postCreate();

        return instance;
    }


}
