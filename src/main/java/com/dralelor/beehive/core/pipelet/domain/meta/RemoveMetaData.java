/*
 * Deletes every custom and then every system object type definition of one organization's domain,
 * calling remove directly rather than marking for deletion. The organization is looked up by the
 * value passed under OrganizationName. A missing parameter throws, and an unknown organization is
 * logged and leads to the error exit before anything is deleted. Both the organization manager and
 * the metadata manager are fetched from the naming manager on each call.
 */
package com.dralelor.beehive.core.pipelet.domain.meta;

import com.dralelor.beehive.core.capi.domain.meta.MetaDataMgr;
import com.dralelor.beehive.core.capi.domain.meta.ObjectTypeDefinition;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.component.organization.capi.Organization;
import com.dralelor.component.organization.capi.OrganizationMgr;

import java.util.Collection;

public class RemoveMetaData
extends Pipelet {

	/**
	 * Mandatory input; despite its name, the value is handed to getOrganizationByID, so it must
	 * hold the organization's ID.
	 */
	public static final String DN_ORGANIZATION_NAME = "OrganizationName";

	/** (non-Javadoc)
	 * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#execute(com.dralelor.beehive.core.capi.pipeline.PipelineDictionary)
	 **/
	public int execute(PipelineDictionary dict) throws PipeletExecutionException
	{
		// Decode mandatory input parameters.
		String organizationName = (String) dict.get(DN_ORGANIZATION_NAME);
		if (null == organizationName)
			throw new PipeletExecutionException("Mandatory input parameter '" + DN_ORGANIZATION_NAME + "' not available in pipeline dictionary.");

		OrganizationMgr organizationMgr = (OrganizationMgr) NamingMgr.getInstance().lookupManager("OrganizationMgr");
		Organization organization =  organizationMgr.getOrganizationByID(organizationName);
		if (organization == null)
		{
			Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1", "Specified organization does not exist.");
			return PIPELET_ERROR;
		}

		// Retrieve domain projection.
		MetaDataMgr metaDataMgr = (MetaDataMgr) NamingMgr.getInstance().lookupManager("MetaDataMgr");

		// Custom definitions are removed first, one by one; an empty collection simply skips the
		// loop.
		Collection<?extends ObjectTypeDefinition> cos = metaDataMgr.getCustomObjectTypeDefinitions(organization.getDomain());
		for (ObjectTypeDefinition co : cos)
			metaDataMgr.remove(co);

		// System definitions are fetched only after the custom loop has finished, so this query
		// sees the metadata as it is after those removals.
		Collection<?extends ObjectTypeDefinition> sos = metaDataMgr.getSystemObjectTypeDefinitions(organization.getDomain());
		for (ObjectTypeDefinition so : sos)
			metaDataMgr.remove(so);

		return PIPELET_NEXT;
	}
}
