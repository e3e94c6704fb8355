package com.dralelor.beehive.core.internal.lockmanager;

import com.dralelor.beehive.core.capi.common.ManagerImpl;
import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.lockmanager.LockException;
import com.dralelor.beehive.core.capi.lockmanager.LockGroup;
import com.dralelor.beehive.core.capi.lockmanager.LockMgr;
import com.dralelor.beehive.core.capi.lockmanager.LockRequest;
import com.dralelor.beehive.core.capi.lockmanager.LockResult;
import com.dralelor.beehive.core.capi.lockmanager.LockType;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.internal.environment.ServerEnvironment;
import com.dralelor.beehive.core.internal.environment.ThreadUtils;
import com.dralelor.beehive.core.internal.job.JobMgrImpl;
import com.dralelor.beehive.core.internal.lockmanager.dao.DaoException;
import com.dralelor.beehive.core.internal.lockmanager.dao.DaoFactory;
import com.dralelor.beehive.core.internal.lockmanager.dao.DaoFactoryImpl;
import com.dralelor.beehive.core.internal.lockmanager.dao.Lock;
import com.dralelor.beehive.core.internal.lockmanager.dao.LockDao;
import com.dralelor.beehive.core.internal.lockmanager.dao.LockResultCode;
import com.dralelor.beehive.core.internal.registration.ServerInformation;
import com.dralelor.beehive.core.internal.registration.ServerRegistrationMgr;
import com.dralelor.beehive.core.internal.registration.ServerRegistrationMgrImpl;
import com.dralelor.beehive.core.internal.resource.Resource;
import com.dralelor.kernel.ActivityThreadFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Lock Manager implementation using DB for persistence.
 * <p>
 * Lock requests are executed by a worker thread pool, release requests by a separate unlock thread pool.
 * Once all resources have been locked successfully the calling thread can perform its operations against the
 * locked resources. When finished the thread has to issue the release of the locks by calling the
 * <code>unlock()</code> method:
 * <p><code>
 *         lockMgr.unlock(resourceList);</code><br></p>
 */
public class LockMgrImpl extends ManagerImpl implements LockMgr {

    private static LockMgrImpl instance;

    private ExecutorService service;
    private ExecutorService unlockService;
    private ScheduledExecutorService scheduler;

    private String appInstanceId;

    private String appProcessId;

    private volatile ConcurrentHashMap<String, LockRequest> waitingLocksMap;

    private static final int THREADPOOL_LOGGING_INTERVAL_SECS = 60;

    private static final int DEFAULT_NUMBER_WORKER_THREADS = 5;

    private static final int MAX_WORKER_THREADS_MULTIPLIER = 10;

    private static final int DEFAULT_QUEUE_SIZE = 25;

    private int staleLockRemovalTime = 300000; // 5 mins, default

    /**
     * @return the instance of the Lock Manager
     */
    public static synchronized LockMgrImpl getInstance() {
        if (instance == null) {
            instance = new LockMgrImpl();
        }
        return instance;
    }

    /**
     * Default constructor
     */
    private LockMgrImpl() {
        waitingLocksMap = new ConcurrentHashMap<String, LockRequest>();
    }

    /**
     * {@inheritDoc}
     *
     * @param resource the resource to lock
     * @return the result of the lock operation
     * @throws LockException if the lock could not be acquired
     */
    @Override
    public LockResult lock(Resource resource) throws LockException {
        return lock(resource, 0);
    }

    /**
     * {@inheritDoc}
     *
     * @param resource        the resource to lock
     * @param waitTimeOutSecs wait timeout in seconds
     * @return the result of the lock operation
     * @throws LockException if the lock could not be acquired
     */
    @Override
    public LockResult lock(Resource resource, int waitTimeOutSecs) throws LockException {
        return lock(resource, waitTimeOutSecs, null);
    }

    /**
     * {@inheritDoc}
     *
     * @param resource       the resource to lock
     * @param expirationDate the time that a lock will be removed by force
     * @return the result of the lock operation
     * @throws LockException if the lock could not be acquired
     */
    @Override
    public LockResult lock(Resource resource, Date expirationDate) throws LockException {
        return lock(resource, 0, expirationDate);
    }

    /**
     * {@inheritDoc}
     *
     * @param resource        the resource to lock
     * @param waitTimeOutSecs wait timeout in seconds
     * @param expirationDate  the time that a lock will be removed by force
     * @return the result of the lock operation
     * @throws LockException if the lock could not be acquired
     */
    @Override
    public LockResult lock(Resource resource, int waitTimeOutSecs, Date expirationDate) throws LockException {
        List<Resource> resourceList = null;

        if (null != resource) {
            resourceList = new ArrayList<Resource>(1);
            resourceList.add(resource);
        }

        return lock(resourceList, waitTimeOutSecs, expirationDate);
    }

    /**
     * {@inheritDoc}
     *
     * @param resourceList the list of resources to lock
     * @return the result of the lock operation
     * @throws LockException if the lock could not be acquired
     */
    @Override
    public LockResult lock(List<Resource> resourceList) throws LockException {
        return lock(resourceList, 0, null);
    }

    /**
     * {@inheritDoc}
     *
     * @param resourceList    the list of resources to lock
     * @param waitTimeOutSecs wait timeout in seconds
     * @return the result of the lock operation
     * @throws LockException if the lock could not be acquired
     */
    @Override
    public LockResult lock(List<Resource> resourceList, int waitTimeOutSecs) throws LockException {
        return lock(resourceList, waitTimeOutSecs, null);
    }

    /**
     * {@inheritDoc}
     *
     * @param resourceList  the list of resources to lock
     * @param expirationDate the time that a lock will be removed by force
     * @return the result of the lock operation
     * @throws LockException if the lock could not be acquired
     */
    @Override
    public LockResult lock(List<Resource> resourceList, Date expirationDate) throws LockException {
        return lock(resourceList, 0, expirationDate);
    }

    /**
     * {@inheritDoc}
     *
     * @param resourceList    the list of resources to lock
     * @param waitTimeOutSecs wait timeout in seconds
     * @param expirationDate  the time that a lock will be removed by force
     * @return the result of the lock operation
     * @throws LockException if the lock could not be acquired
     */
    @Override
    public LockResult lock(List<Resource> resourceList, int waitTimeOutSecs, Date expirationDate) throws LockException {
        // create list of lock requests
        if ((null != resourceList) && !resourceList.isEmpty()) {
            // Parent resources cover their children, so children and duplicates are removed before
            // requests are built; locking a parent and a child separately could leave the group
            // waiting on itself.
            resourceList = this.optimizeResourceList(resourceList);
            List<LockRequest> lockRequestList = new ArrayList<LockRequest>(resourceList.size());

            for (Resource resource : resourceList) {
                // Null entries are skipped, so a list made only of nulls produces an empty lock
                // group rather than an exception here.
                if (null != resource) {
                    LockRequest lockRequest = new LockRequest(resource);
                    lockRequest.setTimeoutSeconds(waitTimeOutSecs);
                    lockRequest.setExpirationDate(expirationDate);

                    lockRequestList.add(lockRequest);
                }
            }

            LockGroup lockGroup = new LockGroup(lockRequestList);
            // Each request already carries the same timeout; the group call uses it again as the
            // overall limit for invokeAll.
            return this.lockGroup(lockGroup, waitTimeOutSecs);

        } else {
            throw new LockException("No resource(s) defined for locking.");
        }
    }

    /**
     * {@inheritDoc}
     *
     * @param resource the resource to unlock
     * @return the result of the unlock operation
     * @throws LockException if the specified lock could not be released
     */
    @Override
    public LockResult unlock(Resource resource) throws LockException {
        List<Resource> resourceList = null;

        if (null != resource) {
            resourceList = new ArrayList<Resource>(1);
            resourceList.add(resource);
        }

        return unlock(resourceList);
    }

    /**
     * {@inheritDoc}
     *
     * @param resourceList the list of resources to unlock
     * @return the result of the unlock operation
     * @throws LockException if the specified locks could not be released
     */
    @Override
    public LockResult unlock(List<Resource> resourceList) throws LockException {
        if ((null != resourceList) && !resourceList.isEmpty()) {
            List<LockRequest> requestList = new ArrayList<LockRequest>(resourceList.size());

            for (Resource resource : resourceList) {
                if (null != resource) {
                    requestList.add(new LockRequest(resource));
                }
            }

            return this.unlockRequestList(requestList);

        } else {
            throw new LockException("No resource(s) defined to release lock for.");
        }
    }

    /**
     * Releases the locks of all instances for the given resources.
     *
     * @param resourceList a list of resources
     * @return the result of the unlock operation
     * @throws LockException if the specified locks could not be released
     */
    public LockResult unlockAllInstances(List<Resource> resourceList) throws LockException {
        // create list of unlock requests
        if ((null != resourceList) && !resourceList.isEmpty()) {
            List<LockRequest> requestList = new ArrayList<LockRequest>(resourceList.size());

            for (Resource resource : resourceList) {
                if (null != resource) {
                    LockRequest req = new LockRequest(resource);
                    req.setUnlockAllInstances(true);
                    requestList.add(req);
                }
            }

            return this.unlockRequestList(requestList);

        } else {
            throw new LockException("No resource(s) defined to release lock for.");
        }
    }

    /**
     * {@inheritDoc}
     *
     * @param lockGroupID the id of the locked group to unlock
     * @return the result of the unlock operation
     * @throws LockException if the specified locks could not be released
     */
    @Override
    public LockResult unlockByGroup(String lockGroupID) throws LockException {
        LockResult lockResults = null;
        // check for null input params
        if (lockGroupID == null) {
            Logger.log(LogScope.ERROR, "lock-manager", this, "ISH-CORE-2602");
            throw new LockException("The lockGroupId was not set.");
        }

        try {
            DaoFactory factory = DaoFactoryImpl.getInstance();
            LockDao lockDao = factory.createLockDao();

            // check if locks exists for this grouped id
            List<Lock> locks = lockDao.getLocksByGroupId(lockGroupID);

            // no locks found, nothing to release
            if (locks.size() == 0) {
                Logger.log(LogScope.DEBUG, "core.StdInfo1", this, "No locks found for given lockGroupID " + lockGroupID);
                lockResults = new LockResult(true);
                return lockResults;
            }
        } catch (DaoException e) {
            throw new LockException("The lockGroupId was not valid.");
        }

        // The release runs on the separate unlock pool. The lock pool's queue holds only 25 tasks,
        // so a release queued there behind full acquire work could be rejected or delayed.
        Future<LockResult> result = unlockService.submit(new ReleaseLockGroup(lockGroupID));

        try {
            lockResults = result.get();
        } catch (InterruptedException e) {
            handleInterruptedException(e, true);
        } catch (ExecutionException e) {
            Logger.log(LogScope.ERROR, "lock-manager", this, "ISH-CORE-2618", e.getCause());
            throw new LockException(e.getCause());
        }
        return lockResults;
    }

    /**
     * {@inheritDoc}
     *
     * @param lockOwnerId owner id to remove locks for
     * @return the result of the unlock operation
     * @throws LockException if the specified locks could not be released
     */
    @Override
    public LockResult unlockByOwner(String lockOwnerId) throws LockException {
        LockResult lockResults = null;
        // check for null input params
        if (lockOwnerId == null) {
            Logger.log(LogScope.ERROR, "lock-manager", this, "ISH-CORE-2603");
            throw new LockException("The lockOwnerId was not set.");
        }

        Future<LockResult> result = unlockService.submit(new ReleaseLocksByOwner(lockOwnerId));

        try {
            lockResults = result.get();
        } catch (InterruptedException e) {
            handleInterruptedException(e, true);
        } catch (ExecutionException e) {
            Logger.log(LogScope.ERROR, "lock-manager", this, "ISH-CORE-2618", e.getCause());
            throw new LockException(e.getCause());
        }
        return lockResults;
    }

    /**
     * {@inheritDoc}
     *
     * @return the result of removing ALL locks
     * @throws LockException if the specified locks could not be released
     */
    @Override
    public LockResult unlockAll() throws LockException {
        // If an interruption is turned into SystemException, success is never unboxed. Otherwise
        // the result of the release task is used as is.
        Boolean success = null;

        // kick off thread to release the locks
        Future<Boolean> result = unlockService.submit(new ReleaseAllLocks());

        try {
            success = result.get();
        } catch (InterruptedException e) {
            handleInterruptedException(e, true);
        } catch (ExecutionException e) {
            Logger.log(LogScope.ERROR, "lock-manager", this, "ISH-CORE-2618", e.getCause());
            throw new LockException(e.getCause());
        }

        return new LockResult(success);
    }

    /**
     * {@inheritDoc}
     *
     * @return the result of the remove expired locks operation
     * @throws LockException if the unlock operation fails
     */
    @Override
    public LockResult removeExpiredLocks() throws LockException {
        LockResult lockResult = null;

        // kick off thread to release the locks
        Future<LockResult> result = unlockService.submit(new ReleaseExpiredLocks());

        try {
            lockResult = result.get();
        } catch (InterruptedException e) {
            handleInterruptedException(e, true);
        } catch (ExecutionException e) {
            Logger.log(LogScope.ERROR, "lock-manager", this, "ISH-CORE-2618", e.getCause());
            throw new LockException(e.getCause());
        }

        return lockResult;
    }

    /**
     * {@inheritDoc}
     *
     * @param resource the resource to check for existence of lock
     * @return true if the resource is locked, false otherwise
     * @throws LockException if an unexpected problem occurs when checking for the lock
     */
    @Override
    public boolean isLocked(Resource resource) throws LockException {
        boolean success = false;
        // check for null input params
        if (resource == null) {
            Logger.log(LogScope.WARN, "lock-manager", this, "ISH-CORE-2603");
            return false;
        }

        // kick off thread to check for the lock
        Future<Boolean> result = service.submit(new CheckForLock(new LockRequest(resource)));

        try {
            success = result.get();
        } catch (InterruptedException e) {
            handleInterruptedException(e, true);
        } catch (ExecutionException e) {
            Logger.log(LogScope.ERROR, "lock-manager", this, "ISH-CORE-2618", e.getCause());
            throw new LockException(e.getCause());
        }

        return success;
    }

    /**
     * {@inheritDoc}
     *
     * @param resource the resource to check for existence of lock
     * @param ownerID  the owner ID to compare to
     * @return true if the resource is already locked by same owner, false otherwise
     * @throws LockException if an unexpected problem occurs when checking for the lock
     */
    @Override
    public boolean isLockedByOwner(Resource resource, String ownerID) throws LockException {

        // check for null input params
        if ((resource == null) || (ownerID == null)) {
            Logger.log(LogScope.WARN, "lock-manager", this, "ISH-CORE-2603");
            return false;
        }

        String currentOwnerID = getOwner(resource);

        if (currentOwnerID != null) {
            return currentOwnerID.equals(ownerID);
        }

        return false;
    }

    /**
     * {@inheritDoc}
     *
     * @param resource the resource to check for ownership of a lock
     * @return the lock owner ID or <code>null</code> if the resource is not locked
     * @throws LockException if an unexpected problem occurs when checking for the lock
     */
    @Override
    public String getOwner(Resource resource) throws LockException {

        // check for null input params
        if (resource == null) {
            Logger.log(LogScope.WARN, "lock-manager", this, "ISH-CORE-2603");
            return null;
        }

        Lock lock = this.getExistingLock(new LockRequest(resource));

        if ((lock != null) && lock.isLocked()) {
            return lock.getLockOwnerId();
        } else {
            return null;
        }
    }

    /**
     * {@inheritDoc}
     *
     * @param resource the resource to check expiration for a lock
     * @return the lock expiration date or <code>null</code> if the resource is not locked
     * @throws LockException if an unexpected problem occurs when checking for the lock
     */
    @Override
    public Date getExpirationDate(Resource resource) throws LockException {
        // check for null input params
        if (resource == null) {
            Logger.log(LogScope.WARN, "lock-manager", this, "ISH-CORE-2603");
            return null;
        }

        Lock lock = this.getExistingLock(new LockRequest(resource));

        if ((lock != null) && lock.isLocked()) {
            return lock.getExpirationDate();
        } else {
            return null;
        }
    }

    /**
     * {@inheritDoc}
     *
     * @return true if locks are held for current server/thread_id
     * @throws LockException if the status of locks cannot be determined
     */
    @Override
    public boolean hasLockedResources() throws LockException {
        // The lookup uses the id of the calling thread, the same value addPrivateData records, so
        // it reports only locks this thread took.
        List<Lock> locks = getLocksByThreadId(Thread.currentThread().getId());
        return locks.size() > 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void onStartupHook() {
        try {
            ServerEnvironment env = ServerEnvironment.getInstance();

            // The pools are created only once, so calling this hook again keeps the existing pools
            // but re-reads the stale removal time and the instance ids.
            if ((service == null)) {
                int numCoreWorkerThreads = DEFAULT_NUMBER_WORKER_THREADS;
                String coreWorkerThreads = env.getProperty("dralelor.lock.numThreads");
                if (coreWorkerThreads != null) {
                    try {
                        // A value that cannot be parsed keeps the default of 5 core threads. The
                        // maximum is always ten times the core count, for example 5 core threads
                        // give 50.
                        numCoreWorkerThreads = Integer.parseInt(coreWorkerThreads);
                    } catch (NumberFormatException ne) {
                        // ignore exception, keep default
                    }
                }

                int maxWorkerThreads = numCoreWorkerThreads * MAX_WORKER_THREADS_MULTIPLIER;
                service = newBoundedCachedThreadPool(numCoreWorkerThreads, maxWorkerThreads);
            }

            // get freshness time for locks
            staleLockRemovalTime = 5 * 60 * 1000; // 5 mins, default
            String prop = env.getProperty("dralelor.lock.staleRemovalTime");
            if (prop != null) {
                try {
                    // The property is read in seconds and stored in milliseconds, so "600" becomes
                    // 600000. Values above about 2147483 seconds overflow the int.
                    staleLockRemovalTime = Integer.parseInt(prop) * 1000;
                } catch (NumberFormatException nex) {
                    // ignore exception, keep default
                }
            }

            // create thread manager for releasing locks
            if (unlockService == null) {
                // The unlock pool uses an unbounded queue, so release requests are never rejected,
                // but it never grows beyond its 2 threads.
                unlockService = newUnBoundedCachedThreadPool(2, 2);
            }

            // create scheduler for pool status logging and lock cleanup
            if (scheduler == null) {
                scheduler = Executors.newScheduledThreadPool(2, new ActivityThreadFactory("LockSchedulerPool"));
            }

            // These ids are written into every lock request by addPrivateData. They stay null if
            // the startup hook failed before reaching this point.
            appInstanceId = ServerEnvironment.getInstance().getAppInstanceId();
            appProcessId = ServerEnvironment.getInstance().getProcessID();

        } catch (Exception e) {
            Logger.log(LogScope.ERROR, "lock-manager", this, "ISH-CORE-2712", e.getCause());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void onReadyHook() {
        try {
            // cleanup all stale locks of this application instance
            removeStaleLocks(appInstanceId, appProcessId);

            // cleanup all expired locks
            removeExpiredLocks();
            ServerEnvironment env = ServerEnvironment.getInstance();
            // A missing property parses as false, so pool status logging is off by default.
            boolean enableLockPoolLogging = new Boolean(env.getProperty("dralelor.lock.pool.logging.enabled"));

            if (enableLockPoolLogging) {
                startThreadPoolStatusLogging();
            }

            // The cleanup first runs 10 minutes after the server is ready and then every 3
            // minutes.
            scheduler.scheduleAtFixedRate(new LockCleanupRunnable(this), 10, 3, TimeUnit.MINUTES);

        } catch (Exception e) {
            Logger.log(LogScope.ERROR, "lock-manager", this, "ISH-CORE-2666", e.getCause());
        }
    }
    public boolean isReady() {
        return ServerEnvironment.getInstance().isReady();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void onShutdownHook() {
        // cancel any waiting locks
        terminateWaitingLocks();

        // cleanup all stale locks of this application instance
        try {
            // Release work is done before unlockService is shut down below, because it needs that
            // pool to run.
            removeStaleLocks(appInstanceId, appProcessId);
            removeExpiredLocks();
        } catch (Exception e) {
            Logger.log(LogScope.ERROR, "lock-manager", this, "core.Exception", e);
        }

        if (scheduler != null) {
            scheduler.shutdownNow();

            try {
                scheduler.awaitTermination(30, TimeUnit.SECONDS);
            } catch (InterruptedException e) {

            }
        }
        if (service != null) {
            service.shutdownNow();

            try {
                service.awaitTermination(30, TimeUnit.SECONDS);
            } catch (InterruptedException e) {

            }
        }

        if (unlockService != null) {
            unlockService.shutdownNow();

            try {
                unlockService.awaitTermination(30, TimeUnit.SECONDS);
            } catch (InterruptedException e) {

            }
        }

        Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1", "LockManagerImpl stopped.");
    }

    /**
     * Checks whether a waiting lock request should stop waiting.
     *
     * @param request the original request
     * @return true if the request has been removed  from the waiting locks map
     */
    public boolean shouldTerminate(LockRequest request) {
        // The map acts as a cancellation signal: a lock request that is absent from it should stop
        // waiting, including one removed on shutdown or on group failure.
        return !waitingLocksMap.containsKey(request.getLockId());
    }

    /**
     * Add lock request to list of waiting locks
     *
     * @param request the lock request that is waiting
     */
    public void addWaitingLock(LockRequest request) {
        waitingLocksMap.put(request.getLockId(), request);
    }

    /**
     * remove lock request from list of waiting locks
     *
     * @param request the lock request that should be removed
     */
    public void removeWaitingLock(LockRequest request) {
        waitingLocksMap.remove(request.getLockId());
    }

    /**
     * Removes all stale locks, i.e. transient locks of other appservers that are older than the stale lock removal
     * time.
     */
    protected void cleanupStaleLocks() {
        long now = System.currentTimeMillis();
        long removalTime = now - staleLockRemovalTime;
        ServerRegistrationMgr serverMgr = ServerRegistrationMgrImpl.getInstance();
        List<String> expiredServerList = new ArrayList<String>();
        List<String> outdatedServerList = new ArrayList<String>();

        Iterator<ServerInformation> serverListIter = serverMgr.getExpiredServerInfos().iterator();

        while (serverListIter.hasNext()) {
            ServerInformation info = serverListIter.next();
            Long lastConnect = info.getLastConnect();
            // Servers with no last-connect time are in neither list, so their old locks are
            // treated like those of an unknown server below.
            if (lastConnect == null) {
                continue;
            }
            String appInstanceId = determineAppserverID(info);
            // With the default of 300000 ms, a server last seen at time T counts as outdated once
            // now is at least T + 300000.
            long expires = lastConnect + staleLockRemovalTime;
            if (now >= expires) {
                outdatedServerList.add(appInstanceId);  // older than the stale lock removal time
            } else {
                expiredServerList.add(appInstanceId); // expired, but within the stale lock removal time
            }
        }

        try {
            List<Lock> locks = getAllLocks();
            String localAppInstanceId = determineAppserverID(serverMgr.getLocalServerInfo());
            // track which appserver had stale locks, to make sure we issue stale lock removal only once
            Set<String> removalCandidates = new HashSet<String>();

            for (Lock lock : locks) {

                long lockCreationTime = lock.getCreationDate().getTime();
                String appInstID = lock.getAppInstanceId();

                // only old transient locks of other appservers are considered
                if (LockType.TRANSIENT.equals(lock.getLockType())
                        && !localAppInstanceId.equals(lock.getAppInstanceId()) && (lockCreationTime <= removalTime)) {

                    // Old locks are removed for outdated servers and for servers not registered as
                    // expired at all. Servers that expired only recently are skipped until the
                    // removal time has passed.
                    if (outdatedServerList.contains(appInstID)) {
                        removalCandidates.add(appInstID);
                    } else if (!expiredServerList.contains(appInstID)) {
                        removalCandidates.add(appInstID);
                    }
                }
            }

            // remove stale locks and distributed config status for the appserver in question
            for (String appInstID : removalCandidates) {
                Logger.log(LogScope.DEBUG, "lock-manager", this, "core.StdInfo1",
                        "Removing stale locks of appserver: " + appInstID);

                // remove all locks of that appserver
                removeStaleLocks(appInstID, appProcessId);

                // clear the config status of that appserver
                ((JobMgrImpl) JobMgrImpl.getInstance()).clearConfigStatus(appInstID);
            }
        } catch (Exception ex) {
            Logger.log(LogScope.ERROR, "lock-manager", this, "core.Exception", ex);
        }
    }

    /**
     * Determines the appserver ID as the pattern: clusterID:host:port.
     *
     * @param info appserver information
     * @return the appserver information as string representation
     */
    private String determineAppserverID(ServerInformation info) {
        // The id has the form clusterID:host:port, for example "c1:host1:8080". It must match the
        // app instance id stored on locks for the comparisons in cleanupStaleLocks to hit.
        final String SEPARATOR = ":";
        final String CLUSTER_ID = ServerEnvironment.getInstance().getClusterID();
        StringBuilder instanceID = new StringBuilder();

        // append cluster id
        instanceID.append(CLUSTER_ID + SEPARATOR);
        instanceID.append(info.getHost() + SEPARATOR);
        instanceID.append(info.getPort());

        return instanceID.toString();
    }

    /**
     * Unlock the list of resources represented by this list of LockRequest objects.
     *
     * @param requestList the list of LockRequests for this lock
     * @return the result of the unlock operation
     * @throws LockException if no requests are given, a request is null or a release task fails
     */
    private LockResult unlockRequestList(List<LockRequest> requestList) throws LockException {

        LockResult lockResults = null;
        ArrayList<String> releasedLocks = new ArrayList<String>();
        ArrayList<String> failedLocks = new ArrayList<String>();

        // check for null input params
        if ((null == requestList) || requestList.isEmpty()) {
            Logger.log(LogScope.ERROR, "lock-manager", this, "ISH-CORE-2616");
            throw new LockException("No resource(s) defined to release lock for.");
        }

        Collection<Callable<Lock>> callable = new ArrayList<Callable<Lock>>(requestList.size());

        for (LockRequest request : requestList) {
            if (request == null) {
                Logger.log(LogScope.ERROR, "lock-manager", this, "ISH-CORE-2603");
                throw new LockException("The lock request to release lock for is null.");
            }
            callable.add(new ReleaseLock(request));
        }

        List<Future<Lock>> resultList = null;

        try {
            resultList = unlockService.invokeAll(callable);
        } catch (InterruptedException e1) {
            handleInterruptedException(e1, true);
        }

        // If the invokeAll call above was interrupted, handleInterruptedException has already
        // thrown, so resultList is never null here.
        for (Future<Lock> result : resultList) {
            Lock lock = null;
            try {
                lock = result.get();
            } catch (InterruptedException e) {
                handleInterruptedException(e, true);
            } catch (ExecutionException e) {
                Logger.log(LogScope.ERROR, "lock-manager", this, "ISH-CORE-2618", e.getCause());
                throw new LockException(e.getCause());
            }
            // A lock that is still locked after a release attempt means the release failed. If it
            // was still waiting, removing it from the map stops its polling, and it is listed as
            // both released and failed.
            if (lock != null) {
                if (lock.isLocked()) {
                    // failed lock, means we must avoid polling for it
                    LockRequest request = terminateWaitingLock(lock.getLockId());
                    if (request != null) {
                        releasedLocks.add(lock.getLockId());
                    }
                    failedLocks.add(lock.getLockId());
                } else {
                    releasedLocks.add(lock.getLockId());
                }
            }
        }

        boolean allLocksReleased = false;
        // The result is complete only when no release failed. An empty request list cannot reach
        // this point because it throws above.
        if (failedLocks.isEmpty()) {
            allLocksReleased = true;
        }
        lockResults = new LockResult(releasedLocks, failedLocks, allLocksReleased);

        return lockResults;
    }

    /**
     * Lock a list of resources transactionally, that is, either lock the complete list or fail the complete locking
     * process. The method blocks until all lock tasks finished if no wait time is specified. If the wait time is
     * exceeded, all locks of the group get released.
     *
     * @param lockGroup the list of resource to lock
     * @return the lock object that reflects the results of the locking process
     * @throws LockException if the locking process fails
     */
    private LockResult lockGroup2(LockGroup lockGroup, int waitTimeOutSecs) throws LockException {

        // This variant also retries locks that answered QUERY_QUEUE_LOCK through waitForLocks, but
        // lockGroup is the one the public methods call.
        LockResult lockResults = null;

        List<LockRequest> lockRequestList = lockGroup.getLockRequests();
        List<LockRequest> lockWaitRequestList = new ArrayList<LockRequest>();

        // check for null input params
        if (!lockGroup.isValid() && !lockRequestList.isEmpty()) {
            Logger.log(LogScope.ERROR, "lock-manager", this, "ISH-CORE-2601", lockGroup.toString());
            throw new LockException("The lock group is not valid, or no resource(s) defined to create lock for.");
        }

        List<Lock> locks = new ArrayList<Lock>();
        boolean allLocksAcquired = true;
        boolean shouldWait = false;

        Collection<Callable<Lock>> callable = new ArrayList<Callable<Lock>>(lockRequestList.size());

        for (LockRequest request : lockRequestList) {
            addPrivateData(request, lockGroup);
            callable.add(new AcquireLock(request));
        }

        List<Future<Lock>> resultList = null;

        try {

            if (waitTimeOutSecs == 0) {
                resultList = service.invokeAll(callable);
            } else {
                resultList = service.invokeAll(callable, waitTimeOutSecs, TimeUnit.SECONDS);
            }

        } catch (InterruptedException e1) {
            handleInterruptedException(e1, false);
        }

        for (Future<Lock> result : resultList) {

            Lock lock = null;

            try {
                lock = result.get();

            } catch (CancellationException e) {

                // remove waiting locks from queue
                removeWaitingLocks(lockGroup);
                cancelTasks(resultList);

                lockResults = new LockResult(locks, lockGroup, false);
                unlockByGroup(lockGroup.getLockGroupId());
                Logger.log(LogScope.WARN, "lock-manager", this, "ISH-CORE-2714", waitTimeOutSecs,
                        lockGroup.getLockGroupId());
                Logger.log(LogScope.WARN, "lock-manager", this, "ISH-CORE-2710", lockGroup.getLockGroupId());
                return lockResults;

            } catch (InterruptedException e) {

                // remove waiting locks from queue
                removeWaitingLocks(lockGroup);
                cancelTasks(resultList);

                lockResults = new LockResult(locks, lockGroup, false);
                unlockByGroup(lockGroup.getLockGroupId());
                Logger.log(LogScope.WARN, "lock-manager", this, "ISH-CORE-2710", lockGroup.getLockGroupId());
                this.handleInterruptedException(e, true);

            } catch (ExecutionException e) {

                // remove waiting locks from queue
                removeWaitingLocks(lockGroup);
                cancelTasks(resultList);

                lockResults = new LockResult(locks, lockGroup, false);
                unlockByGroup(lockGroup.getLockGroupId());
                Logger.log(LogScope.WARN, "lock-manager", this, "ISH-CORE-2710", lockGroup.getLockGroupId());
                Logger.log(LogScope.ERROR, "lock-manager", this, "ISH-CORE-2618", e.getCause());
                throw new LockException(e.getCause());
            }

            locks.add(lock);
            if (!lock.isLocked()) {
                allLocksAcquired = false;

            }
            if (lock.getResultCode() == LockResultCode.QUERY_QUEUE_LOCK) {

                shouldWait = true;
                lockWaitRequestList.add(lock.getRequest());
            }
        }

        // After the retry, locks holds only the retried results that are no longer queued. The
        // results that were first gathered are replaced.
        if (shouldWait && !lockWaitRequestList.isEmpty()) {
            locks = waitForLocks(lockWaitRequestList);
        }

        lockResults = new LockResult(locks, lockGroup, allLocksAcquired);

        if (!allLocksAcquired) {
            // release all locks associated with this lock group
            unlockByGroup(lockGroup.getLockGroupId());
            Logger.log(LogScope.DEBUG, "lock-manager", this, "ISH-CORE-2710", lockGroup.getLockGroupId());
        }
        return lockResults;
    }

    private LockResult lockGroup(LockGroup lockGroup, int waitTimeOutSecs) throws LockException {

        LockResult lockResults = null;

        List<LockRequest> lockRequestList = lockGroup.getLockRequests();

        // check for null input params
        if (!lockGroup.isValid() && !lockRequestList.isEmpty()) {
            Logger.log(LogScope.ERROR, "lock-manager", this, "ISH-CORE-2601", lockGroup.toString());
            throw new LockException("The lock group is not valid, or no resource(s) defined to create lock for.");
        }

        ArrayList<Lock> locks = new ArrayList<Lock>();
        boolean allLocksAcquired = true;

        Collection<Callable<Lock>> callable = new ArrayList<Callable<Lock>>(lockRequestList.size());

        for (LockRequest request : lockRequestList) {
            addPrivateData(request, lockGroup);
            callable.add(new AcquireLock(request));
        }

        List<Future<Lock>> resultList = null;

        try {

            // A timeout of zero means invokeAll blocks until every acquire task finishes. With a
            // timeout, tasks still running at the deadline are cancelled and their futures throw
            // CancellationException below.
            if (waitTimeOutSecs == 0) {
                resultList = service.invokeAll(callable);

            } else {
                resultList = service.invokeAll(callable, waitTimeOutSecs, TimeUnit.SECONDS);
            }

        } catch (InterruptedException e1) {
            // With throwNewException false an interruption is only logged; locks of the group are
            // released and the locking fails with a LockException.
            handleInterruptedException(e1, false);
            removeWaitingLocks(lockGroup);
            unlockByGroup(lockGroup.getLockGroupId());
            throw new LockException(e1);
        }

        for (Future<Lock> result : resultList) {

            Lock lock = null;

            try {
                lock = result.get();

            } catch (CancellationException e) {

                // remove waiting locks from queue
                removeWaitingLocks(lockGroup);
                cancelTasks(resultList);

                lockResults = new LockResult(locks, lockGroup, false);
                unlockByGroup(lockGroup.getLockGroupId());
                Logger.log(LogScope.WARN, "lock-manager", this, "ISH-CORE-2714", waitTimeOutSecs,
                        lockGroup.getLockGroupId());
                Logger.log(LogScope.WARN, "lock-manager", this, "ISH-CORE-2710", lockGroup.getLockGroupId());

                return lockResults;

            } catch (InterruptedException e) {

                // remove waiting locks from queue
                removeWaitingLocks(lockGroup);
                cancelTasks(resultList);

                lockResults = new LockResult(locks, lockGroup, false);
                unlockByGroup(lockGroup.getLockGroupId());
                Logger.log(LogScope.WARN, "lock-manager", this, "ISH-CORE-2710", lockGroup.getLockGroupId());

                // This call always throws, so the partial result built above is never returned on
                // interruption.
                this.handleInterruptedException(e, true);

            } catch (ExecutionException e) {

                // remove waiting locks from queue
                removeWaitingLocks(lockGroup);
                cancelTasks(resultList);

                lockResults = new LockResult(locks, lockGroup, false);
                unlockByGroup(lockGroup.getLockGroupId());

                Logger.log(LogScope.WARN, "lock-manager", this, "ISH-CORE-2710", lockGroup.getLockGroupId());
                Logger.log(LogScope.ERROR, "lock-manager", this, "ISH-CORE-2618", e.getCause());
                throw new LockException(e.getCause());
            }

            locks.add(lock);

            // One lock that was not acquired marks the whole group as failed. The remaining
            // futures are still read so that every lock appears in the result.
            if (!lock.isLocked()) {
                allLocksAcquired = false;
            }
        }

        lockResults = new LockResult(locks, lockGroup, allLocksAcquired);

        // This is all-or-nothing: any lock in the group that was acquired is released again
        // through the group id added to each request in addPrivateData.
        if (!allLocksAcquired) {
            // release all locks associated with this lock group
            unlockByGroup(lockGroup.getLockGroupId());
            Logger.log(LogScope.DEBUG, "lock-manager", this, "ISH-CORE-2710", lockGroup.getLockGroupId());
        }
        return lockResults;
    }

    private List<Lock> waitForLocks(List<LockRequest> lockWaitRequestList) {
        List<Lock> locks = new ArrayList<Lock>();

        List<Lock> locksStillWaiting = new ArrayList<Lock>();

        Collection<Callable<Lock>> callable = new ArrayList<Callable<Lock>>(lockWaitRequestList.size());

        for (LockRequest request : lockWaitRequestList) {
            callable.add(new AcquireLock(request));
        }

        List<Future<Lock>> resultList = null;

        try {
            // wait until all lock tasks finished
            resultList = service.invokeAll(callable);
        } catch (InterruptedException e1) {
            handleInterruptedException(e1, false);
        }

        // Exceptions are swallowed here, which leaves lock null on failure. Locks still in
        // QUERY_QUEUE_LOCK state are left out of the returned list.
        for (Future<Lock> result : resultList) {
            Lock lock = null;
            try {
                lock = result.get();
            } catch (Exception e) {
            }

            if (lock.getResultCode() == LockResultCode.QUERY_QUEUE_LOCK) {
                locksStillWaiting.add(lock);
            } else {
                locks.add(lock);
            }
        }

        return locks;
    }

    private void cancelTasks(List<Future<Lock>> resultList) {

        for (Future<Lock> future : resultList) {
            future.cancel(true);
        }
    }

    private void removeWaitingLocks(LockGroup lockGroup) {

        List<LockRequest> lockRequestList = lockGroup.getLockRequests();
        for (LockRequest request : lockRequestList) {
            removeWaitingLock(request);
        }
    }

    /**
     * Clearing the map makes shouldTerminate true for every waiting request at once. The returned
     * list is not used by the shutdown caller.
     */
    private List<LockRequest> terminateWaitingLocks() {

        ArrayList<LockRequest> terminatedRequests = new ArrayList<LockRequest>();

        if (!waitingLocksMap.isEmpty()) {
            Collection<LockRequest> requests = waitingLocksMap.values();
            terminatedRequests.addAll(requests);
            waitingLocksMap.clear();
        }

        return terminatedRequests;
    }

    private LockRequest terminateWaitingLock(String lockID) {
        if (lockID != null) {
            // The removed request is returned, so callers can tell whether the lock was actually
            // waiting.
            return waitingLocksMap.remove(lockID);
        } else {
            return null;
        }
    }

    private List<Lock> getAllLocks() throws LockException {

        List<Lock> locks = null;

        // Reads go through the bounded lock pool. When its queue and all its threads are full,
        // submit throws RejectedExecutionException.
        Future<List<Lock>> result = service.submit(new GetLocks());

        try {
            locks = result.get();
        } catch (InterruptedException e) {
            handleInterruptedException(e, true);
        } catch (ExecutionException e) {
            Logger.log(LogScope.ERROR, "lock-manager", this, "ISH-CORE-2618", e.getCause());
            throw new LockException(e.getCause());
        }

        return locks;
    }

    private Lock getExistingLock(LockRequest request) throws LockException {
        Lock lock = null;

        Future<Lock> result = service.submit(new GetExistingLock(request));

        try {
            lock = result.get();
        } catch (InterruptedException e) {
            handleInterruptedException(e, true);
        } catch (ExecutionException e) {
            Logger.log(LogScope.ERROR, "lock-manager", this, "ISH-CORE-2618", e.getCause());
            throw new LockException(e.getCause());
        }

        return lock;
    }

    /**
     * Returns a list of locks by thread ID
     *
     * @param threadId the id of the locking thread
     * @return a list of locks
     * @throws LockException if the thread ID cannot be used to look up locks
     */
    public List<Lock> getLocksByThreadId(Long threadId) throws LockException {
        List<Lock> locks = null;

        Future<List<Lock>> result = service.submit(new GetLocksByThreadId(threadId));

        try {
            locks = result.get();
        } catch (InterruptedException e) {
            handleInterruptedException(e, true);
        } catch (ExecutionException e) {
            Logger.log(LogScope.ERROR, "lock-manager", this, "ISH-CORE-2618", e.getCause());
            throw new LockException(e.getCause());
        }

        return locks;
    }

    public int getDefaultThreadPoolSize() {
        return DEFAULT_NUMBER_WORKER_THREADS;
    }

    public int getMaxThreadPoolMultiplier() {
        return MAX_WORKER_THREADS_MULTIPLIER;
    }

    private LockResult removeStaleLocks(String appInstanceId, String appProcessId) throws LockException {
        LockResult lockResult = null;

        Future<LockResult> result = unlockService.submit(new ReleaseStaleLocks(appInstanceId, appProcessId));

        try {
            lockResult = result.get();
        } catch (InterruptedException e) {
            handleInterruptedException(e, true);
        } catch (ExecutionException e) {
            Logger.log(LogScope.ERROR, "lock-manager", this, "ISH-CORE-2618", e.getCause());
            throw new LockException(e.getCause());
        }
        return lockResult;

    }

    /**
     * The thread id, app instance and process ids stored here are what getLocksByThreadId,
     * stale-lock removal and unlockByGroup later look up. The group id is set only when a group is
     * passed.
     */
    private void addPrivateData(LockRequest request, LockGroup lockGroup) {

        LockRequestPrivateData privateData = new LockRequestPrivateData();

        // set the thread id of the locking thread
        privateData.setLockingThreadId(Thread.currentThread().getId());

        privateData.setAppInstanceId(appInstanceId);

        privateData.setAppProcessId(appProcessId);

        // An existing lock message is kept. Only requests without one get a generated thread id.
        if (null == request.getLockMessage()) {
            request.setLockMessage(ThreadUtils.createThreadID());
        }

        if (lockGroup != null) {
            privateData.setLockGroupID(lockGroup.getLockGroupId());
        }

        request.setPrivateData(privateData);
    }

    /**
     * Start thread pool status logging runnable.
     */
    private void startThreadPoolStatusLogging() {
        Runnable logger = new Runnable() {
            @Override
            public void run() {
                try {
                    LockMgrImpl.getInstance().logThreadPoolStatus();
                } catch (Exception e) {
                    Logger.log(LogScope.ERROR, "lock-manager", this, "ISH-CORE-2667", e.getCause());
                }
            }
        };
        scheduler.scheduleAtFixedRate(logger, 30, THREADPOOL_LOGGING_INTERVAL_SECS, TimeUnit.SECONDS);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean lockGlobalResource(Resource... resources) {
        return lockGlobalResource(0, resources);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean lockGlobalResource(int waitTimeOut, Resource... resources) {
        // Resources are cleared of owner data and stealing before locking, so a global lock is
        // never taken over on behalf of an owner. The passed objects themselves are changed.
        for (int i = 0; i < resources.length; i++) {
            resources[i].setStealResource(false);
            resources[i].setResourceOwner(null);
            resources[i].setResourceOwnerDomainID(null);
        }

        try {
            // Every failure, including an exception, is turned into false, so callers never see a
            // LockException from this method.
            LockResult result = lock(new ArrayList<Resource>(Arrays.asList(resources)), waitTimeOut);
            if (result.isComplete()) {
                return true;

            } else {
                Logger.log(LogScope.ERROR, "lock-manager", this,
                        "Unable to lock global resources " + result.getFailedLocks());
                return false;
            }
        } catch (Exception ex) {
            Logger.log(LogScope.ERROR, "lock-manager", this, "Exception locking global resources " + ex.getMessage());
            return false;
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean unlockGlobalResource(Resource... resources) {
        for (int i = 0; i < resources.length; i++) {
            resources[i].setStealResource(false);
            resources[i].setResourceOwner(null);
            resources[i].setResourceOwnerDomainID(null);
        }

        try {
            LockResult result = unlock(Arrays.asList(resources));
            if (result.isComplete()) {
                return true;
            } else {
                Logger.log(LogScope.ERROR, "lock-manager", this,
                        "Unable to unlock global resources " + result.getFailedLocks());
                return false;
            }
        } catch (Exception ex) {
            Logger.log(LogScope.ERROR, "lock-manager", this, "Exception locking global resources " + ex.getMessage());
            return false;
        }
    }

    /**
     * Logs the current status of the lock and unlock thread pools.
     */
    private void logThreadPoolStatus() {
        // assumes default thread pool executor
        ThreadPoolExecutor threadPool = (ThreadPoolExecutor) service;

        int activeCount = threadPool.getActiveCount();
        int corePoolSize = threadPool.getCorePoolSize();
        int largestPoolSize = threadPool.getLargestPoolSize();
        int maximumPoolSize = threadPool.getMaximumPoolSize();
        int poolSize = threadPool.getPoolSize();
        long completedTaskCount = threadPool.getCompletedTaskCount();
        long taskCount = threadPool.getTaskCount();
        int queueSize = threadPool.getQueue().size();

        String poolStatus = new String("LockPool: [ activeCount=" + activeCount +
                "] [corePoolSize=" + corePoolSize +
                "] [largestPoolSize=" + largestPoolSize +
                "] [maximumPoolSize=" + maximumPoolSize +
                "] [poolSize=" + poolSize +
                "] [completedTaskCount=" + completedTaskCount +
                "] [taskCount=" + taskCount +
                "] [queueSize=" + queueSize + "]");

        Logger.log(LogScope.WARN, "lock-manager", this, "ISH-CORE-2664", poolStatus);

        // assumes default thread pool executor
        ThreadPoolExecutor unlockThreadPool = (ThreadPoolExecutor) unlockService;

        int ulActiveCount = unlockThreadPool.getActiveCount();
        int ulCorePoolSize = unlockThreadPool.getCorePoolSize();
        int ulLargestPoolSize = unlockThreadPool.getLargestPoolSize();
        int ulMaximumPoolSize = unlockThreadPool.getMaximumPoolSize();
        int ulPoolSize = unlockThreadPool.getPoolSize();
        long ulCompletedTaskCount = unlockThreadPool.getCompletedTaskCount();
        long ulTaskCount = unlockThreadPool.getTaskCount();
        int ulQueueSize = unlockThreadPool.getQueue().size();

        String unlockPoolStatus = new String("UnlockPool: [ activeCount=" + ulActiveCount +
                "] [corePoolSize=" + ulCorePoolSize +
                "] [largestPoolSize=" + ulLargestPoolSize +
                "] [maximumPoolSize=" + ulMaximumPoolSize +
                "] [poolSize=" + ulPoolSize +
                "] [completedTaskCount=" + ulCompletedTaskCount +
                "] [taskCount=" + ulTaskCount +
                "] [queueSize=" + ulQueueSize + "]");

        Logger.log(LogScope.WARN, "lock-manager", this, "ISH-CORE-2664", unlockPoolStatus);
    }

    /**
     * Filters a list of resources and optimize it based on their distances to the root of their hierarchy. Resources
     * that are children of (or equal to) another resource in the list are removed.
     *
     * @param resourceList the list of resources that representing the lock request
     * @return an optimized list of resources where the deeper level resources are removed
     */
    private List<Resource> optimizeResourceList(List<Resource> resourceList) {

        // Lists of zero or one resource are returned unchanged. Otherwise the passed list is
        // modified in place and then returned.
        if ((resourceList != null) && (resourceList.size() > 1)) {
            // temporary removed resources
            List<Resource> removals;
            // loop number of other resources times to make sure all resources
            // can be evaluated against each other.
            for (int loops = resourceList.size() - 1; loops > 0; ) {
                // get first resource from resource list
                Resource candidate = resourceList.remove(0);
                removals = new ArrayList<Resource>(resourceList.size());

                // check if candidate is a parent of resource in list, in that
                // case put resource in removal, otherwise skip
                for (Resource element : resourceList) {
                    // The separator is appended so that a sibling whose path merely shares a
                    // prefix (for example "a/bc" against "a/b") is not treated as a child of the
                    // candidate.
                    if (element.getResourcePath().startsWith(
                            candidate.getResourcePath() + Resource.getResourcePathSeparator())
                            || element.equals(candidate)) {
                        removals.add(element);
                        Logger.log(LogScope.DEBUG, "lock-manager", this, "ISH-CORE-2684", element, candidate);
                        // A removed child also ends one pending comparison, so loops drops once
                        // per removal; an exact duplicate counts the same way and only one copy is
                        // kept.
                        loops--;
                    } else if (candidate.getResourcePath().startsWith(
                            element.getResourcePath() + Resource.getResourcePathSeparator())) {
                        Logger.log(LogScope.DEBUG, "lock-manager", this, "ISH-CORE-2684", candidate, element);
                        // candidate is a child of another resource, drop it
                        candidate = null;
                        break;
                    }
                }

                // remove all resources that are children of the candidate and
                // re-add candidate to list if it has not been dropped
                resourceList.removeAll(removals);
                if (candidate != null) {
                    resourceList.add(candidate);
                }

                // decrease loops if no resource got removed for candidate
                if (removals.isEmpty()) {
                    loops--;
                }
            }
        }

        return resourceList;
    }

    private static ExecutorService newBoundedCachedThreadPool(int corePoolSize, int maximumPoolSize) {
        // The bounded pool queues only 25 tasks before it adds threads up to the maximum. Beyond
        // that, new tasks are rejected. Idle threads above the core size end after 5 seconds.
        return new LockThreadPoolExecutor("LockPool", corePoolSize, maximumPoolSize, 5, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(DEFAULT_QUEUE_SIZE));
    }

    private static ExecutorService newUnBoundedCachedThreadPool(int corePoolSize, int maximumPoolSize) {
        return new LockThreadPoolExecutor("LockPool-Unlock", corePoolSize, maximumPoolSize, 5, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
    }

    /**
     * Handles the InterruptedException originated during execution of locks/unlock operations in callables.
     *
     * @param e                 the InterruptedException that occurred
     * @param throwNewException indicates whether a SystemException should be thrown
     */
    private void handleInterruptedException(InterruptedException e, boolean throwNewException) {
        // log the error only if the server is ready
        if (isReady()) {
            Logger.log(LogScope.ERROR, "lock-manager", this, "ISH-CORE-2617", e);
        }
        if (throwNewException) {
            throw new SystemException(e);
        }
    }

}
