/*
 * Puts the configured working template and rendering type into the pipeline dictionary, supplies a
 * default selected menu item, and copies the current session's user permission map into
 * PermissionMap. init normalizes the configuration once, so execute only publishes ready values
 * and then queries the session manager on each call.
 */
package com.dralelor.component.foundation.pipelet.common;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.beehive.core.capi.request.Session;
import com.dralelor.beehive.core.capi.request.SessionMgr;

public class PrepareApplicationView extends Pipelet {

    private String cfg_workingTemplate;
    private String cfg_selectedMenuItem;
    private String cfg_renderingType;

    public static final String IO_PERMISSIONMAP_NAME = "PermissionMap";
    public static final String IO_SELECTED_MENU_ITEM = "SelectedMenuItem";

    public void init() throws PipelineInitializationException, SystemException {
        cfg_workingTemplate = (String) getConfiguration().get("WorkingTemplate");
        if (cfg_workingTemplate == null || cfg_workingTemplate.trim().length() == 0) {
            throw new PipelineInitializationException("Mandatory attribute 'WorkingTemplate' was not found in pipelet configuration.");
        }
        cfg_selectedMenuItem = (String) getConfiguration().get("SelectedMenuItem");
        cfg_renderingType = (String) getConfiguration().get("RenderingType");

        if (cfg_workingTemplate.indexOf("\\") > 0) {
            Logger.log(LogScope.WARN, "core", this, "core.Warning", "Check pipelet <PrepareApplicationView> in pipeline <" + getPipelineName()
                    + ">: Replacing backslash characters in working template config parameter: " + cfg_workingTemplate);
            // Backslashes become forward slashes, so a configured path such as 'a\b' is published
            // as 'a/b'.
            cfg_workingTemplate = cfg_workingTemplate.replace('\\', '/');
        }

        // Only null or empty triggers the HTML default; a value made only of whitespace is kept as
        // given.
        if (cfg_renderingType == null || cfg_renderingType.length() == 0) {
            cfg_renderingType = "HTML";
        }
    }

    public int execute(PipelineDictionary dict) throws PipeletExecutionException, SystemException {

        // put configuration values to pipeline
        dict.put("WorkingTemplate", cfg_workingTemplate);
        dict.put("RenderingType", cfg_renderingType);

        // The configured menu item is only a fallback: a SelectedMenuItem already placed in the
        // dictionary by an earlier step wins and is not overwritten.
        if (cfg_selectedMenuItem != null && dict.get(IO_SELECTED_MENU_ITEM) == null) {
            dict.put(IO_SELECTED_MENU_ITEM, cfg_selectedMenuItem);
        }

        // put user permission map from current session to pipeline
        SessionMgr sessionMgr = (SessionMgr) NamingMgr.getInstance().lookupManager("SessionMgr");
        // A missing session manager or a missing session fails the step with an exception instead
        // of returning an error code.
        if (sessionMgr == null) {
            throw new PipeletExecutionException("SessionMgr not found.");
        }

        Session session = sessionMgr.getCurrentSession();
        if (session == null) {
            throw new PipeletExecutionException("Could not get current session.");
        }
        Object permMap = session.getObject("UserPermissionMap");
        // When the session holds no permission map, PermissionMap is left as it was in the
        // dictionary rather than cleared.
        if (permMap != null) {
            dict.put(IO_PERMISSIONMAP_NAME, permMap);
        }

        return PIPELET_NEXT;
    }
}
