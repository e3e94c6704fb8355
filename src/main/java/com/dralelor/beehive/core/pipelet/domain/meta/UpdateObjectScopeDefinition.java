/*
 * Updates an attribute scope's ID, localized display name and localized description from optional
 * dictionary inputs, after requiring a locale and the scope itself. Each optional value is applied
 * only when present: null leaves the field as it was, while an empty string is passed on
 * unchanged. The new ID is set only if the metadata manager finds no scope with that ID under the
 * same type definition and scope ID, so a clash is skipped without error and the pipelet still
 * takes the next exit.
 */
package com.dralelor.beehive.core.pipelet.domain.meta;

import com.dralelor.beehive.core.capi.domain.LegacyUtils;
import com.dralelor.beehive.core.capi.domain.meta.MetaDataMgr;
import com.dralelor.beehive.core.capi.domain.meta.ObjectAttributeScope;
import com.dralelor.beehive.core.capi.localization.LocaleInformation;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;

public class UpdateObjectScopeDefinition
extends Pipelet
{

	public static final String DN_OBJECT_ATTRIBUTE_SCOPE = "ObjectAttributeScope";
	public static final String DN_LOCALE = "Locale";
	public static final String DN_NAME = "Name";
	public static final String DN_ID = "ID";
	public static final String DN_DESCRIPTION = "Description";

	@Override
	public int execute(PipelineDictionary dict)
	throws PipeletExecutionException
	{
		// Decode mandatory input parameters.
		LocaleInformation locale = (LocaleInformation) dict.get(DN_LOCALE);
		if (null == locale)
			throw new PipeletExecutionException("Mandatory input parameter '" + DN_LOCALE + "' not available in pipeline dictionary.");

		// Decode mandatory input parameter.
		ObjectAttributeScope objectAttributeScope = (ObjectAttributeScope) dict.get(DN_OBJECT_ATTRIBUTE_SCOPE);
		if (null == objectAttributeScope)
			throw new PipeletExecutionException("Mandatory input parameter '" + DN_OBJECT_ATTRIBUTE_SCOPE + "' not available in pipeline dictionary.");

		// Decode optional input parameters.
		String description = (String) dict.get(DN_DESCRIPTION);
		String iD = (String) dict.get(DN_ID);
		String name = (String) dict.get(DN_NAME);

		// Retrieve domain projection.
		MetaDataMgr metaDataMgr = (MetaDataMgr) NamingMgr.getInstance().lookupManager("MetaDataMgr");

		// Update id, if present and not already used.
		if (iD != null)
		{
			// The lookup combines the scope's own type definition, its scope ID passed through
			// LegacyUtils.safeGet, and the requested ID; a non-null result means the ID is taken,
			// and the scope keeps its old ID with nothing reported.
			ObjectAttributeScope nScope = metaDataMgr.getObjectAttributeScope(objectAttributeScope.getTypeDefinition(), LegacyUtils.safeGet( objectAttributeScope.getScopeID()), iD);
			if (nScope == null)
			{
				objectAttributeScope.setID(iD);
			}
		}
		if (name != null)
		{
			objectAttributeScope.setDisplayName(name, locale);
		}

		if (description != null)
		{
			objectAttributeScope.setDescription(description, locale);
		}
		return PIPELET_NEXT;
	}
}
