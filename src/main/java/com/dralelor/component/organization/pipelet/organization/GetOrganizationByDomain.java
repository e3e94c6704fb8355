/*
 * Looks up the Organization that owns the domain given as "OrganizationDomain" and stores it under
 * "Organization". A missing domain throws, while a domain without an organization takes the
 * PIPELET_ERROR exit.
 */
package com.dralelor.component.organization.pipelet.organization;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.component.organization.capi.Organization;
import com.dralelor.component.organization.capi.OrganizationMgr;

public class GetOrganizationByDomain extends Pipelet
{
    public static final String IO_ORGANIZATIONDOMAIN_NAME = "OrganizationDomain";
    public static final String IO_ORGANIZATION_NAME = "Organization";

public int execute(PipelineDictionary dict) throws PipeletExecutionException,
        SystemException
{
    Domain organizationDomain = (Domain) dict.get(IO_ORGANIZATIONDOMAIN_NAME);
    if (organizationDomain == null) {
        throw new PipeletExecutionException("Mandatory input parameter '" + IO_ORGANIZATIONDOMAIN_NAME + "' not available in pipeline dictionary.");
    }

    // The manager is looked up on every execution, since this pipelet has no init.
    OrganizationMgr orgStructMgr = (OrganizationMgr)NamingMgr.getInstance().lookupManager("OrganizationMgr");
    Organization organization = orgStructMgr.getOrganizationByOrganizationDomain(organizationDomain);

    // Returning before any put leaves an earlier "Organization" entry in the dictionary as it was.
    if (organization == null) {
        return PIPELET_ERROR;
    }
    
    dict.put(IO_ORGANIZATION_NAME, orgStructMgr.getOrganizationByOrganizationDomain(organizationDomain));

    return PIPELET_NEXT;
}

}
