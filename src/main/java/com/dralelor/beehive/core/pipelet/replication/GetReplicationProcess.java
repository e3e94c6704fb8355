/*
 * Looks up a replication process by its ID through the named ReplicationProcessMgr and writes the
 * result to the dictionary under ReplicationProcess. Only the input is checked: a missing ID
 * throws. The manager lookup and the find result are used as returned, so the pipelet continues
 * with PIPELET_NEXT whether or not a process was found.
 */
package com.dralelor.beehive.core.pipelet.replication;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.replication.ReplicationProcessMgr;

/**
 * The <code>GetReplicationProcess</code> pipelet allows one to retrieve a
 * replication process for a given replication process ID.
 * 
 * Besides the mandatory input parameter there is also a mandatory output
 * parameter.
 */
public class GetReplicationProcess extends Pipelet
{

   public static final String DN_REPLICATION_PROCESS_ID = "ReplicationProcessID";

   public static final String DN_REPLICATION_PROCESS = "ReplicationProcess";

   /**
    * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#execute(com.dralelor.beehive.core.capi.pipeline.PipelineDictionary)
    */
   @Override
   public int execute(PipelineDictionary dict) throws PipeletExecutionException, SystemException
   {
      String replicationProcessID = (String) dict.get(DN_REPLICATION_PROCESS_ID);
      if (null == replicationProcessID)
      {
         throw new PipeletExecutionException("Mandatory input parameter '"
               + DN_REPLICATION_PROCESS_ID
               + "' not available in pipeline dictionary.");
      }
      // The manager is looked up by name on every call. The cast assumes the registered object
      // implements ReplicationProcessMgr.
      ReplicationProcessMgr replicationProcessMgr = (ReplicationProcessMgr) NamingMgr.getInstance()
            .lookupManager("ReplicationProcessMgr");
      // The find result goes into the dictionary without a null check.
      dict.put(DN_REPLICATION_PROCESS, replicationProcessMgr
            .findReplicationProcessByUUID(replicationProcessID));
      return PIPELET_NEXT;
   }

}
