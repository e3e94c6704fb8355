/*
 * Resolves one menu action for the current organization's site from a resource-path id in the
 * pipeline dictionary. init looks up the extension manager once. execute parses MenuActionID into
 * a BMResourcePath, picks the system or custom lookup by its resource type, and puts the found
 * action under MenuAction. init must run before execute, because execute calls the manager that
 * init stores.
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
import com.dralelor.component.foundation.acl.ResourcePath;
import com.dralelor.component.foundation.internal.bmextensions.BMResourcePath;
import com.dralelor.component.foundation.internal.bmextensions.ExtensionMgr;
import com.dralelor.component.foundation.internal.bmextensions.MenuAction;

/**
 * Searches an action menu by it's menu action id.
 * 
 * @pipeline.dynamic-output menuAction com.dralelor.component.foundation.internal.bmextensions.MenuAction The found
 *                         action menu item matching the given menu item id.
 */
public class GetBMModule extends Pipelet
{

    /**
     * Input-parameter: The menu action id.
     */
    public static final String DN_MENU_ACTION_ID = "MenuActionID";

    /**
     * Output-parameter: The menu action matching the given menu action id
     */
    public static final String DN_MENU_ACTION = "MenuAction";

    /**
     * Set by init and then used by execute; if execute ran before init, the call on this field
     * would throw a NullPointerException.
     */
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
        super.init();
        this.extMgr = (ExtensionMgr) NamingMgr.getInstance().lookupManager("ExtensionMgr");
    }

    @Override
    public int execute(PipelineDictionary dict) throws PipeletExecutionException
    {
        // A missing id is a hard failure and throws. An id that matches nothing is treated
        // differently: it takes the PIPELET_ERROR exit below.
        String menuActionID = (String)dict.get(DN_MENU_ACTION_ID);
        if(null == menuActionID)
        {
            throw new PipeletExecutionException("Mandatory input parameter '" + DN_MENU_ACTION_ID
                    + "' not available in pipeline dictionary.");
        }

        // Menus are resolved against the site of the current organization's domain as given by
        // DomainProvider, not against anything in the dictionary.
        Domain menuProvidingDomain = DomainProvider.getInstance().getOrganizationDomain().getSite();
        if (null == menuProvidingDomain)
        {
            throw new PipeletExecutionException("Current organization not available!");
        }

        // The id is parsed as a generic ResourcePath and its parts are copied into a
        // BMResourcePath, which exposes the resource type and menu action id used below.
        final ResourcePath path = ResourcePath.fromString(menuActionID);
        BMResourcePath bmpath = new BMResourcePath();
        path.copyInto(bmpath);

        MenuAction action;
        // Only the exact type SystemMenu selects the system lookup; any other type, null included,
        // uses the custom lookup.
        if ("SystemMenu".equals(bmpath.getResourceType()))
        {
            action = extMgr.getSystemMenuAction(bmpath.getMenuActionID(), menuProvidingDomain);
        }
        else
        {
            action = extMgr.getCustomMenuAction(bmpath.getMenuActionID(), menuProvidingDomain);
        }

        // When nothing is found, MenuAction is left unset and the error exit is taken instead of
        // an exception.
        if (action != null)
        {
            dict.put(DN_MENU_ACTION, action);
            return PIPELET_NEXT;
        }
        else
        {
            return PIPELET_ERROR;
        }
    }

}
