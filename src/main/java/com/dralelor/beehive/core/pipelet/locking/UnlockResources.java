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
import java.util.Collection;
import java.util.List;

/**
 * This pipelet unlocks resources, that are either locked by instances,
 * system resources or named resources.
 *
 */
public class UnlockResources extends Pipelet {

	/**
	 * DN_SYSTEM_RESOURCES is the name of the {@link #UnlockResources} input parameter
	 * for specifying the resource types of system resources that shall be unlocked.
	 * The input string contains one or more system resource names separated by ';'. 
	 * For possible values see {@link SystemResources}
	 */
	public final static String DN_SYSTEM_RESOURCES = "SystemResources";

	/**
	 * DN_LOCK_GROUP_ID is the name of the {@link #UnlockResources} input parameter
	 * to specify the group ID to be unlocked in a single call.
	 */
	public final static String DN_LOCK_GROUP_ID = "LockGroupID";

	
	/**
	 * DN_INSTANCE is the name of the {@link #UnlockResources} input parameter
	 * to specify a known instance that shall be unlocked.
	 */
	public final static String DN_INSTANCE = "Instance";

	/**
	 * DN_INSTANCES is the name of the {@link #UnlockResources} input parameter
	 * for specifying a collection of known instances that shall be unlocked.
	 */
	public final static String DN_INSTANCES = "Instances";
	
	/**
	 * DN_NAMED_RESOURCES is the name of the {@link #UnlockResources} input parameter
	 * to specify the named resource that shall be unlocked. One or more named resource can be
	 * specified as input string. Named resources are separated by ';'.
	 * <br/>
	 */
	public final static String DN_NAMED_RESOURCES = "NamedResources";	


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
		// Must match the setting used by LockResources, because global mode clears owners and a
		// resource must match how it was locked to be found.
		cfg_lockGlobal = Boolean.valueOf((String)getConfiguration().get(CN_LOCK_GLOBAL)).booleanValue();
		lockMgr = (LockMgr) NamingMgr.getInstance().lookupManager("LockMgr");		
	}
	
	
	@Override
	public int execute(final PipelineDictionary dict)
	{
		List<Resource> unlockResourceList = new ArrayList<Resource>(); 
		
		String lockOwnerID = null;
				
		// Without a current user the owner ID is null, as when locking.
		User lockOwner = (User)dict.get("CurrentUser");
		
		if(lockOwner != null)
		{
			lockOwnerID = lockOwner.getID();
		}
		
		// The list of instances that shall be unlocked in this pipelet
		Collection<?> instances = (Collection<?>) dict.get(DN_INSTANCES);
		
		if(instances != null && !instances.isEmpty()) {
			for (final Object lockInstance : instances)
			{
				// Every element must be an ExtensibleObject; any other element throws
				// ClassCastException.
				unlockResourceList.add(createInstanceResource((ExtensibleObject) lockInstance,lockOwnerID));
			}
		}

		// A single instance that shall be unlocked in this pipelet
		ExtensibleObject instance = (ExtensibleObject) dict.get(DN_INSTANCE);
		if(instance != null)
		{
			unlockResourceList.add(createInstanceResource(instance,lockOwnerID));
		}	
		
		List<SystemResources> systemResourceTypeList = getSystemResourceTypes((String)dict.get(DN_SYSTEM_RESOURCES));
		if(systemResourceTypeList != null && !systemResourceTypeList.isEmpty()) {
			for (SystemResources systemResourceType : systemResourceTypeList)
			{
				unlockResourceList.add(createSystemResource(systemResourceType,lockOwnerID));
			}
		}
		
		List<String> namedResourceTypeList = getNamedResourceTypes((String)dict.get(DN_NAMED_RESOURCES));
		if(namedResourceTypeList != null && !namedResourceTypeList.isEmpty()) {
			for (String namedResourceType : namedResourceTypeList)
			{
				unlockResourceList.add(createNamedResource(namedResourceType,lockOwnerID));
			}
		}
		
		
		// Clearing owner and domain here mirrors LockResources so the resources built here
		// describe the same global locks.
		if (cfg_lockGlobal)
		{
			for (Resource resource : unlockResourceList)
			{
				resource.setStealResource(false);
				resource.setResourceOwner(null);
				resource.setResourceOwnerDomainID(null);
			}
		}
		
		String lockGroupID = (String)dict.get(DN_LOCK_GROUP_ID);
		try
		{
			LockResult result = null;
			// A group ID takes precedence: when present, the resources collected above are built
			// but never unlocked.
			if (lockGroupID != null)
        {
				result = lockMgr.unlockByGroup(lockGroupID);
        } else if (!unlockResourceList.isEmpty())
        {
				result = lockMgr.unlock(unlockResourceList);
        }
			// Partial failures are only logged; the pipelet always returns 1, even after a
			// LockException.
			if (result != null && !result.isComplete())
			{
				Logger.log(LogScope.ERROR, "core", this, "ISH-CORE-2681", result.getFailedLocks());
			}
		} catch (LockException e) {
			Logger.log(LogScope.ERROR, "core", this, "ISH-CORE-2662", e);
		}
		return PIPELET_NEXT;
		
	}
	
	/**
	 * Parses the parameter DN_SYSTEM_RESOURCES and converts the resource names into a 
	 * list of {@link SystemResources} objects.
	 * 
	 * @param systemResourceNameList list of system resource names separated by ';'
	 * @return list of SystemResources objects, or null if no names are given
	 */
	private List<SystemResources> getSystemResourceTypes(String systemResourceNameList) 
	{
		List<SystemResources> systemResourceTypeList = null;
		
		if(systemResourceNameList != null && systemResourceNameList.trim().length() > 0) {
			// Unlike the named resources, blanks around ';' are not trimmed, and an unknown name
			// makes valueOf throw IllegalArgumentException before anything is unlocked.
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
			// Fixed-size list backed by the split array; entries keep any surrounding spaces, so
			// they must match the names used when locking.
			return Arrays.asList(namedResourceNames);
		}
		else {
			return null;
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
		// Scoped to the current site domain, so this unlocks only the system resource locked under
		// that same domain.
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
