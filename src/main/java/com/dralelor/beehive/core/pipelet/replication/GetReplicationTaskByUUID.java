package com.dralelor.beehive.core.pipelet.replication;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.replication.ReplicationTask;
import com.dralelor.beehive.core.capi.replication.ReplicationTaskMgr;

/**
 * The <code>GetReplicationTaskByUUID</code> is used to retrieve a replication
 * task for a given UUID.
 * 
 * The pipelet expects a mandatory input parameter which contains the UUID of a
 * replication task. It returns if found the replication task stored under the
 * mandatory output parameter key.
 */
public class GetReplicationTaskByUUID extends Pipelet
{

   /** The replication task key */
   public static final String DN_REPLICATION_TASK = "ReplicationTask";

   /** The replication task UUID key */
   public static final String DN_REPLICATION_TASK_UUID = "ReplicationTaskUUID";

   /**
    * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#execute(com.dralelor.beehive.core.capi.pipeline.PipelineDictionary)
    */
   @Override
   public int execute(PipelineDictionary dict) throws SystemException, PipeletExecutionException
   {
      String replicationTaskUUID = (String) dict.get(DN_REPLICATION_TASK_UUID);
      if (null == replicationTaskUUID)
      {
         throw new PipeletExecutionException("Mandatory input parameter '"
               + DN_REPLICATION_TASK_UUID
               + "' not available in pipeline dictionary.");
      }

      ReplicationTaskMgr replicationTaskMgr = (ReplicationTaskMgr) NamingMgr.getInstance()
            .lookupManager("ReplicationTaskMgr");
      // A missing manager is treated as a pipeline error. An unknown task UUID instead gives exit
      // 2.
      if (replicationTaskMgr == null)
      {
         throw new PipeletExecutionException("ReplicationTaskMgr not found");
      }

      ReplicationTask replicationTask = replicationTaskMgr
            .getReplicationTaskByUUID(replicationTaskUUID);
      // Nothing is stored on exit 2, so downstream nodes must branch on the return value rather
      // than test the dictionary.
      if (replicationTask == null)
      {
         Logger.log(LogScope.DEBUG, "core", this,
               "core.Debug",
               "Getting replication task failed. No task found for uuid " //$NON-NLS-1$
                     + replicationTaskUUID);
         return PIPELET_ERROR;
      }
      dict.put(DN_REPLICATION_TASK, replicationTask);
      return PIPELET_NEXT;
   }

}
