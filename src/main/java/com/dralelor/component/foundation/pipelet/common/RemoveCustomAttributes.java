/*
 * Removes from the dictionary's ExtensibleObject every attribute whose name matches a submitted
 * form key that starts with the configured Prefix followed by an underscore.
 */
package com.dralelor.component.foundation.pipelet.common;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.ExtensibleObject;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;

import java.util.Iterator;

public class RemoveCustomAttributes extends Pipelet {

    public static final String IO_EXTENSIBLEOBJECT_NAME = "ExtensibleObject";
    private static final String UL = "_";

    private String cfg_prefix;

    public void init() throws PipelineInitializationException, SystemException {
        cfg_prefix = (String) getConfiguration().get("Prefix");
        // Unlike the remove-all variant, Prefix is mandatory here, so an empty prefix can never
        // select every form key.
        if (cfg_prefix == null || cfg_prefix.trim().length() == 0) {
            throw new PipelineInitializationException("Mandatory attribute 'Prefix' was not found in pipelet configuration.");
        }
    }

    public int execute(PipelineDictionary dict) throws PipeletExecutionException, SystemException {
        ExtensibleObject extensibleObject = (ExtensibleObject) dict.get(IO_EXTENSIBLEOBJECT_NAME);
        if (extensibleObject == null) {
            throw new PipeletExecutionException("Mandatory input parameter 'ExtensibleObject' not available in pipeline dictionary.");
        }

        // The form keys drive the loop, not the object's attributes. With Prefix 'Attr', the form
        // keys 'Attr_color' and 'Attr_size' are each checked, and attributes that have no matching
        // form key stay on the object.
        for (Iterator formKeys = dict.createFormPrefixedKeyIterator(cfg_prefix + UL); formKeys.hasNext();) {
            String attributeKey = (String) formKeys.next();
            // The containsAttribute check skips form keys that name no attribute on the object.
            if (extensibleObject.containsAttribute(attributeKey)) {
                extensibleObject.removeAttribute(attributeKey);
            }
        }
        return PIPELET_NEXT;
    }
}
