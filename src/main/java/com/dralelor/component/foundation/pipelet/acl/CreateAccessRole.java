package com.dralelor.component.foundation.pipelet.acl;

import com.dralelor.beehive.core.capi.common.CreateException;
import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.component.foundation.acl.AccessControlMgr;
import com.dralelor.component.foundation.acl.AccessRole;

/**
 * Creates a new {@link AccessRole} instance in the database.
 * If a role for the given ID already exists, the pipelet exits
 * with PIPELET_ERROR.
 */
public class CreateAccessRole extends Pipelet {

    /**
     * The ACL Mgr.
     */
    private AccessControlMgr mgr;

    /**
     * The role identifier string.
     */
    public static final String DN_ROLE_ID = "RoleID";
    
    /**
     * The domain this role will be attached to.
     */
    public static final String DN_DOMAIN = "Domain";
    
    /**
     * The created role.
     */
    public static final String DN_ACCESS_ROLE = "AccessRole";
    
    /**
     * The description of the role. Optional.
     */
    public static final String DN_DESCRIPTION = "Description";

    /**
     * The access control manager is resolved once per pipelet instance.
     */
    @Override
    public void init() throws PipelineInitializationException {
        mgr = (AccessControlMgr)NamingMgr.getInstance().lookupManager("AccessControlMgr");
    }

    public int execute(PipelineDictionary dict) throws PipeletExecutionException, SystemException {
        // Description is optional; a null value leaves the role's description unset.
        final String description = (String)dict.get(DN_DESCRIPTION);
        
        final String roleID = (String)dict.get(DN_ROLE_ID);
        if (null == roleID) {
            throw new PipeletExecutionException("Mandatory input parameter '"
                    + DN_ROLE_ID
                    + "' not available in pipeline dictionary.");
        }
        
        final Domain domain = (Domain)dict.get(DN_DOMAIN);
        if (null == domain) {
            throw new PipeletExecutionException("Mandatory input parameter '"
                    + DN_DOMAIN
                    + "' not available in pipeline dictionary.");
        }
        
        try {
            // An existing role in the same domain is reported through the error exit and left
            // unchanged, with no output placed in the dictionary.
            if (mgr.getAccessRole(roleID, domain) != null) {
            	// a role with this id was already defined
            	return PIPELET_ERROR;
            }
        
            // the new role
            final AccessRole role = mgr.createAccessRole(roleID, domain);
            
            // set description
            if (description != null) {
                role.setDescription(description);
            }

            // the created role
            dict.put(DN_ACCESS_ROLE, role);
        }
        catch(CreateException ex) {
            return PIPELET_ERROR;
        }
        
        return PIPELET_NEXT;
    }
}
