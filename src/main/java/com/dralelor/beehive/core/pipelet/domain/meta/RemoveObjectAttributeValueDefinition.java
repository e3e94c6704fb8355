/*
 * Removes one attribute value definition, taken from the pipeline dictionary, through the metadata
 * manager found via the naming manager. Unlike the attribute and type definition pipelets in this
 * package, it calls remove instead of markToBeDeleted and checks no key flag. A missing input
 * throws.
 */
package com.dralelor.beehive.core.pipelet.domain.meta;

import com.dralelor.beehive.core.capi.domain.meta.MetaDataMgr;
import com.dralelor.beehive.core.capi.domain.meta.ObjectAttributeValueDefinition;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;

public class RemoveObjectAttributeValueDefinition
extends Pipelet
{
	// Mandatory input parameter.
	public static final String DN_OBJECT_ATTRIBUTE_VALUE_DEFINITION = "ObjectAttributeValueDefinition";
	
	/* (non-Javadoc)
	 * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#execute(com.dralelor.beehive.core.capi.pipeline.PipelineDictionary)
	 */
	@Override
	public int execute( PipelineDictionary dict )
		throws PipeletExecutionException
	{
		// Decode mandatory input parameter.
		ObjectAttributeValueDefinition objectAttributeValueDefinition = (ObjectAttributeValueDefinition) dict.get(DN_OBJECT_ATTRIBUTE_VALUE_DEFINITION);
		if (null == objectAttributeValueDefinition)
			throw new PipeletExecutionException("Mandatory input parameter '" + DN_OBJECT_ATTRIBUTE_VALUE_DEFINITION + "' not available in pipeline dictionary.");

		// Retrieve domain projection.
		MetaDataMgr metaDataMgr = (MetaDataMgr) NamingMgr.getInstance().lookupManager("MetaDataMgr");

		// No result is inspected: once remove returns, the next exit follows, and any exception
		// thrown by remove propagates to the pipeline.
		metaDataMgr.remove(objectAttributeValueDefinition);

		// Done.
		return PIPELET_NEXT;
	}

}
