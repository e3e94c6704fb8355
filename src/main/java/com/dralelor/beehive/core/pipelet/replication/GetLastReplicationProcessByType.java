/*
 * Finds the most recently started replication process of a configured type for a target system
 * named in the dictionary, and stores it in the dictionary. The type comes from the pipelet
 * configuration. init reads it once into a field, and execute uses that field on every call, so
 * init must run before execute. execute binds four values into a SQL where clause that joins the
 * process table with its attribute table. It wraps the first row found, or ends with PIPELET_ERROR
 * when no row matches.
 */
package com.dralelor.beehive.core.pipelet.replication;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.internal.locking.ProcessPO;
import com.dralelor.beehive.core.internal.locking.ProcessPOFactory;
import com.dralelor.beehive.core.internal.replication.ReplicationProcessImpl;

import java.util.Iterator;

public class GetLastReplicationProcessByType extends Pipelet
{
   public static final String DN_REPLICATION_PROCESS = "ReplicationProcess";

   public static final String CN_DEFAULT_REPLICATION_TYPE = "DefaultReplicationType";

   /**
    * Holds the configured replication type. It stays the empty string until init overwrites it
    * with the configuration value.
    */
   private String cfg_defaultReplicationType = "";

   public static final String DN_TARGET_SYSTEM_NAME = "TargetSystemName";

   /**
    * The subquery takes the latest startDate among processes named by the second bind value whose
    * type matches the third and whose TargetSystem attribute row equals the fourth. The outer
    * condition then selects processes named by the first bind value that have exactly that start
    * date.
    */
   private static final String STMT_CURRENT_PROCESS = "name=? and startDate = "
         + "(SELECT max(a.startDate) FROM process a, process_av b " // NOPMD
         + "where a.name=?" // NOPMD
         + "and a.type=? " // NOPMD
         // now select the correct process based on the target system
         // we do not have a process table extension but have a join table
         // so we need to join
         + "and a.uuid = b.ownerid " + "and b.name='TargetSystem' " + "and b.stringvalue=?)";

   /**
    * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#execute(com.dralelor.beehive.core.capi.pipeline.PipelineDictionary)
    */
   @Override
   public int execute(PipelineDictionary dict) throws SystemException, PipeletExecutionException
   {
      String targetSystemName = (String) dict.get(DN_TARGET_SYSTEM_NAME);
      if (null == targetSystemName)
      {
         throw new PipeletExecutionException("Mandatory input parameter '"
               + DN_TARGET_SYSTEM_NAME
               + "' not available in pipeline dictionary.");
      }

      ProcessPOFactory processHome = (ProcessPOFactory) NamingMgr.getInstance()
            .lookupFactory(ProcessPO.class);
      // The four bind values fill the placeholders in order: outer name, subquery name, type and
      // target system value.
      Iterator it = processHome.getObjectsBySQLWhere(STMT_CURRENT_PROCESS, new String[] {
            "ReplicationProcess", "ReplicationProcess", cfg_defaultReplicationType,
            targetSystemName }).iterator();

      if (it.hasNext())
      {
         // Only the first result is used. If several processes share the latest start date, the
         // query's row order decides which one is returned.
         ReplicationProcessImpl processImpl = new ReplicationProcessImpl((ProcessPO) it.next());
         dict.put(DN_REPLICATION_PROCESS, processImpl);
         return PIPELET_NEXT;
      }

      Logger.log(LogScope.DEBUG, "core", this,
            "core.Debug",
            "Getting last replication process failed. No replication process found for target system " //$NON-NLS-1$
                  + targetSystemName + " and replication type " + cfg_defaultReplicationType); //$NON-NLS-1$
      return PIPELET_ERROR;
   }

   /**
    * Initialize pipelet. Here the default replication type is stored.
    */
   @Override
   public void init()
   {
      cfg_defaultReplicationType = (String) getConfiguration().get(CN_DEFAULT_REPLICATION_TYPE);
   }
}
