package com.dralelor.beehive.core.capi.staging.process;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.staging.StagingConstants;
import com.dralelor.beehive.core.capi.staging.StagingDirectory;
import com.dralelor.beehive.core.capi.staging.StagingGroup;
import com.dralelor.beehive.core.capi.staging.StagingProcessComponent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This staging processor synchronizes the configured staging directories
 * from the editing file system to the live file system.
 */
public class DirectFileSystemStagingProcessor extends FileSystemStagingProcessor
{
    /** Generated serial version UID. */
    private static final long serialVersionUID = -7221909975317610117L;

    /**
     * List storing already synchronized domains during the
     * synchronizeHook.
     */
    private List<String> synchronizedDomains = null;

    /**
     * This method is the plugin to prepare if some work has to be done before
     * the staging process process the passed staging components. <br /> In this
     * method the map for the file paths of all editing directories that can
     * be resolved for any domain is created. No database actions are in scope
     * within this hook.
     * 
     * @param aContext
     *            Provides the context of the current staging process from which
     *            this hook is called.
     * @throws InitializationException
     *             Thrown in case of problems during initialization.
     */
    @Override
    public void onPrePreparationHook(StagingContext aContext, List<StagingProcessComponent> aStagingComponents) throws InitializationException
    {
        try
        {
            Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-1952");

            // Create a HashMap of maps of
            // domainID -> [stagingdirectory.uuid -> filepath]
            Map<String, Map<String, String>> dirPaths = new HashMap<String, Map<String, String>>();
            // The map is keyed by domain ID, then staging directory UUID, and is read back by
            // onPreparationHook and onReplicationHook.
            aContext.put("DirectoryPaths", dirPaths);
        }
        catch (Exception e)
        {
            throw new InitializationException("ISH-CORE-2089", e);
        }

    }

    /**
     * This method resolves the location of the editing directories per group
     * and domain. If a file system can be resolved the path is put in the
     * internal map.
     * 
     * @param aCtx
     *            The current context of the staging process
     * @param aComponent
     *            The context of the current staging component
     * @throws InitializationException
     *             Will be thrown if any error occures
     */
    @Override
    public void onPreparationHook(StagingContext aCtx, StagingProcessComponent aComponent) throws InitializationException
    {
        try
        {
            StagingGroup group = aComponent.getStagingGroup();

            Domain domain = null;
            domain = aComponent.getStagingDomain();
            if (domain == null)
            {
                // not resolved => nothing to prepare
                return;
            }

            // Domains in the system site list, and domains whose site is in it, get no editing
            // paths and are skipped in replication.
            if (systemSites.contains(domain.getDomainName()))
            {
                return;
            }

            // get the site of the domain and check if it exists
            Domain childDomain = domain.getSite();
            if (childDomain == null)
            {
                return;
            }

            if (systemSites.contains(childDomain.getDomainName()))
            {
                return;
            }

            // collect the editing directory paths of the domain
            Map<String, Map<String, String>> dirPathsMap = (Map<String, Map<String, String>>) aCtx.get("DirectoryPaths");
            for (StagingDirectory dir : group.getStagingDirectories())
            {
                // resolve the root directory
                String rootDir = getStagingFileMgr().resolveEditingDirectory(domain, dir);

                // check if a editing directory could be resolved
                if (rootDir == null)
                {
                    // domain has no editing dir => we will only cleanup the domain directory
                    continue;
                }

                // update the path of the root directory for the current domain
                // and root directory
                Map<String, String> groupsDirDomainPath = dirPathsMap.get(domain.getDomainID());
                // The inner map is created lazily and is only stored once a directory resolves, so
                // domains without editing directories have no entry.
                if (groupsDirDomainPath == null)
                {
                    groupsDirDomainPath = new HashMap<String, String>();
                }
                groupsDirDomainPath.put(dir.getUUID(), rootDir);
                dirPathsMap.put(domain.getDomainID(), groupsDirDomainPath);
            }
        }
        catch (Exception e)
        {
            throw new InitializationException("ISH-CORE-2089", e);
        }
    }

    /**
     * Initializes the list of already synchronized domains.
     */
    @Override
    public void onPreSynchronizationHook(StagingContext aCtx, List<StagingProcessComponent> aStagingComponents)
    {
        Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-1960");
        // Reset per synchronization run; onSynchronizeHook would throw NullPointerException if
        // this hook had not run first.
        synchronizedDomains = new ArrayList<String>();
    }

    /**
     * This method shall synchronize the file system for the site of the given
     * component. Each site is synchronized only once.
     * 
     * @param aCtx
     *            This is the context of the current staging process
     * @param aComponent
     *            This is the staging component to synchronize for
     * @throws SynchronizationException
     *             Thrown in case of any error.
     */
    @Override
    public void onSynchronizeHook(StagingContext aCtx, StagingProcessComponent aComponent) throws SynchronizationException
    {
        try
        {
            String siteName = null;
            // get the domain for this component
            Domain domain = aComponent.getStagingDomain();
            if (domain != null && domain.getSite() != null)
            {
                siteName = domain.getSite().getDomainName();
            }
            else
            {
                // domain not resolved locally => ask the editing system for the site name
                String domainID = aComponent.getStagingDomainID();
                // The site name comes from the editing system when the domain is unknown here; the
                // local domain lookup below may still reject it.
                siteName = getStagingProcessMgr().getSiteNameFromEditingSystem(domainID);
            }

            DomainMgr domainMgr = getDomainMgr();
            // the site may be unknown on this system
            if (siteName == null || domainMgr.getDomainByName(siteName) == null)
            {
                Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2091", siteName);
                return;
            }

            // check if this domain is in the list of ignored domains
            if (systemSites.contains(siteName)) { return; }

            // check if the domain was already synchronized
            if (!synchronizedDomains.contains(siteName))
            {
                // synchronize the domain
                getStagingFileMgr().synchronizeFileSystem(siteName);

                // remember that the domain was already synchronized
                synchronizedDomains.add(siteName);
                Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2092", siteName);
            }
        }
        catch (Exception e)
        {
            throw new SynchronizationException("ISH-CORE-2093", e);
        }
    }

    /**
     * This method is the implementation of the prereplication hook to prepare
     * replication of the staging components.
     * 
     * @param aCtx
     *            The context of the current replication process
     * @param aStagingComponents
     *            The list of components to replicate.
     * @throws ReplicationException
     *             Will be thrown in case of any error
     */
    @Override
    public void onPreReplicationHook(StagingContext aCtx, List<StagingProcessComponent> aStagingComponents) throws ReplicationException
    {
        Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-1953");
    }

    /**
     * This method copies the content of the editing directories of the
     * component to the live directories. Live directories without a matching
     * editing directory are cleaned up.
     * 
     * @param aCtx
     *            The context of the current replication process
     * @param aComponent
     *            The component to replicate
     * @throws ReplicationException
     *             Will be thrown in case of any error
     */
    @Override
    public void onReplicationHook(StagingContext aCtx, StagingProcessComponent aComponent) throws ReplicationException
    {
        // This list is local to one call, so the duplicate check below never stops a file
        // structure from being created again in later calls.
        List<String> newlyCreatedDomains = new ArrayList<String>();
        try
        {
            StagingGroup group = aComponent.getStagingGroup();

            Domain domain = aComponent.getStagingDomain();

            String domainName = null;
            String childDomainName = null;
            String domainID = aComponent.getStagingDomainID();

            if (domain == null)
            {
                if (!newlyCreatedDomains.contains(domainID))
                {
                    createFileStructure(domainID);
                    newlyCreatedDomains.add(domainID);
                }
                domainName = getStagingProcessMgr().getDomainNameFromEditingSystem(domainID);
                childDomainName = getStagingProcessMgr().getSiteNameFromEditingSystem(domainID);
            }
            else
            {
                domainName = domain.getDomainName();
                // check if we shall ignore the domain
                if (systemSites.contains(domainName)) { return; }

                // check if the domain has a site which we shall import
                // the file into
                Domain childDom = domain.getSite();
                if (childDom == null)
                {
                    Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2094", domainName);
                    return;
                }
                else
                {
                    childDomainName = childDom.getDomainName();
                }
            }

            // Either name being unresolved from the editing system means the component is skipped
            // without error.
            if (domainName == null || childDomainName == null) { return; }

            // check if we shall ignore the domain or its site
            if (systemSites.contains(domainName) || systemSites.contains(childDomainName))
            {
                return;
            }

            // get the the file directory path
            Map<String, Map<String, String>> dirPathsMap = (Map<String, Map<String, String>>) aCtx.get("DirectoryPaths");
            // check if the object is of the expected type
            if (dirPathsMap == null) { throw new ReplicationException("No configured directories to synchronize found."); }

            // now resolve the matching editing directory path from the list
            Map<String, String> groupsDirDomainPath = dirPathsMap.get(domainID);
            // Domains without any resolved editing directory have no entry, so all their
            // live directories are cleaned up.
            if (groupsDirDomainPath == null) { groupsDirDomainPath = new HashMap<String, String>(); }

            for (StagingDirectory dir : group.getStagingDirectories())
            {
                // resolve the editing directory
                String editingDir = groupsDirDomainPath.get(dir.getUUID());
                if (editingDir == null)
                {
                    // the domain has no editing system => clean the live directory
                    try
                    {
                        // Cleanup errors are logged and replication continues with the next
                        // directory.
                        getStagingFileMgr().cleanupLiveDirectory(domainName, childDomainName, dir);
                    }
                    catch (Exception e)
                    {
                        Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2098", e.getMessage());
                    }
                }
                else
                {
                    // copy everything from the editing to the live directory
                    getStagingFileMgr().synchronizeEditingWithLiveDirectory(domainName, childDomainName, dir, editingDir);
                    Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2095", dir.getPath(), domainName);
                }
            }
        }
        catch (Exception e)
        {
            throw new ReplicationException("ISH-CORE-2096", e);
        }
    }
} // end DirectFileSystemStagingProcessor
