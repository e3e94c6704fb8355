package com.dralelor.beehive.core.internal.url;

import com.dralelor.beehive.core.capi.domain.AVContext;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOFactory;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOKey;
import com.dralelor.beehive.core.capi.util.UUIDMgr;

/**
 * Factory class for creating the <code>URLLocaleMappingPO</code>
 * instances.<p/>
 * 
 *
 */
public class URLLocaleMappingPOFactory
       extends PersistentObjectPOFactory<URLLocaleMappingPO>
{

    /**
     * Creates a new URLLocaleMappingPO attached to provided domain object.
	 *
	 * @param domain The domain to which the mapping is attached
	 * @param context The context to which the mapping is attached, may be null
	 * @return the created persistent object
     */
	public URLLocaleMappingPO create(Domain domain, AVContext context)
	{
		// A fresh UUID is generated for each call; a null context stores a null context ID, while
		// a null domain throws NullPointerException.
		return create(UUIDMgr.getInstance().createUUIDString(), domain.getUUID(), ((context!=null)?context.getContextID():null)); 
	}

    /**
     * Creates a new URLLocaleMappingPO attached to domain with provided ID.
	 *
	 * @param uuid The UUID of the URLLocaleMapping to create
	 * @param domainID The ID of the domain to which the mapping is attached
	 * @param contextID The ID of the context to which the mapping is attached
	 * @return the created persistent object
     */
	public URLLocaleMappingPO create(String uuid, String domainID, String contextID)
	{
		// The key is built from the caller's UUID, so a UUID that is already in use is passed
		// straight to the persistence manager.
		PersistentObjectPOKey poKey 
				= new PersistentObjectPOKey(uuid);
		URLLocaleMappingPO instance = (URLLocaleMappingPO) 
				getEngine().getPersistenceManager().createObject(poKey, getClassDescription());
		
	    // Domain and context are set before postCreate, so postCreate already sees them.
	    URLLocaleMappingPO.domainID.set(instance, domainID);
	    URLLocaleMappingPO.contextID.set(instance, contextID);
	    instance.postCreate();
		return instance;		
	}	
	
}
