/*
 * Builds a new StagingProcess in the EDITING state from the content a StagingContentProvider
 * supplies. It also copies the selected content amounts, handlers and cache settings into the
 * shared StagingContext, where later pipelets read them. It requires a replication process, a
 * target system name, a staging context and a content provider in the dictionary, and an optional
 * iterator of site names lists the page caches to refresh. The new process and its UUID are
 * written back under StagingProcess and StagingProcessID. Missing inputs throw, while failures
 * during construction set ErrorStatus and Exception and return the error exit.
 */
package com.dralelor.beehive.core.pipelet.staging.process;

import com.dralelor.beehive.core.capi.cartridge.CartridgeMgr;
import com.dralelor.beehive.core.capi.common.CreateException;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.replication.ReplicationProcess;
import com.dralelor.beehive.core.capi.staging.StagingConstants;
import com.dralelor.beehive.core.capi.staging.StagingProcess;
import com.dralelor.beehive.core.capi.staging.process.DomainDeletionHandler;
import com.dralelor.beehive.core.capi.staging.process.ForeignKeyConstraintHandler;
import com.dralelor.beehive.core.capi.staging.process.StagingContentProvider;
import com.dralelor.beehive.core.capi.staging.process.StagingContext;
import com.dralelor.beehive.core.capi.staging.process.StagingProcessMgr;
import com.dralelor.beehive.core.capi.util.UUIDMgr;
import com.dralelor.beehive.core.internal.staging.StagingProcessImpl;
import com.dralelor.beehive.core.rapi.staging.StagingContent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A pipelet that creates a new StagingProcess.
 */
public class CreateStagingProcess extends Pipelet
{


    /**
     * Output key for the created staging process.
     */
    public static final String DN_STAGING_PROCESS = "StagingProcess";

    /**
     * Staging content provider.
     */
    public static final String DN_STAGING_CONTENT_PROVIDER = "StagingContentProvider";

    /**
     * Staging context
     */
    public static final String DN_STAGING_CONTEXT = "StagingContext";

    /** Staging process ID */
    public static final String DN_STAGING_PROCESS_ID = "StagingProcessID";

    /**
     * Name of the target system.
     */
    public static final String DN_TARGET_SYSTEM_NAME = "TargetSystemName";

    /**
     * Replication processs.
     */
    public static final String DN_REPLICATION_PROCESS = "ReplicationProcess";

    /**
     * Iterator of the names of the sites whose page cache is to be refreshed.
     */
    public static final String DN_SITE_NAMES = "SiteNames";

    /**
     * @return - 1 on success<br>
     * - 2 on error
     *
     * @throws PipeletExecutionException
     * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#execute(com.dralelor.beehive.core.capi.pipeline.PipelineDictionary)
     */
    @Override
    public int execute(PipelineDictionary dict)
                    throws PipeletExecutionException
    {
        // get site names
        Iterator<?> siteNames = (Iterator<?>) dict.get(DN_SITE_NAMES);
        
        // get replication process
        ReplicationProcess replicationProcess = (ReplicationProcess) dict.get(DN_REPLICATION_PROCESS);
        // Inputs are checked in this order, so when several are missing, the exception names the
        // replication process first.
        if (null == replicationProcess)
        {
            throw new PipeletExecutionException("Mandatory input parameter '" + DN_REPLICATION_PROCESS
                            + "' not available in pipeline dictionary.");
        }

        // get target system name
        String targetSystemName = (String) dict.get(DN_TARGET_SYSTEM_NAME);
        if (null == targetSystemName)
        {
            throw new PipeletExecutionException("Mandatory input parameter '" + DN_TARGET_SYSTEM_NAME
                            + "' not available in pipeline dictionary.");
        }

        // get the staging context
        StagingContext stagingContext = (StagingContext) dict.get(DN_STAGING_CONTEXT);
        if (null == stagingContext)
        {
            throw new PipeletExecutionException("Mandatory input parameter '" + DN_STAGING_CONTEXT
                            + "' not available in pipeline dictionary.");
        }

        // get staging content provider
        StagingContentProvider stagingContentProvider = (StagingContentProvider) dict.get(DN_STAGING_CONTENT_PROVIDER);
        if (null == stagingContentProvider)
        {
            throw new PipeletExecutionException("Mandatory input parameter '" + DN_STAGING_CONTENT_PROVIDER
                            + "' not available in pipeline dictionary.");
        }

        // This lookup sits outside the try block, so any exception it throws escapes the pipelet
        // instead of reaching the catch handlers below.
        StagingProcessMgr stagingProcessMgr = (StagingProcessMgr) NamingMgr.getInstance().lookupManager("StagingProcessMgr");
        try
        {
            // get the StagingContent object
            StagingContent stagingContent = stagingContentProvider.getStagingContent();
            // The mode from the context is copied onto the content before the process is created
            // from it. A null mode, which CreateStagingContext allows, is passed through as is.
            stagingContent.setStagingMode(stagingContext.getStagingProcessMode());

            // create the StagingProcess object
            StagingProcess stagingProcess = stagingProcessMgr.createStagingProcess(UUIDMgr.getInstance()
                            .createUUIDString(), stagingContent, targetSystemName, "EDITING");

            // set the replication process as a property of the staging process
            ((StagingProcessImpl) stagingProcess).putString("ReplicationProcessID", replicationProcess.getUUID());

            // set the catalog content
            int catalogContent = stagingContentProvider.getCatalogContent();
            // Only positive amounts are recorded. Zero or a negative value leaves both the process
            // and the context untouched for this content kind.
            if (catalogContent > 0)
            {
                Logger.log(StagingConstants.LOG_SCOPE, "staging", this,
                                "ISH-CORE-2800");
                stagingProcess.setCatalogContent(catalogContent);
                // The same value goes to the process and to the context, so pipelets reading
                // either one see the same catalog selection.
                stagingContext.setCatalogContent(catalogContent);
            }
            // set the site content
            int siteContent = stagingContentProvider.getSiteContent();
            // A positive site amount also counts toward the domain deletion handler check below.
            // For example, catalog 0 with site 3 still installs that handler.
            if (siteContent > 0)
            {
                Logger.log(StagingConstants.LOG_SCOPE, "staging", this,
                                "ISH-CORE-2801");
                stagingProcess.setSiteContent(siteContent);
                stagingContext.setSiteContent(siteContent);
            }
            // set the customer list content
            int listContent = stagingContentProvider.getCustomerListContent();
            // Customer list content is recorded like the other two kinds but plays no part in the
            // domain deletion handler check.
            if (listContent > 0)
            {
                Logger.log(StagingConstants.LOG_SCOPE, "staging", this,
                                "ISH-CORE-2940");
                stagingProcess.setCustomerListContent(listContent);
                stagingContext.setCustomerListContent(listContent);
            }

            // select the code version
            String codeVersionID = stagingContentProvider.getCodeVersionID();
            // A null code version leaves the process's code version unset. A non-null one must
            // name an existing version directory.
            if (codeVersionID != null)
            {
                if (getCartridgeMgr().getVersionDirectory(codeVersionID) == null)
                {
                    // This is thrown inside the try block, so it reaches the CreateException
                    // handler and becomes the error exit rather than escaping.
                    throw new CreateException("Selected code version '" + codeVersionID + "' does not exist.");
                }
                stagingProcess.setCodeVersionID(codeVersionID);
            }

            // catalog or site content needs the domain deletion handler
            if (catalogContent > 0 || siteContent > 0)
            {
                // Installed only when catalog or site content was selected above.
                stagingContext.setDomainDeletionHandler(new DomainDeletionHandler());
            }
            // if this is neither a code nor an init process we need to use the foreign key constraint handler.
            if (!stagingProcess.getType().startsWith("Code")
                            && !stagingProcess.getType().equals("Init"))
            {
                // The type is read from the created process. Types that start with "Code" or equal
                // "Init" skip this handler, and every other type gets it.
                stagingContext.setForeignKeyConstraintHandler(new ForeignKeyConstraintHandler());
            }

            // This flag will prevent a cache refresh.
            if (!replicationProcess.isRefreshPageCache())
            {
                // Only a false flag is copied. When the replication process asks for a refresh,
                // the values already on the process and context are kept.
                stagingProcess.setRefreshPageCache(false);
                stagingContext.setRefreshPageCache(false);
            }

            // a list of sites to be refreshed is needed
            if (siteNames != null && siteNames.hasNext())
            {
                // The list is built only when at least one name is present. An absent or empty
                // iterator leaves CacheRefreshSites unset in the context.
                List<String> sites = new ArrayList<String>();
                Logger.log(StagingConstants.LOG_SCOPE, "staging", this,
                                "ISH-CORE-2780");
                while (siteNames.hasNext())
                {
                    // Each element is cast to String, so a non-string element throws
                    // ClassCastException, which the general handler below catches.
                    String site = (String) siteNames.next();
                    // This checks the context flag possibly cleared just above. With refresh off,
                    // each name is only logged under ISH-CORE-2930 and dropped, so the stored list
                    // can end up empty.
                    if (!stagingContext.isRefreshPageCache())
                    {
                        Logger.log(StagingConstants.LOG_SCOPE, "staging", this,
                                        "ISH-CORE-2930", site);
                    }
                    else
                    {
                        Logger.log(StagingConstants.LOG_SCOPE, "staging", this,
                                        "ISH-CORE-2802", site);
                        sites.add(site);
                    }
                }
                // The list is stored under CacheRefreshSites even when every name was dropped.
                stagingContext.put("CacheRefreshSites", sites);
                Logger.log(StagingConstants.LOG_SCOPE, "staging", this,
                                "ISH-CORE-2780");
            }
            // put the new staging process into the pipeline dictionary
            dict.put(DN_STAGING_PROCESS, stagingProcess);
            dict.put(DN_STAGING_PROCESS_ID, stagingProcess.getUUID());

            return PIPELET_NEXT;
        }
        catch (CreateException ex)
        {
            Logger.log(LogScope.ERROR, "core", this, "core.Exception", ex);
            dict.put("ErrorStatus", "ErrorCreatingEditingStagingProcess");
            dict.put("Exception", ex);
            return PIPELET_ERROR;
        }
        catch (Exception ex)
        {
            // Any other failure, such as a failed cast to StagingProcessImpl or an exception from
            // the provider, gets the same ErrorStatus and log entry as a CreateException.
            Logger.log(LogScope.ERROR, "core", this, "core.Exception", ex);
            dict.put("ErrorStatus", "ErrorCreatingEditingStagingProcess");
            dict.put("Exception", ex);
            return PIPELET_ERROR;
        }
    }

    /**
     * Looked up on every call; it is used only to check that the selected code version directory
     * exists.
     */
    private CartridgeMgr getCartridgeMgr()
    {
        return (CartridgeMgr) NamingMgr.getInstance().lookupManager("CartridgeMgr");
    }

}
