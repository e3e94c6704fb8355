package com.dralelor.beehive.core.pipelet.request;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.beehive.core.capi.request.FormParameter;
import com.dralelor.beehive.core.capi.request.ParameterDefinition;
import com.dralelor.beehive.core.capi.request.WebForm;

import java.util.HashMap;

import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;

/**
 * This pipelet adds or removes a single parameter of an instance of {@link WebForm}.
 * <p>
 * <h2>Description</h2>
 * The web form, the parameter name and the parameter value are taken from the pipeline dictionary
 * which is passed into {@link #execute(PipelineDictionary)}.
 * <p>
 * <h2>Configuration requirements</h2>
 * The attribute 'Mode' is mandatory, supported modes are "update" and "remove".
 * The attribute 'DefaultParamName' gives the parameter name which is used if no parameter name is
 * available in the pipeline dictionary.
 * The attributes 'ParamRequired' and 'ParamRule' are used to create a parameter definition for a
 * parameter which is missing in the web form. If 'ParamRule' is not set, the rule <code>.*</code>
 * is used.
 * The following table gives you the usage of several parameters which can be found in the
 * pipeline dictionary.
 * <table border="1">
 * <tr>
 * <th>Name in dcitionary</th>
 * <th>Description</th>
 * </tr>
 * <tr>
 * <td>{@link UpdateWebFormParameter#IO_WEBFORM_NAME}</td>
 * <td>
 * Contains the instance of {@link WebForm} which is updated. Mandatory.
 * </td>
 * </tr>
 * <tr>
 * <td>{@link UpdateWebFormParameter#IO_PARAMNAME_NAME}</td>
 * <td>
 * The name of the form parameter which is added or updated (via update mode) or which shall be
 * removed (via remove mode).
 * </td>
 * </tr>
 * <tr>
 * <td>{@link UpdateWebFormParameter#IO_PARAMVALUE_NAME}</td>
 * <td>The value of the parameter. If it is not available, an empty string is used.</td>
 * </tr>
 * </table>
 * </p>
 */
public class UpdateWebFormParameter extends Pipelet
{
    /**
     * WebForm in pipeline dictionary.
     */
    public static final String IO_WEBFORM_NAME = "WebForm";

    /**
     * name of the parameter.
     */
    public static final String IO_PARAMNAME_NAME = "ParamName";

    /**
     * value of the parameter.
     */
    public static final String IO_PARAMVALUE_NAME = "ParamValue";

    /**
     * Configuration paramter for operation mode.
     */
    private String cfg_mode = null;

    /**
     * Configuration parameter for the default parameter name.
     */
    private String cfg_defaultParamName = null;

    /**
     * Configuration parameter for the required flag of a new parameter definition.
     */
    private boolean cfg_paramRequired = false;

    /**
     * Configuration parameter for the parameter validation rule.
     */
    private String cfg_paramRule = null;

    /**
     * Holds UPDATE or REMOVE, taken from modeMap in init.
     */
    int mode;

    /**
     * Adds a FormParameter to a {@link WebForm}, with a new created parameter definition if the parameter is missing.
     */
    public static final int UPDATE = 1;

    /**
     * Removes a FormParameter with the appropriate parameter definition from a {@link WebForm}
     */
    public static final int REMOVE = 2;

    private static final HashMap<String, Integer> modeMap;

    static
    {
        modeMap = new HashMap<String, Integer>();

        modeMap.put("update", new Integer(1));
        modeMap.put("remove", new Integer(REMOVE));
    }

    /**
     * The start method initilaizes pipelet and reads all needed configuration parameter
     * values.
     * <p>
     * <h2>Configuration parameter</h2>
     * <ul>
     * <li><span class="strong">Mode</span>, mandatory - Determines the mode of the pipelet. It
     * must not be null or an empty string. Supported modes are "update" and "remove".</li>
     * <li><span class="strong">DefaultParamName</span>, optional - Used as parameter name if the
     * pipeline dictionary parameter {@link #IO_PARAMNAME_NAME} is not set.</li>
     * <li><span class="strong">ParamRequired</span>, optional - Determines the required flag of a
     * parameter definition which is created in case of {@link #UPDATE}. It is true only if its
     * value is "true" (ignoring case), otherwise it is false.</li>
     * <li><span class="strong">ParamRule</span>, optional - Determines the rule of a parameter
     * definition which is created in case of {@link #UPDATE}. If it is not set it will
     * automatically be <code>.*</code>.</li>
     * </ul>
     * </p>
     * 
     * @throws PipelineInitializationException
     *             Thrown if there is a mandatory configuration parameter not available.
     * @throws SystemException
     *             Never thrown right now, this exception just keeps the whole DW API consistent.
     */

    @Override
    public void init() throws PipelineInitializationException, SystemException
    {
        cfg_mode = (String) getConfiguration().get("Mode");
        // A blank Mode is rejected here. A non-blank value that is not in modeMap reaches the
        // lookup below, where the null from the map is unboxed.
        if (cfg_mode == null || cfg_mode.trim().length() == 0)
        {
            throw new PipelineInitializationException(
                    "Mandatory attribute 'Mode' was not found in pipelet configuration.");
        }

        cfg_defaultParamName = (String) getConfiguration().get("DefaultParamName");

        try
        {
            // Boolean.valueOf(String) gives true only for "true" in any case, and false for null
            // or any other text.
            cfg_paramRequired = Boolean.valueOf((String) getConfiguration().get("ParamRequired"));
        }
        catch (NullPointerException ex)
        {
            cfg_paramRequired = false;
        }

        cfg_paramRule = (String) getConfiguration().get("ParamRule");

        mode = modeMap.get(cfg_mode).intValue();

        // An unset rule becomes ".*", so every new definition made in UPDATE mode has a usable
        // pattern.
        this.cfg_paramRule = this.cfg_paramRule == null ? ".*" : this.cfg_paramRule;

    }

    /**
     * The pipelet follows different approaches regarding the needed operation on a parameter and
     * parameter definition:
     * <p>
     * <h2>Approaches of processing</h2>
     * <ul>
     * <li>If in the pipeline dictionary the parameter {@link #IO_PARAMNAME_NAME} is set, then
     * the value of this parameter is the name of the parameter and parameter definition, too.</li>
     * <li>If in the pipeline dictionary the parameter {@link #IO_PARAMNAME_NAME} is not set,
     * the configuration parameter 'DefaultParamName' is used instead.</li>
     * <li>If both are null, nothing is done.</li>
     * </ul>
     * </p>
     * 
     * @throws PipeletExecutionException
     *             Thrown if the web form is not available in the pipeline dictionary.
     * @throws SystemException
     *             Never thrown right now, this exception just keeps the whole DW API consistent.
     * @param dict
     *            The pipeline dictionary.
     * @return the next pipelet return code
     */

    @Override
    public int execute(PipelineDictionary dict) throws PipeletExecutionException, SystemException
    {
        WebForm webForm = (WebForm) dict.get(IO_WEBFORM_NAME);
        if (webForm == null)
        {
            throw new PipeletExecutionException("Mandatory input parameter '" + IO_WEBFORM_NAME
                    + "' not available in pipeline dictionary.");
        }

        // Both values are cast to String, so anything else stored under these keys fails with
        // ClassCastException.
        String paramName = (String) dict.get(IO_PARAMNAME_NAME);
        String paramValue = (String) dict.get(IO_PARAMVALUE_NAME);

        // If pipelet dictionary parameter value and configuration parameter value are null
        // then there is no FormParameter found
        if (null == paramName & null == this.cfg_defaultParamName)
        {
            debug("No FormParameter found in Dictionary or Configuration. Do nothing");
            return PIPELET_NEXT;
        }

        // If pipelet dictionary parameter value is not available and the configuration parmeter is
        // set, then set it.
        paramName = paramName == null ? this.cfg_defaultParamName : paramName;

        // Fetched before the mode switch. In UPDATE mode it is used only when the parameter
        // already exists.
        ParameterDefinition definition = webForm.getDefinition(paramName);

        // A missing value is stored as "". With the default rule ".*" this still counts as a
        // match.
        paramValue = paramValue == null ? "" : paramValue;

        switch (mode)
        {
            case UPDATE:
                // if the parameter is missing then it is validated against a new definition
                if (webForm.getFormParameter(paramName).isMissing())
                {
                    ParameterDefinition newDefinition = new ParameterDefinition(paramName, this.cfg_paramRequired,
                            cfg_paramRule);
                    webForm.addDefinition(newDefinition);
                    webForm.addParameter(createFormParameter(paramName, paramValue, newDefinition));
                }
                // otherwise the existing definition is used.
                else
                {
                    // If the existing parameter has no definition, createFormParameter returns
                    // status 3 without any rule check.
                    webForm.addParameter(createFormParameter(paramName, paramValue, definition));
                }
                break;
            case REMOVE:
                // if the parameter exists remove the param and definition otherwise do nothing
                if (!webForm.getFormParameter(paramName).isMissing())
                {
                    // The parameter and its definition are removed together, so a later
                    // ValidateWebForm no longer reports this name as required.
                    webForm.removeParameter(paramName);
                    webForm.removeDefinition(paramName);
                }

            // REMOVE reaches this empty default and then leaves the switch, so the status update
            // below runs in both modes.
            default:
        }
        // Set to 2 in both modes, including when nothing was removed.
        webForm.setStatus(WebForm.PROCESSED);

        return PIPELET_NEXT;
    }

    /**
     * Creates a new form parameter which is validated against the rule of the given parameter
     * definition, or which is always valid if the parameter definition is <code>null</code>.
     * 
     * @param key
     *            The name of the parameter to be created.
     * @param value
     *            The value of the new parameter.
     * @param definition
     *            The definition of the new parameter. If this is <code>null</code> a parameter which is always valid is
     *            created.
     * @return The new form parameter is returned.
     */

    private FormParameter createFormParameter(String key, String value, ParameterDefinition definition)
    {
        // Status 3 means valid with a value, and 2 means a value without validity. Here a rule
        // that does not compile or does not match both give 2.
        if (definition == null)
        {
            return new FormParameter(key, value, 3);
        }
        else
        {
            String rule = definition.getRule();
            RE regexp = null;
            try
            {
                // The pattern is compiled again on each call, and compile errors are logged as a
                // warning instead of being thrown.
                regexp = new RE(rule);
            }
            catch (RESyntaxException exp)
            {
                warning("Invalid regular expression in form parameter definition of parameter '" + key + "'. '" + rule
                        + "' is no valid regular expression.");
                return new FormParameter(key, value, FormParameter.SUBMITTED);
            }
            String logValue = value;
            if (key != null && key.toLowerCase().indexOf("passw") > -1)
                logValue = "_PROVIDED_";
            // RE.match looks for the pattern anywhere in the value, so a rule without anchors
            // accepts any value that contains a match.
            if (regexp.match(value))
            {
                debug("WebForm parameter " + key + ":" + logValue + " is valid");
                return new FormParameter(key, value, 3);
            }
            else
            {
                debug("WebForm parameter " + key + ":" + logValue + " is invalid");
                return new FormParameter(key, value, FormParameter.SUBMITTED);
            }
        }
    }

    private void debug(String str)
    {
        Logger.log(LogScope.DEBUG, "core", this, "core.Debug", "<UpdateWebFormParameter> " + str);
    }

    private void warning(String str)
    {
        Logger.log(LogScope.WARN, "core", this, "core.Warning", "<UpdateWebFormParameter> " + str);
    }
}
