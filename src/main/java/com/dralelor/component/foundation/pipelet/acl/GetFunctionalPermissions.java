/*
 * Filters the functional permission definitions from the permission registry down to those the
 * given access role is authorized for. Each definition is turned into a resource path for the
 * organization, with the site added for site permissions. That path and the definition's
 * permission are then passed to the access control manager's authorize check. Both managers are
 * looked up on every call, since there is no init. The matching definitions are stored as a list,
 * and execute always returns PIPELET_NEXT.
 */
package com.dralelor.component.foundation.pipelet.acl;

import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.component.foundation.acl.AccessControlMgr;
import com.dralelor.component.foundation.acl.AccessRole;
import com.dralelor.component.foundation.acl.ResourcePath;
import com.dralelor.component.foundation.acl.objpermission.FunctionalPermissionDefinition;
import com.dralelor.component.foundation.acl.objpermission.PermissionRegistry;
import com.dralelor.component.organization.capi.Organization;

import java.util.ArrayList;
import java.util.List;

/**
 * Returns the permissions for an access role.
 */
public class GetFunctionalPermissions extends Pipelet {

	public static final String DN_ORGANIZATION = "Organization";
	public static final String DN_ACCESS_ROLE = "AccessRole";
	public static final String DN_SITE = "Site";
	public static final String DN_PERMITTED_FUNCTIONAL_PERMISSIONS = "PermittedFunctionalPermissions";
	
	public int execute(PipelineDictionary dict) throws PipeletExecutionException
    {
		// Site is optional. When it is null, every site permission is skipped, so none of them can
		// appear in the result.
		final String site = (String)dict.get(DN_SITE);
    	final AccessRole accessRole = (AccessRole)dict.get(DN_ACCESS_ROLE);
    	if (null == accessRole) {
            throw new PipeletExecutionException("Mandatory input parameter '"
                    + DN_ACCESS_ROLE
                    + "' not available in pipeline dictionary.");
        }
    	final Organization organization = (Organization)dict.get(DN_ORGANIZATION);
    	if (null == organization) {
            throw new PipeletExecutionException("Mandatory input parameter '"
                    + DN_ORGANIZATION
                    + "' not available in pipeline dictionary.");
        }
    	
        // Both managers are looked up here on each execute, because this pipelet does not override
        // init.
        final PermissionRegistry mgr = (PermissionRegistry)NamingMgr.getInstance().lookupManager("PermissionRegistry");
        final AccessControlMgr authMgr = (AccessControlMgr)NamingMgr.getInstance().lookupManager("AccessControlMgr");
        
        final List<FunctionalPermissionDefinition> definitions = mgr.getFunctionalPermissionDefinitions();
        // Definitions are added in registry order, so the result keeps the registry's ordering.
        final List<FunctionalPermissionDefinition> permitted = new ArrayList();
        for(FunctionalPermissionDefinition def : definitions) {
            // r stays null for a site permission when no site is given; the check below then
            // treats that definition as not permitted without calling authorize.
            ResourcePath r = null;
            if (def.isSitePermission()) {
                if (site != null) {
                    r = def.getResourcePath(organization, site);
                }
            }
            else {
                r = def.getResourcePath(organization);
            }
            // Example: the registry holds A (organization level, authorized) and B (site level)
            // and Site is null. A is kept, while B gets no path and is dropped, so the result is
            // [A].
            if ( (r != null) && authMgr.authorize(accessRole, r, def.getPermission())) {
                permitted.add(def);
            }
        }
        // The list is stored even when it is empty, so later nodes can rely on the key being
        // present.
        dict.put(DN_PERMITTED_FUNCTIONAL_PERMISSIONS, permitted);
        
        return PIPELET_NEXT;
    }
}
