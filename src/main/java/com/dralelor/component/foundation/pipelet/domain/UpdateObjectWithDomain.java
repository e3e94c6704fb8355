package com.dralelor.component.foundation.pipelet.domain;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.PersistentObject;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;

import java.util.Iterator;

/**
 * Pipelet that assigns a domain to a single object, to every object of an iterator, or to both. It
 * always returns PIPELET_NEXT.
 */
public class UpdateObjectWithDomain extends Pipelet {

	/**
	 * IO dictionary parameter: Name of the object to update
	 */
	public static final String IO_OBJECT_NAME = "Object";

	/**
	 * IO dictionary parameter: Name of the domain to add
	 */
	public static final String IO_DOMAIN_NAME = "Domain";

	/**
	 * IO dictionary parameter:
	 * Name of an iterator that contains a collection of objects
	 */
	public static final String IO_OBJECTS_NAME = "Objects";


	/**
	 * @see Pipelet#init() method of one-time initialization
	 */
	@Override
	public void init() throws PipelineInitializationException, SystemException {
	}

	/**
	 * @see Pipelet#execute(PipelineDictionary) method of main execution time
	 *      run.
	 */
	@Override
	public int execute(PipelineDictionary dict) throws PipeletExecutionException, SystemException {
		PersistentObject object = (PersistentObject) dict
				.get(IO_OBJECT_NAME);
		Domain domain = (Domain) dict.get(IO_DOMAIN_NAME);
		// The iterator is consumed by this call. A pipeline that needs the objects again must
		// supply a fresh iterator.
		Iterator objects = (Iterator) dict.get(IO_OBJECTS_NAME);

		// A missing object or domain is skipped silently rather than reported.
		if (object != null && domain != null) {
			object.setDomain(domain);
		}

		if (objects != null) {
			// The iterator is walked to the end even when domain is null, so it is drained whether
			// or not anything is updated.
			while (objects.hasNext()) {
				PersistentObject po = (PersistentObject) objects
						.next();
				if (domain != null) {
					po.setDomain(domain);
				}

			}
		}

		return PIPELET_NEXT;
	}
}
