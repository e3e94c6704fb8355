/*
 * Reads a resource bundle of login entries and handles each entry in turn. For each one it finds
 * the organization by its domain name, grants that organization's administrator role every
 * organization-scope functional permission, and creates the user if the login is missing. The
 * first unknown organization or any exception stops the run and returns false.
 */
package com.dralelor.beehive.core.dbinit.preparer.user;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.user.User;
import com.dralelor.beehive.core.capi.user.UserMgr;
import com.dralelor.beehive.core.dbinit.capi.Preparer;
import com.dralelor.component.foundation.acl.AccessControlMgr;
import com.dralelor.component.foundation.acl.AccessRole;
import com.dralelor.component.foundation.acl.objpermission.FunctionalPermissionDefinition;
import com.dralelor.component.foundation.acl.objpermission.PermissionRegistry;
import com.dralelor.component.organization.capi.Organization;
import com.dralelor.component.organization.capi.OrganizationMgr;

import java.util.ResourceBundle;

/**
 * Preparer to create the local back-office users named in the resource bundle given as its
 * parameter, one entry <code>organization.login=password</code> each (for example
 * <code>Sites.admin=...</code>). Each user is created in the organization's domain with its
 * password, enabled, and bound to the organization's administrator role, which is granted every
 * functional permission of organization scope (<code>functional-permissions.xml</code>). Users
 * that exist already are kept.
 */
public class PrepareUsers extends Preparer
{
    @Override
    public boolean checkParameters()
    {
        // Exactly one parameter, the bundle's base name, which prepare reads as parameter 0.
        return getNumberOfParameters() == 1;
    }

    @Override
    public boolean prepare()
    {
        NamingMgr namingMgr = NamingMgr.getInstance();
        DomainMgr domainMgr = (DomainMgr)namingMgr.lookupManager(DomainMgr.REGISTRY_NAME);
        OrganizationMgr organizationMgr = (OrganizationMgr)namingMgr.lookupManager("OrganizationMgr");
        UserMgr userMgr = (UserMgr)namingMgr.lookupManager("UserMgr");
        AccessControlMgr accessControlMgr = (AccessControlMgr)namingMgr.lookupManager(AccessControlMgr.REGISTRY_NAME);
        PermissionRegistry permissionRegistry = (PermissionRegistry)namingMgr.lookupManager(PermissionRegistry.REGISTRY_NAME);
        try
        {
            // A bundle that cannot be found throws MissingResourceException, which the catch below
            // logs as a failure.
            ResourceBundle bundle = ResourceBundle.getBundle(getParameter(0));
            for (String key : bundle.keySet())
            {
                // the organization name ends at the first dot, the login is the rest
                int position = key.indexOf('.');
                // Sites.admin gives the organization Sites and the login admin, and Sites.a.b
                // gives the login a.b. A key without a dot gives position -1, so the login is the
                // whole key and substring(0, -1) below throws.
                String login = key.substring(position + 1);
                Domain orgDomain = domainMgr.getDomainByName(key.substring(0, position));
                // Both the domain and its organization must exist; if either is null, the error
                // below is logged.
                Organization org = orgDomain == null ? null : organizationMgr.getOrganizationByOrganizationDomain(orgDomain);
                if (org == null)
                {
                    Logger.log(LogScope.ERROR, "core", this, "core.Error", "Organization not found: " + key);
                    return false;
                }
                // The grants run for every key, even when the user already exists, so the role
                // also gets permissions added to the registry since an earlier run.
                AccessRole role = accessControlMgr.obtainAdministratorRole(orgDomain);
                for (FunctionalPermissionDefinition definition : permissionRegistry
                                .getFunctionalPermissionDefinitions(FunctionalPermissionDefinition.ORGANIZATION_SCOPE))
                {
                    accessControlMgr.grant(role, definition.getResourcePath(org), definition.getPermission());
                }
                // An existing user is left unchanged: its password is not reset and it is not
                // bound again.
                if (userMgr.getUserByLogin(login, orgDomain) == null)
                {
                    User user = userMgr.createUser(orgDomain, login);
                    userMgr.setPassword(user, bundle.getString(key));
                    userMgr.enableUser(user);
                    accessControlMgr.bindUser(user, role);
                }
            }
        }
        catch (Exception ex)
        {
            Logger.log(LogScope.ERROR, "core", this, "core.Exception", ex);
            // A failure undoes, through the runner's rollback, the users created for earlier keys.
            return false;
        }
        return true;
    }
}
