package com.dralelor.beehive.core.capi.lockmanager;

import com.dralelor.beehive.core.capi.common.Manager;
import com.dralelor.beehive.core.internal.resource.Resource;

import java.util.Date;
import java.util.List;

/**
 * An interface that provides a locking mechanism that allows multiple processes or users coordinate access to
 * a resource. The LockMgr provides a way to lock and unlock resources and provides the ability to query about lock
 * ownership, timeout, etc.
 *
 */
public interface LockMgr extends Manager
{
    /** The registry name for this manager */
    static final String REGISTRY_NAME = "LockMgr";

    // Locking methods

    /**
     * Attempts to lock the resources based on the resource timeout.  Throws a LockException when:
     * 1. Any resource is passed in with a null lock interface
     * 2. Resource lock request was lost (DB failure)
     *
     * @param aResource - Resource.
     * @return LockResult - Returns the result of the resource lock request (a lock group instance).
     * @exception LockException thrown exception code indicates the following:
     * <DL>   
     * <DT>RESOURCE_NOT_VALID		    <DD>If any of the resources in the resource list
     *									are not valid (NULL).
     * <DT>RESOURCE_NOT_FOUND		    <DD>If any of the resources in the resource list
     *									can not be found.
     * <DT>OBJECT_IN_USE_BY_SYSTEM      <DD>If the object specified is currently in use
     *									by a system.
     * <DT>REQUEST_LOST				    <DD>If the locking request cannot be found.
     * <DT>POLICY_REFRESH_FAILED	    <DD>If there is a failure in refreshing the locking policies.
     * <DT>CANT_GENERATE_QUERY_LOGICAL  <DD>If an error occurs while creating the logical query for 
     *									the locking request
     * <DT>CANT_GENERATE_QUERY_REQ      <DD>If an error occurs while creating the query for
     *									a request
     * <DT>CANT_GENERATE_LOCK           <DD>If an err occurs while attempting to generate a new lock instance.
     * <DT>CANT_GENERATE_UUID		    <DD>If an error is found while generating the UUID
     * <DT>LOCK_REQUEST_NOT_VALID       <DD>Unable to process resource, request not valid
     * <DT>LOCK_EXCEPTION               <DD>If an error occurs while removing a expired lock.
     *								</DL><BR>
     */
    LockResult lock(Resource aResource)
            throws LockException;

    /**
     * Attempts to lock the resources based on the specified timeout.  Throws a LockException when:
     * 1. Any resource is passed in with a null lock interface
     * 2. Resource lock request was lost (DB failure)
     *
     * @param aResource - the resource
     * @param aTimeoutSeconds - the defined timeout
     * @return LockResult - Returns the result of the resource lock request (a lock group instance).
     * @exception LockException thrown exception code indicates the following:
     * <DL>   
     * <DT>RESOURCE_NOT_VALID		    <DD>If any of the resources in the resource list
     *									are not valid (NULL).
     * <DT>RESOURCE_NOT_FOUND		    <DD>If any of the resources in the resource list
     *									can not be found.
     * <DT>OBJECT_IN_USE_BY_SYSTEM      <DD>If the object specified is currently in use
     *									by a system.
     * <DT>REQUEST_LOST				    <DD>If the locking request cannot be found.
     * <DT>POLICY_REFRESH_FAILED	    <DD>If there is a failure in refreshing the locking policies.
     * <DT>CANT_GENERATE_QUERY_LOGICAL  <DD>If an error occurs while creating the logical query for
     *									the locking request
     * <DT>CANT_GENERATE_QUERY_REQ      <DD>If an error occurs while creating the query for
     *									a request
     * <DT>CANT_GENERATE_LOCK           <DD>If an err occurs while attempting to generate a new lock instance.
     * <DT>CANT_GENERATE_UUID		    <DD>If an error is found while generating the UUID
     * <DT>LOCK_REQUEST_NOT_VALID       <DD>Unable to process resource, request not valid
     * <DT>LOCK_EXCEPTION               <DD>If an error occurs while removing a expired lock.
     * <DT>UNKNOWN_ERROR                <DD>timeout for the lock request is not valid
     *								</DL><BR>
     */
    LockResult lock(Resource aResource, int aTimeoutSeconds)
            throws LockException;

    /**
     * Attempts to lock the resources before the expiration date.
     *
     * Throws a LockException when:
     * 1. Any resource is passed in with a null lock interface
     * 2. Resource lock request was lost (DB failure)
     *
     * @param aResource - the resource
     * @param anExpirationDate - expiration date of this lock
     * @return LockResult - Returns the result of the resource lock request (a lock group instance).
     * @exception LockException thrown exception code indicates the following:
     * <DL>   
     * <DT>RESOURCE_NOT_VALID		    <DD>If any of the resources in the resource list
     *									are not valid (NULL).
     * <DT>RESOURCE_NOT_FOUND		    <DD>If any of the resources in the resource list
     *									can not be found.
     * <DT>OBJECT_IN_USE_BY_SYSTEM      <DD>If the object specified is currently in use
     *									by a system.
     * <DT>REQUEST_LOST				    <DD>If the locking request cannot be found.
     * <DT>POLICY_REFRESH_FAILED	    <DD>If there is a failure in refreshing the locking policies.
     * <DT>CANT_GENERATE_QUERY_LOGICAL  <DD>If an error occurs while creating the logical query for
     *									the locking request
     * <DT>CANT_GENERATE_QUERY_REQ      <DD>If an error occurs while creating the query for
     *									a request
     * <DT>CANT_GENERATE_LOCK           <DD>If an err occurs while attempting to generate a new lock instance.
     * <DT>CANT_GENERATE_UUID		    <DD>If an error is found while generating the UUID
     * <DT>LOCK_REQUEST_NOT_VALID       <DD>Unable to process resource, request not valid
     * <DT>LOCK_EXCEPTION               <DD>If an error occurs while removing a expired lock.
     * <DT>UNKNOWN_ERROR                <DD>timeout for the lock request is not valid
     *								</DL><BR>
     */
    LockResult lock(Resource aResource, Date anExpirationDate)
            throws LockException;

    /**
     * Attempts to lock the resources based on the specified timeout before the expiration date.
     *
     * Throws a LockException when:
     * 1. Any resource is passed in with a null lock interface
     * 2. Resource lock request was lost (DB failure)
     *
     * @param aResource - the resource
     * @param aTimeoutSeconds - the defined timeout
     * @param anExpirationDate - expiration date of this lock
     * @return LockResult - Returns the result of the resource lock request (a lock group instance).
     * @exception LockException thrown exception code indicates the following:
     * <DL>   
     * <DT>RESOURCE_NOT_VALID		    <DD>If any of the resources in the resource list
     *									are not valid (NULL).
     * <DT>RESOURCE_NOT_FOUND		    <DD>If any of the resources in the resource list
     *									can not be found.
     * <DT>OBJECT_IN_USE_BY_SYSTEM      <DD>If the object specified is currently in use
     *									by a system.
     * <DT>REQUEST_LOST				    <DD>If the locking request cannot be found.
     * <DT>POLICY_REFRESH_FAILED	    <DD>If there is a failure in refreshing the locking policies.
     * <DT>CANT_GENERATE_QUERY_LOGICAL  <DD>If an error occurs while creating the logical query for
     *									the locking request
     * <DT>CANT_GENERATE_QUERY_REQ      <DD>If an error occurs while creating the query for
     *									a request
     * <DT>CANT_GENERATE_LOCK           <DD>If an err occurs while attempting to generate a new lock instance.
     * <DT>CANT_GENERATE_UUID		    <DD>If an error is found while generating the UUID
     * <DT>LOCK_REQUEST_NOT_VALID       <DD>Unable to process resource, request not valid
     * <DT>LOCK_EXCEPTION               <DD>If an error occurs while removing a expired lock.
     * <DT>UNKNOWN_ERROR                <DD>timeout for the lock request is not valid
     *								</DL><BR>
     */
    LockResult lock(Resource aResource, int aTimeoutSeconds, Date anExpirationDate)
            throws LockException;

    /**
     * Attempts to lock the resources based on the resource timeout.  Throws a LockException when:
     * 1. Any resource is passed in with a null lock interface
     * 2. Resource lock request was lost (DB failure)
     *
     * @param  aResourceList - Collection of resources that will be locked.
     * @return LockResult    - Returns the result of the resource lock request (a lock group instance).
     * @exception LockException thrown exception code indicates the following:
     * <DL>
     * <DT>RESOURCE_NOT_VALID		    <DD>If any of the resources in the resource list
     *									are not valid (NULL).
     * <DT>RESOURCE_NOT_FOUND		    <DD>If any of the resources in the resource list
     *									can not be found.
     * <DT>OBJECT_IN_USE_BY_SYSTEM      <DD>If the object specified is currently in use
     *									by a system.
     * <DT>REQUEST_LOST				    <DD>If the locking request cannot be found.
     * <DT>POLICY_REFRESH_FAILED	    <DD>If there is a failure in refreshing the locking policies.
     * <DT>CANT_GENERATE_QUERY_LOGICAL  <DD>If an error occurs while creating the logical query for
     *									the locking request
     * <DT>CANT_GENERATE_QUERY_REQ      <DD>If an error occurs while creating the query for
     *									a request
     * <DT>CANT_GENERATE_LOCK           <DD>If an err occurs while attempting to generate a new lock instance.
     * <DT>CANT_GENERATE_UUID		    <DD>If an error is found while generating the UUID
     * <DT>LOCK_REQUEST_NOT_VALID       <DD>Unable to process resource, request not valid
     * <DT>LOCK_EXCEPTION               <DD>If an error occurs while removing a expired lock.
     * <DT>UNKNOWN_ERROR                <DD>timeout for the lock request is not valid
     *								</DL><BR>
     */
    LockResult lock(List<Resource> aResourceList)
            throws LockException;

    /**
     * Attempts to lock the resources in the collection based on the specified timeout.  Throws a LockException when:
     * 1. Any resource is passed in with a null lock interface
     * 2. Resource lock request was lost (DB failure)
     *
     * @param  aResourceList  - Collection of resources that will be locked.
     * @param  aTimeoutSeconds  - Timeout value in seconds for the collection of resources.
     * @return LockResult - Returns the result of the resource lock request (a lock group instance).
     * @exception LockException thrown exception code indicates the following:
     * <DL>
     * <DT>RESOURCE_NOT_VALID		    <DD>If any of the resources in the resource list
     *									are not valid (NULL).
     * <DT>RESOURCE_NOT_FOUND		    <DD>If any of the resources in the resource list
     *									can not be found.
     * <DT>OBJECT_IN_USE_BY_SYSTEM      <DD>If the object specified is currently in use
     *									by a system.
     * <DT>REQUEST_LOST				    <DD>If the locking request cannot be found.
     * <DT>POLICY_REFRESH_FAILED	    <DD>If there is a failure in refreshing the locking policies.
     * <DT>CANT_GENERATE_QUERY_LOGICAL  <DD>If an error occurs while creating the logical query for
     *									the locking request
     * <DT>CANT_GENERATE_QUERY_REQ      <DD>If an error occurs while creating the query for
     *									a request
     * <DT>CANT_GENERATE_LOCK           <DD>If an err occurs while attempting to generate a new lock instance.
     * <DT>CANT_GENERATE_UUID		    <DD>If an error is found while generating the UUID
     * <DT>LOCK_REQUEST_NOT_VALID       <DD>Unable to process resource, request not valid
     * <DT>LOCK_EXCEPTION               <DD>If an error occurs while removing a expired lock.
     * <DT>UNKNOWN_ERROR                <DD>timeout for the lock request is not valid
     *								</DL><BR>
     */
    LockResult lock(List<Resource> aResourceList, int aTimeoutSeconds)
            throws LockException;

    /**
     * Attempts to lock the resources in the collection before the specified expiration date.
     * Throws a LockException when:
     * 1. Any resource is passed in with a null lock interface
     * 2. Resource lock request was lost (DB failure)
     *
     * @param aResourceList - Collection of resources that will be locked.
     * @param anExpirationDate - expiration date of this lock
     * @return LockResult - Returns the result of the resource lock request (a lock group instance).
     * @exception LockException thrown exception code indicates the following:
     * <DL>   
     * <DT>RESOURCE_NOT_VALID		    <DD>If any of the resources in the resource list
     *									are not valid (NULL).
     * <DT>RESOURCE_NOT_FOUND		    <DD>If any of the resources in the resource list
     *									can not be found.
     * <DT>OBJECT_IN_USE_BY_SYSTEM      <DD>If the object specified is currently in use
     *									by a system.
     * <DT>REQUEST_LOST				    <DD>If the locking request cannot be found.
     * <DT>POLICY_REFRESH_FAILED	    <DD>If there is a failure in refreshing the locking policies.
     * <DT>CANT_GENERATE_QUERY_LOGICAL  <DD>If an error occurs while creating the logical query for
     *									the locking request
     * <DT>CANT_GENERATE_QUERY_REQ      <DD>If an error occurs while creating the query for
     *									a request
     * <DT>CANT_GENERATE_LOCK           <DD>If an err occurs while attempting to generate a new lock instance.
     * <DT>CANT_GENERATE_UUID		    <DD>If an error is found while generating the UUID
     * <DT>LOCK_REQUEST_NOT_VALID       <DD>Unable to process resource, request not valid
     * <DT>LOCK_EXCEPTION               <DD>If an error occurs while removing a expired lock.
     * <DT>UNKNOWN_ERROR                <DD>timeout for the lock request is not valid
     *								</DL><BR>
     */
    LockResult lock(List<Resource> aResourceList, Date anExpirationDate)
            throws LockException;

    /**
     * Attempts to lock the resources in the collection based on the specified timeout before the specified expiration date.
     * Throws a LockException when:
     * 1. Any resource is passed in with a null lock interface
     * 2. Resource lock request was lost (DB failure)
     *
     * @param  aResourceList  - Collection of resources that will be locked.
     * @param  aTimeoutSeconds - Timeout value in seconds for the collection of resources.
     * @param anExpirationDate - expiration date of this lock
     * @return LockResult - Returns the result of the resource lock request (a lock group instance).
     * @exception LockException thrown exception code indicates the following:
     * <DL>
     * <DT>RESOURCE_NOT_VALID		    <DD>If any of the resources in the resource list
     *									are not valid (NULL).
     * <DT>RESOURCE_NOT_FOUND		    <DD>If any of the resources in the resource list
     *									can not be found.
     * <DT>OBJECT_IN_USE_BY_SYSTEM      <DD>If the object specified is currently in use
     *									by a system.
     * <DT>REQUEST_LOST				    <DD>If the locking request cannot be found.
     * <DT>POLICY_REFRESH_FAILED	    <DD>If there is a failure in refreshing the locking policies.
     * <DT>CANT_GENERATE_QUERY_LOGICAL  <DD>If an error occurs while creating the logical query for
     *									the locking request
     * <DT>CANT_GENERATE_QUERY_REQ      <DD>If an error occurs while creating the query for
     *									a request
     * <DT>CANT_GENERATE_LOCK           <DD>If an err occurs while attempting to generate a new lock instance.
     * <DT>CANT_GENERATE_UUID		    <DD>If an error is found while generating the UUID
     * <DT>LOCK_REQUEST_NOT_VALID       <DD>Unable to process resource, request not valid
     * <DT>LOCK_EXCEPTION               <DD>If an error occurs while removing a expired lock.
     * <DT>UNKNOWN_ERROR                <DD>timeout for the lock request is not valid
     *								</DL><BR>
     */
    LockResult lock(List<Resource> aResourceList, int aTimeoutSeconds, Date anExpirationDate)
            throws LockException;

    /**
     * Removes the lock on the resource specified in the input resource.
     * Throws a wrapped system exception if for any reason a system
     * remove cannot be performed.
     *
     * @param aResource the resource to unlock.
     * @return LockResult - returns the result of the request.
     *
     * @throws LockException
     */
    LockResult unlock(Resource aResource)
            throws LockException;

    /**
     * Removes the lock on the resource list specified.
     * Throws a wrapped system exception if for any reason a system
     * remove cannot be performed.
     *
     * @param aResourceList a list of resource being locked.
     * @return LockResult returns the result of the request.
     *
     * @throws LockException
     */
    LockResult unlock(List<Resource> aResourceList)
            throws LockException;

    /**
     * Removes the lock on the resources locked in an lock group.
     * Throws wrapped system exception if for any reason a system
     * remove cannot be performed.
     *
     * @param aLockGroupId the lock group id.
     * @return LockResult returns the result of the request.
     *
     * @throws LockException
     */
    LockResult unlockByGroup(String aLockGroupId)
            throws LockException;

    /**
     * Removes all the lock by a specified owner.
     *
     * @param anOwnerId the owner id.
     * @return LockResult returns the result of the request.
     *
     * @throws LockException
     */
    LockResult unlockByOwner(String anOwnerId)
            throws LockException;

    /**
     * Removes all the lock in the system.
     *
     * @return LockResult returns the result of the request.
     *
     * @throws LockException
     */
    LockResult unlockAll()
            throws LockException;

    /**
     * Removed all the expired lock in the system.
     *
     * @return LockResult returns the result of the request.
     *
     * @throws LockException
     */
    LockResult removeExpiredLocks()
            throws LockException;

    // Query methods

    /**
     * This method checks if the specified resource is currently locked.
     *
     * @param aResource Resource
     * @return boolean yes if it is locked no if it is not.
     *
     * @throws LockException
     */
    boolean isLocked(Resource aResource)
            throws LockException;

    /**
     * Returns a boolean indication whether the specified resource is
     * locked by the specified domain ID.
     *
     * @param aResource Resource
     * @param aDomainID String
     * @return boolean true if the resource is locked else false.
     *
     * @throws LockException
     */
    boolean isLockedByOwner(Resource aResource, String aDomainID)
            throws LockException;

    /**
     * Returns the owner of the resource specified in the request.
     *
     * @param aResource Resource
     * @return String owner id.
     *
     * @throws LockException
     */
    String getOwner(Resource aResource)
            throws LockException;

    /**
     * Returns the expiration date of the resource's current lock.
     *
     * @param aResource Resource
     * @return Date expiration date.
     *
     * @throws LockException
     */
    Date getExpirationDate(Resource aResource)
            throws LockException;

    /**
     * Returns whether any resources are currently locked.
     * @return boolean
     * @throws LockException
     */
    boolean hasLockedResources() throws LockException;

    /**
     * Synchronously locks the resource.
     *
     * @param lr the resources to lock.
     */
    boolean lockGlobalResource(Resource... lr);

    /**
     * Synchronously locks the resource with timeout.
     *
     * @param lr the resources to lock.
     */
    boolean lockGlobalResource(int timeoutSeconds, Resource... lr);

    /**
     * Synchronously unlocks the resource.
     *
     * @param lr the resources to unlock.
     */
    boolean unlockGlobalResource(Resource... lr);

    /**
     * HOOK: onStartupHook
     */
    void onStartupHook();

    /**
     * HOOK: onReadyHook
     */
    void onReadyHook();

    /**
     * HOOK: onShutdownHook
     */
    void onShutdownHook();

}   // end LockMgr
