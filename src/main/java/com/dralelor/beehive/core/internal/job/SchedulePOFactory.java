package com.dralelor.beehive.core.internal.job;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOFactory;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOKey;
import com.dralelor.beehive.core.capi.job.JobTimeCondition;
import com.dralelor.beehive.core.capi.util.UUIDMgr;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The factory for job persisted objects{@link com.dralelor.beehive.core.internal.job.SchedulePO}.
 *
 */
public class SchedulePOFactory extends PersistentObjectPOFactory<SchedulePO> {

	/**
	 * A single marshaller instance is shared by all schedules served by this factory.
	 */
	private final PersistentObjectAttributeMarshaller marshaller = new PersistentObjectAttributeMarshaller();
	
	/**
	 * Marshall a time condition value to a string representation.
	 */
	public String marshallTimeCondition(JobTimeCondition condition) {
		return marshaller.marshall(condition);
	}

	/**
	 * Unmarshall a time condition value from a string representation.
	 */
	JobTimeCondition unmarshallTimeCondition(String value) {
		// The cast assumes the text was written by marshallTimeCondition; any other stored type
		// fails here with a ClassCastException.
		return (JobTimeCondition)marshaller.unmarshall(value);
	}
	
	/**
	 * Marshall a parameter map to a string value.
	 */
	public String marshallJobParameters(Map<String,String> parameters) {
		return marshaller.marshall(parameters);
	}
	
	/**
	 * Unmarshall a parameter map from a string value.
	 * Returns an empty map if the string could not be unmarshalled.
	 */
	@SuppressWarnings("unchecked")
	public Map<String,String> unmarshallJobParameters( String value ) {
		
		LinkedHashMap<String,String> result = null;
		// Any parse or cast failure is discarded and the result stays null, which the fallback
		// below turns into an empty map.
		try {
			// Copying into a LinkedHashMap preserves parameter order and accepts a stored map of
			// any Map type.
			result = new LinkedHashMap<String,String>((Map<String,String>)marshaller.unmarshall(value));
		} catch ( Exception ex ) {
		}
		
		if ( result == null ) {
			result = new LinkedHashMap<String,String>();
		}

		return result;
	}
	
	/**
	 * Creates a {@link SchedulePO} instance and sets the UUID
	 * and domain of the site for this particular persistence specific
	 * instance.
	 */
	public SchedulePO create( final String UUID, final String domainID ) {

		final PersistentObjectPOKey key = new PersistentObjectPOKey( UUID );
		final SchedulePO instance = (SchedulePO) this.getEngine().getPersistenceManager().createObject(
			key, this.getClassDescription() );
		// The domain must be set before postCreate so that creation hooks see the owning domain.
		SchedulePO.domainID.set( instance, domainID );
		instance.postCreate();
		return instance;
	}

	public SchedulePO create(final Domain domain) {

		// A fresh UUID is generated for each call, so repeated calls for the same domain create
		// separate schedules.
		return this.create( UUIDMgr.getInstance().createUUIDString(), domain.getUUID() );
	}

}
