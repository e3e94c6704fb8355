package com.dralelor.beehive.core.dbinit.preparer.domain;

import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.dbinit.capi.Preparer;
import com.dralelor.component.organization.capi.Organization;
import com.dralelor.component.organization.capi.OrganizationMgr;

/**
 * Preparer to update the system roles of the organizations named by its parameters (for example
 * <code>Sites</code>): the roles Administrator and Support, the administrator granted the
 * organization's functional permissions and the business manager modules of the cartridges of the
 * organization's site. It runs after the site's cartridge path is set.
 */
public class PrepareSystemRoles extends Preparer
{
    /**
     * At least one organization is required.
     */
    @Override
    public boolean checkParameters()
    {
        return getNumberOfParameters() > 0;
    }

    @Override
    public boolean prepare()
    {
        OrganizationMgr organizationMgr = (OrganizationMgr)NamingMgr.getInstance().lookupManager("OrganizationMgr");
        try
        {
            for (int i = 0; i < getNumberOfParameters(); i++)
            {
                // Parameters are organization IDs, not names, and they are looked up one after
                // another.
                Organization organization = organizationMgr.getOrganizationByID(getParameter(i));
                if (organization == null)
                {
                    Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1", "Unknown organization " + getParameter(i));
                    // An unknown ID stops the run; organizations listed before it have already had
                    // their roles updated.
                    return false;
                }
                organizationMgr.updateSystemRoles(organization);
            }
        }
        catch (Exception ex)
        {
            // An exception from updateSystemRoles also stops the loop and fails the preparer.
            Logger.log(LogScope.ERROR, "core", this, "core.Exception", ex);
            return false;
        }
        return true;
    }
}
