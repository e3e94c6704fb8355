/*
 * Removes one named custom attribute from the ExtensibleObject in the dictionary. The name comes
 * from the AttributeName input or, when that is absent, from the DefaultAttributeName setting.
 * When LocaleInformation is supplied, only the value for that locale is removed.
 */
package com.dralelor.component.foundation.pipelet.common;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.ExtensibleObject;
import com.dralelor.beehive.core.capi.localization.LocaleInformation;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;

public class RemoveCustomAttribute extends Pipelet {

    public static final String IO_ATTRIBUTENAME_NAME = "AttributeName";
    public static final String IO_LOCALEINFORMATION_NAME = "LocaleInformation";
    public static final String IO_EXTENSIBLEOBJECT_NAME = "ExtensibleObject";

    private String cfg_defaultAttributeName;

    public void init() throws PipelineInitializationException, SystemException {
        cfg_defaultAttributeName = (String) getConfiguration().get("DefaultAttributeName");
    }

    public int execute(PipelineDictionary dict) throws PipeletExecutionException, SystemException {
        String attributeName = (String) dict.get(IO_ATTRIBUTENAME_NAME);
        LocaleInformation localeInformation = (LocaleInformation) dict.get(IO_LOCALEINFORMATION_NAME);

        ExtensibleObject extensibleObject = (ExtensibleObject) dict.get(IO_EXTENSIBLEOBJECT_NAME);
        if (extensibleObject == null) {
            throw new PipeletExecutionException("Mandatory input parameter 'ExtensibleObject' not available in pipeline dictionary.");
        }

        // The input wins over the configured default even when it is an empty string, because only
        // null triggers the fallback.
        attributeName = (attributeName != null) ? attributeName : cfg_defaultAttributeName;
        // The default is optional in init, so a missing name is detected only here, when the step
        // runs.
        if (attributeName == null) {
            throw new PipeletExecutionException("Mandatory input parameter 'AttributeName' not available.");
        }

        // With a locale, only that locale's value is targeted; without one, the plain
        // removeAttribute call is used.
        if (localeInformation != null) {
            extensibleObject.removeAttribute(attributeName, localeInformation);
        } else {
            extensibleObject.removeAttribute(attributeName);
        }
        return PIPELET_NEXT;
    }
}
