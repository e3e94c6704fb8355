/*
 * Puts every functional permission definition from the permission registry into the dictionary,
 * with no inputs and no filtering by role or site, and always returns PIPELET_NEXT.
 */
package com.dralelor.component.foundation.pipelet.acl;

import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.component.foundation.acl.objpermission.PermissionRegistry;

public class GetPermissionDefinitions extends Pipelet
{
	public static final String DN_FUNCTIONAL_PERMISSION_DEFINITIONS = "FunctionalPermissionDefinitions";
	public int execute(PipelineDictionary dict)
	{
        final PermissionRegistry mgr = (PermissionRegistry)NamingMgr.getInstance().lookupManager("PermissionRegistry");
        // The list is stored as the registry returns it, unfiltered.
        dict.put(DN_FUNCTIONAL_PERMISSION_DEFINITIONS, mgr.getFunctionalPermissionDefinitions());
        return PIPELET_NEXT;
    }
}
