/*
 * Removes the attribute scope found in the pipeline dictionary through the metadata manager; a
 * missing scope is not an error.
 */
package com.dralelor.beehive.core.pipelet.domain.meta;

import com.dralelor.beehive.core.capi.domain.meta.MetaDataMgr;
import com.dralelor.beehive.core.capi.domain.meta.ObjectAttributeScope;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;

/** Pipelet "Remove Object Scope Definition" deletes a previously-defined scope from an extensible object type definition. */
public class RemoveObjectScopeDefinition
extends Pipelet
{
	public static final String DN_OBJECT_ATTRIBUTE_SCOPE = "ObjectAttributeScope";

	/** Default constructor.
	 */
	public RemoveObjectScopeDefinition()
	{
		super();
	}

	@Override
	public int execute(PipelineDictionary dict)
	{
		ObjectAttributeScope objectAttributeScope = (ObjectAttributeScope) dict.get(DN_OBJECT_ATTRIBUTE_SCOPE);
		// Without a scope the step is a no-op: it takes the normal next exit and does not even
		// look up the manager, so pipelines may run it unconditionally.
		if (objectAttributeScope == null)
		{
			return PIPELET_NEXT;
		}

		MetaDataMgr metaDataMgr = (MetaDataMgr) NamingMgr.getInstance().lookupManager("MetaDataMgr");
		metaDataMgr.remove(objectAttributeScope);
		return PIPELET_NEXT;
	}
}
