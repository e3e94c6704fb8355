/*
 * Reports who holds the lock on one resource and how long it still lasts, writing a User for the
 * owner and the remaining seconds into the dictionary. The resource comes from the first available
 * of three sources: the Instance dictionary entry, the ResourceTypes configuration value as a
 * resource type of the site domain, or the NamedResources configuration value. If none of these is
 * present, execution fails. execute depends on the lock manager that init looks up.
 */
package com.dralelor.beehive.core.pipelet.locking;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.DomainProvider;
import com.dralelor.beehive.core.capi.domain.ExtensibleObject;
import com.dralelor.beehive.core.capi.lockmanager.LockException;
import com.dralelor.beehive.core.capi.lockmanager.LockMgr;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.user.User;
import com.dralelor.beehive.core.internal.resource.Resource;

import java.util.Date;

/**
 * <p>Queries the current lock holder and expiration date<p>.
 * <p> If neither a local (currently domain specific), nor a global resource lock 
 * exists, no output attributes are set.
 */
public class LookupResource extends Pipelet
{

	public static final String DN_INSTANCE = "Instance";
	public static final String DN_LOCK_LIFETIME = "LockLifetime";
	public static final String DN_LOCK_OWNER = "LockOwner";
	public static final String DN_RESOURCE_TYPE = "ResourceTypes";
	public static final String DN_NAMED_RESOURCE = "NamedResources";	
	
	private LockMgr lockMgr = null;

	@Override
	public int execute(PipelineDictionary dict) throws SystemException, PipeletExecutionException
	{
		Resource lookupResource = null;
		
		final ExtensibleObject instance = (ExtensibleObject) dict.get(DN_INSTANCE);
		if (instance != null) {
			lookupResource = new Resource(instance);
		}
		
		// ResourceTypes and NamedResources are read from the pipelet configuration, not from the
		// dictionary, and each counts only when no earlier source has already built the resource.
		final String resourceTypeName = (String)getConfiguration().get(DN_RESOURCE_TYPE);
		if (resourceTypeName != null && resourceTypeName.trim().length() > 0 && lookupResource == null) {
			lookupResource = new Resource(Resource.getResourceType(resourceTypeName), DomainProvider.getInstance().getSiteDomain());
		}
		
		final String namedResource = (String)getConfiguration().get(DN_NAMED_RESOURCE);
		if (namedResource != null && namedResource.trim().length() > 0 && lookupResource == null) {
			lookupResource = new Resource(namedResource);
		}
		
		if (lookupResource == null) 
		{
			throw new PipeletExecutionException("Mandatory input for creating lookup resource not available.");
		}

		try	{
			
			final Date expirationDate = lockMgr.getExpirationDate(lookupResource);
			final String ownerID = lockMgr.getOwner(lookupResource);
			// Each output is written only when the lock manager returns a value for it, so a
			// resource without a lock leaves the dictionary unchanged.
			if(ownerID != null)
			{
				dict.put(DN_LOCK_OWNER, new User(ownerID));
			}
			if(expirationDate != null)
			{
				// The remaining lifetime is truncated to whole seconds. An expiration 90500 ms
				// ahead gives 90, and one that has already passed gives zero or a negative value.
				long remainingLifeTime = expirationDate.getTime()-System.currentTimeMillis();
		        remainingLifeTime = remainingLifeTime / 1000l;
				dict.put(DN_LOCK_LIFETIME, new Integer((int)remainingLifeTime));
			}
        } 
		catch (LockException e)
		{
			// Lookup failures are only logged as warnings, and the pipelet still continues with
			// PIPELET_NEXT.
			Logger.log(LogScope.WARN, "core", this, "Could not lookup owner or expiration date of resource: "+lookupResource, e);	
		}
		
		return PIPELET_NEXT;
	}

	@Override
	public void init()
	{
		lockMgr = (LockMgr) NamingMgr.getInstance().lookupManager("LockMgr");			
	}
	
	

}
