package com.dralelor.beehive.core.internal.preference;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOFactory;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOKey;
import com.dralelor.beehive.core.capi.util.UUIDMgr;

import java.util.Collection;

/**
 *
 * A factory to create and find {@link PreferenceGroupPO} objects.
 *
 */
public class PreferenceGroupPOFactory extends PersistentObjectPOFactory<PreferenceGroupPO>
{

	/**
	 * Creates a PreferenceGroupPO with the specified UUID and attribute values.
	 *
	 * @param uuid The object's UUID. Must be unique.
	 * @param domainUuid The UUID of the domain this preference group belongs to.
	 * @param groupName The group's name.
	 * @param domainTypeMask The mask that defines which domain types this group applies to.
	 * @return The new PreferenceGroupPO.
	 */
	public PreferenceGroupPO create(String uuid, String domainUuid, String groupName, int domainTypeMask)
	{
		PersistentObjectPOKey key = new PersistentObjectPOKey(uuid);

		// The object is created first so the required attributes can be set on it before
		// postCreate runs.
		PreferenceGroupPO result = (PreferenceGroupPO) getEngine().getPersistenceManager().createObject(key, getClassDescription());
		// domainID is inherited from ExtensibleObjectPO; it ties the group to its owning domain.
		PreferenceGroupPO.domainID.set(result, domainUuid);
		PreferenceGroupPO.groupName.set(result, groupName);
		PreferenceGroupPO.domainTypeMask.set(result, domainTypeMask);
		// postCreate runs only after all required attributes are set, so any logic in it sees a
		// complete object.
		result.postCreate();
		return result;
	}

	/**
	 * Creates a PreferenceGroupPO connected to the specified domain, with the specified group name and
	 * domain type mask, and assigns a system generated UUID.
	 *
	 * @param aDomain The domain this preference group belongs to.
	 * @param groupName The group's name.
	 * @param domainTypeMask The mask that defines which domain types this group applies to.
	 * @return The new PreferenceGroupPO.
	 */
	public PreferenceGroupPO create(Domain aDomain, String groupName, int domainTypeMask)
	{
		// Uses a newly generated UUID, so this overload never collides with an existing group.
		// Callers that pass their own UUID to the other overload must keep it unique themselves.
		return create(UUIDMgr.getInstance().createUUIDString(), aDomain.getUUID(), groupName, domainTypeMask);
	}

	/**
	 * Retrieves all {@link PreferenceGroupPO}s by group name, if any.
	 * @param value The group name to search for.
	 * @return All {@link PreferenceGroupPO}s with the specified group name.
	 */
	public Collection<PreferenceGroupPO> getObjectsByGroupName(String value)
	{
		// Group names are not unique, so this may return several groups or an empty collection.
		return getEngine().getPersistenceManager().getObjectsByAttribute(value, PreferenceGroupPO.groupName.getAttributeDescription(), getClassDescription());
	}

	/**
	 * Retrieves all registered {@link PreferenceGroupPO}s.
	 * @return All {@link PreferenceGroupPO}s.
	 */
	public Collection<PreferenceGroupPO> getAllGroups()
	{
		// Loads every group of this class across all domains, without any filter.
		return getEngine().getPersistenceManager().<PreferenceGroupPO> getAllObjects(getClassDescription());
	}
}
