package com.dralelor.beehive.core.capi.locking;

import com.dralelor.beehive.core.capi.common.CreateException;
import com.dralelor.beehive.core.capi.common.Manager;
import com.dralelor.beehive.core.capi.common.RemoveException;
import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.paging.PageableIterator;

import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;

/**
 * Main interface to the process manager
 */
public interface ProcessMgr extends Manager
{
	/**
	 * The name this manager is registered with.
	 */
	String REGISTRY_NAME = "ProcessMgr";

	/**
	 * Creates a process. The caller must ensure that no process with the
	 * respective name already exists.
	 * 
	 * @param aDomain
	 *            which domain should be locked
	 * @param aName
	 *            which name should the lock have
	 * @return Process Returns a newly created locked lock
	 * @throws CreateException
	 *             If an error occurs at creation time
	 * @throws SystemException
	 *             If there was a problem with the database
	 */
	public Process createProcess(Domain aDomain, String aName) throws CreateException, SystemException;

	/**
	 * Creates a process. The caller must ensure that no process with the same
	 * name and type already exists.
	 * 
	 * @param aDomain
	 *            which domain should be locked
	 * @param aName
	 *            which name should the lock have
	 * @param aType
	 *            The type of the lock. The combination of name and type must be
	 *            unique if two process objects shall be compared.
	 * @return Process Returns a newly created locked lock
	 * @throws CreateException
	 *             If an error occurs at creation time
	 * @throws SystemException
	 *             If there was a problem with the database
	 */
	public Process createProcess(Domain aDomain, String aName, String aType) throws CreateException, SystemException;

	/**
	 * Removes an exisiting process.
	 * 
	 * @param aProcess
	 *            the process to remove
	 * @throws RemoveException
	 *             If an error occurs at remove time.
	 * @throws SystemException
	 *             If there was a problem with the database
	 */
	public void removeProcess(Process aProcess) throws RemoveException, SystemException;

	/**
	 * Gets an existing process.
	 * 
	 * @param aName
	 *            the name of the process
	 * @return Process can be null if there is no such process.
	 * @throws SystemException
	 *             If there was a problem with the database
	 */
	public Process getProcess(String aName) throws SystemException;

	/**
	 * Returns an iterator over all processes
	 * 
	 * @return an iterator over all processes
	 * @throws SystemException
	 *             If there was a problem with the database
	 */
	public Iterator<?> createProcessIterator() throws SystemException;

	/**
	 * Creates an iterator over all processes which have the same domain.
	 * 
	 * @param aDomain
	 *            filter all processes by given domain.
	 * @return an iterator over all processes assigned to the domain.
	 * @throws SystemException
	 *             If there was a problem with the database
	 */
	public Iterator<?> createProcessIterator(Domain aDomain) throws SystemException;

	/**
	 * Creates a PageableIterator over all processes which have the same domain,
	 * sorted by comparator
	 * 
	 * @param aDomain
	 *            filter all processes by given domain.
	 * @param aSortComparator
	 *            the sort comparator
	 * @return a PageableIterator over all processes assigned to the domain.
	 * @throws SystemException
	 *             If there was a problem with the database
	 */
	public PageableIterator createProcessPageableIterator(Domain aDomain, Comparator<?> aSortComparator)
	        throws SystemException;

	/**
	 * Creates an iterator over all processes of a given type.
	 * 
	 * @param aDomain
	 *            filter all processes by given domain.
	 * @param aTypeID
	 *            the type of the processes.
	 * @return an iterator over all processes of a given type.
	 * @throws SystemException
	 *             If there was a problem with the database
	 */
	public Iterator<?> createProcessIterator(Domain aDomain, String aTypeID) throws SystemException;

	/**
	 * Creates an iteritator which iterates over processes of the iterator.
	 * 
	 * @param aProcessIterator
	 *            the process iterator to use.
	 * @param aSortComparator
	 *            the sort comparator
	 * @return a PageableIterator over the processes of the given iterator.
	 * @throws SystemException
	 *             If there was a problem with the database
	 */
	@SuppressWarnings("rawtypes")
    PageableIterator createProcessPageableIterator(Iterator<?> aProcessIterator, Comparator aSortComparator)
	        throws SystemException;

	/**
	 * Returns all running processes of the given app. server.
	 * 
	 * @param aServerName
	 *            the server name
	 * @return all processes running within this app. server
	 * @throws SystemException
	 *             If there was a problem with the database
	 */
	public Collection<? extends Process> createRunningProcessesIteratorOfThisAppServer(String aServerName) throws SystemException;

	/**
	 * Returns all running processes of this app. server.
	 * 
	 * @return all processes running within this app. server
	 * @throws SystemException
	 *             If there was a problem with the database
	 */
	@SuppressWarnings("rawtypes")
    public Iterator createRunningProcessesIteratorOfThisAppServer() throws SystemException;

	/**
	 * Cleans up the process history table of a given domain
	 * 
	 * @param aDomain
	 *            The domain to clean up
	 * @param aName
	 *            filter process by given name. Can be null
	 * @param aDays
	 *            Remove all processes which are older than this threshold
	 * @throws RemoveException
	 *             If an error occurs at remove time.
	 * @throws SystemException
	 *             If there was a problem with the database
	 * @throws IllegalArgumentException
	 *             if aDomain is null
	 */
	public void cleanUpHistory(Domain aDomain, String aName, int aDays) throws RemoveException, SystemException, IllegalArgumentException;

	/**
	 * Loads all attributes of a given process.
	 * 
	 * @param aProcess
	 *            the lock to load the attributes for.
	 * @throws SystemException
	 *             If there was a problem with the database
	 */
	public void load(Process aProcess) throws SystemException;
}
