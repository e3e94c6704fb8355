/*
 * Lets callers fetch or remove objects by a plain UUID string by wrapping it in a
 * PersistentObjectPOKey, and lists objects of this factory's class whose domainID matches a given
 * value through the persistence manager.
 */
package com.dralelor.beehive.core.capi.domain;

import com.dralelor.beehive.core.capi.common.Factory;

import java.util.Collection;

/**
 * Factory providing additional methods beyond the inherited ORM mechanisms
 * to support querying of PersistentObjects.
 * 
 */
public class PersistentObjectPOFactory<T extends PersistentObjectPO> extends Factory< T, PersistentObjectPOKey>
{
    
    
    @SuppressWarnings("unchecked")
    public T getObjectByPrimaryKey(String aUUID)
    {
        // A null UUID throws NullPointerException in the key constructor before any lookup runs.
        return this.getObjectByPrimaryKey(new PersistentObjectPOKey(aUUID));
    }
    
    
    public void remove(String aUUID)
    {
        this.remove( new PersistentObjectPOKey(aUUID) );
    }
    
    
    public Collection<T> getObjectsByDomainID(String aDomainID)
    {
        // Passes useCache as false.
        return this.getObjectsByDomainID(aDomainID,false);
    }
    

    public Collection<T> getObjectsByDomainID(String aDomainID, boolean useCache)
    {
        // Matches on the domainID attribute, limited to this factory's class description.
        return this.getEngine().getPersistenceManager().getObjectsByAttribute(
        		aDomainID,
        		PersistentObjectPO.domainID.getAttributeDescription(),
                this.getClassDescription(),
                useCache );
    }
}
