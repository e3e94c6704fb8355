/*
 * Maps a user to its organization through the user's registration domain: UserMgr supplies the
 * domain, and OrganizationMgr the organization for that domain. Both managers are looked up once
 * in init, so init must run before execute. A missing user throws. A missing domain or
 * organization takes the error exit without writing anything, and success writes both the domain
 * and the organization.
 */
package com.dralelor.component.organization.pipelet.organization;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.beehive.core.capi.user.User;
import com.dralelor.beehive.core.capi.user.UserMgr;
import com.dralelor.component.organization.capi.Organization;
import com.dralelor.component.organization.capi.OrganizationMgr;

public class GetOrganizationByUser extends Pipelet
{
public static final String IO_USER_NAME = "User";
public static final String IO_ORGANIZATION_NAME = "Organization";
public static final String IO_ORGANIZATIONDOMAIN_NAME = "OrganizationDomain";

/**
 * Protected, so subclasses can use the managers obtained in init.
 */
protected OrganizationMgr orgMgr = null;
protected UserMgr userMgr = null;

public void init() throws PipelineInitializationException, SystemException
{
    this.orgMgr = (OrganizationMgr)NamingMgr.getInstance().lookupManager("OrganizationMgr");
    this.userMgr =  (UserMgr) NamingMgr.getInstance().lookupManager("UserMgr");

}

public int execute(PipelineDictionary dict) throws PipeletExecutionException,
        SystemException
{

    User            user = (User)dict.get(IO_USER_NAME);
    Domain         domain = null;
    if (user == null) {
        throw new PipeletExecutionException("Mandatory input parameter '" + IO_USER_NAME + "' not available in pipeline dictionary.");
    }

    domain = userMgr.getUserRegistrationDomain(user);
    if (domain == null) {
        return PIPELET_ERROR;
    }

    Organization org = orgMgr.getOrganizationByOrganizationDomain(domain);
        
    if (org == null) {
        return PIPELET_ERROR;
    }

    // The outputs are written only after both lookups succeed, so an error exit never leaves a
    // domain in the dictionary without its organization.
    dict.put(IO_ORGANIZATIONDOMAIN_NAME, domain);
    dict.put(IO_ORGANIZATION_NAME, org);

    return PIPELET_NEXT;
}

}
