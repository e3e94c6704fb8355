/*
 * Fetches a replication process by UUID through the ReplicationProcessMgr and stores it under
 * ReplicationProcess. A missing UUID input or an unavailable manager throws
 * PipeletExecutionException. A UUID with no matching process logs a debug message and returns
 * PIPELET_ERROR, so the pipeline can branch. Only a found process is written to the dictionary.
 */
package com.dralelor.beehive.core.pipelet.replication;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.replication.ReplicationProcess;
import com.dralelor.beehive.core.capi.replication.ReplicationProcessMgr;

/**
 * The <code>GetReplicationProcessByUUID</code> pipelet retrieves the
 * replication process for a given UUID.
 * 
 * The pipelet has one mandatory input parameter and return one output parameter,
 * the replication process.
 */
public class GetReplicationProcessByUUID extends Pipelet
{

   /** the dictionary name of the replication process */
   public static final String DN_REPLICATION_PROCESS = "ReplicationProcess";

   /** the dictionary name of the UUID */
   public static final String DN_UUID = "UUID";

   /**
    * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#execute(com.dralelor.beehive.core.capi.pipeline.PipelineDictionary)
    */
   @Override
   public int execute(PipelineDictionary dict) throws SystemException, PipeletExecutionException
   {
      String uUID = (String) dict.get(DN_UUID);
      if (null == uUID)
      {
         throw new PipeletExecutionException("Mandatory input parameter '"
               + DN_UUID
               + "' not available in pipeline dictionary.");
      }

      ReplicationProcessMgr replicationProcessMgr = (ReplicationProcessMgr) NamingMgr.getInstance()
            .lookupManager("ReplicationProcessMgr");
      // A null manager becomes a pipelet exception here instead of a NullPointerException at the
      // find call below.
      if (replicationProcessMgr == null)
      {
         throw new PipeletExecutionException("ReplicationProcessMgr not found");
      }

      ReplicationProcess replicationProcess = replicationProcessMgr
            .findReplicationProcessByUUID(uUID);
      // Not finding a process is treated as a normal outcome. It is logged only at debug level,
      // and the output key is left untouched.
      if (replicationProcess == null)
      {
         Logger.log(LogScope.DEBUG, "core", this,
               "core.Debug",
               "Getting replication process. No process found for uuid " //$NON-NLS-1$
                     + uUID);
         return PIPELET_ERROR;
      }
      dict.put(DN_REPLICATION_PROCESS, replicationProcess);
      return PIPELET_NEXT;
   }

}
