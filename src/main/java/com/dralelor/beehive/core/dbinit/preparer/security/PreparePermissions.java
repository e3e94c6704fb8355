/*
 * Creates one permission record in the system domain for each functional permission definition in
 * the permission registry, skipping IDs that already have a record, so a rerun adds only the
 * permissions that are new. Any exception is logged and ends the run with false.
 */
package com.dralelor.beehive.core.dbinit.preparer.security;

import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.dbinit.capi.Preparer;
import com.dralelor.beehive.core.internal.security.PermissionPO;
import com.dralelor.beehive.core.internal.security.PermissionPOFactory;
import com.dralelor.component.foundation.acl.objpermission.FunctionalPermissionDefinition;
import com.dralelor.component.foundation.acl.objpermission.PermissionRegistry;

/**
 * Preparer to fill the PERMISSION table (the permissions of the permission manager) with the
 * functional permissions of <code>functional-permissions.xml</code>, in the system domain.
 * Permissions that exist already are kept.
 */
public class PreparePermissions extends Preparer
{
    @Override
    public boolean prepare()
    {
        NamingMgr namingMgr = NamingMgr.getInstance();
        PermissionRegistry permissionRegistry = (PermissionRegistry)namingMgr.lookupManager(PermissionRegistry.REGISTRY_NAME);
        PermissionPOFactory factory = (PermissionPOFactory)namingMgr.lookupFactory(PermissionPO.class);
        DomainMgr domainMgr = (DomainMgr)namingMgr.lookupManager(DomainMgr.REGISTRY_NAME);
        try
        {
            for (FunctionalPermissionDefinition definition : permissionRegistry.getFunctionalPermissionDefinitions())
            {
                // The permission's value is the ID that both the lookup and the new record use.
                String id = definition.getPermission().getValue();
                if (factory.getPermissionByID(id) == null)
                {
                    factory.create(domainMgr.getDomainByName("system"), id);
                }
            }
        }
        catch (Exception ex)
        {
            Logger.log(LogScope.ERROR, "core", this, "core.Exception", ex);
            // False makes the runner roll back the implicit transaction, so permissions created
            // before the exception are undone too.
            return false;
        }
        return true;
    }
}
