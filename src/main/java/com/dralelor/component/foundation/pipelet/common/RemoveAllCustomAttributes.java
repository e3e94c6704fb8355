/*
 * Removes custom attributes from the ExtensibleObject found in the dictionary: all of them, or
 * only those whose names start with the optional Prefix setting.
 */
package com.dralelor.component.foundation.pipelet.common;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.ExtensibleObject;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;

import java.util.Iterator;

public class RemoveAllCustomAttributes extends Pipelet {

    public static final String IO_EXTENSIBLEOBJECT_NAME = "ExtensibleObject";

    private String cfg_prefix;

    public void init() throws PipelineInitializationException, SystemException {
        cfg_prefix = (String) getConfiguration().get("Prefix");

    }

    public int execute(PipelineDictionary dict) throws PipeletExecutionException, SystemException {
        ExtensibleObject extensibleObject = (ExtensibleObject) dict.get(IO_EXTENSIBLEOBJECT_NAME);
        if (extensibleObject == null) {
            throw new PipeletExecutionException("Mandatory input parameter 'ExtensibleObject' not available in pipeline dictionary.");
        }

        for (Iterator keys = extensibleObject.createAttributeNamesIterator(); keys.hasNext();) {
            String attributeKey = (String) keys.next();
            // A null or empty prefix removes every attribute. Otherwise the match is
            // case-sensitive, so the prefix 'Img' removes 'ImgSmall' but keeps 'imgLarge'. A
            // prefix made of spaces is not treated as empty and only matches names that start with
            // those spaces.
            if (cfg_prefix == null || cfg_prefix.length() == 0 || attributeKey.startsWith(cfg_prefix)) {
                extensibleObject.removeAttribute(attributeKey);
            }
        }
        return PIPELET_NEXT;
    }

}
