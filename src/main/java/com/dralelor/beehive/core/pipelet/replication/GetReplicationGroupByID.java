/*
 * Resolves a replication group by its ID from the shared replication group configuration and
 * stores it in the dictionary. A missing ID aborts with an exception. An ID with no matching group
 * ends the pipelet with PIPELET_ERROR and writes nothing.
 */
package com.dralelor.beehive.core.pipelet.replication;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.replication.ReplicationGroup;
import com.dralelor.beehive.core.capi.replication.ReplicationGroupConfiguration;

/**
 * The <code>GetReplicationGroupByID</code> is used to get a replication group
 * configuration for a given ID.
 * 
 * Besides the mandatory input parameter there is also a mandatory output
 * parameter.
 */
public class GetReplicationGroupByID extends Pipelet
{
   public static final String DN_REPLICATION_GROUP_ID = "ReplicationGroupID";

   public static final String DN_REPLICATION_GROUP = "ReplicationGroup";

   /**
    * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#execute(com.dralelor.beehive.core.capi.pipeline.PipelineDictionary)
    */
   @Override
   public int execute(PipelineDictionary dict) throws PipeletExecutionException, SystemException
   {
      String replicationGroupID = (String) dict.get(DN_REPLICATION_GROUP_ID);
      if (null == replicationGroupID)
      {
         throw new PipeletExecutionException("Mandatory input parameter '"
               + DN_REPLICATION_GROUP_ID
               + "' not available in pipeline dictionary.");
      }
      // The configuration is obtained through getInstance on each call; the pipelet does not keep
      // it.
      ReplicationGroupConfiguration config = ReplicationGroupConfiguration.getInstance();
      ReplicationGroup replicationGroup = config.getReplicationGroup(replicationGroupID);
      // Unknown IDs take the error exit before anything is written, so nothing is put under
      // DN_REPLICATION_GROUP on this path.
      if (replicationGroup == null)
         return PIPELET_ERROR;
      dict.put(DN_REPLICATION_GROUP, replicationGroup);
      return PIPELET_NEXT;
   }

}
