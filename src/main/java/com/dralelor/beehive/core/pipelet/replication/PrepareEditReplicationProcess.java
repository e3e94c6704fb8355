/*
 * Copies the fields of a replication process into a web form for editing, and builds a map of the
 * replication groups chosen per domain. A form value is set only if the form already declares a
 * parameter of that name; that parameter is updated and added back, and absent parameters are
 * skipped without error. Scheduling values are filled in only when the process has a scheduled
 * date, and notification values only for notification types above 1. Finally the form is marked
 * processed, and the domain-to-groups map is stored under ReplicationGroupMap.
 */
package com.dralelor.beehive.core.pipelet.replication;

import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.replication.ReplicationProcess;
import com.dralelor.beehive.core.capi.replication.ReplicationTask;
import com.dralelor.beehive.core.capi.request.FormParameter;
import com.dralelor.beehive.core.capi.request.WebForm;
import com.dralelor.beehive.core.capi.staging.StagingConstants;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The <code>PrepareEditReplicationProcess</code> pipelet prepares a
 * replication process to be edited in a form using the ControllerServlet.
 * 
 * Besides the mandatory input parameters (the replication process and the web
 * form) there is also one mandatory output parameter - a replication group map.
 */
public class PrepareEditReplicationProcess extends Pipelet
{
   // *** BEGIN DICTIONARY NAME DEFINITIONS ***

   /** mandatory input parameter, the web form */
   public static final String DN_WEB_FORM = "WebForm";

   /** mandatory input parameter, the replication process */
   public static final String DN_REPLICATION_PROCESS = "ReplicationProcess";

   /** mandatory output parameter, the replication group map */
   public static final String DN_REPLICATION_GROUP_MAP = "ReplicationGroupMap";

   /**
    * These are form parameter names, each passed as the key to WebForm.getParameter. RecurInterval
    * and NotificationMinutes also serve as attribute names read from the process.
    */
   private static final String ProcessUUID = "ProcessUUID";

   private static final String ProcessID = "ProcessID";

   private static final String Description = "Description";

   private static final String TargetSystem = "TargetSystem";

   private static final String ActivationRule = "ActivationRule";

   private static final String RecurInterval = "RecurInterval";

   private static final String ReplicationType = "ReplicationType";

   private static final String NotificationEmail = "NotificationEmail";

   private static final String NotificationMinutes = "NotificationMinutes";

   private static final String NotificationType = "NotificationType";
   
   private static final String ClearPageCache = "ClearPageCache";

   // *** END DICTIONARY NAME DEFINITIONS ***

   private static final String START_AUTOMATIC = "AUTOMATIC";

   /**
    * These are the values written to the ActivationRule parameter. AUTOMATIC is for a scheduled
    * process without a recur interval, and RECURRING is for one that has an interval.
    */
   private static final String START_RECURRING = "RECURRING";

   /**
    * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#execute(com.dralelor.beehive.core.capi.pipeline.PipelineDictionary)
    */
   @Override
   public int execute(PipelineDictionary dict) throws PipeletExecutionException
   {
      ReplicationProcess replicationProcess = (ReplicationProcess) dict.get(DN_REPLICATION_PROCESS);
      if (null == replicationProcess)
      {
         throw new PipeletExecutionException("Mandatory input parameter '"
               + DN_REPLICATION_PROCESS
               + "' not available in pipeline dictionary.");
      }

      WebForm webForm = (WebForm) dict.get(DN_WEB_FORM);
      if (null == webForm)
      {
         throw new PipeletExecutionException("Mandatory input parameter '"
               + DN_WEB_FORM
               + "' not available in pipeline dictionary.");
      }

      // Each block follows the same pattern: fetch the declared parameter, set its value from the
      // process and add it back to the form. A form that lacks the parameter leaves that value
      // out.
      FormParameter param = webForm.getParameter(ProcessUUID);
      if (param != null)
      {
         param.setValue(replicationProcess.getUUID());
         webForm.addParameter(param);
      }

      param = webForm.getParameter(ProcessID);
      if (param != null)
      {
         param.setValue(replicationProcess.getReplicationProcessID());
         webForm.addParameter(param);
      }

      param = webForm.getParameter(Description);
      if (param != null)
      {
         param.setValue(replicationProcess.getDescription());
         webForm.addParameter(param);
      }

      param = webForm.getParameter(TargetSystem);
      if (param != null)
      {
         param.setValue(replicationProcess.getTargetSystem());
         webForm.addParameter(param);
      }

      param = webForm.getParameter(ReplicationType);
      if (param != null)
      {
         param.setValue(replicationProcess.getType());
         webForm.addParameter(param);
      }

      // Without a scheduled date, neither ActivationRule nor RecurInterval is touched, so they
      // keep whatever values the form already held.
      Date startDate = replicationProcess.getScheduledAt();
      if (startDate != null)
      {
         // The RecurInterval attribute decides the activation rule. A scheduled process with a
         // stored interval shows RECURRING plus that interval; one without it shows AUTOMATIC.
         Integer recur = replicationProcess.getInteger(RecurInterval);
         if (recur == null)
         {
            param = webForm.getParameter(ActivationRule);
            if (param != null)
            {
               param.setValue(START_AUTOMATIC);
               webForm.addParameter(param);
            }
         }
         else
         {
            param = webForm.getParameter(ActivationRule);
            if (param != null)
            {
               param.setValue(START_RECURRING);
               webForm.addParameter(param);
            }
            param = webForm.getParameter(RecurInterval);
            if (param != null)
            {
               param.setValue(recur);
               webForm.addParameter(param);
            }
         }
      }
      int type = replicationProcess.getNotificationType();
      // notification types above 1 carry notification settings
      if (type > 1)
      {
         param = webForm.getParameter(NotificationType);
         if (param != null)
         {
            // Translates the numeric constant into the form's string value, with the ALL constant
            // shown as the END string. A type above 1 that matches none of the three constants
            // keeps the parameter's previous value, which is still added back below.
            switch (type)
            {
               case StagingConstants.NOTIFICATION_TYPE_ALL:
                  param.setValue("NOTIFICATION_TYPE_END");
                  break;
               case StagingConstants.NOTIFICATION_TYPE_ERROR:
                  param.setValue("NOTIFICATION_TYPE_ERROR");
                  break;
               case StagingConstants.NOTIFICATION_TYPE_PERIODICALLY:
                  param.setValue("NOTIFICATION_TYPE_PERIODICALLY");
                  break;
               default:
                  break;
            }
            webForm.addParameter(param);
         }
         param = webForm.getParameter(NotificationMinutes);
         if (param != null)
         {
            // The value is read from the process's Integer attribute of the same name.
            param.setValue(replicationProcess.getInteger(NotificationMinutes));
            webForm.addParameter(param);
         }
         param = webForm.getParameter(NotificationEmail);
         if (param != null)
         {
            param.setValue(replicationProcess.getNotificationEmail());
            webForm.addParameter(param);
         }
      }
      
      boolean refreshPageCache = replicationProcess.isRefreshPageCache();
      param = webForm.getParameter(ClearPageCache);
      if (param != null)
      {
         // The boolean is written as the string "1" or "0". For example, a process that refreshes
         // the page cache shows "1".
         param.setValue(refreshPageCache ? "1": "0"); //$NON-NLS-1$ //$NON-NLS-2$
         webForm.addParameter(param);
      }

      // Keys are domain IDs, and each value lists the strings from that task's group iterator in
      // iteration order. If two tasks share a domain ID, the later task's list replaces the
      // earlier one.
      Map<String, List<String>> groupMaps = new HashMap<String, List<String>>();
      for (ReplicationTask task : replicationProcess.getReplicationTasks())
      {
         String domainID = task.getDomainID();
         Iterator<String> groups = task.getReplicationGroups();
         List<String> list = new ArrayList<String>();
         while (groups.hasNext())
         {
            list.add(groups.next());
         }
         groupMaps.put(domainID, list);
      }
      // The form is marked processed only after all values are set, and before the map is
      // published.
      webForm.setStatus(WebForm.PROCESSED);
      dict.put(DN_REPLICATION_GROUP_MAP, groupMaps);
      return PIPELET_NEXT;
   }

}
