/*
 * Configures UpdateWebFormParameter in update mode with ParamRequired and a digits-only rule, runs
 * it on a form that lacks Quantity with the value "many", then checks that the new definition
 * governs both the value and, once the parameter is removed, its absence.
 */
package com.dralelor.beehive.core.pipelet.request;

import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import com.dralelor.beehive.core.capi.request.WebForm;
import com.dralelor.beehive.core.internal.pipeline.PipelineDictionaryImpl;

/**
 * The pipelet UpdateWebFormParameter in update mode.
 */
public class UpdateWebFormParameterTest
{
    @Test
    public void aMissingParameterIsValidatedByItsNewDefinitionLater() throws Exception
    {
        Map<String, String> conf = new HashMap<String, String>();
        conf.put("Mode", "update");
        conf.put("ParamRequired", "true");
        conf.put("ParamRule", "^[0-9]+$");
        UpdateWebFormParameter pipelet = new UpdateWebFormParameter();
        pipelet.setConfiguration(conf);
        pipelet.init();

        WebForm form = new WebForm("Order");
        PipelineDictionaryImpl dict = new PipelineDictionaryImpl();
        dict.put("WebForm", form);
        dict.put("ParamName", "Quantity");
        // "many" does not match ^[0-9]+$, so the form must report an invalid parameter.
        dict.put("ParamValue", "many");
        pipelet.execute(dict);

        assertTrue(form.isAnyParameterInvalid());
        // With the parameter removed, ParamRequired=true makes the form count it as missing.
        form.removeParameter("Quantity");
        assertTrue(form.isAnyParameterMissing());
    }
}
