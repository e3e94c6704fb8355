package com.dralelor.beehive.core.rapi.staging;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOFactory;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOKey;
import com.dralelor.beehive.core.capi.util.UUIDMgr;
import com.dralelor.beehive.orm.capi.common.ORMQueryCollection;

/**
 * The specialized factory for instances of {@link com.dralelor.beehive.core.rapi.staging.TargetSystemPO}.
 */
public class TargetSystemPOFactory extends PersistentObjectPOFactory<TargetSystemPO>
{

	/**
	 * Returns a new instance of {@link TargetSystemPO}.
	 * 
	 * @param	UUID	the Universally Unique IDentifier (UUID).
	 * @param	domainID the domain ID of the target system.
	 * @param	name the name of the target system.
	 * @param	clusterID the cluster id of the target system.
	 * @param	webServerUrl the URL of the web server of the target system.
	 * @param	versionNumber the version number of the target system.
	 * 
	 * @return	instance
	 */
	public TargetSystemPO create(String UUID, String domainID, String name, String clusterID, String webServerUrl, String versionNumber)
	{
		// The UUID becomes the primary key, so reusing an existing UUID collides with a stored
		// row.
		PersistentObjectPOKey key = new PersistentObjectPOKey(UUID);
		// Attributes are set after creation and before postCreate, so every required attribute
		// must be filled here first.
		TargetSystemPO instance = (TargetSystemPO) getEngine().getPersistenceManager().createObject(key, getClassDescription());
		TargetSystemPO.domainID.set(instance, domainID);
		TargetSystemPO.name.set(instance, name);
		TargetSystemPO.clusterID.set(instance, clusterID);
		TargetSystemPO.webServerUrl.set(instance, webServerUrl);
		TargetSystemPO.versionNumber.set(instance, versionNumber);
		
		// Called last so that any creation logic sees the fully populated object.
		instance.postCreate();
		return instance;
	}

	/**
	 * Returns a new instance of {@link TargetSystemPO}.
	 * 
	 * @param	domain the domain of the new target system.
	 * @param	name the name of the target system.
	 * @param	clusterID the cluster id of the target system.
	 * @param	url the URL of the web server of the target system.
	 * @param	versionNumber the version number of the target system.
	 * 
	 * @return	instance
	 */
	public TargetSystemPO create(Domain domain, String name, String clusterID, String url, String versionNumber)
	{
		// Creates a new UUID per call, so repeated calls give separate target systems even with
		// identical data; a null domain raises NullPointerException.
		return create( UUIDMgr.getInstance().createUUIDString(), domain.getUUID(), name, clusterID, url, versionNumber);
	}

	/**
	 * Returns all the target system objects based on their name.
	 * 
	 * @param	value the name.
	 * 
	 * @return	all the target system objects based on their name.
	 */
	public ORMQueryCollection<TargetSystemPO> getObjectsByName(String value)
	{
		// Exact match on the name attribute; several rows may share a name, and an empty
		// collection means none match.
		return getEngine().getPersistenceManager().getObjectsByAttribute(value,TargetSystemPO.name.getAttributeDescription(),getClassDescription());
	}
}
