package com.dralelor.component.foundation.pipelet.common;

import com.dralelor.beehive.core.capi.environment.PropertyMgr;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;

/**
 * Pipelet that reads a value from a system/site preference.
 * <p>
 * 
 */
public class GetPropertyValue extends Pipelet {
    /**
     * Configuration parameter: The name of the system property from which the result value should be determined.
     */
    /** {@pipelet.config.parameter} */
    public static final String CN_PROPERTY_NAME = "PropertyName";

    private String cfg_propertyName = "";

    /**
     * Configuration parameter: The value to return if the requested property could not be found.
     */
    /** {@pipelet.config.parameter} */
    public static final String CN_DEFAULT_PROPERTY_VALUE = "DefaultPropertyValue";

    private String cfg_defaultPropertyValue = "";

    /**
     * Configuration parameter: The type of property from which the result value should be determine. Valid values are
     * "ServerPreference", "SystemPreference" and "ServerSpecific".
     */
    /** {@pipelet.config.parameter} */
    public static final String CN_PROPERTY_TYPE = "PropertyType";

    private String cfg_propertyType = "";

    /**
     * Output parameter: The property value (of type String) if it could be found, else the default property value in
     * case there's one specified.
     */
    /** {@pipelet.output} */
    public static final String DN_PROPERTY_VALUE = "PropertyValue";

    private PropertyMgr propertyMgr = null;

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    public int execute(PipelineDictionary pdict) {
        // The value 3 is used only for ServerSpecific; any other configured type, including an
        // unrecognised string, is queried with 2.
        int iPropType = 2;
        boolean bServerSpecific = "ServerSpecific".equals(cfg_propertyType);

        if (bServerSpecific) {
            iPropType = 3;
        }

        // A configured default is passed through, so the null branch below is reached only when no
        // default is configured and the property is missing.
        String value = propertyMgr.getProperty(cfg_propertyName, cfg_defaultPropertyValue, iPropType);

        if (null == value) {
            Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1", "Property value:" + cfg_propertyName + " not found");

            // Exit 2 signals that the property was not found; nothing is put in the dictionary on
            // that path.
            return PIPELET_ERROR;
        }

        Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1", "Property value:" + cfg_propertyName + "=" + value);

        pdict.put(DN_PROPERTY_VALUE, value);

        return PIPELET_NEXT;
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    public void init() throws PipelineInitializationException {
        // property type to be queried
        cfg_propertyType = (String) getConfiguration().get(CN_PROPERTY_TYPE);

        if (null == cfg_propertyType) {
            throw new PipelineInitializationException("Mandatory attribute 'PropertyType' not found in pipelet configuration.");
        }

        // default property value to be returned in case the property could not be found
        cfg_defaultPropertyValue = (String) getConfiguration().get(CN_DEFAULT_PROPERTY_VALUE);
        // name of the property to be queried
        cfg_propertyName = (String) getConfiguration().get(CN_PROPERTY_NAME);

        if (null == cfg_propertyName) {
            throw new PipelineInitializationException("Mandatory attribute 'PropertyName' not found in pipelet configuration.");
        }

        // execute depends on this being set, so it must not run before init.
        propertyMgr = PropertyMgr.getInstance();
    }
}
