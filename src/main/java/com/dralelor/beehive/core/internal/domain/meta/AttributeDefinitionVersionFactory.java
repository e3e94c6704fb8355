package com.dralelor.beehive.core.internal.domain.meta;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOFactory;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOKey;
import com.dralelor.beehive.core.capi.util.UUIDMgr;

/**
 * Factory for attribute definition versions.
 */
public class AttributeDefinitionVersionFactory extends PersistentObjectPOFactory<AttributeDefinitionVersion>
{

	/**
	 * Creates a version with the given UUID.
	 * 
	 * @param UUID
	 * @param domainID
	 * @param versionNumber
	 * @param attributeDefinition
	 * 
	 * @return the new version
	 */
	public AttributeDefinitionVersion create( String UUID, String domainID, int versionNumber,
			ObjectAttributeDefinitionPO attributeDefinition )
	{

		// The caller supplies the UUID, so it must not belong to an existing version.
		PersistentObjectPOKey key = new PersistentObjectPOKey( UUID );
		AttributeDefinitionVersion instance = (AttributeDefinitionVersion) getEngine().getPersistenceManager()
				.createObject( key, getClassDescription() );

		// Only the domain, version number and owning definition are set; the value type and flags
		// stay unset until assigned later.
		AttributeDefinitionVersion.domainID.set( instance, domainID );

		AttributeDefinitionVersion.versionNumber.set( instance, versionNumber );

		AttributeDefinitionVersion.attributeDefinition.set( instance, attributeDefinition );

		// postCreate runs only after the required fields are set.
		instance.postCreate();

		return instance;
	}

	/**
	 * Creates a version with a new UUID.
	 * 
	 * @param domain
	 * @param versionNumber
	 * @param attributeDefinition
	 * 
	 * @return the new version
	 */
	public AttributeDefinitionVersion create( Domain domain, int versionNumber,
			ObjectAttributeDefinitionPO attributeDefinition )
	{
		return create( UUIDMgr.getInstance().createUUIDString(), domain.getUUID(), versionNumber, attributeDefinition );
	}

}
