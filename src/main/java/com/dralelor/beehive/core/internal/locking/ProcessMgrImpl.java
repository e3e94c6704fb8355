package com.dralelor.beehive.core.internal.locking;

import com.dralelor.beehive.core.capi.common.CreateException;
import com.dralelor.beehive.core.capi.common.ManagerImpl;
import com.dralelor.beehive.core.capi.common.RemoveException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.locking.Process;
import com.dralelor.beehive.core.capi.locking.ProcessMgr;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.paging.PageableIterator;
import com.dralelor.beehive.core.internal.environment.ServerEnvironment;
import com.dralelor.beehive.core.internal.paging.PageableIteratorImpl;
import com.dralelor.beehive.orm.capi.engine.ORMEngine;
import com.dralelor.beehive.orm.capi.transaction.Transaction;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;

/**
 * The default implementation of the process manager interface.
 */
public class ProcessMgrImpl extends ManagerImpl implements ProcessMgr {

    /** See the static accessor for the singelton */
    private static ProcessMgr instance;

    /**
     * Constructor
     */
    private ProcessMgrImpl() { }
    
    /**
     * The process iterator condition for select query.
     */
    private static final String PROCESS_ITERATOR_CONDITION = "domainid=? AND name=?";

    /**
     * The running process iterator condition by name for select query
     */
    private static final String RUNNING_PROCESS_ITERATOR_BYNAME_CONDITION = "startDate IS NOT NULL AND endDate IS NULL AND name=? AND hostName=? AND serverName=?";

    /**
     * The running process iterator condition for select query
     */
    private static final String RUNNING_PROCESS_ITERATOR_CONDITION = "startDate IS NOT NULL AND endDate IS NULL AND hostName=? AND serverName=?";

    /**
     * The static accessor for the singelton of the manager
     */
    public static synchronized ProcessMgr getInstance() {
        // Lazy creation is guarded by the synchronized accessor, so concurrent first calls still
        // yield a single instance.
        if (instance == null) {
            instance = new ProcessMgrImpl();
        }

        return instance;
    }

    /**
     * Creates a process with the specified name for the given domain.
     */
    public Process createProcess(Domain domain, String processName) throws CreateException {
        // A null uuid makes the factory generate a fresh UUID for the new process.
        return createProcess(domain, null, processName);
    }

    /**
     * Creates a process with the specified name and optional uuid for the given domain.
     */
    public Process createProcess(Domain domain, String uuid, String processName) throws CreateException {
        logDebug("Create process '" + processName + "'.");

        // Names that are null, blank or contain a semicolon are refused; dump() joins fields with
        // ';', so a name holding one would blur that output.
        if ((processName == null) || (processName.trim().length() == 0) || (processName.contains(";"))) {
            throw new CreateException("Illegal process name: " + processName);
        }

        if (domain == null) {
            throw new CreateException("Domain must not be null.");
        }
        
        Process process;

        if (uuid == null) {
            process = getProcessHome().create(domain, processName);
        }
        else {
            // An explicit uuid becomes the primary key; the domain is passed by its UUID rather
            // than as an object.
            process = getProcessHome().create(uuid, domain.getUUID(), processName);
        }

        // return the process
        return process;
    }

    /**
     * Removes a process
     * 
     * @see com.dralelor.beehive.core.capi.locking.ProcessMgr#removeProcess(com.dralelor.beehive.core.capi.locking.Process)
     */
    public void removeProcess(Process process) throws RemoveException {
        logDebug("Remove process '" + process.getName() + "'.");

        // if the process is not of type ProcessPO, the call is invalid
        if (process instanceof ProcessPO) {
            // Only persistent ProcessPO instances can be removed; any other Process implementation
            // is rejected below.
            ProcessPO ejb = (ProcessPO)process;

            try {
                ejb.remove();
            }
            catch (RemoveException e) {
                // The original exception is not chained, only its message is kept in the new
                // RemoveException.
                throw new RemoveException("Could not remove process '" + process.getName() + "': " + e.getMessage());
            }
        }
        else {
            throw new RemoveException("Cannot remove a process of instance " + process.getClass().getName());
        }
    }

    /**
     * Returns the process with the specified processID.
     * 
     * @see com.dralelor.beehive.core.capi.locking.ProcessMgr#getProcess(String)
     */
    public Process getProcess(String processID) {
        return (Process)getProcessHome().getObjectByPrimaryKey(processID);
    }

    /**
     * Returns an iterator of all processes.
     * 
     * @see com.dralelor.beehive.core.capi.locking.ProcessMgr#createProcessIterator()
     */
    @SuppressWarnings("unchecked")
    public Iterator<?> createProcessIterator() {
        return getProcessHome().getAllObjects().iterator();
    }

    /**
     * Returns an iterator of all processes for the specified domain.
     * 
     * @see com.dralelor.beehive.core.capi.locking.ProcessMgr#createProcessIterator(Domain)
     */
    public Iterator<?> createProcessIterator(Domain domain) {
        return getProcessHome().getObjectsByDomainID(domain.getUUID()).iterator();
    }

    /**
     * Returns a pageableIterator of all processes for the specified domain.
     * 
     * @see com.dralelor.beehive.core.capi.locking.ProcessMgr#createProcessPageableIterator(Domain, java.util.Comparator)
     */
    @SuppressWarnings("unchecked")
    public PageableIterator createProcessPageableIterator(Domain domain, Comparator comparator) {
        ArrayList<Process> processList = new ArrayList<Process>();

        Collection<ProcessPO> collection = getProcessHome().getObjectsByDomainID(domain.getUUID());

        // An empty domain returns the shared empty pageable instead of wrapping an empty list.
        if (collection.size() == 0)
            return PageableIteratorImpl.getEmptyPageable();
        else
            processList.addAll(collection);

        if (comparator != null) {
            // Without a comparator the order is whatever the factory query returned.
            Collections.sort(processList, comparator);
        }

        return new PageableIteratorImpl(processList.iterator(), processList.size());
    }

    /**
     * Returns pageable iterator for a set of domain iterator.
     * 
     * @see com.dralelor.beehive.core.capi.locking.ProcessMgr#createProcessPageableIterator(java.util.Iterator, java.util.Comparator)
     */
    @SuppressWarnings("unchecked")
    public PageableIterator createProcessPageableIterator(Iterator<?> domainIter, Comparator comparator) {
        ArrayList<Process> processList = new ArrayList<Process>();

        // Each element must be a Domain, or the cast throws ClassCastException; processes of all
        // domains are merged into one list before sorting.
        while (domainIter.hasNext()) {
            Domain domain = (Domain)domainIter.next();

            Collection<ProcessPO> collection = getProcessHome().getObjectsByDomainID(domain.getUUID());
            processList.addAll(collection);
        }

        // return of there are no processes
        if (processList.size() == 0)
            return PageableIteratorImpl.getEmptyPageable();

        if (comparator != null) {
            Collections.sort(processList, comparator);
        }

        return new PageableIteratorImpl(processList.iterator(), processList.size());
    }

    /**
     * Returns an iterator of all processes with the specified processName.
     * 
     * @see com.dralelor.beehive.core.capi.locking.ProcessMgr#createProcessIterator(Domain, java.lang.String)
     */
    public Iterator<?> createProcessIterator(Domain domain, String processName) {
        // Arguments are bound in the order of PROCESS_ITERATOR_CONDITION: domain UUID first, then
        // name.
        return getProcessHome().getObjectsBySQLWhere(PROCESS_ITERATOR_CONDITION, new String[] { domain.getUUID(), processName }).iterator();
    }

    /**
     * Returns an iterator of all running processes which have been started by
     * this application server with the specified processName.
     * 
     * @see com.dralelor.beehive.core.capi.locking.ProcessMgr#createRunningProcessesIteratorOfThisAppServer(java.lang.String)
     */
    public Collection<ProcessPO> createRunningProcessesIteratorOfThisAppServer(String processName) {
        // Running means started but not yet ended; host and server name restrict the result to
        // processes recorded by this application server.
        return getProcessHome().getObjectsBySQLWhere(RUNNING_PROCESS_ITERATOR_BYNAME_CONDITION, new Serializable[] { processName, ServerEnvironment.getInstance().getHostName(),
                ServerEnvironment.getInstance().getServerName() });
    }

    /**
     * Returns an iterator of all running processes which have been started by
     * this application server.
     * 
     * @see com.dralelor.beehive.core.capi.locking.ProcessMgr#createRunningProcessesIteratorOfThisAppServer()
     */
    public Iterator<?> createRunningProcessesIteratorOfThisAppServer() {
        return getProcessHome().getObjectsBySQLWhere(RUNNING_PROCESS_ITERATOR_CONDITION, new Serializable[] { ServerEnvironment.getInstance().getHostName(),
                ServerEnvironment.getInstance().getServerName() }).iterator();
    }

    /**
     * Cleanup all processes with an endDate older than days ago.
     * 
     * @see com.dralelor.beehive.core.capi.locking.ProcessMgr#cleanUpHistory(com.dralelor.beehive.core.capi.domain.Domain, java.lang.String, int)
     */
    public void cleanUpHistory(Domain domain, String processName, int days) throws RemoveException, IllegalArgumentException {
        // validate parameters
        if (days <= 0) {
            // Zero or negative days would put the threshold at or after now and remove recently
            // finished processes, so they are rejected.
            throw new IllegalArgumentException("Illegal value for parameter 'days': " + days);
        }

        Iterator<?> processes = createProcessIterator(domain, processName);

        // calc removal time threshold
        Calendar timeTresh = Calendar.getInstance();
        // Moves the threshold back by whole days, e.g. days=30 on the 31st of a month gives the
        // 1st at the same time of day.
        timeTresh.add(Calendar.DAY_OF_YEAR, days * -1);

        logDebug("Remove all processes of name '" + processName + "' before: " + timeTresh.getTime().toString());

        // run all over the processes
        while (processes.hasNext()) {
            Process process = (Process)processes.next();

            // if there is a valid end date, check if it is outside the given
            // time range
            if (process.getEndDate() != null) {
                Calendar processEndDate = Calendar.getInstance();
                processEndDate.setTime(process.getEndDate());

                // if before given days, remove the process
                if (processEndDate.before(timeTresh)) {
                    // A single failing removal aborts the loop, leaving later processes in place.
                    removeProcess(process);
                }
            }
        }
    }

    /**
     * Refreshes the cached data of the given Process from database.
     * 
     * @see com.dralelor.beehive.core.capi.locking.ProcessMgr#load(com.dralelor.beehive.core.capi.locking.Process)
     */
    public void load(com.dralelor.beehive.core.capi.locking.Process process) {
        // do nothing if input Process is null or not of type ProcessPO
        if (process == null || !(process instanceof ProcessPO)) {
            // Unknown Process implementations carry no cached persistent state to refresh, so they
            // are ignored.
            return;
        }

        ProcessPO ejb = (ProcessPO)process;
        ejb.refresh();
    }

    /**
     * Marks all running processes of this application server as failed,
     * except staging and replication processes.
     */
    public void onReadyHook() {
        Transaction txn = null;
        
        try {
            Iterator<?> it = createRunningProcessesIteratorOfThisAppServer();
            while (it.hasNext()) {
                com.dralelor.beehive.core.capi.locking.Process process = (com.dralelor.beehive.core.capi.locking.Process)it.next();
                
                // Staging and replication processes keep their running state after a restart;
                // every other process still marked running on this server is marked failed.
                if (!process.getName().equals("StagingProcess") && !process.getName().equals("ReplicationProcess")) {
                    // Each process is closed in its own transaction, so processes committed before
                    // a failure stay marked failed.
                    txn = ORMEngine.getInstance().getTransactionManager().getCurrentTransaction();
                    txn.begin();
    
                    process.setEndDate(new java.util.Date());
                    process.setState("failed");
    
                    txn.commit();
                }
            }
        } catch (Exception ex) {
            // Any exception stops the whole loop; the remaining processes stay marked running.
            Logger.log(LogScope.ERROR, "core", this, "core.Exception", ex);
            
            if (txn != null) {
                try {
                    txn.rollback();
                } catch (Exception ex2) {
                    // there's nothing we can do
                }
            }
        }
    }

    /**
     * Returns the process home ejb.
     *
     * @return the process home ejb.
     */
    private ProcessPOFactory getProcessHome() {
        // The factory is looked up on every call rather than cached in the manager.
        return (ProcessPOFactory) NamingMgr.getInstance().lookupFactory(ProcessPO.class);
    }

    /**
     * Log debug message for process manager.
     *
     * @param msg Debug message.
     */
    private void logDebug(String msg) {
        // The prefix tags messages from this manager inside the shared "locking" log category.
        com.dralelor.beehive.core.capi.log.Logger.logDebug("locking", this, "[ProcessMgrImpl] " + msg);
    }
}
