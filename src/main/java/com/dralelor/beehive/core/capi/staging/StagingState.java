package com.dralelor.beehive.core.capi.staging;

/**
 * StagingState, to represent state information staging objects, 
 * like staging processes, process components, staged entities, e.g.
 *  
 */
public class StagingState
{
	/**
	 * State was/should be made available to a live system.
	 */
	public static final boolean LIVE_SYSTEM_STATE = true;
	
	/**
	 * State was/should not be made available to a live system.
	 */
	public static final boolean EDITING_SYSTEM_STATE = false;
	
	/**
	 * State information for process states.
	 */
	public static final int STATE_TYPE_PROCESS = 0x0000;
	
	/**
	 * State information for error states.
	 */
	public static final int STATE_TYPE_ERROR = 0x0001;
	
	/**
	 * State information for final states.
	 */
	public static final int STATE_TYPE_FINAL = 0x0002;
	
	/**
	 * Look up instances for STARTING_STAGING_PROCESS.
	 */
	public static final StagingState START = new StagingState("StartingStagingProcess", 
															STATE_TYPE_PROCESS, 
													 		StagingState.EDITING_SYSTEM_STATE);
	
    /**
     * Look up instances for STARTING_STAGING_INITIALIZATION.
     */
    public static final StagingState START_INIT = new StagingState("StartingStagingInitialization",
                                                                   STATE_TYPE_PROCESS,
                                                                   StagingState.EDITING_SYSTEM_STATE);

	/**
	 * Look up instances for ERROR_INTERNAL.
	 */
	public static final StagingState ERROR_INTERNAL = new StagingState("ErrorInternal", 
														 STATE_TYPE_ERROR | STATE_TYPE_FINAL, 
														 StagingState.EDITING_SYSTEM_STATE);
	
	/**
	 * Look up instances for STAGING_COMPLETED.
	 */
	public static final StagingState COMPLETED = new StagingState("StagingProcessCompleted", 
												   STATE_TYPE_FINAL, 
												   StagingState.LIVE_SYSTEM_STATE);
	
	/**
	 * Look up instances for ERROR_COMPLETED.
	 */	
	public static final StagingState ERROR_COMPLETED = new StagingState("ErrorCompletingStagingProcess", 
														  STATE_TYPE_ERROR | STATE_TYPE_FINAL, 
														  StagingState.LIVE_SYSTEM_STATE);
	
	/**
	 * Look up instances for COM_REPLICATION_COMPLETED.
	 */
	public static final StagingState REPLICATION_COMPLETED = new StagingState("ReplicationProcessCompleted", 
												  		  STATE_TYPE_FINAL, 
												  		  StagingState.LIVE_SYSTEM_STATE);	

	
	/**
	 * Look up instances for INITIALIZED.
	 */
	public static final StagingState INITIALIZED = new StagingState("StagingInitialized", 
												   STATE_TYPE_FINAL, 
												   StagingState.LIVE_SYSTEM_STATE);
	
	/**
	 * Look up instances for ERROR_INITIALIZED.
	 */	
	public static final StagingState ERROR_INITIALIZED = new StagingState("ErrorInitializingStaging", 
														  STATE_TYPE_ERROR | STATE_TYPE_FINAL, 
														  StagingState.LIVE_SYSTEM_STATE);
	
	
	/**
	 * Look up instances for UNDO
	 */
	public static final StagingState UNDO = new StagingState("StagingUndoCompleted",
												   STATE_TYPE_FINAL, 
												   StagingState.LIVE_SYSTEM_STATE);
	
	/**
	 * Look up instances for ERROR_UNDO.
	 */		
	public static final StagingState ERROR_UNDO = new StagingState("ErrorUndoStaging",
														  STATE_TYPE_ERROR | STATE_TYPE_FINAL, 
														  StagingState.LIVE_SYSTEM_STATE);
	
	
	/**
	 * Name of the state.
	 */
	private String name = null;
	
	/**
	 * State type. The state type may describe
	 * multiple aspects of the state: e.g. error,
	 * process, final state, ...
	 */
	private int type = 0;
	
	/**
	 * Defines if this state lets the made content
	 * available to the live system.
	 */	
	private boolean isLiveSystemState = StagingState.LIVE_SYSTEM_STATE;
	
	/**
	 * Creates a staging state.
	 * 
	 * @param name Name of the state.
	 * @param type State type. For example STATE_TYPE_ERROR | STATE_TYPE_FINAL.
	 * @param liveSystem True, if the state describes the state on the live server.
	 */
	public StagingState(String name, int type, boolean liveSystem)
	{
		// check mandatory input parameters	
		if (name == null)
			throw new IllegalArgumentException("Mandatory input parameter '" + "name"
							   				   + "' is not available.");
			
		// Values outside 0 to 3 are rejected, so only the defined flag bits can be stored.
		if (type < StagingState.STATE_TYPE_PROCESS ||
			type > (StagingState.STATE_TYPE_FINAL | StagingState.STATE_TYPE_ERROR))
			throw new IllegalArgumentException("Mandatory input parameter '" + "type"
				   							   + "' contains an invalid value.");			
		
		this.name = name;
		this.type = type;
		this.isLiveSystemState = liveSystem;
	}
	
	/**
	 * Returns the name of the state.
	 */
	public String toString()
	{
		return this.name;
	}
	
	/**
	 * Overwriting the equal method, checks if another StagingState object describes
	 * the same state.
	 * 
	 * @param obj Other StagingState object.
	 */
	public boolean equals(Object obj)
	{
		// Equality uses only the name, while hashCode also mixes in type and live flag; two states
		// with the same name but different flags are equal yet may hash differently.
		if (obj instanceof StagingState)
			return (((StagingState)obj).name.equals(this.name) == true);
		else
			return false;
	}
	
	/**
	 * Returns a hash code for this state.
	 */
	public int hashCode()
	{
		int hash = 0;

		// The null branch is never taken because the constructor rejects a null name.
		hash += this.name == null ? 12 : this.name.hashCode();
		// Example: name hash h, type 3 (ERROR|FINAL), live state gives h * 8 * 3 = 24h; overflow
		// just wraps around.
		hash *= this.type + 5;
		hash *= this.isLiveSystemState ? 3 : 4;
		
		return hash;
	}
	
	/**
	 * Returns 'true', if the state describes a final process state.
	 */
	public boolean isFinalState()
	{
		// Bit test, so a type of ERROR|FINAL is both final and an error state.
		return ((StagingState.STATE_TYPE_FINAL & this.type) == StagingState.STATE_TYPE_FINAL);
	}
	
	/**
	 * Returns 'true', if the state describes an error process state.
	 */	
	public boolean isErrorState()
	{
		return ((StagingState.STATE_TYPE_ERROR & this.type) == StagingState.STATE_TYPE_ERROR);				
	}
	
	/**
	 * Returns 'true', if the state describes that the made change will be available
	 * to the live system.
	 */
	public boolean isLiveSystemState()
	{
		return this.isLiveSystemState;
	}
	
	/**
	 * Return the name of the state.
	 */
	public String getName()
	{
		return this.name;
	}
	
	/**
	 * Return the type of the state.
	 */	
	public int getType()
	{
		return this.type;
	}
}
