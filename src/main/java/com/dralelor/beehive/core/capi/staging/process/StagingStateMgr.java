package com.dralelor.beehive.core.capi.staging.process;

import com.dralelor.beehive.core.capi.common.Manager;
import com.dralelor.beehive.core.capi.staging.StagingState;

/**
 * Provides staging state management functionality, managing staging state objects.
 */
public interface StagingStateMgr extends Manager {

    
    /**
     * The registry name of the manager.
     */
    static final String REGISTRY_NAME = "StagingStateMgr";
    
    /**
     * Registers a staging state.
     * <p>
     * @param   stagingState  Staging state object to be registered with this staging state manager.
     */
    void registerStagingState(StagingState stagingState);
    
    /**
     * Returns the staging state registered with the given name or <code>null</code>
     * if no such staging state exists.
     * <p>
     * @param   name  Name of the staging state to return.
     * @return  Staging state registered with the given name or <code>null</code> if no such staging
     *          state exists.
     */
    StagingState getStagingStateByName(String name);
    
}
