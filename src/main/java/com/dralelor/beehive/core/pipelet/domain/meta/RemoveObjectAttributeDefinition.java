/*
 * Marks the attribute definition taken from the pipeline dictionary for deletion through the
 * metadata manager, unless it is a key attribute. A missing input throws. A key attribute is left
 * alone without any error, and the pipelet still takes the next exit.
 */
package com.dralelor.beehive.core.pipelet.domain.meta;

import com.dralelor.beehive.core.capi.domain.meta.MetaDataMgr;
import com.dralelor.beehive.core.capi.domain.meta.ObjectAttributeDefinition;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;

public class RemoveObjectAttributeDefinition
extends Pipelet
{
	// Mandatory input parameter.
	public static final String DN_OBJECT_ATTRIBUTE_DEFINITION = "ObjectAttributeDefinition";
	
	/** (non-Javadoc)
	 * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#execute(com.dralelor.beehive.core.capi.pipeline.PipelineDictionary)
	 **/
	public int execute(PipelineDictionary dict) throws PipeletExecutionException
	{
		// Decode mandatory input parameter.
		ObjectAttributeDefinition objectAttributeDefinition = (ObjectAttributeDefinition) dict.get(DN_OBJECT_ATTRIBUTE_DEFINITION);
		if (null == objectAttributeDefinition)
			throw new PipeletExecutionException("Mandatory input parameter '" + DN_OBJECT_ATTRIBUTE_DEFINITION + "' not available in pipeline dictionary.");

		// Retrieve domain projection.
		MetaDataMgr metaDataMgr = (MetaDataMgr) NamingMgr.getInstance().lookupManager("MetaDataMgr");

		
		//key attributes cannot be removed
		if (!objectAttributeDefinition.isKey())
			metaDataMgr.markToBeDeleted(objectAttributeDefinition);

		// Reached both after marking and after skipping a key attribute, so the exit does not show
		// whether anything was marked.
		return PIPELET_NEXT;
	}
}
