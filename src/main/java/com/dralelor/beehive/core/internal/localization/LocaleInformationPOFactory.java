/*
 * Creates LocaleInformationPO records and finds them by locale ID through the engine's persistence
 * manager.
 */
package com.dralelor.beehive.core.internal.localization;

import com.dralelor.beehive.core.capi.common.Factory;

import java.util.Collection;

/**
 * Factory Implementation from class {@link LocaleInformationPO}.
 */
public class LocaleInformationPOFactory
	extends Factory<LocaleInformationPO, LocaleInformationPOKey>
{
	public LocaleInformationPO create( String localeID )
	{
		// A null localeID is rejected here by the key constructor with a NullPointerException.
		// postCreate runs on the new instance before it is handed back.
		LocaleInformationPOKey key = new LocaleInformationPOKey( localeID );
		LocaleInformationPO instance =
		    (LocaleInformationPO) getEngine().getPersistenceManager().createObject( key, getClassDescription() );
		instance.postCreate();

		return instance;
	}
	
	/**
	 * Finder for attribute localeID.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public Collection<LocaleInformationPO> getObjectsByLocaleID(String value)
	{
		// Returns the records whose localeID attribute equals value.
		return getEngine().getPersistenceManager().getObjectsByAttribute(value, 
			LocaleInformationPO.localeID.getAttributeDescription(), getClassDescription());
	}
}
