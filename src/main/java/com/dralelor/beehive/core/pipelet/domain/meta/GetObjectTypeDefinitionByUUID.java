/*
 * Reads a UUID string from the pipeline dictionary, asks the metadata manager obtained through the
 * naming manager for the object type definition with that UUID, and stores it under the
 * ObjectTypeDefinition key. A missing UUID aborts with an exception, while an unknown UUID only
 * takes the error exit, so a pipeline can tell a wiring problem from a failed lookup.
 */
package com.dralelor.beehive.core.pipelet.domain.meta;

import com.dralelor.beehive.core.capi.domain.meta.MetaDataMgr;
import com.dralelor.beehive.core.capi.domain.meta.ObjectTypeDefinition;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;

public class GetObjectTypeDefinitionByUUID
extends Pipelet {

	// Mandatory  input parameter.
	public static final String DN_UUID                        = "UUID";
	// Optional output parameter.
	public static final String DN_OBJECT_TYPE_DEFINITION      = "ObjectTypeDefinition";
	
	/** (non-Javadoc)
	 * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#execute(com.dralelor.beehive.core.capi.pipeline.PipelineDictionary)
	 **/
	public int execute(PipelineDictionary dict) throws PipeletExecutionException
	{
		// Decode mandatory input parameters.
		String paramUUID = (String) dict.get(DN_UUID);
		// Only a null value reaches this check; an entry of another type already fails at the
		// String cast above with a ClassCastException.
		if (null == paramUUID)
			throw new PipeletExecutionException("Mandatory input parameter '" + DN_UUID + "' not available in pipeline dictionary.");

		// Retrieve domain projection.
		MetaDataMgr metaDataMgr = (MetaDataMgr) NamingMgr.getInstance().lookupManager("MetaDataMgr");

		// Locate specified object type definition.
		ObjectTypeDefinition objectTypeDefinition = metaDataMgr.getObjectTypeDefinition(paramUUID);
		// On a miss nothing is written, so any ObjectTypeDefinition entry already in the
		// dictionary is left untouched by this pipelet.
		if (objectTypeDefinition == null)
			return PIPELET_ERROR;

		// Pass object type definition to dictionary.
		dict.put(DN_OBJECT_TYPE_DEFINITION, objectTypeDefinition);

		return PIPELET_NEXT;
	}
}
