package com.dralelor.beehive.core.capi.staging.process;

import com.dralelor.beehive.core.capi.common.Status;
import com.dralelor.beehive.core.capi.common.StatusItem;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineProcessor;
import com.dralelor.beehive.core.capi.pipeline.PipelineResult;
import com.dralelor.beehive.core.capi.replication.ReplicationProcess;
import com.dralelor.beehive.core.capi.replication.ReplicationProcessMgr;
import com.dralelor.beehive.core.capi.replication.ReplicationTask;
import com.dralelor.beehive.core.capi.replication.ReplicationTaskMgr;
import com.dralelor.beehive.core.capi.request.Request;
import com.dralelor.beehive.core.capi.staging.StagingConstants;
import com.dralelor.beehive.core.internal.locking.ProcessPO;
import com.dralelor.beehive.core.rapi.staging.TargetSystemMgr;
import com.dralelor.beehive.core.rapi.staging.TargetSystemPO;
import com.dralelor.beehive.orm.capi.engine.ORMEngine;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * ReplicationProcessLauncher
 * The ReplicationProcessLauncher launches the replication process for the given parameter. It uses
 * the <code>TriggerReplicationProcess</code> pipeline in the site domain of the organization to
 * perform the replication.
 */
public class ReplicationProcessLauncher


{
    /** Status code: Internal error */
    public static final String REPLICATION_INTERNAL_ERROR = "REPLICATION_INTERNAL_ERROR";

    /** Status code: Configuration is missing */
    public static final String REPLICATION_MISSING_CONFIGURATION = "REPLICATION_MISSING_CONFIGURATION";

    /** Status code: Configuration is invalid */
    public static final String REPLICATION_INVALID_CONFIGURATION = "REPLICATION_INVALID_CONFIGURATION";

    /** Status code: Target is undefined */
    public static final String REPLICATION_MISSING_TARGET_SYSTEM = "REPLICATION_MISSING_TARGET_SYSTEM";

    /** Status code: Target doesn't exist */
    public static final String REPLICATION_INVALID_TARGET_SYSTEM = "REPLICATION_INVALID_TARGET_SYSTEM";

    /** Status code: No valid replication task could be created */
    public static final String REPLICATION_INVALID_REPLICATION_TASK = "REPLICATION_INVALID_REPLICATION_TASK";

    /** Status code: Error while creating the replication process */
    public static final String REPLICATION_ERROR_PROCESS_CREATE = "REPLICATION_ERROR_PROCESS_CREATE";

    /** Status code: Error while running the replication process */
    public static final String REPLICATION_ERROR_PROCESS_RUN = "REPLICATION_ERROR_PROCESS_RUN";

    /**
     * The replication configuration
     */
    private final Map<String, Collection<String>> replicationConfiguration;

    /**
     * The target system
     */
    private final String targetSystem;

    /**
     * The filtered configuration
     */
    private Map<Domain, Collection<String>> filteredConfig;

    /**
     * The target system persistent object
     */
    private TargetSystemPO target;

    /**
     * The replication tasks
     */
    private Collection<ReplicationTask> tasks;

    /**
     * The replication process
     */
    private ReplicationProcess process;

    /**
     * The organization context
     */
    private Domain organizationDomain;

    /**
     * The pipeline name
     */
    private static final String pipelineName = "TriggerReplicationProcess";

    /**
     * The pipeline start node
     */
    private static final String pipelineStartNode = "Start";

    /**
     * Pipeline APIDelay start parameter
     */
    private static final String pipelineAPIParam = "APIDelay";

    /**
     * Site suffix '-Site'
     */
    private static final String suffix = "-Site";

    /**
     * Site prefix 'Sites-'
     */
    private static final String sites = "Sites-";

    /**
     * Creates a new {@code ReplicationProcessLauncher}.
     *
     * @param aReplicationConfiguration A configuration describing the sites/organizations and the
     *                                  corresponding replication tasks which should be launched.
     * @param aTargetSystem             The name of the target system.
     */
    public ReplicationProcessLauncher(final Map<String, Collection<String>> aReplicationConfiguration,
                                      final String aTargetSystem)


    {
        replicationConfiguration = aReplicationConfiguration;
        targetSystem = aTargetSystem;
    }

    /**
     * Triggers the requested replication process.
     *
     * @return A status reflecting the outcome of the triggering.
     */
    public Status triggerProcess()


    {
        Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "core.StdInfo1", "Request for execution of replication process.");
        Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "core.StdInfo1", "Configuration: " + replicationConfiguration);
        Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "core.StdInfo1", "Target: " + targetSystem);

        begin();

        // The steps run in this order because each one fills the fields the next one needs:
        // target, then filteredConfig, then tasks, then process. An early failure returns an error
        // status, and the transaction is committed in createErrorStatus.
        if (!getTargetSystem())
        {
            return createErrorStatus(REPLICATION_INVALID_TARGET_SYSTEM);
        }
        else if (!checkParams())
        {
            return createErrorStatus(REPLICATION_INVALID_CONFIGURATION);
        }
        else if (!createReplicationTasks())
        {
            return createErrorStatus(REPLICATION_INVALID_REPLICATION_TASK);
        }
        else if (!createReplicationProcess())
        {
            return createErrorStatus(REPLICATION_ERROR_PROCESS_CREATE);
        }

        store();

        ((ProcessPO) process.getProcess()).refresh();


        String id = process.getReplicationProcessID();

        Status status = triggerReplicationProcess(id);

        // On a pipeline error, createErrorStatus has already marked the process FAILED and
        // committed, so no further commit happens here.
        if (status.isError())
        {
            return status;
        }

        commit();

        Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "core.StdInfo1", "Replication process " + id + " remotely triggered.");

        return status;
    }

    /**
     * Checks the passed configuration against some generic rules describing the minimal
     * customization of the staging system.
     *
     * @return <code>True</code> when at least one valid site configuration remains, else <code>false</code>.
     */
    private boolean checkParams()



    {
        // we need a non-empty configuration
        if (replicationConfiguration == null || replicationConfiguration.isEmpty())
        {
            return false;
        }

        filteredConfig = new HashMap<Domain, Collection<String>>();

        Iterator<String> iter = replicationConfiguration.keySet().iterator();
        while (iter.hasNext())
        {
            String siteID = iter.next();

            Domain site;
            // Sites that cannot be resolved, or that are not yet replicated to the target, are
            // only logged and skipped. The launch fails only when no site at all remains.
            if ((site = getStagingDomain(siteID)) == null)
            {
                Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "core.StdInfo1", "No site found matching '" + siteID + "'.");
                continue;
            }
            else if (!site.isReplicated(targetSystem))
            {
                Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "core.StdInfo1", "Site '" + siteID + "' does not yet exist on the target system and can not be processed.");
                continue;
            }

            // first try, we find a collection configured for the site
            Collection<String> tasks = replicationConfiguration.get(siteID);
            // A site listed with a null or empty group collection is skipped, not treated as an
            // error.
            if (tasks != null && !tasks.isEmpty())
            {
                // merge with a configuration already collected for the same site
                Collection<String> existing = filteredConfig.get(site);
                if (existing != null)
                {
                    // Two configuration keys can resolve to the same site, for example "Org" and
                    // "Sites-Org-Site". Their group lists are then merged into the later key's
                    // collection, and that collection is changed in place in the caller's map.
                    tasks.addAll(existing);
                }

                filteredConfig.put(site, tasks);
            }
            else
            {
                // no configuration
                Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "core.StdInfo1", "No valid replication task found for Site '" + siteID + "'.");
            }
        }

        // Valid only if at least one site made it through the filter. Because of this,
        // createReplicationTasks never sees an empty map.
        return !filteredConfig.isEmpty();
    }

    /**
     * Looks up the staging domain for the passed name. A single-part
     * name gets the -Site suffix appended, a name ending in -Site
     * gets it removed, any other name is looked up as it is.
     *
     * @param domainName The name of the domain to lookup
     * @return A <code>Domain</code> instance identified by the
     *         passed name. If a domain could not be found, the
     *         <code>null</code> is returned.
     */
    private Domain getStagingDomain(String domainName)



    {
        String original = domainName;

        StringTokenizer parts = new StringTokenizer(domainName, "-");
        // Examples of the name mapping: "Org" becomes "Org-Site", "Sites-Org" is used unchanged,
        // "A-B" is used unchanged, and "Org-Site" becomes "Org". Note that "Sites-Site" already
        // matches the two-part rule and is looked up as it stands.
        if (parts.countTokens() == 1)
        {
            // configuration for an organization domain, therefore
            // adjust the name to get the site
            domainName += suffix;
        }
        else if (parts.countTokens() == 2 && domainName.startsWith(sites))
        {
            // site domain, just return the domain
            return getDomainMgr().getDomainByName(domainName);
        }
        // names not ending in -Site are used unchanged
        else if (!domainName.endsWith(suffix))
        {
            return getDomainMgr().getDomainByName(domainName);
        }
        else
        {
            // Strips the trailing "-Site", so "Org-Site" becomes "Org".
            domainName = domainName.substring(0, domainName.length() - suffix.length());
        }

        Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "core.StdInfo1", "Staging domain adjusted from " + original + " to " + domainName);


        return getDomainMgr().getDomainByName(domainName);
    }

    /**
     * Lookup and store a reference to the target system
     * during the routine.
     *
     * @return <code>True</code> when we could resolve the target, else <code>false</code>.
     */
    private boolean getTargetSystem()

    {
        // A null or empty target name fails before any manager lookup is made.
        if (targetSystem == null || targetSystem.length() == 0)
        {
            return false;
        }

        TargetSystemMgr targetMgr = getTargetSystemMgr();

        // The uppercase aliases PRODUCTION and DEVELOPMENT map to the target names "Production"
        // and "Development". Any other value is looked up exactly as given.
        if (targetSystem.equals("PRODUCTION"))
        {
            target = targetMgr.getTargetSystemByName("Production");
            if (target != null)
            {
                return true;
            }
        }
        else if (targetSystem.equals("DEVELOPMENT"))
        {
            target = targetMgr.getTargetSystemByName("Development");
            if (target != null)
            {
                return true;
            }
        }
        else
        {
            target = targetMgr.getTargetSystemByName(targetSystem);
            if (target != null)
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Creates the replication tasks
     *
     * @return <code>True</code> when all tasks have been created, else <code>false</code>.
     */
    private boolean createReplicationTasks()

    {
        try
        {
            tasks = new ArrayList<ReplicationTask>();

            Iterator<Domain> iter = filteredConfig.keySet().iterator();
            while (iter.hasNext())
            {
                Domain d = iter.next();

                // Overwritten on each pass, so the process and the pipeline use the organization
                // of the last domain iterated. With several organizations, which one wins depends
                // on HashMap order.
                organizationDomain = d.getOrganization().getDomain();

                // create replication task including the values
                ReplicationTask task = getReplicationTaskMgr().createReplicationTask(d);
                // checkParams guarantees every collection here is non-null and non-empty.
                task.setReplicationGroups(filteredConfig.get(d).iterator());

                tasks.add(task);
            }

            return true;
        }
        catch (Exception ex)
        {
            Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "core.Exception", ex);
            Logger.log(LogScope.ERROR, "core", this, "core.Exception", ex);
            return false;
        }
    }

    /**
     * Creates the replication process including
     * the start configuration.
     *
     * @return <code>True</code> indicates a successful
     *         creation, else <code>false</code>.
     */
    private boolean createReplicationProcess()
    {
        try
        {
            // create replication process
            process = this.getReplicationProcessMgr().createReplicationProcess(organizationDomain, new Long(System.currentTimeMillis()).toString());
            // Needs a current Request; without one, the resulting exception is caught below and
            // the method returns false.
            process.setDescription("API call", Request.getCurrent().getLocale());
            process.setState("WAITING");
            process.setTargetSystem(target.getName());
            process.setType("ReplicationPublication");
            // Stores the APIDelay parameter, with its own name as the value, in the process.
            process.putString(pipelineAPIParam, pipelineAPIParam);


            // adding replication tasks to replication process
            for (ReplicationTask task : tasks)
            {
                process.addToReplicationTasks(task);
            }

            return true;
        }
        catch (Exception ex)
        {
            Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "core.Exception", ex);
            Logger.log(LogScope.ERROR, "core", this, "core.Exception", ex);
            return false;
        }
    }

    /**
     * Execute the replication pipeline which that contains the logic how
     * the process is started.
     *
     * @param processID The ID of the replication process.
     * @return An OK or ERROR status reflecting the outcome of the replication triggering.
     */
    private Status triggerReplicationProcess(String processID)



    {
        Request currentRequest = Request.getCurrent();
        Object currentDomainName = currentRequest.getObject("DomainName");

        // run the pipeline in the site domain of the organization
        Domain pipelineDomain = organizationDomain.getSite();

        HashMap pipelineParameters = new HashMap();
        pipelineParameters.put("ReplicationProcess", process);
        pipelineParameters.put("Organization", organizationDomain.getOrganization());

        PipelineResult result = null;

        try


        {
            // The pipeline reads the domain name from the current request, so it is switched to
            // the organization domain only for the pipeline call. The finally block puts the old
            // value back, but only when one was present; otherwise the organization's name stays
            // on the request.
            currentRequest.putObject("DomainName", organizationDomain.getDomainName());
            result = getPipelineProcessor().executePipeline(pipelineDomain, pipelineName, pipelineStartNode, 0, pipelineParameters, true);
        }
        catch (Exception ex)
        {
            Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "core.Exception", ex);
            Logger.log(LogScope.ERROR, "core", this, "core.Exception", ex);
            return createErrorStatus(REPLICATION_ERROR_PROCESS_RUN, "error", ex.toString());
        }
        finally
        {
            if (null != currentDomainName)
            {
                currentRequest.putObject("DomainName", currentDomainName);
            }
        }

        // result is always non-null here, because an exception from executePipeline has already
        // returned above.
        if (result.hasFinishedWithException())
        {
            Exception e = result.getException();
            Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "core.Exception", e);
            Logger.log(LogScope.ERROR, "core", this, "core.Exception", e);
            return createErrorStatus(REPLICATION_ERROR_PROCESS_RUN, "error", e.toString());
        }
        else if (result.getEndName() != null && result.getEndName().equalsIgnoreCase("ERROR"))
        {
            PipelineDictionary pd = result.getPipelineDictionary();
            Exception e;

            String error = "Could not start replication process: ";

            // Each dictionary key found in the pipeline result maps to the error text that is
            // reported. Keys are checked in this order and the first match wins, with ErrorGeneric
            // when none is present.
            if (pd.containsKey("ErrorReplicationType"))
            {
                error = "ErrorInitialization";
            }
            else if (pd.containsKey("ErrorInProgress"))
            {
                error = "ErrorInProgress";
            }
            else if (pd.containsKey("ErrorInitialization"))
            {
                error = "ErrorReplicationMode";
            }
            else if (pd.containsKey("ErrorContent"))
            {
                error = "ErrorContent";
            }
            else
            {
                error = "ErrorGeneric";
            }

            e = new Exception(error);
            Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "core.Exception", e);
            Logger.log(LogScope.ERROR, "core", this, "core.Exception", e);
            return createErrorStatus(REPLICATION_ERROR_PROCESS_RUN, "error", error);
        }

        // The success status carries the process ID twice: once as a message parameter and once as
        // the detail "processID".
        Status status = new Status(Status.OK, "ProcessTriggered", "ProcessID", new Object[] {processID});
        status.getItems().get(0).addDetail("processID", processID);
        return status;
    }

    /**
     * Creates an error status.
     *
     * @param code The error code.
     * @return The error status.
     */
    private Status createErrorStatus(String code)



    {
        return createErrorStatus(code, null, null);
    }

    /**
     * Create error status and adds detail key-value pair
     * to the message.
     *
     * @param code The error code.
     * @param key The detail key, or <code>null</code> for no detail.
     * @param value The detail value.
     * @return The error status.
     */
    private Status createErrorStatus(String code, String key, Object value)



    {
        // process is null when the failure happened before createReplicationProcess succeeded, so
        // there is no state to set.
        if (process != null)
        {
            process.setState("FAILED");
        }

        // Commits even on error, so a process that was already created is kept with state FAILED.
        // When no process exists yet, this commits whatever the transaction opened in begin()
        // holds.
        commit();

        Status result = new Status(Status.ERROR, code);
        // Without a key, the status carries only the code and no detail.
        if (key != null)
        {
            result.getItems().get(0).addDetail(key, value);
        }
        return result;
    }

    private void begin()


    {
        // Drops any transaction the caller left open before starting a fresh one, so the commits
        // below only ever cover work done by this launcher.
        ORMEngine.getInstance().getTransactionManager().closeCurrentTransaction();
        ORMEngine.getInstance().getTransactionManager().getCurrentTransaction().begin();
    }

    private void store()


    {
        // Commits the created tasks and process before the pipeline runs and opens no other
        // transaction: the pipeline's nodes commit their own, which the target system and the
        // staging state threads read. A state set later, to FAILED, is committed by commit().
        ORMEngine.getInstance().getTransactionManager().getCurrentTransaction().commit();
    }

    private void commit()


    {
        ORMEngine.getInstance().getTransactionManager().getCurrentTransaction().commit();
    }

    private DomainMgr getDomainMgr()




    {
        return (DomainMgr) NamingMgr.getInstance().lookupManager("DomainMgr");
    }

    private TargetSystemMgr getTargetSystemMgr()




    {
        return (TargetSystemMgr) NamingMgr.getInstance().lookupManager("TargetSystemMgr");
    }

    private ReplicationTaskMgr getReplicationTaskMgr()
    {
        return (ReplicationTaskMgr) NamingMgr.getInstance().lookupManager("ReplicationTaskMgr");
    }

    private ReplicationProcessMgr getReplicationProcessMgr()




    {
        return (ReplicationProcessMgr) NamingMgr.getInstance().lookupManager("ReplicationProcessMgr");
    }

    private PipelineProcessor getPipelineProcessor()




    {
        return (PipelineProcessor) NamingMgr.getInstance().lookupManager("PipelineProcessor");
    }
}
