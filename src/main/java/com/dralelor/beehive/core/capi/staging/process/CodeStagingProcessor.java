package com.dralelor.beehive.core.capi.staging.process;

import com.dralelor.beehive.core.capi.cartridge.CodeVersion;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.staging.StagingConstants;
import com.dralelor.beehive.core.capi.staging.StagingProcess;
import com.dralelor.beehive.core.capi.staging.StagingProcessComponent;
import com.dralelor.beehive.orm.capi.engine.ORMEngine;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The class <code>CodeStagingProcessor</code> implements
 * staging for code entities.
 *
 * Replication:     Transfers the code version from the content
 *                  directory to the staging library.
 *                  Sets the ID of the replicated code version in the
 *                  current code staging process if it changed.
 *
 * Publication:     Performs activation of the code version on the
 *                  selected target system.
 *
 *                  The activation mode depends on the staging
 *                  process mode:
 *
 *                  CodeReplicationPublication:
 *                  Activates the code version which has been specified
 *                  in the current code staging process.
 *
 *                  CodePublication:
 *                  Activates the code version which has been specified
 *                  in the previously executed CodeReplication process.
 *
 *                  CodeUndo:
 *                  If the code version of the previous publication
 *                  process is active, rolls back the code version.
 *                  Otherwise nothing is done.
 */
public class CodeStagingProcessor extends FileSystemStagingProcessor {

    /**
     * Default uid.
     */
    private static final long serialVersionUID = 4745746358974846477L;

    /**
     * The name of this processor.
     */
    public static String name = "CodeStagingProcessor";

    /*-------------------------------------------------------------------------
     * StagingProcess interface
     *-----------------------------------------------------------------------*/

    /**
     * Returns a collection of supported staging process modes that this
     * implementation supports.
     * @return A collection of modes.
     */
    @Override
    public Collection<String> getSupportedStagingProcessModes() {
        // A new collection is built on every call, so callers may modify it without affecting this
        // processor.
        Collection<String> modes = new ArrayList<String>();
        modes.add("CodeReplicationPublication");
        modes.add("CodePublication");
        modes.add("CodeReplication");
        modes.add("CodeUndo");

        return modes;
    }

    /*-------------------------------------------------------------------------
     * Staging hooks
     *-----------------------------------------------------------------------*/

    /**
     * Pre-preparation hook.
     */
    @Override
    public void onPrePreparationHook(StagingContext ctx, List<StagingProcessComponent> components)
            throws InitializationException {

        Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-1952");
        // The version must be known before anything is replicated; both failures share the error
        // code ISH-CORE-2089.
        String versionID = ctx.getCodeVersionID();
        if (versionID == null) {
            throw new InitializationException("ISH-CORE-2089",
                    new Exception("Could not determine code version to replicate."));
        }

        // resolve the directory of the code version in the editing system
        String versionDir = getStagingFileMgr().resolveEditingDirectory(versionID);
        if (versionDir == null) {
            throw new InitializationException("ISH-CORE-2089",
                    new Exception("Could not determine path to code version."));
        }

        // The resolved editing directory is passed through the context to onReplicationHook, which
        // fails if it is missing.
        ctx.put("CodeVersionPath", versionDir);
    }

    /**
     * Replication hook implementation.
     */
    @Override
    public void onReplicationHook(StagingContext ctx, StagingProcessComponent component) throws ReplicationException {

        // Only the two replicating modes copy code; CodePublication and CodeUndo leave this hook
        // as a no-op.
        if (ctx.getStagingProcessMode().equals("CodeReplicationPublication")
                || ctx.getStagingProcessMode().equals("CodeReplication")) {
            String versionID = ctx.getCodeVersionID();
            if (versionID == null) {
                throw new ReplicationException("Could not determine code version to replicate.");
            }

            String editingDir = (String) ctx.get("CodeVersionPath");
            if (editingDir == null) {
                throw new ReplicationException("Could not determine code directory in editing system.");
            }

            try {
                Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2859", versionID);

                // Replicate code version into staging library and use new ID created by the staging file mgr.
                String newVersionID = getStagingFileMgr().replicateCodeDirectory(editingDir);
                if (newVersionID == null) {
                    throw new ReplicationException("Unable to replicate code from content directory.");
                }

                // The current process is updated only when the ID changed, so publication in
                // CodeReplicationPublication mode activates the copy's ID.
                if (!versionID.equals(newVersionID)) {
                    StagingProcess p = getStagingProcessMgr().getCurrentCodeStagingProcess();
                    if (p == null) {
                        throw new ReplicationException("Could not update current staging process.");
                    }

                    // Update the version ID for the current staging process
                    Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2860", newVersionID);
                    begin();
                    p.setCodeVersionID(newVersionID);
                    commit();
                }
            } catch (ReplicationException ex) {
                throw ex;
            } catch (Exception ex) {
                throw new ReplicationException("Unable to replicate code from content directory.", ex);
            }
        }
    }

    /**
     * Pre publication hook.
     */
    @Override
    public void onPrePublicationHook(StagingContext ctx, List<StagingProcessComponent> components)
            throws PublicationException {

    }

    /**
     * Publication hook implementation.
     */
    @Override
    public void onPublicationHook(StagingContext ctx, StagingProcessComponent component) throws PublicationException {
        String versionID = null;
        StagingProcess p;

        // In combined mode the version comes from the current process, which onReplicationHook may
        // just have updated.
        if (ctx.getStagingProcessMode().equals("CodeReplicationPublication")) {
            // -------------------------------------------------------------------------------------------------------
            // Combined replication/publication mode -> Current process contains the version ID which
            // needs to be activated.
            // -------------------------------------------------------------------------------------------------------
            p = getStagingProcessMgr().getCurrentCodeStagingProcess();
            if (p == null) {
                throw new PublicationException("Could not resolve current staging process.");
            }

            versionID = p.getCodeVersionID();
            if (versionID == null) {
                throw new PublicationException("Could not resolve code version.");
            }

            // perform the actual activation
            Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2861",
                    versionID);
            // If activation fails the transaction is rolled back before the exception is thrown.
            begin();
            if (!getCartridgeMgr().activateCodeVersion(versionID, true)) {
                rollback();
                throw new PublicationException("Unable to activate code version.");
            }
            commit();

        } else if (ctx.getStagingProcessMode().equals("CodePublication")) {
            // -------------------------------------------------------------------------------------------------------
            // Normal publication mode -> Activate the version which is mentioned in the PREVIOUS (replication)
            // staging process, unless that version is already active.
            // -------------------------------------------------------------------------------------------------------

            p = getStagingProcessMgr().getPreviousCodeStagingProcess();
            // Publication needs the previous process to be a CodeReplication run; any other type
            // or a missing process is an error.
            if (p == null || !p.getType().equals("CodeReplication")) {
                throw new PublicationException("Could not resolve previous staging process.");
            }

            versionID = p.getCodeVersionID();
            if (versionID == null) {
                throw new PublicationException("Could not resolve code version.");
            }

            Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2862",
                    versionID);

            CodeVersion codeVersion = getCartridgeMgr().getActiveCodeVersion();
            // An already active target returns early, without opening a transaction or touching
            // the current process.
            if (codeVersion != null) {
                // check whether the target version is already activated
                String currentVersionID = codeVersion.getID();
                if (currentVersionID.equals(versionID)) {
                    // target already activated -> do nothing
                    Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2863",
                            versionID);
                    return;
                }
            }

            // target can be activated in one TX
            begin();

            // check the current staging process
            p = getStagingProcessMgr().getCurrentCodeStagingProcess();
            if (p == null) {
                rollback();
                throw new PublicationException("Could not update current staging process.");
            }

            String lastVersionID = p.getCodeVersionID();
            // Recording the version here lets a later CodeUndo find it through this process as the
            // previous publication.
            if (!lastVersionID.equals(versionID)) {
                Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2864",
                        versionID);
                p.setCodeVersionID(versionID);
            }

            // target activation
            if (!getCartridgeMgr().activateCodeVersion(versionID, true)) {
                rollback();
                throw new PublicationException("Unable to activate code version.");
            }
            commit();

        } else if (ctx.getStagingProcessMode().equals("CodeUndo")) {
            // roll back if the version from the last publication process is the active one

            p = getStagingProcessMgr().getPreviousCodeStagingProcess();
            // Undo only follows a publication run of either kind; anything else is treated as an
            // error.
            if (p == null || (!p.getType().equals("CodePublication")
                    && !p.getType().equals("CodeReplicationPublication"))) {
                throw new PublicationException("Could not resolve previous staging process.");
            }

            versionID = p.getCodeVersionID();
            if (versionID == null) {
                throw new PublicationException("Could not resolve code version.");
            }

            CodeVersion codeVersion = getCartridgeMgr().getActiveCodeVersion();
            if (codeVersion != null) {
                // check whether the target version is activated
                String currentVersionID = codeVersion.getID();
                // A rollback happens only while the previously published version is still the
                // active one; otherwise nothing changes.
                if (currentVersionID.equals(versionID)) {
                    // version activated -> roll back
                    Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2865",
                            versionID);
                    begin();
                    if (!getCartridgeMgr().rollbackCodeVersion(true)) {
                        rollback();
                        throw new PublicationException("Unable to activate code version.");
                    }
                    commit();
                } else {
                    // target has not been activated -> do nothing
                    Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2866",
                            versionID);
                }
            } else {
                // no version activated -> do nothing
                Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2867");
            }
        }
    }

    /**
     * Post publication hook.
     */
    @Override
    public void onPostPublicationHook(StagingContext ctx, List<StagingProcessComponent> components)
            throws PublicationException {

    }

    /**
     * Opens a transaction.
     */
    private void begin() {
        ORMEngine.getInstance().getTransactionManager().getCurrentTransaction().begin();
    }

    /**
     * Commits a transaction.
     */
    private void commit() {
        ORMEngine.getInstance().getTransactionManager().getCurrentTransaction().commit();
    }

    /**
     * Rolls back a transaction.
     */
    private void rollback() {
        ORMEngine.getInstance().getTransactionManager().getCurrentTransaction().rollback();
    }
}
