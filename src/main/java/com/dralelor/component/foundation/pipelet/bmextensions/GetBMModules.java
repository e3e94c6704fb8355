/*
 * Collects the menu items of the current organization's site that match the SiteModules
 * configuration, together with the menu actions those items provide. init reads the flag and looks
 * up the extension manager. execute filters the manager's items and writes two iterators to the
 * dictionary: one over the flattened actions and one over the kept items, both in the manager's
 * item order.
 */
package com.dralelor.component.foundation.pipelet.bmextensions;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainProvider;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.component.foundation.internal.bmextensions.ExtensionMgr;
import com.dralelor.component.foundation.internal.bmextensions.MenuAction;
import com.dralelor.component.foundation.internal.bmextensions.MenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Delivers a list of the current site's MenuActions (i.e. modules) and the menu items providing them.
 * 
 */
public class GetBMModules extends Pipelet
{
    /**
     * Output parameter: A list of {@link MenuAction}s
     */
    public static final String DN_BM_MODULES = "BMModules";
    /**
     * Output parameter: an iterator over the menu items that pass the site filter.
     */
    public static final String DN_BMMENUES = "BMMenues";
    
    /**
     * Configuration parameter: Flag indicating whether to search for site modules (<c>true</c>) or non-site-modules
     * (<c>false</c>)
     */
    public static final String CN_SITE_MODULES = "SiteModules";

    /**
     * Decides which items execute keeps: site menus when true, non-site menus when false.
     */
    private boolean cfg_siteModules = false;

    private ExtensionMgr extMgr;

    /**
     * Initialize method
     * 
     * @throws SystemException
     * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#init()
     */
    @Override
    public void init() throws PipelineInitializationException, SystemException
    {
        // Boolean.valueOf yields false for a missing (null) value and for any string other than
        // "true" (case ignored), so the default stays non-site modules.
        cfg_siteModules = Boolean.valueOf((String) this.getConfiguration().get(CN_SITE_MODULES));
        super.init();

        this.extMgr = (ExtensionMgr) NamingMgr.getInstance().lookupManager("ExtensionMgr");

    }

    @Override
    public int execute(PipelineDictionary dict) throws PipeletExecutionException {
        // A missing site throws rather than returning an error exit.
        Domain menuProvidingDomain = DomainProvider.getInstance().getOrganizationDomain().getSite();
        if (null == menuProvidingDomain)
        {
            throw new PipeletExecutionException("Current organization not available!");
        }
        // retrieve menu items
        List<MenuItem> result = extMgr.getMenuItems(menuProvidingDomain);

        List<MenuAction> manus = new ArrayList<MenuAction>();
        List<MenuItem> menuItems = new ArrayList<MenuItem>();
        for(MenuItem item : result){
            // Keeps an item exactly when its isSiteMenu equals the flag. For example, with the
            // flag false, an item whose isSiteMenu is true is skipped and its actions are not
            // collected.
            if ((this.cfg_siteModules && item.isSiteMenu()) || 
                 (!this.cfg_siteModules && (!item.isSiteMenu())))
            {
                menuItems.add(item);
                // Actions are appended in item order, so an item with two actions followed by an
                // item with one action yields three actions in that sequence.
                manus.addAll(item.getMenuActions());
            }
        }
        // Iterators are stored rather than lists, so a consumer can walk each only once; when the
        // filter keeps nothing, empty iterators are still stored.
        dict.put(DN_BM_MODULES, manus.iterator());
        dict.put(DN_BMMENUES, menuItems.iterator());
        return PIPELET_NEXT;
    }

}
