package com.dralelor.component.foundation.pipelet.common;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.beehive.core.capi.template.TemplateIdentifier;

/**
 * This pipelet takes the given dynamic template identifier and sets it as the dynamic template for the current request.
 * 
 */
public class SetDynamicTemplate extends Pipelet
{
    // Pipeline Dictionary Constants

    /**
     * Dynamic template. Optional input/output-parameter.
     * This parameter can be provided at runtime using the dictionary.
     * If this parameter is not set, then the DefaultDynamicTemplate configuration parameter is used.
     */
    public static final String IO_DYNAMICTEMPLATE_NAME = "DynamicTemplate";

    // Config Values

    /**
     * Dynamic template. Optional configuration value.
     * If this value is not found in pipeline dictionary, then this value is used as a default.
     */
    private String cfg_defaultDynamicTemplate;

    /**
     * Initializes the receiver with the configuration attributes.
     */
    public void init() throws PipelineInitializationException, SystemException
    {
        // Read config values
        this.cfg_defaultDynamicTemplate = (String) this.getConfiguration().get("DefaultDynamicTemplate");
    }

    /**
     * The method is called by the pipeline runtime to execute a pipelet.
     */
    public int execute(PipelineDictionary dict) throws PipeletExecutionException, SystemException
    {
        // Try to read the dynamic template name from pipeline dictionary.
        String dynamicTemplateName = (String) dict.get(IO_DYNAMICTEMPLATE_NAME);
        // A dictionary value, even an empty one, takes precedence; the configured default is used
        // only when the dictionary entry is absent.
        if (dynamicTemplateName == null)
        {
            dynamicTemplateName = this.cfg_defaultDynamicTemplate;
        }

        // Make sure dynamic template identifier is not null or empty.
        if ((dynamicTemplateName == null) || (dynamicTemplateName.trim().length() <= 0))
        {
            // An empty or blank dictionary value is not replaced by the default; it causes this
            // error.
            throw new PipeletExecutionException("Mandatory input parameter '" + IO_DYNAMICTEMPLATE_NAME + "' neither available in pipeline dictionary nor configured as config value.");
        }

        // Add dynamic template as template identifier to the pipeline dictionary
        TemplateIdentifier templateID = new TemplateIdentifier(dynamicTemplateName);
        // The identifier is set on the dictionary for the current request only; nothing is stored
        // in the configuration.
        dict.setTemplate(templateID);

        return PIPELET_NEXT;
    }
}
