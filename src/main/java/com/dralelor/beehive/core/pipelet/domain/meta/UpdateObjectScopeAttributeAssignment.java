/*
 * Binds or unbinds an attribute definition to an attribute scope through the metadata manager,
 * choosing the operation from the Mode configuration read in init. init has to run before execute,
 * and a missing Mode makes initialization fail. Missing dictionary inputs, or any mode other than
 * the two exact strings, turn execute into a no-op that still takes the next exit.
 */
package com.dralelor.beehive.core.pipelet.domain.meta;

import com.dralelor.beehive.core.capi.domain.meta.MetaDataMgr;
import com.dralelor.beehive.core.capi.domain.meta.ObjectAttributeDefinition;
import com.dralelor.beehive.core.capi.domain.meta.ObjectAttributeScope;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;

/** Pipelet "Update Object Scope Attribute Assignment" assigns or unassigns an object attribute at a particular object scope. */
public class UpdateObjectScopeAttributeAssignment
extends Pipelet
{

	public static final String CN_MODE = "Mode";
	/**
	 * Starts empty, so execute matches neither mode and does nothing if init never ran; init
	 * replaces it with the configured string.
	 */
	private String cfg_mode = "";
	public static final String DN_OBJECT_ATTRIBUTE_SCOPE      = "ObjectAttributeScope";
	public static final String DN_OBJECT_ATTRIBUTE_DEFINITION = "ObjectAttributeDefinition";	
	
	public UpdateObjectScopeAttributeAssignment()
	{ super(); }

	@Override
	public int execute(PipelineDictionary dict)
	{
		ObjectAttributeDefinition objectAttributeDefinition = (ObjectAttributeDefinition) dict.get(DN_OBJECT_ATTRIBUTE_DEFINITION);
		ObjectAttributeScope objectAttributeScope = (ObjectAttributeScope) dict.get(DN_OBJECT_ATTRIBUTE_SCOPE);
		// Either input missing is not an error: the pipelet skips the operation and continues
		// normally.
		if (objectAttributeDefinition == null || objectAttributeScope == null)
		{
			return PIPELET_NEXT;
		}

		MetaDataMgr metaDataMgr = (MetaDataMgr) NamingMgr.getInstance().lookupManager("MetaDataMgr");

		// Matching is exact and case-sensitive, so values such as "assign" or "Assign " fall
		// through both branches and nothing is bound or unbound.
		if ("Assign".equals(cfg_mode))
		{
			metaDataMgr.bind(objectAttributeScope, objectAttributeDefinition);
		}
		else if ("Unassign".equals(cfg_mode))
		{
			metaDataMgr.unbind(objectAttributeScope, objectAttributeDefinition);
		}

		return PIPELET_NEXT;
	}

	/**
	 * Initialize the pipelet's configuration data.
	 */
	public void init() throws PipelineInitializationException
	{
		// Decode and assign configuration input parameters.
		cfg_mode = (String) getConfiguration().get(CN_MODE);

		// Validation of mandatory configuration input parameters.
		if (null == cfg_mode)
		{
			throw new PipelineInitializationException("Mandatory attribute '" + CN_MODE + "' not found in pipelet configuration.");
		}
	}
}
