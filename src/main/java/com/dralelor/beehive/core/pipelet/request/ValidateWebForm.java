/*
 * Checks the WebForm in the pipeline dictionary and routes the pipeline to PIPELET_ERROR when a
 * check fails, otherwise to PIPELET_NEXT. execute makes two passes: one over the parameter
 * definitions, counting each required parameter that is missing, and one over the stored
 * parameters, counting each that reports itself invalid. Both passes run to the end so every
 * problem is logged. On failure debugParameterDefinitions dumps all definitions to the debug log.
 */
package com.dralelor.beehive.core.pipelet.request;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.request.FormParameter;
import com.dralelor.beehive.core.capi.request.ParameterDefinition;
import com.dralelor.beehive.core.capi.request.WebForm;

import java.util.Iterator;

public class ValidateWebForm extends Pipelet
{
    /**
     * @exception PipeletExecutionException
     *                is thrown if there is no web form in the pipeline dictionary.
     * @return the next return code upon compliance/conformance - the error return code otherwise
     */
    @Override
    public int execute(PipelineDictionary dictionary) throws PipeletExecutionException, SystemException
    {
        WebForm webform = (WebForm) dictionary.get("WebForm");
        if (webform == null)
        {
            throw new PipeletExecutionException("Couldn't find web form instance.");
        }

        // Counts problems from both passes; only whether it ends above zero decides the return
        // code.
        int error = 0;

        Iterator i = webform.createDefinitionIterator();
        while (i.hasNext())
        {
            ParameterDefinition definition = (ParameterDefinition) i.next();
            FormParameter parameter = webform.getParameter(definition.getName());

            // Definitions that are not required are skipped, so a missing optional parameter
            // passes.
            if (definition.isRequired() && parameter.isMissing())
            {
                debug("Required parameter '" + definition.getName() + "' is missing in form '" + webform.getID() + "'.");
                error++;
            }
        }

        i = webform.createParameterIterator();
        while (i.hasNext())
        {
            FormParameter parameter = (FormParameter) i.next();

            // Every stored parameter is checked, including one with no matching definition.
            if (parameter.isValid() == false)
            {
                String logValue = parameter.getStringValue();
                // Names containing "passw" in any case have their value masked in the log; the
                // null check keeps toLowerCase from running on a null name.
                if (parameter.getName() != null && parameter.getName().toLowerCase().indexOf("passw") > -1)
                    logValue = "_PROVIDED_";
                debug("Form parameter '" + parameter.getName() + "' is invalid in form '" + webform.getID() + "'."
                        + logValue);
                error++;
            }
        }

        if (error > 0)
        {
            debugParameterDefinitions(webform);

            return PIPELET_ERROR;
        }
        else
        {
            return PIPELET_NEXT;
        }
    }

    /**
     * Logs the name, rule and required flag of every definition, one line each, e.g. "ParDef:
     * name='email', rule='.*', required: true.".
     */
    private void debugParameterDefinitions(WebForm webform)
    {
        Iterator it = webform.createDefinitionIterator();
        debug("Parameter Definitions for web form " + webform.getID());
        while (it.hasNext())
        {
            ParameterDefinition parDef = (ParameterDefinition) it.next();
            StringBuilder sb = new StringBuilder();
            sb.append("\tParDef: ");
            sb.append(" name='").append(parDef.getName()).append("'");
            sb.append(", rule='").append(parDef.getRule()).append("'");
            sb.append(", required: ").append(parDef.isRequired()).append(".");
            debug(sb.toString());
        }

    }

    /**
     * The three log helpers share the "core" scope and the "<ValidateWebForm> " prefix and differ
     * only in level and message key.
     */
    private void debug(String str)
    {
        Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1", "<ValidateWebForm> " + str);
    }

    private void warning(String str)
    {
        Logger.log(LogScope.WARN, "core", this, "core.Warning", "<ValidateWebForm> " + str);
    }

    private void error(String str)
    {
        Logger.log(LogScope.ERROR, "core", this, "core.Error", "<ValidateWebForm> " + str);
    }

}
