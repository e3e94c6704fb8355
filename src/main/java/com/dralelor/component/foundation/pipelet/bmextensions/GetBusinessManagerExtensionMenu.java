/*
 * Builds the business manager menu the current user may see in an organization, split into
 * site-scoped and organization-scoped items. execute checks the organization, user and locale
 * inputs and fetches the items of the organization's site from the extension manager. It keeps
 * only items with at least one permitted action and publishes four views: item id to permitted
 * actions, item id to item, and iterators over the permitted site items and the permitted
 * administrative items. init must have run first so the manager field is set.
 */
package com.dralelor.component.foundation.pipelet.bmextensions;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.localization.LocaleInformation;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.beehive.core.capi.user.User;
import com.dralelor.component.foundation.internal.bmextensions.ExtensionMgr;
import com.dralelor.component.foundation.internal.bmextensions.MenuAction;
import com.dralelor.component.foundation.internal.bmextensions.MenuItem;
import com.dralelor.component.organization.capi.Organization;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Searches an organizations bm ext menu items
 */
public class GetBusinessManagerExtensionMenu extends Pipelet
{
    /**
     * Output-parameter: The map of permitted menu items, accessible via their id.
     */
    public static final String DN_MENU_ITEM_MAP = "MenuItemMap";

    /**
     * Input-parameter: The current requests locale.
     */
    public static final String DN_LOCALE = "Locale";
    
    /**
     * Input-parameter: The current organization.
     */
    public static final String DN_ORGANIZATION = "Organization";

    /***
     * Input-parameter: The current requests current logged in users.
     */
    public static final String DN_CURRENT_USER = "CurrentUser";

    /**
     * Output-parameter: The map of menu actions, accesable via the associated menu item id.
     */
    public static final String DN_MENU_ACTION_ITERATOR_MAP_ITERATOR = "MenuActionIteratorMap";
    
    /**
     * Output-parameter: An iterator over all permitted site scoped menu action items.
     */
    public static final String DN_SITE_MENU_ITEM_ITERATOR_ITERATOR = "SiteMenuItemIterator";
    
    /**
     * Output-parameter: An iterator over all permitted administrative (i.e. organization scoped) menu action items.
     */
    public static final String DN_ADMINISTRATION_MENU_ITEM_ITERATOR = "AdministrationMenuItemIterator";

    /**
     * Input-parameter: The current site.
     */
    public static final String DN_SITE = "Site";

    /**
     * Assigned in init, which sits at the end of the class; execute relies on it.
     */
    private ExtensionMgr extMgr;

    @Override
    public int execute(PipelineDictionary dict) throws PipeletExecutionException
    {
        // The site id is optional and is not checked; it is passed as is, possibly null, to the
        // permission check.
        String site = (String) dict.get(DN_SITE);

        Organization org = (Organization)dict.get(DN_ORGANIZATION);
        if(null == org)
        {
            throw new PipeletExecutionException("Mandatory input parameter '" + DN_ORGANIZATION
                    + "' not available in pipeline dictionary.");
        }

        User currentUser = (User) dict.get(DN_CURRENT_USER);
        if(currentUser == null)
        {
            throw new PipeletExecutionException("Mandatory input parameter '" + DN_CURRENT_USER
                    + "' not available in pipeline dictionary.");
        }

        // The locale is mandatory; if it is absent, execution throws before any menu lookup.
        LocaleInformation locale = (LocaleInformation) dict.get(DN_LOCALE);
        if(null == locale)
        {
            throw new PipeletExecutionException("Mandatory input parameter '" + DN_LOCALE
                + "' not available in pipeline dictionary.");
        }

        // Items come from the site of the organization taken from the dictionary, not from
        // DomainProvider's current organization.
        Collection<MenuItem> menuItems = extMgr.getBMMenuItems(org.getOrganizationDomain().getSite());
        Map<String, MenuItem> menuItemMap = new HashMap<String, MenuItem>();
        List<MenuItem> permittedAdminMenuItems = new LinkedList<MenuItem>();
        List<MenuItem> permittedSiteMenuItems = new LinkedList<MenuItem>();
        // Keyed by item id and filled only for items that pass the permission filter, so its keys
        // match those of menuItemMap.
        Map<String, List<MenuAction>> menuActionMap = new HashMap<String, List<MenuAction>>();

        for(MenuItem item : menuItems)
        {
            // Permission is decided per item from the organization, the user and the optional
            // site; the returned list must be non-null because size() is called on it.
            List<MenuAction> permittedActions = extMgr.getPermittedMenuActions(org, currentUser, site, item);
            // Items with zero permitted actions are left out of every output. Example: given A
            // with two permitted actions and B with none, only A appears in both maps and in one
            // of the iterators.
            if (permittedActions.size() > 0)
            {
                // If two items share an id, the later one overwrites the earlier in both maps,
                // while both are still added to a list.
                menuActionMap.put(item.getId(), permittedActions);
                menuItemMap.put(item.getId(), item);
                // Routes each kept item to the site list or the organization-level administration
                // list.
                if(item.isSiteMenu())
                {
                    permittedSiteMenuItems.add(item);
                }
                else
                {
                    permittedAdminMenuItems.add(item);
                }
            }
        }

        // The action map is stored as a map, not an iterator. The item lists are stored as
        // iterators in the manager's order, because LinkedList keeps insertion order.
        dict.put(DN_MENU_ACTION_ITERATOR_MAP_ITERATOR, menuActionMap);
        dict.put(DN_SITE_MENU_ITEM_ITERATOR_ITERATOR, permittedSiteMenuItems.iterator());
        dict.put(DN_ADMINISTRATION_MENU_ITEM_ITERATOR, permittedAdminMenuItems.iterator());
        dict.put(DN_MENU_ITEM_MAP, menuItemMap);

        return PIPELET_NEXT;
    }


    /**
     * Calls super.init before resolving ExtensionMgr through the naming manager.
     */
    @Override
    public void init() throws PipelineInitializationException, SystemException
    {
        super.init();
        this.extMgr = (ExtensionMgr) NamingMgr.getInstance().lookupManager("ExtensionMgr");
    }
}
