/*
 * Looks up one access role by its ID within a domain and puts it into the pipeline dictionary. The
 * manager is fetched once in init, and execute relies on that field. Execute requires both Domain
 * and RoleID. A found role is stored under "AccessRole" and execute returns PIPELET_NEXT. An
 * unknown ID is a normal branch outcome, PIPELET_ERROR, not an exception.
 */
package com.dralelor.component.foundation.pipelet.acl;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.component.foundation.acl.AccessControlMgr;
import com.dralelor.component.foundation.acl.AccessRole;

public class GetAccessRole extends Pipelet {

    /**
     * The ACL Mgr.
     */
    private AccessControlMgr mgr;

    /**
     * The role identifier string.
     */
    public static final String DN_ROLE_ID = "RoleID";
    
    /**
     * The domain to get the role from.
     */
    public static final String DN_DOMAIN = "Domain";
    
    /**
     * The role.
     */
    public static final String DN_ACCESS_ROLE = "AccessRole";
    
    @Override
    public void init() throws PipelineInitializationException {
        // Execute uses this field without a null check, so init must have run first; otherwise the
        // lookup call in execute fails with a NullPointerException.
        mgr = (AccessControlMgr)NamingMgr.getInstance().lookupManager("AccessControlMgr");
    }

    public int execute(PipelineDictionary dict) throws PipeletExecutionException
    {
    	// Domain is checked before RoleID, so when both are missing the exception message names
    	// only Domain.
    	final Domain domain = (Domain)dict.get(DN_DOMAIN);
        if (null == domain) {
            throw new PipeletExecutionException("Mandatory input parameter '"
                    + DN_DOMAIN
                    + "' not available in pipeline dictionary.");
        }

    	final String roleID = (String)dict.get(DN_ROLE_ID);
        if (null == roleID) {
            throw new PipeletExecutionException("Mandatory input parameter '"
                    + DN_ROLE_ID
                    + "' not available in pipeline dictionary.");
        }
        
    	final AccessRole role = mgr.getAccessRole(roleID, domain);

    	// On a miss the dictionary is left untouched, so an "AccessRole" entry put there by an
    	// earlier step stays visible to later nodes.
    	if (role == null) {
    		return PIPELET_ERROR;
    	}
		else {
			dict.put(DN_ACCESS_ROLE, role);
		}
    	
    	return PIPELET_NEXT;
    }
}
