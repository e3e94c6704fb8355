/*
 * Resolves an Organization from a UUID and stores it in the pipeline dictionary under
 * "Organization". The configured Source decides where the UUID comes from. When Source is
 * "Session" in any letter case, the UUID is read from the current session and overrides any
 * dictionary value. For any other non-blank Source, the dictionary's "OrganizationUUID" is used.
 * init must run before execute, because it checks Source and looks up both managers.
 */
package com.dralelor.component.organization.pipelet.organization;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.beehive.core.capi.request.Session;
import com.dralelor.beehive.core.capi.request.SessionMgr;
import com.dralelor.component.organization.capi.Organization;
import com.dralelor.component.organization.capi.OrganizationMgr;

public class GetOrganization extends Pipelet
{

private String cfg_source;
private SessionMgr      sessionMgr = null;
private OrganizationMgr orgStructureMgr = null;


public static final String IO_ORGANIZATIONUUID_NAME = "OrganizationUUID";
public static final String IO_ORGANIZATION_NAME = "Organization";

public void init() throws PipelineInitializationException, SystemException
{
    // mandatory attribute Source
    cfg_source  = (String) getConfiguration().get("Source");

    // check cfg: mandatory
    if(cfg_source == null || cfg_source.trim().length() == 0) {
        // Source is required even though only the value "Session" changes behaviour; a blank or
        // whitespace-only value fails initialization.
        throw new PipelineInitializationException("Mandatory attribute 'Source' was not found in pipelet configuration.");
    }
    

    sessionMgr = (SessionMgr) NamingMgr.getInstance().lookupManager("SessionMgr");
    orgStructureMgr = (OrganizationMgr)NamingMgr.getInstance().lookupManager("OrganizationMgr");

    
}

public int execute(PipelineDictionary dict) throws PipeletExecutionException,
        SystemException
{

    String organizationUUID = (String) dict.get(IO_ORGANIZATIONUUID_NAME);

    // "session" or "SESSION" also takes this branch, and the dictionary UUID is then ignored even
    // if the session holds none.
    if(cfg_source != null && cfg_source.equalsIgnoreCase("Session")) {
        Session session = sessionMgr.getCurrentSession();
    
        if (session == null) {
            throw new PipeletExecutionException("Could not get current session.");
        }
        
        organizationUUID = (String) session.getObject("Session_Organization_Uuid");
    } 
    
    // A null from either source ends here, for example a session without the attribute. That is an
    // exception, whereas a UUID with no organization only takes the error exit.
    if (organizationUUID == null) {
        throw new PipeletExecutionException("Mandatory input parameter '" + IO_ORGANIZATIONUUID_NAME + "' not available.");
    }   


    Organization org = orgStructureMgr.getOrganizationByUUID(organizationUUID);
    if (org == null) {
        return PIPELET_ERROR;
    }
    
    dict.put(IO_ORGANIZATION_NAME, org);

    return PIPELET_NEXT;
}

}
