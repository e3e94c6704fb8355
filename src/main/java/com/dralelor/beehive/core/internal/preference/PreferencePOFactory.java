package com.dralelor.beehive.core.internal.preference;

import com.dralelor.beehive.core.capi.common.Factory;
import com.dralelor.beehive.core.internal.domain.DomainPO;

import java.util.Collection;

/**
 * Maintenance service for the entity type "Preference".
 *
 */
public class PreferencePOFactory extends Factory<PreferencePO, PreferencePOKey>
{

	/**
	 * Creates a new PreferencePO with the specified properties.
	 * @param preferenceName The PreferencePO's name.
	 * @param domainPO The domain for this PreferencePO.
	 * @return The new PreferencePO.
	 */
	public PreferencePO create(String preferenceName, DomainPO domainPO)
	{
		// The key takes the domain's UUID, and the relation below is set to the same domain, so
		// the two agree.
		String domainID = domainPO.getUUID();
		
		PreferencePOKey key = new PreferencePOKey(domainID, preferenceName);

		// createObject builds the object under the composite key; the PreferencePOKey constructor
		// rejects a null name or domain ID.
		PreferencePO result = (PreferencePO) getEngine().getPersistenceManager().createObject(key, getClassDescription());
		
		// Sets the required domain relation before postCreate runs.
		PreferencePO.domainPO.set(result, domainPO);
		
		result.postCreate();

		return result;
	}

	/**
	 * Finds all instances of the PreferencePO by the domainID attribute.
	 * @param value A String with a maximum length of 28.
	 * @return A non-null Collection of PreferencePO instances.
	 */
	public Collection<PreferencePO> getObjectsByDomainID(String value)
	{
		// Returns every preference stored for one domain, across all preference names.
		return getEngine().getPersistenceManager().getObjectsByAttribute(value, PreferencePO.domainID.getAttributeDescription(), getClassDescription());
	}

	/**
	 * Finds all instances of the PreferencePO by the preferenceName attribute.
	 * @param value The preference name to search for.
	 * @return A non-null Collection of PreferencePO instances.
	 */
	public Collection<PreferencePO> getObjectsByPreferenceName(String value)
	{
		// Returns the values of one preference across all domains.
		return getEngine().getPersistenceManager().getObjectsByAttribute(value, PreferencePO.preferenceName.getAttributeDescription(), getClassDescription());
	}
	
}
