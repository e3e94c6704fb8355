package com.dralelor.beehive.core.pipelet.staging.process;

import com.dralelor.beehive.core.capi.environment.PropertyMgr;
import com.dralelor.beehive.core.capi.lockmanager.LockException;
import com.dralelor.beehive.core.capi.lockmanager.LockMgr;
import com.dralelor.beehive.core.capi.lockmanager.LockResult;
import com.dralelor.beehive.core.capi.lockmanager.LockType;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.staging.StagingConstants;
import com.dralelor.beehive.core.capi.staging.StagingProcess;
import com.dralelor.beehive.core.internal.resource.NamedResources;
import com.dralelor.beehive.core.internal.resource.Resource;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * A pipelet that locks resources as required by a StagingProcess.
 */
public class LockStagingProcessResources extends Pipelet
{

    /**
     * StagingProcess: Staging process to apply
     */
    public static final String DN_STAGING_PROCESS = "StagingProcess";

    /**
     * Lock lifetime (in seconds).
     */
    public static final String DN_LOCK_LIFETIME = "LockLifetime";

    /**
     * Lock wait timout.
     */
    public static final String DN_LOCK_WAIT_TIMEOUT = "LockWaitTimeout";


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
        // get staging process
        StagingProcess stagingProcess = (StagingProcess) dict.get(DN_STAGING_PROCESS);
        if (null == stagingProcess)
        {
            throw new PipeletExecutionException("Mandatory input parameter '" + DN_STAGING_PROCESS
                            + "' not available in pipeline dictionary.");
        }

        // test if there are resources to lock
        Collection<Resource> resources = stagingProcess.getRequiredResources();
        // When no resources are required nothing is locked, no "LockGroupID" is written, and the
        // call still returns success.
        if (resources.isEmpty())
        {
            Logger.log(StagingConstants.LOG_SCOPE, "staging", this,
                            "ISH-CORE-2685");
            return PIPELET_NEXT;
        }

        // lock resources
        List<Resource> resourceList = new ArrayList<Resource>();
        // The list is copied so that adding the staging resource does not change the process's own
        // collection.
        resourceList.addAll(resources);
        // create listing of all resources to be locked - pessemistic lock the staging LOCK

        Resource stagingResource = new Resource(NamedResources.STAGING);
        // The global staging resource is always locked persistently along with the others, which
        // keeps staging processes from running at the same time.
        stagingResource.setResourceLockType(LockType.PERSISTENT);
        resourceList.add(stagingResource);

        try
        {
            LockMgr lockMgr = (LockMgr) NamingMgr.getInstance().lookupManager("LockMgr");
            LockResult lockResult = lockMgr.lock(resourceList, getLockWaitTimeout(dict, stagingProcess),
                            getExpirationDate(dict));
            // On a partial result only the failed locks are logged and exit 2 is returned without
            // writing a "LockGroupID".
            if (!lockResult.isComplete())
            {
                logResourceLocks(lockResult.getFailedLocks(), "ISH-CORE-2669");
                return PIPELET_ERROR;
            }
            logResourceLocks(lockResult.getAcquiredLocks(), "ISH-CORE-2670");
            // The lock group ID is stored on the process so the locks can be found again later.
            stagingProcess.getProcess().putString("LockGroupID",
                            lockResult.getLockGroup().getLockGroupId());
            return PIPELET_NEXT;
        }
        catch (LockException e)
        {
            // A LockException returns exit 2 without setting "ErrorStatus" in the dictionary.
            Logger.log(LogScope.ERROR, "core", this, "ISH-CORE-2662", e);
            return PIPELET_ERROR;
        }
    }


    /**
     * A missing "LockWaitTimeout" gives 0, which is passed on unchanged to LockMgr.
     */
    private int getLockWaitTimeout(PipelineDictionary dict, StagingProcess process)
    {
        int timeout = 0;

        // get the value from the dictionary
        Number lockWaitTimeout = (Number) dict.get(DN_LOCK_WAIT_TIMEOUT);
        if (lockWaitTimeout != null)
        {
            timeout = lockWaitTimeout.intValue();
        }

        // if the staging system is the live system, then the lock wait
        // timeout is limited to 90% of the socket timeout setting
        if (process.getStagingSystemType().equals("LIVE"))
        {
            // get the socket timeout setting
            String timeoutValue = PropertyMgr.getInstance().getProperty("as.socket.timeout");

            // calculate 90% of this time
            int targetSystemTimeout = 0;
            // For a LIVE system the timeout is capped at 90% of "as.socket.timeout", so 60 gives
            // 54 and 55 gives 49 because the cast truncates. A missing or blank property makes the
            // cap 0, and a non-numeric one throws NumberFormatException.
            if (timeoutValue != null && timeoutValue.trim().length() > 0)
            {
                targetSystemTimeout = (int) (Integer.valueOf(timeoutValue).intValue() * 0.9);
            }

            // the timeout value is set to the lesser value of the given timeout and
            // the one reading from the property
            timeout = timeout > targetSystemTimeout ? targetSystemTimeout : timeout;
        }
        return timeout;
    }


    /**
     * A lifetime of N seconds expires N seconds from now, and a missing, zero or negative value
     * returns null.
     */
    private Date getExpirationDate(PipelineDictionary dict)
    {
        // get the value from the dictionary
        Number lockLifetime = (Number) dict.get(DN_LOCK_LIFETIME);
        // if a value has been set, cons up a date
        if (lockLifetime != null && lockLifetime.intValue() > 0)
        {
            Calendar now = Calendar.getInstance();
            now.add(Calendar.SECOND, lockLifetime.intValue());
            return now.getTime();
        }
        return null;
    }


    private void logResourceLocks(List<String> lockIDList, String logMessageKey)
    {
        // A null or empty list is logged under one fixed message key instead of the caller's key.
        if (lockIDList == null || lockIDList.isEmpty())
        {
            Logger.log(StagingConstants.LOG_SCOPE, "staging", this,
                            "ISH-CORE-2675");
        }
        else
        {
            for (String lockID : lockIDList)
            {
                Logger.log(StagingConstants.LOG_SCOPE, "staging", this, logMessageKey, lockID);
            }
        }
    }

}
