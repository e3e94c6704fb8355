/*
 * Keeps one process-wide registry of staging states, keyed by name. The instance is created
 * lazily, and its constructor fills the registry with the built-in aggregate states from
 * StagingState and a fixed list of named states. Both go through the same duplicate-checking
 * registration path that external callers use. A lookup by name returns the registered object, or
 * null for an unknown name. Each name can be registered once only, so adding a state whose name is
 * already present, built-in or custom, fails with an IllegalStateException.
 */
package com.dralelor.beehive.core.internal.staging.process;

import com.dralelor.beehive.core.capi.common.ManagerImpl;
import com.dralelor.beehive.core.capi.staging.StagingState;
import com.dralelor.beehive.core.capi.staging.process.StagingStateMgr;

import java.util.HashMap;
import java.util.Map;

public class StagingStateMgrImpl extends ManagerImpl implements StagingStateMgr
{

    /**
     * Maps each state's name to its StagingState; it is filled only through registerStagingState,
     * so no two entries come from states with the same name.
     */
    private final Map<String, StagingState> states;

    /**
     * Created on the first getInstance call and then reused for the life of the class.
     */
    private static StagingStateMgrImpl instance = null;

    private StagingStateMgrImpl()
    {
        this.states = new HashMap<String, StagingState>();

        // The defaults are registered in the order listed; if a name here repeated an earlier one,
        // the constructor would throw, instance would stay null, and every later getInstance call
        // would fail the same way.
        registerStagingStates(new StagingState[]{
                //
                // aggregate states
                //
                StagingState.COMPLETED, StagingState.ERROR_COMPLETED,
                StagingState.ERROR_INITIALIZED, StagingState.ERROR_INTERNAL,
                StagingState.ERROR_UNDO, StagingState.INITIALIZED,
                StagingState.REPLICATION_COMPLETED, StagingState.START,
                StagingState.START_INIT, StagingState.UNDO,

                //
                // phase agnostic error states
                //
                new StagingState("ErrorLiveStagingProcessKilled", 3, true),
                new StagingState("ErrorEditingStagingProcessKilled", 3, false),
                new StagingState("ErrorStagingProcessModeNotSupported", 3, false),
                new StagingState("ErrorNonStagedParentSites", 3, false),
                new StagingState("ErrorAcquiringEditingLocks", 3, false),
                new StagingState("ErrorAcquiringLiveLocks", 3, false),
                new StagingState("ErrorInitializingStagingProcessors", 3, false),
                new StagingState("ErrorCallingLivePipeline", 3, false),
                new StagingState("ErrorExecutingLivePipeline", 3, true),
                new StagingState("ErrorDeterminingUndoContent", 3, false),
                new StagingState("ErrorCreatingLiveStagingProcess", 3, false),
                new StagingState("ErrorExecutingEditingStagingPipeline", 3, false),

                //
                // preparation states
                //
                new StagingState("StartingPreparation", 0, false),
                new StagingState("PreparationSuccessfullyFinished", 0, false),
                new StagingState("FatalErrorPreparation", 3, false),
                new StagingState("ErrorPreparation", 3, false),
                new StagingState("StartingRefreshCache", 0, true),
                new StagingState("RefreshCacheSuccessfullyFinished", 0, true),
                new StagingState("FatalErrorRefreshCache", 3, true),
                new StagingState("ErrorRefreshCache", 3, true),
                
                
                //
                // replication states
                //
                new StagingState("StartingReplication", 0, true),
                new StagingState("ReplicationSuccessfullyFinished", 0, true),
                new StagingState("FatalErrorReplication", 3, true),
                new StagingState("ErrorReplication", 3, true),

                //
                // initial replication states
                //
                new StagingState("StartingInitialReplication", 0, true),
                new StagingState("InitialReplicationSuccessfullyFinished", 0, true),
                new StagingState("FatalErrorInitialReplication", 3, true),
                new StagingState("ErrorInitialReplication", 3, true),

                //
                // synchronization states
                //
                new StagingState("StartingSynchronization", 0, true),
                new StagingState("SynchronizationSuccessfullyFinished", 0, true),
                new StagingState("FatalErrorSynchronization", 3, true),
                new StagingState("ErrorSynchronization", 3, true),

                //
                // publication states
                //
                new StagingState("StartingPublication", 0, true),
                new StagingState("PublicationSuccessfullyFinished", 0, true),
                new StagingState("FatalErrorPublication", 3, true),
                new StagingState("ErrorPublication", 3, true),

                // error states
                new StagingState("ErrorInternalInLiveSystem", 3, true),

        });
    }
    
    

    /**
     * Gets the class instance.
     * 
     * @return the staging state mgr
     */
    public synchronized static StagingStateMgr getInstance()
    {
        // Because the whole method is synchronized, two concurrent first callers cannot both build
        // an instance and register the defaults twice.
        if (instance == null)
        {
            instance = new StagingStateMgrImpl();
        }

        return instance;
    }

    /**
     * Gets the staging state by name.
     * 
     * @param name
     *            name of the staging state
     * @return StagingState with the provided name
     */
    @Override
    public StagingState getStagingStateByName(String name)
    {
        // Exact, case-sensitive match on the map key; an unregistered name yields null rather than
        // an exception.
        return this.states.get(name);
    }

    /**
     * Registers a staging state.
     * 
     * @param state
     *            The staging state to register.
     */
    @Override
    public synchronized void registerStagingState(StagingState state)
    {
        // Checking before putting keeps the first registration; without it a second state with the
        // same name would silently replace the first for every later lookup. A null state fails
        // here with a NullPointerException when its name is read.
        if (this.states.containsKey(state.getName()))
        {
            throw new IllegalStateException("State " + state.getName() + " already defined.");
        }

        this.states.put(state.getName(), state);
    }

    /**
     * Registers staging states.
     * 
     * @param states
     *            list of staging states.
     */
    public void registerStagingStates(final StagingState[] states)
    {
        // States are registered one at a time, so a duplicate in the middle leaves the earlier
        // entries registered and never reaches the later ones; if the third of five names is
        // taken, the first two stay and the last two are never added.
        for (int i = 0; i < states.length; i++)
        {
            registerStagingState(states[i]);
        }
    }
}
