package com.dralelor.beehive.core.pipelet.locking;

import com.dralelor.beehive.core.capi.domain.DomainProvider;
import com.dralelor.beehive.core.capi.domain.ExtensibleObject;
import com.dralelor.beehive.core.capi.lockmanager.LockException;
import com.dralelor.beehive.core.capi.lockmanager.LockMgr;
import com.dralelor.beehive.core.capi.lockmanager.LockResult;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.user.User;
import com.dralelor.beehive.core.internal.resource.Resource;
import com.dralelor.beehive.core.internal.resource.Resources;
import com.dralelor.beehive.core.internal.resource.SystemResources;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * This pipelet locks an instance, system resource or a named resource
 * for the current user.
 * <p>
 * The locked resources are bounded to the current user and depending on its settings
 * to the current domain.
 * </p>
 *
 */
public class LockResources extends Pipelet {

	/**
	 * DN_LOCK_LIFETIME is the name of the {@link #LockResources} input parameter
	 * to specify the lifetime in seconds of a system resource, instance resource or a named resource lock.
	 */
	public final static String DN_LOCK_LIFETIME = "LockLifetime";

	/**
	 * DN_LOCK_WAIT_TIMEOUT is the name of the {@link #LockResources} input parameter
	 * to specify the timeout to wait for resource locks to release. 
	 */
	public final static String DN_LOCK_WAIT_TIMEOUT = "LockWaitTimeout";

	/**
	 * DN_INSTANCE is the name of the {@link #LockResources} input parameter
	 * to specify a known instance that shall be locked.
	 */
	public final static String DN_INSTANCE = "Instance";

	/**
	 * DN_INSTANCES is the name of the {@link #LockResources} input parameter
	 * for specifying a collection of known instances that shall be locked.
	 */
	public final static String DN_INSTANCES = "Instances";

	/**
	 * DN_SYSTEM_RESOURCES is the name of the {@link #LockResources} input parameter
	 * for specifying the resource type of a system resources that shall be locked.
	 * The input string contains one or more system resource name separated by ';'. 
	 * For possible values see {@link SystemResources}
	 * <br/>
	 */
	public final static String DN_SYSTEM_RESOURCES = "SystemResources";

	/**
	 * DN_NAMED_RESOURCES is the name of the {@link #LockResources} input parameter
	 * to specify the named resource that shall be locked. One or more named resource can be
	 * specified as input string. Named resources are separated by ';'.
	 * <br/>
	 */
	public final static String DN_NAMED_RESOURCES = "NamedResources";	


	/**
	 * DN_LOCK_GROUP_ID is the name of the {@link #LockResources} output parameter to 
	 * store the unique ID of the resources that shall be locked in a group. Multiple 
	 * resources can be locked at once, by a single call to lock() or lockManager.
	 */ 
	public final static String DN_LOCK_GROUP_ID = "LockGroupID";


	/** Reference to the lock manager */
	private LockMgr lockMgr;

	/**
	 * CN_LOCK_GLOBAL constant name for boolean configuration attribute. If true, all resources
	 * are globally bound instead of User or Domain bound.
	 */
	public final static String CN_LOCK_GLOBAL = "LockGlobal";

	/** Configuration attribute value of {@link #CN_LOCK_GLOBAL} */
	private boolean cfg_lockGlobal = false;


	@Override
	public void init()
	{
		// Boolean.valueOf gives true only for "true" in any case; a missing or other value means
		// user- or domain-bound locks.
		cfg_lockGlobal = Boolean.valueOf((String)getConfiguration().get(CN_LOCK_GLOBAL)).booleanValue();
		lockMgr = (LockMgr) NamingMgr.getInstance().lookupManager("LockMgr");
	}

	@Override
	public int execute(final PipelineDictionary dict)
	{
		List<Resource> lockResourceList = new ArrayList<Resource>(); 
		
		String lockOwnerID = null;
				
		// Without a current user the owner ID stays null, so the locks carry no user owner even
		// when not global.
		User lockOwner = (User)dict.get("CurrentUser");
		
		if(lockOwner != null)
		{
			lockOwnerID = lockOwner.getID();
		}
		
		// The list of instances that shall be locked in this pipelet
		Collection<?> instances = (Collection<?>) dict.get(DN_INSTANCES);
		
		if(instances != null && !instances.isEmpty()) {
			for (final Object lockInstance : instances)
			{
				// Every element must be an ExtensibleObject; anything else fails the cast with a
				// ClassCastException before any lock is taken.
				lockResourceList.add(createInstanceResource((ExtensibleObject) lockInstance,lockOwnerID));
			}
		}

		// A single instance that shall be locked in this pipelet
		ExtensibleObject instance = (ExtensibleObject) dict.get(DN_INSTANCE);
		if(instance != null)
		{
			lockResourceList.add(createInstanceResource(instance,lockOwnerID));
		}	
		
		List<SystemResources> systemResourceTypeList = getSystemResourceTypes((String)dict.get(DN_SYSTEM_RESOURCES));
		if(systemResourceTypeList != null && !systemResourceTypeList.isEmpty()) {
			for (SystemResources systemResourceType : systemResourceTypeList)
			{
				lockResourceList.add(createSystemResource(systemResourceType,lockOwnerID));
			}
		}
		
		List<String> namedResourceTypeList = getNamedResourceTypes((String)dict.get(DN_NAMED_RESOURCES));
		if(namedResourceTypeList != null && !namedResourceTypeList.isEmpty()) {
			for (String namedResourceType : namedResourceTypeList)
			{
				lockResourceList.add(createNamedResource(namedResourceType,lockOwnerID));
			}
		}
		
		// With no resources given, nothing is locked, no group ID is written and the pipelet still
		// reports success.
		if(lockResourceList.isEmpty())
		{
			return PIPELET_NEXT;
		}
		
		// Global mode clears owner and owner domain, overriding the owner set when the resources
		// were built, and disables stealing, so a lock held by another party cannot be taken over.
		if (cfg_lockGlobal)
		{
			for (Resource resource : lockResourceList)
			{
				resource.setStealResource(false);
				resource.setResourceOwner(null);
				resource.setResourceOwnerDomainID(null);
			}
		}
		
		try
		{
			// All resources go to the manager in one call, and only a complete result yields a
			// group ID; a partial result takes exit 2 and leaves no group ID to unlock by.
			LockResult result = lockMgr.lock(lockResourceList,getLockWaitTimeout(dict),getExpirationDate(dict));
			if(result.isComplete())
			{
				dict.put(DN_LOCK_GROUP_ID, result.getLockGroup().getLockGroupId());
				
				return PIPELET_NEXT;
			}
			else {
				Logger.log(LogScope.ERROR, "core", this, "ISH-CORE-2680", result.getFailedLocks());
				
				return PIPELET_ERROR;
			}
		} catch (LockException e) {
			// A LockException falls through to exit 2, the same exit as a partial lock.
			Logger.log(LogScope.ERROR, "core", this, "ISH-CORE-2662",e);
		}
		
		return PIPELET_ERROR;
	}

	/**
	 * Parses the parameter DN_SYSTEM_RESOURCES and converts the resource names into a 
	 * list of {@link SystemResources} objects.
	 * 
	 * @param systemResourceNameList the list of system resource names separated by ';'
	 * @return a list of SystemResources objects, or null if no names are given
	 */
	private List<SystemResources> getSystemResourceTypes(String systemResourceNameList) 
	{
		List<SystemResources> systemResourceTypeList = null;
		
		if(systemResourceNameList != null && systemResourceNameList.trim().length() > 0) {
			// Names are not trimmed, so "A; B" looks up " B" and valueOf throws
			// IllegalArgumentException out of execute. A trailing ';' adds no empty entry because
			// split drops trailing empty strings.
			String[] systemResourceNames = systemResourceNameList.split(";");
			systemResourceTypeList = new ArrayList<SystemResources>(systemResourceNames.length);
			
			for (int i=0;i<systemResourceNames.length;i++)
			{
				// TODO check exception SystemResources.valueOf(...) may throw exception IllegalArgumentException 
				systemResourceTypeList.add(SystemResources.valueOf(systemResourceNames[i]));
			}
		}
		
		return systemResourceTypeList;
	}
	
	private List<String> getNamedResourceTypes(String namedResourceNameList) 
	{
		if(namedResourceNameList != null && namedResourceNameList.trim().length() > 0) {
			String[] namedResourceNames = namedResourceNameList.split(";");
			// Arrays.asList gives a fixed-size list backed by the array; it is only iterated here.
			// Names are not trimmed, so surrounding spaces become part of the resource name.
			return Arrays.asList(namedResourceNames);
		}
		else {
			return null;
		}
	}
	
	private Date getExpirationDate(PipelineDictionary dict) 
	{
		Number lockLifetime = (Number)dict.get(DN_LOCK_LIFETIME);
		
		// Lifetime is in seconds; zero, a negative value or no value gives a null expiration date.
		// A value of 300 gives now plus five minutes.
		if(lockLifetime != null && lockLifetime.intValue() > 0) {
			Calendar now = Calendar.getInstance();
			now.add(Calendar.SECOND, lockLifetime.intValue());
			
			return now.getTime();
		}
		else {
			return null;
		}		
	}
	
	private int getLockWaitTimeout(PipelineDictionary dict) 
	{
		final Number lockWaitTimeout = ((Number)dict.get(DN_LOCK_WAIT_TIMEOUT));
		
		if(lockWaitTimeout != null) {
			// Fractional values are truncated by intValue. With no value 0 is passed; what 0 means
			// is up to the lock manager.
			return lockWaitTimeout.intValue();
		}
		else {
			return 0;
		}
	}

	
	private Resource createInstanceResource(final ExtensibleObject instance, final String lockOwnerID) 
	{
		Resource lockResource = new Resource(instance);
		lockResource.setResourceOwner(lockOwnerID);
		
		return lockResource;
	}
	
	private Resource createSystemResource(final Resources systemResourceType, final String lockOwnerID) 
	{
		// System resources are scoped to the site domain, so the same type locked from another
		// site is a different resource.
		Resource lockResource = new Resource(systemResourceType, DomainProvider.getInstance().getSiteDomain());
		lockResource.setResourceOwner(lockOwnerID);
		
		return lockResource;
	}
	
	private Resource createNamedResource(final String namedResourceType, final String lockOwnerID) 
	{
		Resource lockResource = new Resource(namedResourceType);
		lockResource.setResourceOwner(lockOwnerID);
		
		return lockResource;
	}

}
