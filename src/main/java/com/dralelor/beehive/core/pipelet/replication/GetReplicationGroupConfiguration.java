/*
 * Puts the shared replication group configuration instance into the dictionary under
 * ReplicationGroupConfiguration, where later pipeline steps can query groups. It reads no input
 * and always returns PIPELET_NEXT.
 */
package com.dralelor.beehive.core.pipelet.replication;

import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.replication.ReplicationGroupConfiguration;

/**
 * This pipelet gets the replication group configuration.
 */
public class GetReplicationGroupConfiguration extends Pipelet
{
   public static final String DN_REPLICATION_GROUP_CONFIGURATION = "ReplicationGroupConfiguration";

   /**
    * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#execute(com.dralelor.beehive.core.capi.pipeline.PipelineDictionary)
    */
   @Override
   public int execute(PipelineDictionary dict)
   {
      // Whatever getInstance returns is stored without a null check.
      ReplicationGroupConfiguration config = ReplicationGroupConfiguration.getInstance();
      dict.put(DN_REPLICATION_GROUP_CONFIGURATION, config);
      return PIPELET_NEXT;
   }

}
