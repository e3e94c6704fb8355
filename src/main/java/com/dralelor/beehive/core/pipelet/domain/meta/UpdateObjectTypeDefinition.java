/*
 * Updates an object type definition's localized display name and description from optional
 * dictionary inputs and, for definitions whose staging mode is 0, its retention days. The type
 * definition and the locale are mandatory and throw when missing. A null display name or
 * description leaves that field as it was.
 */
package com.dralelor.beehive.core.pipelet.domain.meta;

import com.dralelor.beehive.core.capi.domain.meta.ObjectTypeDefinition;
import com.dralelor.beehive.core.capi.localization.LocaleInformation;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;

public class UpdateObjectTypeDefinition
extends Pipelet
{
	// Mandatory input parameter.
	public static final String DN_OBJECT_TYPE_DEFINITION = "ObjectTypeDefinition";
	// Optional input parameter.
	public static final String DN_DISPLAY_NAME = "DisplayName";
	public static final String DN_DESCRIPTION = "Description";
	/**
	 * Read only when the definition's staging mode is 0; for any other staging mode this input is
	 * ignored.
	 */
	public static final String DN_RETENTION_DAYS = "RetentionDays";
	public static final String DN_LOCALE = "Locale";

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

		// Decode mandatory input parameter.
		LocaleInformation locale = (LocaleInformation) dict.get(DN_LOCALE);
		if (null == locale)
			throw new PipeletExecutionException("Mandatory input parameter '" + DN_LOCALE + "' not available in pipeline dictionary.");

		// Decode optional input parameters.
		String description = (String) dict.get(DN_DESCRIPTION);
		String displayName = (String) dict.get(DN_DISPLAY_NAME);

		// Update display name, if present.
		if (displayName != null)
			objectTypeDefinition.setDisplayName(displayName, locale);

		// Update description, if present.
		if (description != null)
			objectTypeDefinition.setDescription(description, locale);

		// Handle retention time (staging mode 0).
		if (objectTypeDefinition.getStagingMode() == 0)
		{
			// Decode optional input parameters.
			Integer retentionDays = (Integer) dict.get(DN_RETENTION_DAYS);
			// Unlike the other optional inputs, a missing RetentionDays is not skipped: null is
			// passed straight to setRetentionDays. So a pipeline that only sets DisplayName on a
			// staging-mode-0 definition still overwrites the retention setting with null.
			objectTypeDefinition.setRetentionDays(retentionDays);
		}

		return PIPELET_NEXT;
	}
}
