/*
 * Puts the shared DocumentationInformation instance into the dictionary under
 * "DocumentationInformation" and continues; nothing is read from the dictionary.
 */
package com.dralelor.beehive.core.pipelet.common;

import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.internal.environment.DocumentationInformation;

public class GetDocumentationInformation extends Pipelet
{

    public static final String DN_DOCUMENTATION_INFORMATION = "DocumentationInformation";

    public int execute(PipelineDictionary dict)
    {
        DocumentationInformation info = DocumentationInformation.getInstance();
        dict.put(DN_DOCUMENTATION_INFORMATION, info);
        return PIPELET_NEXT;
    }
}
