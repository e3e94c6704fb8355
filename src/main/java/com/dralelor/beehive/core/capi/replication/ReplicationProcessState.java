package com.dralelor.beehive.core.capi.replication;

/**
 * This static interface provides replication process states
 */
public interface ReplicationProcessState
{
   /**
    * WAITING and CANCELED mean the process is not running. The remaining three are the running and
    * finished states.
    */
   String WAITING = "WAITING"; // not running, default
   String CANCELED = "CANCELED"; // not running requested to stop, manually stopped
   
   String RUNNING = "RUNNING"; // currently executing
   String COMPLETED = "COMPLETED"; // completed execution
   String FAILED = "FAILED"; // failed
   
   
}
