package com.dralelor.beehive.core.internal.log4j;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOFactory;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOKey;
import com.dralelor.beehive.core.capi.util.UUIDMgr;

/**
 * Creates LogCategoryPO rows with their owning configuration set.
 */
public class LogCategoryPOFactory extends PersistentObjectPOFactory<LogCategoryPO>
{
	/**
	 * Create an instance of LogCategoryPO.
	 * 
	 * @param UUID
	 *            The object UUID
	 * @param domainID
	 *            The UUID of the owning domain
	 * @param id
	 * @param logLevel
	 * @param logConfigPO
	 *            A log configuration to which this category is assigned
	 * @return an instance of LogCategoryPO
	 */
	public LogCategoryPO create(String UUID, String domainID, String id, String logLevel, LogConfigPO logConfigPO)
	{
		// The UUID is the primary key and must not already exist.
		PersistentObjectPOKey key = new PersistentObjectPOKey(UUID);
		LogCategoryPO instance = (LogCategoryPO) getEngine().getPersistenceManager().createObject(key,
				getClassDescription());

		// The relation is set before the plain attributes; the enabled flag is left at its default
		// of false.
		LogCategoryPO.logConfigPO.set(instance, logConfigPO);
		LogCategoryPO.domainID.set(instance, domainID);

		LogCategoryPO.id.set(instance, id);
		LogCategoryPO.logLevel.set(instance, logLevel);

		// Runs the creation hooks only after every required attribute is set.
		instance.postCreate();

		return instance;
	}

	/**
	 * Create an instance of LogCategoryPO.
	 * 
	 * @param domain
	 *            The owning domain
	 * @param id
	 * @param logLevel
	 * @param logConfigPO
	 * @return an instance of LogCategoryPO
	 */
	public LogCategoryPO create(Domain domain, String id, String logLevel, LogConfigPO logConfigPO)
	{
		// Generates a fresh UUID and takes the owning domain's UUID.
		return create(UUIDMgr.getInstance().createUUIDString(), domain.getUUID(), id, logLevel, logConfigPO);
	}
}
