package com.dralelor.beehive.core.pipelet.replication;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.staging.StagingEntityMgr;
import com.dralelor.beehive.core.capi.staging.StagingGroup;

/**
 * The <code>GetStagingGroupByName</code> is used to retrieve a staging
 * group for a given name.
 * 
 * The pipelet expects a mandatory input parameter which contains the name of a
 * staging group. It returns if found the staging group stored under the
 * output parameter key.
 */
public class GetStagingGroupByName extends Pipelet
{

   /** The staging group key */
   public static final String DN_STAGING_GROUP = "StagingGroup";

   /** The staging group name key */
   public static final String DN_NAME = "Name";

   /**
    * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#execute(com.dralelor.beehive.core.capi.pipeline.PipelineDictionary)
    */
   @Override
   public int execute(PipelineDictionary dict) throws SystemException, PipeletExecutionException
   {
      String name = (String) dict.get(DN_NAME);
      if (null == name)
      {
         throw new PipeletExecutionException("Mandatory input parameter '"
               + DN_NAME
               + "' not available in pipeline dictionary.");
      }

      StagingEntityMgr stagingEntityMgr = (StagingEntityMgr) NamingMgr.getInstance()
            .lookupManager("StagingEntityMgr");
      // The message names ReplicationTaskMgr even though the lookup is for StagingEntityMgr.
      if (stagingEntityMgr == null)
      {
         throw new PipeletExecutionException("ReplicationTaskMgr not found");
      }

      StagingGroup group = stagingEntityMgr
            .getStagingGroupByName(name);
      // An unknown name is a normal outcome, exit 2, logged only at debug level.
      if (group == null)
      {
         Logger.log(LogScope.DEBUG, "core", this,
               "core.Debug",
               "Getting staging group failed. No group found for name " //$NON-NLS-1$
                     + name);
         return PIPELET_ERROR;
      }
      dict.put(DN_STAGING_GROUP, group);
      return PIPELET_NEXT;
   }

}
