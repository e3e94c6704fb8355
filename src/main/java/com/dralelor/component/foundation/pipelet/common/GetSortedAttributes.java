package com.dralelor.component.foundation.pipelet.common;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.ExtensibleObject;
import com.dralelor.beehive.core.capi.localization.LocaleInformation;
import com.dralelor.beehive.core.capi.localization.LocaleMgr;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.beehive.core.capi.request.Request;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Pipelet that collects the prefixed enumeration attributes of an extensible object, sorted by their index.
 */
public class GetSortedAttributes extends Pipelet {
    /**
     * Input parameter: an extensible object
     */
    /** {@pipelet.input} */
    public static final String IO_EXTENSIBLEOBJECT_NAME = "ExtensibleObject";

    /**
     * Input parameter: an optional LocaleInformation object
     */
    /** {@pipelet.input} */
    public static final String IO_LOCALE_NAME = "Locale";

    /**
     * Output parameter: an iterator over the sorted attribute names
     */
    /** {@pipelet.output} */
    public static final String IO_ATTRIBUTENAMES_NAME = "AttributeNames";

    /**
     * Output parameter: a map containing the attribute names as keys and the attribute values as values
     */
    /** {@pipelet.output} */
    public static final String IO_ATTRIBUTEVALUES_NAME = "AttributeValues";

    /**
     * Configuration parameter: the prefix for the enumeration attributes names within the extensible object
     */
    /** {@pipelet.config.parameter} */
    private String cfg_prefix;

    /**
     * {@inheritDoc}.
     * 
     * @throws PipelineInitializationException
     *             the pipeline initialization exception
     * @throws SystemException
     *             the system exception
     */
    @SuppressWarnings("unchecked")
    public void init() throws PipelineInitializationException, SystemException {
        // get pipelet configuration parameters
        cfg_prefix = (String) getConfiguration().get("Prefix");
        // mandatory parameter
        if ((null == cfg_prefix) || (cfg_prefix.trim().length() == 0)) {
            // The prefix is used untrimmed when matching, so surrounding spaces in the
            // configuration become part of the matched names.
            throw new PipelineInitializationException("Mandatory attribute 'Prefix' was not found in pipelet configuration.");
        }
    }

    /**
     * {@inheritDoc}.
     * 
     * @param dict
     *            the dict
     * @return the int
     * @throws PipeletExecutionException
     *             the pipelet execution exception
     * @throws SystemException
     *             the system exception
     */
    @SuppressWarnings("unchecked")
    public int execute(PipelineDictionary dict) throws PipeletExecutionException, SystemException {

        // get the mandatory extensible object
        ExtensibleObject extensibleObject = (ExtensibleObject) dict.get(IO_EXTENSIBLEOBJECT_NAME);
        if (null == extensibleObject) {
            throw new PipeletExecutionException(
                    "Mandatory input parameter 'ExtensibleObject' not available in pipeline dictionary.");
        }
        // get the optional LocaleInformation
        LocaleInformation locale = (LocaleInformation) dict.get(IO_LOCALE_NAME);
        // get the manager
        LocaleMgr localeMgr = (LocaleMgr) NamingMgr.getInstance().lookupManager("LocaleMgr");
        // if no LocaleInformation was provided, get one from the Request or from the LocaleMgr directly
        if (locale == null) {
            // Same fallback order as GetLocale, but the request locale is always consulted here.
            locale = Request.getCurrent().getLocale();
        }
        if (locale == null) {
            locale = localeMgr.getDefaultLocale();
        }

        // the output structures
        Map attributeValues = new HashMap();
        // Keyed by the index string, so ordering is lexicographic: index "10" sorts before "2"
        // unless indices are zero-padded.
        Map attributeNames = new TreeMap();

        // iterate over attribute names
        Iterator allNames = extensibleObject.createAttributeNamesIterator();
        while (allNames.hasNext()) {
            String name = (String) allNames.next();
            // Matches names of the form Prefix_<index>_Name; for Prefix "Attr" and "Attr_3_Name",
            // indexStart is 5 and indexEnd is 6, giving index "3".
            if (name.startsWith(cfg_prefix + "_") && name.endsWith("_" + "Name")) {
                int indexStart = (cfg_prefix.length() + 1);
                // indexOf finds the first "_Name", so an index that itself contains "_Name" is cut
                // short there.
                int indexEnd = name.indexOf("_" + "Name");
                String index = name.substring(indexStart, indexEnd);

                // get the values
                String attributeName = extensibleObject.getString(cfg_prefix + "_" + index + "_" + "Name", locale);
                String attributeValue = extensibleObject.getString(cfg_prefix + "_" + index + "_" + "Value", locale);

                // The stored value is the localized display name, not the attribute key; two
                // indices with the same name collide in attributeValues.
                attributeNames.put(index, attributeName);

                // try a String value first, then an Integer, then a Double
                if (null != attributeValue) {
                    attributeValues.put(attributeName, attributeValue);
                } else {

                    Integer attributeValueInt = extensibleObject.getInteger(cfg_prefix + "_" + index + "_"
                            + "Value", locale);

                    if (null != attributeValueInt) {
                        attributeValues.put(attributeName, attributeValueInt);
                    } else {
                        Double attributeValueDouble = extensibleObject.getDouble(cfg_prefix + "_" + index + "_"
                                + "Value", locale);

                        // Put even when null, so the name stays present as a key with a null value
                        // when no typed value exists.
                        attributeValues.put(attributeName, attributeValueDouble);
                    }
                }
            }
        }

        // put the returned values into the dictionary
        dict.put(IO_ATTRIBUTENAMES_NAME, attributeNames.values().iterator());
        dict.put(IO_ATTRIBUTEVALUES_NAME, attributeValues);

        return PIPELET_NEXT;
    }
}
