/*
 * Merges request parameters whose names start with the configured web form ID and an underscore
 * into the WebForm found in the pipeline dictionary, using one of four modes. init resolves the
 * 'mode' configuration string through the static modeMap and reads 'webform-id', failing if either
 * is absent, so it must succeed before execute runs. execute walks the prefixed entries of the
 * HttpParameterMap, builds each FormParameter through createFormParameter, whose status depends on
 * the form's ParameterDefinition for that key, and applies the mode's rule. At the end it marks
 * the form as processed.
 */
package com.dralelor.beehive.core.pipelet.request;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.beehive.core.capi.request.FormParameter;
import com.dralelor.beehive.core.capi.request.HttpParameterMap;
import com.dralelor.beehive.core.capi.request.ParameterDefinition;
import com.dralelor.beehive.core.capi.request.WebForm;

import java.util.HashMap;
import java.util.Iterator;

public class UpdateWebForm extends Pipelet
{
    /**
     * Pipelet mode - Adds submitted parameters to webform, clears existing parameters of webform
     */
    public static final int UPDATE = 1;

    /**
     * Pipelet mode - Adds submitted parameters to webform if they are missing in webform
     */
    public static final int ADD = 2;

    /**
     * Pipelet mode - Replaces parameters in webform with submitted parameters, if the existing parameter in the
     * webform has the status 'submitted'
     */
    public static final int REPLACE = 3;

    /**
     * Pipelet mode - Removes submitted parameters from webform, if the existing parameter in the webform has the
     * status 'submitted'
     */
    public static final int REMOVE = 4;

    /**
     * Prefix for request parameter names; set by init from 'webform-id' and also quoted in the
     * missing-form error message.
     */
    private String webFormID;

    /**
     * One of UPDATE, ADD, REPLACE or REMOVE, resolved once in init and read on every execute.
     */
    private int mode;

    private static final HashMap<String,Integer> modeMap;

    public static final String DN_HTTP_PARAMETER_MAP = "CurrentHttpParameterMap";

    static
    {
        // Keys are matched exactly, so only lowercase strings such as "update" are accepted;
        // "Update" makes init fail with 'Invalid mode setting'.
        modeMap = new HashMap<String,Integer>();

        // The literal 1 equals UPDATE, so "update" resolves to the UPDATE mode.
        modeMap.put("update", new Integer(1));
        modeMap.put("add", new Integer(ADD));
        modeMap.put("replace", new Integer(REPLACE));
        modeMap.put("remove", new Integer(REMOVE));

    }

    /**
     * Init pipelet, set up mode and get webform ID from configuration.
     * 
     * @exception PipelineInitializationException
     *                Thrown if required configuration is missing or is set up wrong.
     */
    @Override
    public void init() throws PipelineInitializationException
    {
        String modeStr = (String) getConfiguration().get("mode");
        if (modeStr == null)
        {
            throw new PipelineInitializationException("Could not get Pipelet mode");
        }
        if (modeMap.containsKey(modeStr) == false)
        {
            throw new PipelineInitializationException("Invalid mode setting");
        }

        this.mode = modeMap.get(modeStr).intValue();

        this.webFormID = (String) getConfiguration().get("webform-id");
        if (this.webFormID == null)
        {
            throw new PipelineInitializationException("Could not get WebForm ID");
        }
    }

    /**
     * @exception PipeletExecutionException
     *                is thrown if there is no web form or no HTTP parameter map in the pipeline dictionary.
     * @return Returns corresponding retun code.
     */
    @Override
    public int execute(PipelineDictionary dictionary) throws PipeletExecutionException, SystemException
    {
        // The form is taken from the fixed dictionary key "WebForm"; webFormID does not select it.
        WebForm webform = (WebForm) dictionary.get("WebForm");
        if (webform == null)
        {
            throw new PipeletExecutionException("Couldn't find web form instance '" + this.webFormID
                    + "' in dictionary.");
        }

        // Clear form parameter collection proprieties
        if (this.mode == UPDATE)
            webform.clearParameters();

        HttpParameterMap parMap = (HttpParameterMap) dictionary.get(DN_HTTP_PARAMETER_MAP);

        if (null == parMap)
        {
            throw new PipeletExecutionException("Mandatory input parameter '" + DN_HTTP_PARAMETER_MAP
                    + "' is not available in pipeline dictionary!");
        }

        // Each key is used as the unprefixed form name: its value is read back by putting
        // webFormID + "_" in front again, so with ID "login" the key "user" reads the request
        // value "login_user".
        Iterator<String> it = parMap.getParameterMap(webFormID + "_").keySet().iterator();
        while (it.hasNext())
        {
            String formKey = it.next();
            String formValue = parMap.get(webFormID + "_" + formKey).getStringValue();
            String logFormValue = formValue;
            // Any key containing "passw" in any case, such as "newPassword", is logged as
            // _PROVIDED_; the real value is still stored in the form.
            if (formKey.toLowerCase().indexOf("passw") > -1)
                logFormValue = "_PROVIDED_";
            // May be null when the form has no definition for this key; createFormParameter then
            // takes its no-definition branch.
            ParameterDefinition definition = webform.getDefinition(formKey);

            debug("Processing form parameter: '" + formKey + "' - '" + logFormValue + "'");

            switch (mode)
            {
                case UPDATE:
                    debug("Update form parameter: '" + formKey + "' - '" + logFormValue + "'");
                    // In UPDATE mode the form was cleared above, so every prefixed key is added
                    // fresh.
                    webform.addParameter(createFormParameter(formKey, formValue, definition));
                    break;
                case ADD:
                    FormParameter oldParam = webform.getFormParameter(formKey);
                    // ADD never overwrites: a parameter that is not missing is left as it is.
                    if (oldParam.isMissing())
                    {
                        debug("Add form parameter: '" + formKey + "' - '" + logFormValue + "'");
                        webform.addParameter(createFormParameter(formKey, formValue, definition));
                    }
                    break;
                case REPLACE:
                    // REPLACE and REMOVE only touch parameters whose current status is submitted;
                    // the old entry is removed before the new one is added.
                    if (webform.getFormParameter(formKey).isSubmitted())
                    {
                        debug("Replace form parameter: '" + formKey + "' - '" + logFormValue + "'");
                        webform.removeParameter(formKey);
                        webform.addParameter(createFormParameter(formKey, formValue, definition));
                    }
                    break;
                case REMOVE:
                    if (webform.getFormParameter(formKey).isSubmitted())
                    {
                        debug("Remove form parameter: '" + formKey + "' - '" + logFormValue + "'");
                        webform.removeParameter(formKey);
                    }
                    break;
                default:
                    // do nothing, all case statements catch all enums of mode
            }
        }

        // Set in every mode, even when no prefixed parameter was found.
        webform.setStatus(WebForm.PROCESSED);

        return PIPELET_NEXT;
    }

    /**
     * Builds the status as a bit set. With a definition, a required parameter needs a non-empty
     * value to get FormParameter.SUBMITTED while an optional one only needs a non-null value, so
     * "" is submitted for an optional field but not a required one; the value 1 is ORed in only
     * when definition.isValid(value) holds. Without a definition the value 1 is always set, and
     * SUBMITTED only for a non-empty value.
     */
    private FormParameter createFormParameter(String key, String value, ParameterDefinition definition)
    {
        int formParameterStatus = 0;
        if (definition != null)
        {
            if (definition.isRequired())
            {
                if (null != value && value.length() > 0)
                    formParameterStatus |= FormParameter.SUBMITTED;
            }
            else
            {
                if (value != null)
                    formParameterStatus |= FormParameter.SUBMITTED;
            }

            if (definition.isValid(value))
            {
                String logValue = value;

                if (key.toLowerCase().indexOf("passw") > -1)
                    logValue = "_PROVIDED_";

                debug("Form parameter: '" + key + "' - '" + logValue + "' is valid (checked by regular expression).");
                formParameterStatus |= 1;
            }
        }
        else
        {
            formParameterStatus |= 1;
            if (value != null && value.length() > 0)
                formParameterStatus |= FormParameter.SUBMITTED;
        }

        return new FormParameter(key, value, formParameterStatus);
    }

    /**
     * Every message goes to the "core" log at DEBUG with a "<UpdateWebForm> " prefix.
     */
    private void debug(String str)
    {
        Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1", "<UpdateWebForm> " + str);
    }
}
