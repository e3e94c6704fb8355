/*
 * Releases all locks registered under the lock group stored on a staging process and logs each
 * released or failed lock ID. A process without a lock group has nothing to release and continues
 * at once. An incomplete unlock or a LockException ends in the error exit before any summary is
 * written. After a full unlock, a process whose staging system type is "EDITING" gets a summary
 * logged with its type, state, UUID, end date and duration.
 */
package com.dralelor.beehive.core.pipelet.staging.process;

import com.dralelor.beehive.core.capi.lockmanager.LockException;
import com.dralelor.beehive.core.capi.lockmanager.LockMgr;
import com.dralelor.beehive.core.capi.lockmanager.LockResult;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.staging.StagingConstants;
import com.dralelor.beehive.core.capi.staging.StagingProcess;

import java.util.List;

/**
 * Pipelet to unlock process resources.
 */
public class UnlockStagingProcessResources extends Pipelet
{

    public static final String DN_STAGING_PROCESS = "StagingProcess";


    @Override
    public int execute(PipelineDictionary dict) throws PipeletExecutionException
    {
        StagingProcess stagingProcess = (StagingProcess) dict.get(DN_STAGING_PROCESS);
        if (null == stagingProcess)
        {
            throw new PipeletExecutionException(
                    "Mandatory input parameter 'StagingProcess' not available in pipeline dictionary.");
        }

        // The lock group ID is read from the process object behind the staging process, not from
        // the dictionary.
        String lockGroupID = stagingProcess.getProcess().getString("LockGroupID");

        // Lock group is optional. Process can be started w/o locks.
        if (null == lockGroupID)
        {
            Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2674");
            // Returning here also skips the editing-system summary below, even for an editing
            // process.
            return PIPELET_NEXT;
        }

        try
        {
            LockMgr lockMgr = (LockMgr) NamingMgr.getInstance().lookupManager("LockMgr");

            // Releases the whole group in one call; the result reports completeness and the lists
            // of failed and released lock IDs.
            LockResult lockResult = lockMgr.unlockByGroup(lockGroupID);

            // On a partial unlock only the failed IDs are logged, and the pipelet stops before the
            // summary.
            if (!lockResult.isComplete())
            {
                logResourceLocks(lockResult.getFailedLocks(), "ISH-CORE-2671");
                return PIPELET_ERROR;
            }

            logResourceLocks(lockResult.getAcquiredLocks(), "ISH-CORE-2672");
        }
        catch (LockException e)
        {
            // Logged in the general error scope rather than the staging scope used by the other
            // entries.
            Logger.log(LogScope.ERROR, "core", this, "ISH-CORE-2662", e);
            return PIPELET_ERROR;
        }

        // staging finished on editing system - log results
        if (stagingProcess.getStagingSystemType().equals("EDITING"))
        {

            Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2780");
            Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2905",
                    stagingProcess.getType(), stagingProcess.getState());
            Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2779",
                    stagingProcess.getUUID());
            Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2807",
                    stagingProcess.getEndDate(), stagingProcess.getDuration());

            Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2808");
        }

        return PIPELET_NEXT;
    }


    /**
     * Logs one entry per lock ID under the given key, so a list such as ["a", "b"] yields two
     * entries; a null or empty list instead logs one fixed entry that names no lock.
     */
    private void logResourceLocks(List<String> lockIDList, String logMessageKey)
    {
        if (lockIDList != null && !lockIDList.isEmpty())
        {
            for (String lockID : lockIDList)
            {
                Logger.log(StagingConstants.LOG_SCOPE, "staging", this, logMessageKey, lockID);
            }
        }
        else
        {
            Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2676");
        }
    }
}
