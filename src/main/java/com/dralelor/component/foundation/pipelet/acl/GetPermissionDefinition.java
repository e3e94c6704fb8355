/*
 * Looks up one functional permission definition by its ID in the permission registry. The registry
 * is fetched on every call, since there is no init. A found definition is stored under
 * "FunctionalPermissionDefinition" and execute returns PIPELET_NEXT. An unknown ID returns
 * PIPELET_ERROR and leaves the dictionary unchanged.
 */
package com.dralelor.component.foundation.pipelet.acl;

import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.component.foundation.acl.objpermission.FunctionalPermissionDefinition;
import com.dralelor.component.foundation.acl.objpermission.PermissionRegistry;

public class GetPermissionDefinition extends Pipelet
{
	public static final String DN_FUNCTIONAL_PERMISSION_DEFINITION = "FunctionalPermissionDefinition";
	public static final String DN_DEFINITION_ID = "DefinitionID";
	
	public int execute(PipelineDictionary dict) throws PipeletExecutionException
    {
        // DefinitionID is the only input, and it is mandatory.
        final String definitionID = (String)dict.get(DN_DEFINITION_ID);
        if (null == definitionID) {
            throw new PipeletExecutionException("Mandatory input parameter '"
                    + DN_DEFINITION_ID
                    + "' not available in pipeline dictionary.");
        }
        
        final PermissionRegistry mgr = (PermissionRegistry)NamingMgr.getInstance().lookupManager("PermissionRegistry");
        FunctionalPermissionDefinition d = mgr.getFunctionalPermissionDefinition(definitionID);
        if (d != null) {
            dict.put(DN_FUNCTIONAL_PERMISSION_DEFINITION, d);
            return PIPELET_NEXT;
        }
        else {
            // On an unknown ID nothing is written, so any earlier value under the output key
            // remains.
            return PIPELET_ERROR;
        }
    }
}
