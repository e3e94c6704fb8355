package com.dralelor.component.foundation.pipelet.common;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.beehive.foundation.util.FilterCondition;
import com.dralelor.beehive.foundation.util.FilterIterator;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Pipelet that constructs a {@link FilterIterator} from an input iterator and an instance
 * of a 'filter condition' class.
 * 
 * <p>
 * The class of the 'filter condition' has to be provided by the configuration parameter
 * <em>FilterConditionClassName</em>.
 * </p>
 * <p>
 * An optional list of 'constructor' parameters for the 'filter condition' may be
 * provided as a list of input parameters.
 * </p>
 * 
 */
public class GetFilterIterator extends Pipelet {

    /**
     * Input parameter: input iterator
     */
    /** {@pipelet.input} */
    public static final String IO_ITERATOR_NAME = "Iterator";

    /**
     * Input parameter: first optional 'constructor' parameter for the 'filter condition', may hold any type of object
     */
    /** {@pipelet.input} */
    public static final String IO_FILTERCONDITIONPARAM1_NAME = "FilterConditionParam1";

    /**
     * Input parameter: second optional 'constructor' parameter for the 'filter condition', may hold any type of object
     */
    /** {@pipelet.input} */
    public static final String IO_FILTERCONDITIONPARAM2_NAME = "FilterConditionParam2";

    /**
     * Input parameter: third optional 'constructor' parameter for the 'filter condition', may hold any type of object
     */
    /** {@pipelet.input} */
    public static final String IO_FILTERCONDITIONPARAM3_NAME = "FilterConditionParam3";

    /**
     * Input parameter: fourth optional 'constructor' parameter for the 'filter condition', may hold any type of object
     */
    /** {@pipelet.input} */
    public static final String IO_FILTERCONDITIONPARAM4_NAME = "FilterConditionParam4";

    /**
     * Input parameter: fifth optional 'constructor' parameter for the 'filter condition', may hold any type of object
     */
    /** {@pipelet.input} */
    public static final String IO_FILTERCONDITIONPARAM5_NAME = "FilterConditionParam5";

    /**
     * Output parameter: 'FilterIterator'
     */
    /** {@pipelet.output} */
    public static final String IO_FILTERITERATOR_NAME = "FilterIterator";

    /**
     * Configuration parameter: name of the class that implements the 'filter condition'
     */
    /** {@pipelet.config.parameter} */
    private String cfg_filterConditionClassName;

    /** {@pipelet.config.parameter} */
    @SuppressWarnings("unused")
    private String cfg_filterConditionConfigParam1;

    /** {@pipelet.config.parameter} */
    @SuppressWarnings("unused")
    private String cfg_filterConditionConfigParam2;

    /** {@pipelet.config.parameter} */
    @SuppressWarnings("unused")
    private String cfg_filterConditionConfigParam3;

    /** {@pipelet.config.parameter} */
    @SuppressWarnings("unused")
    private String cfg_filterConditionConfigParam4;

    /** {@pipelet.config.parameter} */
    @SuppressWarnings("unused")
    private String cfg_filterConditionConfigParam5;

    // defining the 'constructor' parameters that are passed to the 'filter condition' class
    private String[] configParams = null;

    // the 'filter condition' constructor
    private Constructor filterConditionConstructor = null;

    /**
     * default no-arg constructor
     */
    public GetFilterIterator() {
        super();
    }

    /** {@inheritDoc} */
    @SuppressWarnings("unchecked")
    @Override
    public void init() throws PipelineInitializationException, SystemException {
        // get pipelet configuration
        cfg_filterConditionClassName = (String) getConfiguration().get("FilterConditionClassName");
        // An absent, empty or whitespace-only class name fails initialization, so execute never
        // runs without a resolvable filter condition class.
        if ((null == cfg_filterConditionClassName) || (0 == cfg_filterConditionClassName.trim().length())) {
            throw new PipelineInitializationException(
                    "Mandatory attribute 'FilterConditionClassName' was not found in pipelet configuration.");
        }

        // get configured 'constructor' parameters for 'filter condition' object
        cfg_filterConditionConfigParam1 = (String) getConfiguration().get("FilterConditionConfigParam1");
        // These fields are only assigned here and never read afterwards; the array actually passed
        // to the condition is built by setConfigParams from the configuration map.
        cfg_filterConditionConfigParam2 = (String) getConfiguration().get("FilterConditionConfigParam2");
        cfg_filterConditionConfigParam3 = (String) getConfiguration().get("FilterConditionConfigParam3");
        cfg_filterConditionConfigParam4 = (String) getConfiguration().get("FilterConditionConfigParam4");
        cfg_filterConditionConfigParam5 = (String) getConfiguration().get("FilterConditionConfigParam5");

        // set the array of non-empty 'filter condition' configuration parameters
        setConfigParams(getConfiguration());

        // use reflection to get constructor object
        setFilterConditionConstructor();
    }

    /** {@inheritDoc} */
    @SuppressWarnings("unchecked")
    @Override
    public int execute(PipelineDictionary dict) throws PipeletExecutionException, SystemException {
        // get the input iterator
        Iterator iterator = (Iterator) dict.get(IO_ITERATOR_NAME);
        if (null == iterator) {
            throw new PipeletExecutionException("Mandatory input parameter 'Iterator' not available in pipeline dictionary.");
        }

        // get the optional 'filter condition' parameters from the pipeline dictionary
        // the pipelet applies for both cases 0..* optional parameters for the 'filter condition' constructor
        Object filterConditionParam1 = dict.get(IO_FILTERCONDITIONPARAM1_NAME);
        // These locals are not used further; getInputParameters reads the same five keys again
        // from the dictionary.
        Object filterConditionParam2 = dict.get(IO_FILTERCONDITIONPARAM2_NAME);
        Object filterConditionParam3 = dict.get(IO_FILTERCONDITIONPARAM3_NAME);
        Object filterConditionParam4 = dict.get(IO_FILTERCONDITIONPARAM4_NAME);
        Object filterConditionParam5 = dict.get(IO_FILTERCONDITIONPARAM5_NAME);

        // construct the 'constructor' input parameter array for the 'filter condition' object
        Object[] inputParams = getInputParameters(dict);

        // construct the 'filter condition' object
        FilterCondition filterCondition = getFilterConditionObject(inputParams);

        // create and set the filter iterator
        dict.put(IO_FILTERITERATOR_NAME, new FilterIterator(iterator, filterCondition));

        // all done
        return PIPELET_NEXT;
    }

    /**
     * Gets the filter condition constructor.
     * 
     * @throws PipelineInitializationException
     *             exception
     */
    @SuppressWarnings("unchecked")
    private void setFilterConditionConstructor() throws PipelineInitializationException {
        try {
            // Loaded once in init and cached, so a class that is missing or has the wrong shape
            // fails at initialization rather than on every call.
            Class filterConditionClass = Class.forName(cfg_filterConditionClassName);

            // check if the 'filter condition' class extends the abstract 'FilterCondition' class
            if (!FilterCondition.class.isAssignableFrom(filterConditionClass)) {
                // The subtype check comes before the constructor lookup, so a wrong class is
                // reported as not extending FilterCondition rather than as a missing constructor.
                throw new PipelineInitializationException("provided filter condition class '" + cfg_filterConditionClassName
                        + "' does not extend FilterCondition");
            }

            // define the general 'constructor' parameter array
            Class classArray[] = new Class[] { (new Object[0]).getClass(), (new String[0]).getClass() };

            // get a contructor for the 'filter condition' class
            filterConditionConstructor = filterConditionClass.getConstructor(classArray);
        } catch (ClassNotFoundException cnfx) {
            // Only the message is kept; the original exception is not attached as a cause.
            throw new PipelineInitializationException(cnfx.getMessage());
        } catch (NoSuchMethodException nsmx) {
            throw new PipelineInitializationException(nsmx.getMessage());
        }
    }

    /**
     * Gets the filter condition object.
     * 
     * @param inputParams
     *            input params
     * 
     * @return the filter condition object
     * @throws PipeletExecutionException
     *             exception
     */
    @SuppressWarnings("unchecked")
    private FilterCondition getFilterConditionObject(Object[] inputParams) throws PipeletExecutionException {
        // create a new 'filter condition' object
        Object obj;

        try {
            // The two arrays are wrapped in an outer Object[] so reflection passes them as two
            // arguments instead of spreading inputParams as varargs. A new condition is built on
            // each execute call, while configParams is shared across calls.
            obj = filterConditionConstructor.newInstance(new Object[] { inputParams, configParams });
            return (FilterCondition) obj;
        } catch (InstantiationException ix) {
            throw new PipeletExecutionException("could not create filter condition object", ix);
        } catch (IllegalAccessException iax) {
            throw new PipeletExecutionException("could not create filter condition object", iax);
        } catch (InvocationTargetException itx) {
            // An exception thrown inside the condition's constructor arrives wrapped in
            // InvocationTargetException and is wrapped again here.
            throw new PipeletExecutionException("could not create filter condition object", itx);
        }
    }

    /**
     * Sets the configured 'filter condition' config parameters.
     * 
     * @param config
     *            config
     */
    @SuppressWarnings("unchecked")
    private void setConfigParams(Map config) {
        // list for the 'constructor' parameters for the 'filter condition' objecte
        List lst = new ArrayList(6);

        // iterate through the possible 'filter condition' parameters and add only non-empty configured values
        for (int i = 1; i <= 5; i++) {
            // Reads the map directly by key, so names must match exactly, from
            // FilterConditionConfigParam1 through FilterConditionConfigParam5.
            String value = (String) config.get("FilterConditionConfigParam" + i);

            // Blank values are skipped and the rest compacted, so the configured positions are not
            // preserved; an unset parameter never shows up as null.
            if ((null != value) && (false == value.trim().equals(""))) {
                lst.add(value);
            }
        }

        // create the 'filter condition' constructor parameter array
        if (lst.size() > 0) {
            // Both branches produce a non-null array, so the condition never receives null for its
            // String[] argument.
            configParams = (String[]) lst.toArray(new String[] {});
        } else {
            configParams = new String[] {};
        }
    }

    /**
     * Returns the 'filter condition' constructor parameter array.
     * 
     * @param dict
     *            dict
     * @return Object[]
     */
    @SuppressWarnings("unchecked")
    private Object[] getInputParameters(PipelineDictionary dict) {
        // the list holding the 'filter condition' constructor input parameters
        List lst = new ArrayList();

        // add the non-null optional input parameters
        for (int i = 1; i <= 5; i++) {
            Object obj = dict.get("FilterConditionParam" + i);

            if (null != obj) {
                lst.add(obj);
            }
        }

        // return array representation of list
        if (lst.size() > 0) {
            // Returns an empty array rather than null when no input is set, so conditions can rely
            // on a non-null Object[].
            return lst.toArray();
        } else {
            return new Object[] {};
        }
    }
}
