/*
 * Creates and finds StagingTablePO records through the engine's persistence manager. create makes
 * the object under a key built from the given UUID, sets the domain ID and table name, and only
 * then calls postCreate. getObjectsByTableName queries on the tableName attribute description.
 */
package com.dralelor.beehive.core.internal.staging;

import com.dralelor.beehive.core.capi.domain.PersistentObjectPOFactory;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOKey;
import com.dralelor.beehive.orm.capi.common.ORMQueryCollection;

public class StagingTablePOFactory extends PersistentObjectPOFactory<StagingTablePO> {

	public StagingTablePO create(final String UUID, final String domainID, final String tableName) {
		PersistentObjectPOKey key = new PersistentObjectPOKey(UUID);

		StagingTablePO instance = (StagingTablePO) getEngine().getPersistenceManager().createObject(key, getClassDescription());

		// Both attributes are set on the new instance before postCreate is called on it.
		StagingTablePO.domainID.set(instance, domainID);
		StagingTablePO.tableName.set(instance, tableName);

		instance.postCreate();

		return instance;
	}

	public ORMQueryCollection<StagingTablePO> getObjectsByTableName(String tableName) {
		// The first argument is the value to match, and the tableName accessor supplies which
		// attribute is searched.
		return getEngine().getPersistenceManager().getObjectsByAttribute(tableName, StagingTablePO.tableName.getAttributeDescription(), getClassDescription());
	}
}
