/*
 * Builds the composite key from the three IDs, which throws on any null, has the persistence
 * manager create an object for that key, and runs postCreate before returning the instance.
 */
package com.dralelor.beehive.core.internal.staging;

import com.dralelor.beehive.core.capi.common.Factory;

public class StagingProcessComponentPOFactory extends Factory<StagingProcessComponentPO, StagingProcessComponentPOKey> {

    public StagingProcessComponentPO create(String stagingProcessID, String stagingGroupID, String stagingDomainID) {
        StagingProcessComponentPOKey key = new StagingProcessComponentPOKey(stagingProcessID, stagingGroupID, stagingDomainID);
        StagingProcessComponentPO instance = (StagingProcessComponentPO) getEngine().getPersistenceManager().createObject(key, getClassDescription());
        instance.postCreate();
        return instance;    
    }   
}
