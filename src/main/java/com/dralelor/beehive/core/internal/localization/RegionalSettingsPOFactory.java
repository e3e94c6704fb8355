/*
 * Creates regional-settings persistent objects keyed by a UUID and holding a domain ID and a
 * locale ID. Each convenience overload makes a fresh UUID string and funnels into the
 * three-argument create, which asks the persistence manager for a new object and sets both fields.
 * The locale-record overload takes its domain from the system domain, found through the naming
 * manager.
 */
package com.dralelor.beehive.core.internal.localization;

import com.dralelor.beehive.core.capi.common.CreateException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOFactory;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOKey;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.util.UUIDMgr;

public class RegionalSettingsPOFactory extends PersistentObjectPOFactory<RegionalSettingsPO> 
{

	
	
	public RegionalSettingsPO create(String domainID, String localeID) throws CreateException
	{
		String uuid = UUIDMgr.getInstance().createUUIDString();
		return create(uuid, domainID, localeID);
	}
	
	public RegionalSettingsPO create(LocaleInformationPO aFWLocale) throws CreateException
	{
		String uuid = UUIDMgr.getInstance().createUUIDString();
		DomainMgr domainMgr = (DomainMgr) NamingMgr.getInstance().lookupManager("DomainMgr");
		return create(uuid, domainMgr.getSystemDomain().getUUID(), aFWLocale.getLocaleID());
	}
	
	
	public RegionalSettingsPO create(String UUID, String domainID, String localeID)
	{
		PersistentObjectPOKey key = new PersistentObjectPOKey(UUID);
		RegionalSettingsPO instance = (RegionalSettingsPO) getEngine().getPersistenceManager().createObject(key, getClassDescription());
		
		RegionalSettingsPO.domainID.set(instance, domainID);
		RegionalSettingsPO.localeID.set(instance, localeID);

		// postCreate runs only after both fields are set, so it sees the final domain and locale
		// IDs.
		instance.postCreate();
		
		return instance;
	}
	
	public RegionalSettingsPO create(Domain domain, String localeID)	{
		return create(UUIDMgr.getInstance().createUUIDString(), domain.getUUID(), localeID);
	}
}
