/*
 * Marks the object type definition given in the pipeline dictionary for deletion through the
 * metadata manager, rather than removing it at once. A missing input throws a
 * PipeletExecutionException; otherwise the next exit is always taken.
 */
package com.dralelor.beehive.core.pipelet.domain.meta;

import com.dralelor.beehive.core.capi.domain.meta.MetaDataMgr;
import com.dralelor.beehive.core.capi.domain.meta.ObjectTypeDefinition;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;

public class RemoveObjectTypeDefinition
extends Pipelet
{
	// Mandatory input parameter.
	public static final String DN_OBJECT_TYPE_DEFINITION = "ObjectTypeDefinition";
	
	/* (non-Javadoc)
	 * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#execute(com.dralelor.beehive.core.capi.pipeline.PipelineDictionary)
	 */
	@Override
	public int execute( PipelineDictionary dict )
		throws PipeletExecutionException
	{
		// Decode mandatory input parameter.
		ObjectTypeDefinition objectTypeDefinition = (ObjectTypeDefinition) dict.get(DN_OBJECT_TYPE_DEFINITION);
		if (null == objectTypeDefinition)
			throw new PipeletExecutionException("Mandatory input parameter '" + DN_OBJECT_TYPE_DEFINITION + "' not available in pipeline dictionary.");

		// Retrieve domain projection.
		MetaDataMgr metaDataMgr = (MetaDataMgr) NamingMgr.getInstance().lookupManager("MetaDataMgr");

		// Mark object type definition for deletion.
		metaDataMgr.markToBeDeleted(objectTypeDefinition);

		// Nothing is written back to the dictionary; what marking entails for the definition is
		// left to the metadata manager.
		return PIPELET_NEXT;
	}
}
