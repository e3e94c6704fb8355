/*
 * Finds the most recently started replication process for a named target system, optionally
 * limited to code or data processes, and stores it in the dictionary. The filter comes from the
 * ProcessType configuration, which init reads once and which execute relies on. ALL, DATA and CODE
 * each select one of three SQL conditions; any other value leads to the error branch.
 * getCurrentProcess then wraps the first match and, except for code processes, drops it when it
 * ended before the last migration recorded by the server environment.
 */
package com.dralelor.beehive.core.pipelet.replication;

import com.dralelor.beehive.core.capi.locking.Process;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.beehive.core.capi.replication.ReplicationProcessMgr;
import com.dralelor.beehive.core.capi.staging.StagingConstants;
import com.dralelor.beehive.core.internal.environment.ServerEnvironment;
import com.dralelor.beehive.core.internal.locking.ProcessPO;
import com.dralelor.beehive.core.internal.locking.ProcessPOFactory;
import com.dralelor.beehive.core.internal.replication.ReplicationProcessImpl;
import com.dralelor.beehive.orm.capi.common.ORMQueryCollection;

import java.util.Date;

/**
 * This pipelet gets the current replication process for a given target system.
 */
public class GetCurrentReplicationProcess extends Pipelet
{
    public static final String DN_REPLICATION_PROCESS = "ReplicationProcess";
    public static final String DN_TARGET_SYSTEM_NAME = "TargetSystemName";

    /**
     * Selects processes with the given name whose start date equals the latest start date among
     * processes of that name that carry an attribute with the given name and string value; the
     * four placeholders are bound from args in order.
     */
    private static final String STMT_CURRENT_PROCESS = "name=? AND startDate ="
                                                           + "(SELECT max(a.startDate) FROM process a, process_av b"
                                                            + " WHERE a.name=? AND a.uuid = b.ownerid AND b.name=? AND b.stringvalue=?)";

    /**
     * Same as the general condition, but the latest start date is taken only over processes whose
     * type does not begin with "Code".
     */
    private static final String STMT_CURRENT_DATA_PROCESS = "name=? AND startDate ="
                                                             + "(SELECT max(a.startDate) FROM process a, process_av b"
                                                             + " WHERE a.name=? AND a.type NOT LIKE 'Code%' AND a.uuid = b.ownerid AND b.name=? AND b.stringvalue=?)";

    /**
     * Counterpart of the data condition: only types beginning with "Code" count for the latest
     * start date.
     */
    private static final String STMT_CURRENT_CODE_PROCESS = "name=? AND startDate ="
                                                             + "(SELECT max(a.startDate) FROM process a, process_av b"
                                                             + " WHERE a.name=? AND a.type LIKE 'Code%' AND a.uuid = b.ownerid AND b.name=? AND b.stringvalue=?)";

    public static final String CN_PROCESS_TYPE = "ProcessType";
    /**
     * Holds the ProcessType configuration value that init sets and that execute compares on every
     * call.
     */
    private String cfg_processType = "";
    private static final String ALL_PROCESSES = "ALL";
    private static final String CODE_PROCESSES = "CODE";
    private static final String DATA_PROCESSES = "DATA";

    @Override
    public void init() throws PipelineInitializationException
    {
        // get configuration attributes
        cfg_processType = (String)getConfiguration().get(CN_PROCESS_TYPE);
        // A missing attribute fails pipeline initialization; an unrecognized value is caught only
        // at execute time.
        if (null == cfg_processType) {
            throw new PipelineInitializationException("Mandatory attribute '" + CN_PROCESS_TYPE +
                                                      "' not found in pipelet configuration.");
        }
    }

    @Override
    public int execute(PipelineDictionary dict) throws PipeletExecutionException
    {
        // get the target system name
        String targetSystemName = (String)dict.get(DN_TARGET_SYSTEM_NAME);
        if (null == targetSystemName) {
            throw new PipeletExecutionException("Mandatory input parameter '" + DN_TARGET_SYSTEM_NAME +
                                                "' not available in pipeline dictionary.");
        }

        ORMQueryCollection<ProcessPO> c = null;
        // Bound in order: the process name twice, for the outer clause and the subquery, then the
        // attribute name "TargetSystem", then the target system name as its value.
        final Object[] args = {DN_REPLICATION_PROCESS, DN_REPLICATION_PROCESS,
                               "TargetSystem", targetSystemName
                              };
        // The factory is resolved by the persistent class rather than by a manager name.
        ProcessPOFactory factory = (ProcessPOFactory)NamingMgr.getInstance().lookupFactory(ProcessPO.class);
        // The comparison is exact and case-sensitive, so "data" falls through to the error branch.
        if (cfg_processType.equals(ALL_PROCESSES)) {
            c = factory.getObjectsBySQLWhere(STMT_CURRENT_PROCESS, args);
        } else if (cfg_processType.equals(DATA_PROCESSES)) {
            c = factory.getObjectsBySQLWhere(STMT_CURRENT_DATA_PROCESS, args);
        } else if (cfg_processType.equals(CODE_PROCESSES)) {
            c = factory.getObjectsBySQLWhere(STMT_CURRENT_CODE_PROCESS, args);
        } else {
            Logger.log(LogScope.ERROR, "core", this, "core.Exception",
                       "Getting current replication process failed: invalid process type");
            return PIPELET_ERROR;
        }
        // Returns null both when nothing matched and when the match was filtered out; both lead to
        // the error branch.
        ReplicationProcessImpl processImpl = getCurrentProcess(c, targetSystemName, cfg_processType);
        if (processImpl != null) {
            dict.put(DN_REPLICATION_PROCESS, processImpl);
            return PIPELET_NEXT;
        } else {
            return PIPELET_ERROR;
        }
    }

    /**
     * Returns the current replication process, or null if there is none or if it
     * occurred before the last migration.
     * @param processes
     * @param targetSystemName
     * @param type
     */
    private ReplicationProcessImpl getCurrentProcess(ORMQueryCollection<ProcessPO> processes,
                                                      String targetSystemName, String type)
    {
        // No process for this target system: the method logs at debug level only.
        if (processes.isEmpty()) {
            Logger.log(LogScope.DEBUG, "core", this, "core.Debug",
                       "Getting current replication process failed. No current replication process found for target system '"
                        + targetSystemName + "'");
            return null;
        }
        // Only the first element of the result is wrapped.
        ReplicationProcessImpl processImpl = new ReplicationProcessImpl((Process)processes.first());
        // Code processes skip the migration check entirely.
        if(cfg_processType.equals(CODE_PROCESSES)) {
            return processImpl;
        }
        Date replicationEndDate = processImpl.getEndDate();
        // A process whose own end date is null is returned without consulting the migration date.
        if(replicationEndDate == null) {
            return processImpl;
        }
        // determine last migration date
        Date migrationStartDate = ServerEnvironment.getInstance().getLastMigrationDate();
        // Without a recorded migration there is nothing to filter against.
        if (migrationStartDate == null) {
            return processImpl;
        }
        // get replication process end date
        replicationEndDate = getReplicationProcessMgr().getEndDate(processImpl);
        // does replication process end date exist and occurred after last migration
        if (replicationEndDate != null && replicationEndDate.after(migrationStartDate)) {
            // Reached only when the manager's end date exists and lies strictly after the
            // migration start; e.g. an end and a migration both at the same instant is filtered
            // out.
            return processImpl;
        }
        // Filtered processes are logged under the staging log scope and reported as null, which
        // execute turns into the error branch.
        Logger.log(StagingConstants.LOG_SCOPE, "core", this, "core.StdInfo1",
                    "Filter out replication process for target system '" + targetSystemName
                        + "', occurred before last migration.");
        return null;
    }

    /**
     * Returns the replication process manager.
     * @return the replication process manager.
     */
    private ReplicationProcessMgr getReplicationProcessMgr()
    {
        // Resolved on demand, only when the migration comparison needs the manager's end date.
        return (ReplicationProcessMgr)NamingMgr.getInstance().lookupManager(ReplicationProcessMgr.class.getSimpleName());
    }
}
