/*
 * Resolves an instance type from the optional "InstanceTypeName" entry and writes both the enum
 * and its lowercase name. When the name is missing or matches no constant, it falls back to the
 * server's own instance type. It never fails because of a bad name.
 */
package com.dralelor.beehive.core.pipelet.common;

import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.preference.InstanceType;
import com.dralelor.beehive.core.internal.environment.ServerEnvironment;

/**
 * Converts a string representation of an instance type into
 * an InstanceType enumeration.
 */
public class GetInstanceTypeByName extends Pipelet
{
    /**
     * Input parameter of the name of the instance type
     */
    public static final String DN_INSTANCE_TYPE_NAME = "InstanceTypeName";

    /**
     * Output parameter containing an InstanceType object
     */
    public static final String DN_INSTANCE_TYPE = "InstanceType";

    /**
     * Output parameter containing the string name of this instance type
     */
    public static final String DN_INSTANCE_TYPE_NAME_OUT = "InstanceTypeNameOut";

    public int execute(PipelineDictionary dict) throws PipeletExecutionException
    {
        String name = (String) dict.get(DN_INSTANCE_TYPE_NAME);
        InstanceType instanceType = null;
        // Read up front because both fallback paths use it.
        InstanceType currentInstanceType = ServerEnvironment.getInstance().getInstanceType();
        if (name == null)
        {
            instanceType = currentInstanceType;
        }
        else
        {
            try
            {
                // Uppercasing makes the match case-insensitive against the constant names, e.g.
                // "xyz" matches XYZ. A name with no such constant, including an empty string,
                // makes valueOf throw and falls into the catch.
                instanceType = InstanceType.valueOf(name.toUpperCase());
            }
            catch (Exception ex)
            {
                // Unknown names are only logged at error level, and the current type is used
                // instead.
                Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1", "Unknown instance type "
                                + name + ".  Using current instance type " + currentInstanceType);
                instanceType = currentInstanceType;
            }
        }
        dict.put(DN_INSTANCE_TYPE, instanceType);
        // name() is used here, so the output is the constant's own name even if toString() is
        // overridden.
        dict.put(DN_INSTANCE_TYPE_NAME_OUT, instanceType.name().toLowerCase());
        return PIPELET_NEXT;
    }
}
