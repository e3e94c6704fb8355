/*
 * Stores one configured string under a configured name in the pipeline dictionary, either as a
 * plain value, as a form value that replaces any existing ones, or appended to the existing form
 * values. init reads and checks the configuration once into the three cfg_ fields, and execute
 * reads only those fields, so init must run before execute.
 */
package com.dralelor.component.foundation.pipelet.common;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;

/**
 * This pipelet sets a pipeline dictionary value according to its configuration attributes. It can be
 * used within pipelines for example to set default values.
 *
 */
public class SetDictionaryValue extends Pipelet
{
    private String cfg_name;
    private String cfg_value;
    private String cfg_valueType;

    private static final String DICTIONARY_VALUE = "Dictionary Value";
    private static final String FORM_VALUE = "Form Value";
    private static final String APPEND_FORM_VALUE = "Append Form Value";

    /**
     * Validates the pipelet configuration settings.
     */
    public void init() throws PipelineInitializationException, SystemException
    {
        // check Name
        cfg_name = (String) getConfiguration().get("Name");
        // A missing or blank name fails initialization; trim is used only for this check, and the
        // name is stored untrimmed.
        if (cfg_name == null || cfg_name.trim().length() == 0)
        {
            throw new PipelineInitializationException("Mandatory attribute 'Name' was not found in pipelet configuration.");
        }

        // check Value
        cfg_value = (String) getConfiguration().get("Value");
        if (cfg_value == null)
        {
            // An absent value becomes the empty string, so execute never stores null.
            cfg_value = "";
        }

        // check ValueType
        cfg_valueType = (String) getConfiguration().get("ValueType");
        if (cfg_valueType == null)
        {
            // With no type configured, the plain dictionary value mode is used.
            cfg_valueType = DICTIONARY_VALUE;
        }
        else if (!cfg_valueType.equals(DICTIONARY_VALUE) && !cfg_valueType.equals(FORM_VALUE) && !cfg_valueType.equals(APPEND_FORM_VALUE))
        {
            // Matching is exact and case-sensitive, so any other spelling of the three accepted
            // types fails initialization.
            throw new PipelineInitializationException("Optional attribute 'Value Type' has a wrong content. " +
                    "The attribut must eihter be '" + DICTIONARY_VALUE + "' or '" + FORM_VALUE + "'.");
        }
    }

    /**
     * Sets the dictionary or form value according to its configuration settings.
     */
    public int execute(PipelineDictionary pipelineDictionary) throws PipeletExecutionException, SystemException
    {
        // set dictionary value
        if (cfg_valueType.equals(DICTIONARY_VALUE))
        {
            pipelineDictionary.uncheckedPut(cfg_name, cfg_value);
        }
        // set form value
        else if (cfg_valueType.equals(FORM_VALUE))
        {
            pipelineDictionary.setFormValue(cfg_name, cfg_value);
        }
        // append to existing form value
        else
        {
            String[] formvalues = pipelineDictionary.getFormValues(cfg_name);
            if (formvalues != null)
            {
                // Java arrays cannot grow, so a copy one slot longer is built; for example,
                // existing ["a", "b"] with value "c" becomes ["a", "b", "c"].
                String[] array = new String[formvalues.length + 1];
                System.arraycopy(formvalues, 0, array, 0, formvalues.length);
                array[array.length - 1] = cfg_value;
                pipelineDictionary.setFormValues(cfg_name, array);
            }
            else
            {
                // With no existing form values, appending gives the same result as the Form Value
                // mode.
                pipelineDictionary.setFormValue(cfg_name, cfg_value);
            }
        }
        return PIPELET_NEXT;
    }
}
