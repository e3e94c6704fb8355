package com.dralelor.component.foundation.capi.util;

import com.dralelor.beehive.core.capi.common.SystemException;

/**
 * Persistent object pointer are the result from low level attribute queries, and contain information
 * to identify the corresponding persistent object. A persistent object is identified by means of a
 * unique uuid scoped by a home name. This information is used by specialized persistent object resolver 
 * to resolve the actual persistent objects identified by this pointer. 
 * 
 */
public interface PersistentObjectPointer
{
	/**
	 * Returns the id of the persistent object this pointer points to.
	 * 
	 * @return String the id of the persistent object this pointer points to.
	 * 
	 * @throws SystemException specific error occurred.
	 */
	public String getPersistentObjectID() throws SystemException;
	
	/**
	 * Returns the name of the persistent object home this pointer points to, which is
	 * the name under which the entity was registered in the factory mgr. Scoping the id
	 * of this pointer with this home, uniquely identifies an persistent object.
	 * 
	 * @return String the name of the persistent object home this pointer points to.
	 * 
	 * @throws SystemException specific error occurred.
	 */
	public String getPOHomeName() throws SystemException;
}
