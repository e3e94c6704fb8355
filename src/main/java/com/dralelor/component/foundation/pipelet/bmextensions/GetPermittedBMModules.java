package com.dralelor.component.foundation.pipelet.bmextensions;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.component.foundation.acl.AccessRole;
import com.dralelor.component.foundation.internal.bmextensions.ExtensionMgr;
import com.dralelor.component.foundation.internal.bmextensions.MenuAction;
import com.dralelor.component.foundation.internal.bmextensions.MenuItem;
import com.dralelor.component.organization.capi.Organization;

import java.util.ArrayList;
import java.util.List;

/**
 * Iterates a list of {@link MenuAction} over each site providing Menu. If the current role is a site-role all
 * priviledged site menus are delivered. If there was no site given, site menus are skipped.
 * 
 * Input parameter: Role Type: {@link AccessRole} Input parameter: Site Type: site id (String) Output parameter:
 * PermittedModules Type: Iterator over {@link MenuAction}s
 */
public class GetPermittedBMModules extends Pipelet
{
    /**
     * Looked up once in init and shared by all executions.
     */
    private ExtensionMgr extMgr;

    /**
     * Output parameter. An iterator over a collection of {@link MenuAction}s.
     */
    public static final String DN_PERMITTED_MODULES = "PermittedModules";

    /**
     * Input parameter: The AccessRole describing the current rights in the organization or the site.
     */
    public static final String DN_ROLE = "Role";

    /**
     * Input parameter: The current site's id (String).
     */
    public static final String DN_SITE = "Site";

    /**
     * Input parameter: The current organization.
     */
    public static final String DN_ORGANIZATION = "Organization";

    /**
     * Initialize method
     * 
     * @throws SystemException
     * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#init()
     */
    @Override
    public void init() throws PipelineInitializationException, SystemException
    {
        super.init();
        extMgr = (ExtensionMgr) NamingMgr.getInstance().lookupManager("ExtensionMgr");
    }

    @Override
    public int execute(PipelineDictionary dict) throws PipeletExecutionException
    {

        Organization org = (Organization) dict.get(DN_ORGANIZATION);
        if (null == org)
        {
            throw new PipeletExecutionException("Mandatory input parameter '" + DN_ORGANIZATION
                    + "' not available in pipeline dictionary.");
        }

        // The site may be null; that case is handled in the loop rather than rejected.
        String site = (String) dict.get(DN_SITE);

        AccessRole role = (AccessRole) dict.get(DN_ROLE);
        if (null == role)
        {
            throw new PipeletExecutionException("Mandatory input parameter '" + DN_ROLE
                    + "' not available in pipeline dictionary.");
        }

        // Menu items come from the site of the organization's domain; the site id only influences
        // filtering and authorization.
        List<MenuItem> menuItems = extMgr.getMenuItems(org.getOrganizationDomain().getSite());

        List<MenuAction> permittedMenuActions = new ArrayList<MenuAction>();
        for (MenuItem item : menuItems)
        {
            // if site==null, skip all site-modules!
            if (item.isSiteMenu() && site == null)
            {
                continue;
            }

            List<MenuAction> result = item.getMenuActions();

            // Authorization is checked per action, so an item can contribute only some of its
            // actions.
            for (MenuAction action : result)
            {
                // any priviledged access to that module? if so, add it's menu action.

                if (extMgr.authorize(org, site, role, action))
                {
                    permittedMenuActions.add(action);
                }
            }
        }

        // The result is an iterator, so a template can consume it only once.
        dict.put(DN_PERMITTED_MODULES, permittedMenuActions.iterator());

        return PIPELET_NEXT;
    }
}
