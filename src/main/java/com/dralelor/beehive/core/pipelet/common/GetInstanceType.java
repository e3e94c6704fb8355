/*
 * Writes the server's configured instance type under "InstanceType", converted with toString() and
 * lowercased, and continues.
 */
package com.dralelor.beehive.core.pipelet.common;

import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.preference.InstanceType;
import com.dralelor.beehive.core.internal.environment.ServerEnvironment;

/**
 * Returns the current instance type in lower case.
 */
public class GetInstanceType extends Pipelet
{
    public static final String DN_INSTANCE_TYPE = "InstanceType";

    public int execute(PipelineDictionary dict)
    {
        InstanceType instanceType = ServerEnvironment.getInstance().getInstanceType();
        // toLowerCase() is called without a locale, so the default locale applies.
        dict.put(DN_INSTANCE_TYPE, instanceType.toString().toLowerCase());
        return PIPELET_NEXT;
    }
}
