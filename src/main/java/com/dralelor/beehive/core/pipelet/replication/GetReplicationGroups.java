/*
 * Puts an iterator over replication groups from the shared configuration into the dictionary. It
 * holds either all groups or only those for one business unit type. Whether an Integer is present
 * under BusinessUnitType decides which, and the pipelet always continues with PIPELET_NEXT.
 */
package com.dralelor.beehive.core.pipelet.replication;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.replication.ReplicationGroupConfiguration;
import com.dralelor.beehive.foundation.util.Iterators;

import java.util.Iterator;

/**
 * The <code>GetReplicationGroups</code> pipelet retrieves all replication group
 * configurations. If an Integer value is passed as "BusinessUnitType",
 * only those replication group configurations are returned for the 
 * specific business unit. 
 *                   
 */
public class GetReplicationGroups extends Pipelet
{
   public static final String DN_BUSINESS_UNIT_TYPE = "BusinessUnitType";

   public static final String DN_REPLICATION_GROUPS = "ReplicationGroups";

   /**
    * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#execute(com.dralelor.beehive.core.capi.pipeline.PipelineDictionary)
    */
   @Override
   public int execute(PipelineDictionary dict) throws SystemException
   {
      // A value of another type under this key makes the cast throw ClassCastException. An absent
      // value gives null and selects the unfiltered branch.
      Integer businessUnitType = (Integer) dict.get(DN_BUSINESS_UNIT_TYPE);
      Iterator replicationGroups = Iterators.createEmptyIterator();
      
      ReplicationGroupConfiguration config = ReplicationGroupConfiguration.getInstance();
      if (businessUnitType != null) 
      {
         // The Integer is unboxed for the int overload. For example, a stored 2 returns only the
         // groups the configuration associates with business unit type 2.
         replicationGroups = config.getReplicationGroups(businessUnitType.intValue());
      }
      else
      {
         replicationGroups = config.getReplicationGroups();
      }

      dict.put(DN_REPLICATION_GROUPS, replicationGroups);
      return PIPELET_NEXT;
   }

}
