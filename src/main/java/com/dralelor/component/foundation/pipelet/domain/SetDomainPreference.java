/*
 * Stores one preference value for a given domain through the preference manager. init() reads the
 * default key, the default value and the configured type once, and resolves the manager. execute()
 * takes the key from the dictionary or that default. It gets the value type from the key's stored
 * definition or, if there is none, from the configured type. It then picks the value in a fixed
 * order: the typed dictionary input, then the generic string input, then the configured default.
 * Parse and store failures are logged and turned into the error exit instead of propagating.
 */
package com.dralelor.component.foundation.pipelet.domain;

import com.dralelor.beehive.core.capi.common.CreateException;
import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.beehive.core.capi.preference.PreferenceDefinition;
import com.dralelor.beehive.core.capi.preference.PreferenceMgr;
import com.dralelor.beehive.core.capi.preference.ValueTypeViolationException;
import com.dralelor.component.foundation.capi.localization.InputParser;

import java.text.ParseException;

public class SetDomainPreference extends Pipelet
{

    /**
     * Preference domain.
     */
    public static final String IO_PREFERENCEDOMAIN_NAME = "PreferenceDomain";

    /**
     * Preference key; the configured default key is used if this is not passed.
     */
    public static final String IO_PREFERENCEKEY_NAME = "PreferenceKey";

    /**
     * Pipelet parameter for passing in a String preference value. This value type, if passed, overrules all other value
     * types.
     */
    public static final String IO_PREFERENCESTRINGVALUE_NAME = "PreferenceStringValue";

    /**
     * Pipelet parameter for passing in an integer preference value This value type, if passed, overrules all other 
     * type values. 
     */
    public static final String IO_PREFERENCEINTVALUE_NAME = "PreferenceIntValue";

    /**
     * Pipelet parameter for passing in a double preference value This value type, if passed, overrules all other value
     * types.
     */
    public static final String IO_PREFERENCEDOUBLEVALUE_NAME = "PreferenceDoubleValue";
    
    /**
     * Generic pipelet parameter for passing in a preference value. In case of an integer or double preference value types,
     * the value will be parsed. This value type, if passed, overrules none of the other
     * value types and will be used if, and only if, none of the other value types has been passed.
     */
    public static final String IO_PREFERENCEVALUE_NAME = "PreferenceValue";

    // configuration parameters
    private String cfg_defaultPreferenceKey;
    /**
     * Fallback value, kept as text; for the integer and double types it is parsed on every
     * execute() call, so a non-numeric setting only shows up at run time as a logged
     * NumberFormatException and the error exit.
     */
    private String cfg_defaultPreferenceValue;
    /**
     * Raw Type setting; it matters only through preferenceType, and only when the preference
     * manager has no definition for the key.
     */
    private String cfg_type;

    /**
     * Configuration value for type "String".
     */
    public static final String CONFIG_PREFENCETYPE_STRING = "String";

    /**
     * Configuration value for type "Integer".
     */
    public static final String CONFIG_PREFENCETYPE_INT = "Integer";

    /**
     * Configuration value for type "Double".
     */
    public static final String CONFIG_PREFENCETYPE_DOUBLE= "Double";
    
    // preference types
    protected static final int PREFENCETYPE_STRING = 3;
    /**
     * The switch in execute() tests the definition's getValueType() against these same constants,
     * so they must equal the manager's type codes; the unset value -1 matches none of them.
     */
    protected static final int PREFENCETYPE_INT = 1;
    protected static final int PREFENCETYPE_DOUBLE = 2;

    // configured types mapped to internal types
    protected int preferenceType = -1;

    /**
     * Resolved once in init(), which fails if the manager cannot be found, so execute() uses it
     * without a null check.
     */
    protected PreferenceMgr pmgr;

    /* (non-Javadoc)
     * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#init()
     */
    @Override
    public void init() throws PipelineInitializationException, SystemException
    {
        // Any of these three settings may be absent; a null Type or an unrecognised value such as
        // "Boolean" leaves preferenceType at -1.
        cfg_defaultPreferenceKey = (String) getConfiguration().get("DefaultPreferenceKey");
        cfg_defaultPreferenceValue = (String) getConfiguration().get("DefaultPreferenceValue");
        cfg_type = (String) getConfiguration().get("Type");
        if (CONFIG_PREFENCETYPE_STRING.equals(cfg_type))
            preferenceType = PREFENCETYPE_STRING;
        else if (CONFIG_PREFENCETYPE_INT.equals(cfg_type))
            preferenceType = PREFENCETYPE_INT;
        else if (CONFIG_PREFENCETYPE_DOUBLE.equals(cfg_type))
            preferenceType = PREFENCETYPE_DOUBLE;
        pmgr = (PreferenceMgr) NamingMgr.getInstance().lookupManager("PreferenceMgr");
        if (pmgr == null)
            throw new PipelineInitializationException("PreferenceMgr not found");
    }

    /* (non-Javadoc)
     * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#execute(com.dralelor.beehive.core.capi.pipeline.PipelineDictionary)
     */
    @Override
    public int execute(PipelineDictionary dict) throws PipeletExecutionException, SystemException
    {
        
        Domain preferenceDomain = (Domain) dict.get(IO_PREFERENCEDOMAIN_NAME);
        if (preferenceDomain == null) {
            throw new PipeletExecutionException(
                    "Mandatory input parameter '" + IO_PREFERENCEDOMAIN_NAME + "' not available in pipeline dictionary.");
        }

        // All inputs are read up front and each is null when the caller did not pass it; an object
        // of the wrong class under one of these keys fails here with a ClassCastException.
        String preferenceKey = (String) dict.get(IO_PREFERENCEKEY_NAME);
        String preferenceStringValue = (String) dict.get(IO_PREFERENCESTRINGVALUE_NAME);
        Integer preferenceIntValue = (Integer) dict.get(IO_PREFERENCEINTVALUE_NAME);
        Double preferenceDoubleValue = (Double) dict.get(IO_PREFERENCEDOUBLEVALUE_NAME);
        String preferenceValue = (String) dict.get(IO_PREFERENCEVALUE_NAME);
        
        // The dictionary key wins and the configured default is used only when it is missing; if
        // both are missing, the pipelet warns and takes the error exit without touching the
        // manager.
        if (preferenceKey == null)
            preferenceKey = cfg_defaultPreferenceKey;
        if (preferenceKey == null) {
            Logger.log(LogScope.WARN, "core", this, "core.Warning", "No preference key defined");
            return PIPELET_ERROR;
        }
        // A registered definition overrides the configured Type, so one pipelet configuration can
        // store different value types for different keys.
        PreferenceDefinition definition = pmgr.getPreferenceDefinition(preferenceKey);
        try {
            // If neither source yields 1, 2 or 3, no case matches, nothing is stored, and
            // execution still reaches the PIPELET_NEXT return.
            int typeCode = (definition != null) ? definition.getValueType() : preferenceType;
            switch (typeCode) {
                case PREFENCETYPE_STRING :
                    {
                        // Strings are not parsed: with PreferenceStringValue null and
                        // PreferenceValue "abc", "abc" is stored; if both are null, the configured
                        // default is stored as it is.
                        String v;
                        if (preferenceStringValue != null) {
                            v = preferenceStringValue;
                        }
                        else if (preferenceValue != null) {
                            v = preferenceValue;
                        }
                        else {
                            v = cfg_defaultPreferenceValue;
                        }
                        pmgr.setStringPreference(preferenceKey, v, preferenceDomain);
                    }
                    break;
                case PREFENCETYPE_INT :
                    {
                        int v;
                        // Example: with PreferenceIntValue absent and PreferenceValue "42", the
                        // parser yields 42 and 42 is stored; with PreferenceIntValue 7 present,
                        // the generic value is ignored entirely.
                        if (preferenceIntValue != null) {
                            v = preferenceIntValue.intValue();
                        }
                        else if (preferenceValue != null) {
                            InputParser parser = new InputParser();
                            try {
                                // ParseException is checked, so it is rewrapped as
                                // ValueTypeViolationException, which the outer catch logs and maps
                                // to the error exit.
                                v = parser.parseInteger(preferenceValue, null, null);
                            }
                            catch (ParseException e) {
                                throw new ValueTypeViolationException("Could not parse Integer " + preferenceValue, e);
                            }
                        }
                        else {
                            // The configured default goes through plain Integer.parseInt rather
                            // than the InputParser, so it must be a bare decimal such as "10"; a
                            // null or non-numeric default throws NumberFormatException, which is
                            // caught below.
                            v = Integer.parseInt(cfg_defaultPreferenceValue);
                        }
                        pmgr.setIntPreference(preferenceKey, v, preferenceDomain);
                    }
                    break;
                case PREFENCETYPE_DOUBLE :
                    {
                        double v;
                        // Same order as the integer case: the typed Double input, then the generic
                        // string through the parser, then the configured default.
                        if (preferenceDoubleValue != null) {
                            v = preferenceDoubleValue.doubleValue();
                        }
                        else if (preferenceValue != null) {
                            InputParser parser = new InputParser();
                            try {
                                v = parser.parseDouble(preferenceValue, null, null);
                            }
                            catch (ParseException e) {
                                throw new ValueTypeViolationException("Could not parse Double " + preferenceValue, e);
                            }
                        }
                        else {
                            // A non-numeric default makes Double.parseDouble throw
                            // NumberFormatException, which is caught below just as in the integer
                            // case.
                            v = Double.parseDouble(cfg_defaultPreferenceValue);
                        }
                        pmgr.setDoublePreference(preferenceKey, v, preferenceDomain);
                    }
            }
        }
        catch (ValueTypeViolationException ex) {
            // All three failure kinds are handled the same way: the exception is logged at error
            // level and the pipelet takes the error exit, so the pipeline sees only that exit and
            // not the exception.
            Logger.log(LogScope.ERROR, "core", this, "core.Exception", ex);
            return PIPELET_ERROR;
        }
        catch (CreateException ex) {
            Logger.log(LogScope.ERROR, "core", this, "core.Exception", ex);
            return PIPELET_ERROR;
        }
        catch (NumberFormatException ex) {
            Logger.log(LogScope.ERROR, "core", this, "core.Exception", ex);
            return PIPELET_ERROR;
        }
        return PIPELET_NEXT;
    }

}
