/*
 * Finds an Organization by an ID taken from the "Name" input, falling back to the configured
 * DefaultName, and outputs both the organization and its domain. An unknown ID takes the error
 * exit, and having no usable ID at all throws.
 */
package com.dralelor.component.organization.pipelet.organization;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.component.organization.capi.Organization;
import com.dralelor.component.organization.capi.OrganizationMgr;

public class GetOrganizationByName extends Pipelet
{
private String cfg_defaultName;

public static final String IO_NAME_NAME = "Name";
public static final String IO_ORGANIZATION_NAME = "Organization";
public static final String IO_ORGANIZATIONDOMAIN_NAME = "OrganizationDomain";

public void init() throws PipelineInitializationException, SystemException
{
    cfg_defaultName = (String) getConfiguration().get("DefaultName");
}

public int execute(PipelineDictionary dict) throws PipeletExecutionException,
        SystemException
{

    String name = (String) dict.get(IO_NAME_NAME);
    // A non-null input wins even when blank: Name "" with DefaultName "Main" gives id "", which
    // then fails the check below instead of using the default.
    String id = (name != null) ? name : cfg_defaultName;

    if (id == null || id.trim().length() == 0) {
        throw new PipeletExecutionException("Mandantory parameter name not found in dictionary / configuration.");
    }

    OrganizationMgr orgMgr = (OrganizationMgr)NamingMgr.getInstance().lookupManager("OrganizationMgr");

    Organization org = orgMgr.getOrganizationByID(id);
    if (org == null) {
        return PIPELET_ERROR;
    }

    // Both outputs are written only on success, and the domain is whatever getDomain returns for
    // the found organization.
    dict.put(IO_ORGANIZATION_NAME, org);
    dict.put(IO_ORGANIZATIONDOMAIN_NAME, org.getDomain());
    return PIPELET_NEXT;
}

}
