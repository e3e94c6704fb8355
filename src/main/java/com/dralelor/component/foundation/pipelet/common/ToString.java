package com.dralelor.component.foundation.pipelet.common;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;

/**
 * This pipelet takes objects and creates the respective String's for them. The latter are determined by calling the objects'
 * <code>toString()</code> methods.
 * 
 */
public class ToString extends Pipelet
{
    // Pipeline Dictionary Constants

    /**
     * Input parameter for an object.
     */
    public static final String IO_OBJECT1_NAME = "Object1";

    /**
     * Input parameter for an object.
     */
    public static final String IO_OBJECT2_NAME = "Object2";

    /**
     * Input parameter for an object.
     */
    public static final String IO_OBJECT3_NAME = "Object3";

    /**
     * Input parameter for an object.
     */
    public static final String IO_OBJECT4_NAME = "Object4";

    /**
     * Input parameter for an object.
     */
    public static final String IO_OBJECT5_NAME = "Object5";

    /**
     * Input parameter for an object.
     */
    public static final String IO_OBJECT6_NAME = "Object6";

    /**
     * Input parameter for an object.
     */
    public static final String IO_OBJECT7_NAME = "Object7";

    /**
     * Input parameter for an object.
     */
    public static final String IO_OBJECT8_NAME = "Object8";

    /**
     * Input parameter for an object.
     */
    public static final String IO_OBJECT9_NAME = "Object9";

    /**
     * Input parameter for an object.
     */
    public static final String IO_OBJECT10_NAME = "Object10";

    /**
     * Output parameter for an object's String representation.
     */
    public static final String IO_STRING1_NAME = "String1";

    /**
     * Output parameter for an object's String representation.
     */
    public static final String IO_STRING2_NAME = "String2";

    /**
     * Output parameter for an object's String representation.
     */
    public static final String IO_STRING3_NAME = "String3";

    /**
     * Output parameter for an object's String representation.
     */
    public static final String IO_STRING4_NAME = "String4";

    /**
     * Output parameter for an object's String representation.
     */
    public static final String IO_STRING5_NAME = "String5";

    /**
     * Output parameter for an object's String representation.
     */
    public static final String IO_STRING6_NAME = "String6";

    /**
     * Output parameter for an object's String representation.
     */
    public static final String IO_STRING7_NAME = "String7";

    /**
     * Output parameter for an object's String representation.
     */
    public static final String IO_STRING8_NAME = "String8";

    /**
     * Output parameter for an object's String representation.
     */
    public static final String IO_STRING9_NAME = "String9";

    /**
     * Output parameter for an object's String representation.
     */
    public static final String IO_STRING10_NAME = "String10";

    /**
     * The method is called by the pipeline runtime to execute a pipelet.
     */
    public int execute(PipelineDictionary dict) throws PipeletExecutionException, SystemException
    {
        // The ten slots are independent: gaps are allowed, and each present object gets its own
        // output key.
        Object object1 = dict.get(IO_OBJECT1_NAME);
        Object object2 = dict.get(IO_OBJECT2_NAME);
        Object object3 = dict.get(IO_OBJECT3_NAME);
        Object object4 = dict.get(IO_OBJECT4_NAME);
        Object object5 = dict.get(IO_OBJECT5_NAME);
        Object object6 = dict.get(IO_OBJECT6_NAME);
        Object object7 = dict.get(IO_OBJECT7_NAME);
        Object object8 = dict.get(IO_OBJECT8_NAME);
        Object object9 = dict.get(IO_OBJECT9_NAME);
        Object object10 = dict.get(IO_OBJECT10_NAME);

        // A null or absent input produces no output, so a String value left over from earlier
        // stays in the dictionary.
        if (object1 != null)
        {
            dict.put(IO_STRING1_NAME, object1.toString());
        }

        if (object2 != null)
        {
            dict.put(IO_STRING2_NAME, object2.toString());
        }

        if (object3 != null)
        {
            dict.put(IO_STRING3_NAME, object3.toString());
        }

        if (object4 != null)
        {
            dict.put(IO_STRING4_NAME, object4.toString());
        }

        if (object5 != null)
        {
            dict.put(IO_STRING5_NAME, object5.toString());
        }

        if (object6 != null)
        {
            dict.put(IO_STRING6_NAME, object6.toString());
        }

        if (object7 != null)
        {
            dict.put(IO_STRING7_NAME, object7.toString());
        }

        if (object8 != null)
        {
            dict.put(IO_STRING8_NAME, object8.toString());
        }

        if (object9 != null)
        {
            dict.put(IO_STRING9_NAME, object9.toString());
        }

        if (object10 != null)
        {
            dict.put(IO_STRING10_NAME, object10.toString());
        }

        return PIPELET_NEXT;
    }
}
