/*
 * Pipeline step that asks the template manager to compile all templates, then continues with the
 * next pipelet; init must run first because execute uses the manager it stores.
 */
package com.dralelor.beehive.core.pipelet.template;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.template.TemplateMgr;

/**
 * Compiles all templates.
 */
public class CompileTemplates extends Pipelet
{
    private TemplateMgr templateMgr = null;

    @Override
    public void init() throws SystemException
    {
        // Resolved by name from the naming registry; execute calls this field without a null
        // check.
        templateMgr = (TemplateMgr) NamingMgr.getInstance().lookupManager("TemplateMgr");
    }

    @Override
    public int execute(PipelineDictionary aPipelineDictionary) throws SystemException, PipeletExecutionException
    {
        templateMgr.compileAllTemplates();

        return PIPELET_NEXT;
    }

}
