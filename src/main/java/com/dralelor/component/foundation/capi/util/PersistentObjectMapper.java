package com.dralelor.component.foundation.capi.util;

import com.dralelor.beehive.core.capi.common.Factory;
import com.dralelor.beehive.core.capi.common.FinderException;
import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOKey;
import com.dralelor.beehive.core.capi.naming.NamingMgr;

import java.util.HashMap;

/**
 * A generic PersistentObject resolver that can handle persistent object resolution when one
 * or more PersistentObjectPointers are involved.
 * 
 */
public class PersistentObjectMapper implements ObjectMapper
{
	/**
	 * Caches factories by home name so each name is looked up once per mapper; the map is not
	 * synchronized.
	 */
	private HashMap ejbHomeCache = null;
	
	public PersistentObjectMapper()
	{
		this.ejbHomeCache = new HashMap(1);
	}
	
	@Override
	public Object resolve(Object source)
	{
		if (!(source instanceof PersistentObjectPointer))
		{
			// Anything that is not a pointer, null included, maps to null.
			return null;
		}
		
		PersistentObjectPointer pointer = (PersistentObjectPointer)source;
		
		try
		{
			String homeName = pointer.getPOHomeName();
			
			if (homeName == null)
			{
				return null;
			}

			// Attempt to get factory from cache
			Factory factory = (Factory)this.ejbHomeCache.get(homeName);
			
			// If factory not in cache, do lookup
			if (factory == null)
			{
				// Will throw exception or return null if home doesn't exist
				factory = NamingMgr.getInstance().lookupFactory(homeName);
				
				// No exception was thrown nor was null returned, so add factory to cache
				if (factory != null)
				{
					this.ejbHomeCache.put(homeName, factory);
				}
				else
				{
					// Failed lookups are not cached, so they are tried again on the next call.
					return null;
				}
			}

			// Build a primary key of the factory's key class from the pointer's object ID
			PersistentObjectPOKey key = (PersistentObjectPOKey)factory.getClassDescription().getPrimaryKeyClass().newInstance();
			key.setUUID(pointer.getPersistentObjectID());
			
			// Return object found by primary key
			return factory.getObjectByPrimaryKey(key);
		}
		catch (SystemException nex)
		{
			// Ignored exception
			return null;
		}
		catch (InstantiationException nex)
		{
			// Ignored exception
			return null;
		}
		catch (IllegalAccessException nex)
		{
			// Ignored exception
			return null;
		}
		catch (FinderException nex)
		{
			// Ignored exception
			return null;
		}	
	}
}
