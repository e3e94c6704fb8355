package com.dralelor.beehive.core.internal.job;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOFactory;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOKey;
import com.dralelor.beehive.core.capi.util.UUIDMgr;

public class JobStatisticPOFactory
	extends PersistentObjectPOFactory<JobStatisticPO>
{
	/**
	 * Standard object factory implementation. Creates a persistent object and assigns standard
	 * attribute values.
	 * 
	 * @param UUID The uid of the newly created object
	 * @param domainID The uid of the domain
	 * @return The newly created JobStatisticPO instance.
	 */
	public JobStatisticPO create ( final String UUID, final String domainID )
	{
		PersistentObjectPOKey key = new PersistentObjectPOKey ( UUID );

		// The domain ID is set on the new instance before postCreate is called.
		JobStatisticPO instance = ( JobStatisticPO ) getEngine ().getPersistenceManager ().createObject ( key, getClassDescription () );

		JobStatisticPO.domainID.set ( instance, domainID );
		instance.postCreate ();

		return instance;
	}



	/**
	 * Each call generates a fresh UUID, so calling it twice creates two separate objects.
	 */
	public JobStatisticPO create ( Domain domain )
	{
		return create ( UUIDMgr.getInstance ().createUUIDString (), domain.getUUID () );
	}
}
