package com.dralelor.component.foundation.pipelet.common;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.beehive.core.capi.request.HttpParameter;
import com.dralelor.beehive.core.capi.request.HttpParameterMap;
import com.dralelor.beehive.foundation.util.Iterators;

/**
 * Pipelet that puts an iterator for the values of an input parameter from a form.
 * <p>
 * 
 */
public class GetFormSelection extends Pipelet {

    /**
     * Input parameter: The name of the parameter whose values should be enumerated.
     */
    /** {@pipelet.input} */
    public static final String IO_PARAMETERNAME_NAME = "ParameterName";

    /**
     * Output parameter: An iterator for the values of the parameter whose name was passed in the dictionary value
     * <code>dict.ParameterName</code>
     */
    /** {@pipelet.output} */
    public static final String IO_SELECTION_NAME = "Selection";

    /**
     * Configuration parameter: The name of the parameter whose values should be enumerated if the dictionary value
     * <code>dict.ParameterName</code> is null.
     */
    /** {@pipelet.config.parameter} */
    private String cfg_defaultParameterName;

    /**
     * Input parameter: The current HTTP parameter map
     */
    public static final String DN_HTTP_PARAMETER_MAP = "CurrentHttpParameterMap";

    public GetFormSelection() {
        super();
    }

    @SuppressWarnings("unchecked")
    /** {@inheritDoc} */
    public void init() throws PipelineInitializationException, SystemException {
        // Optional; when absent, every call must supply ParameterName or execute throws.
        cfg_defaultParameterName = (String) getConfiguration().get("DefaultParameterName");
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    public int execute(PipelineDictionary dict) throws PipeletExecutionException, SystemException {
        HttpParameterMap httpParameterMap = (HttpParameterMap) dict.get(DN_HTTP_PARAMETER_MAP);
        if (null == httpParameterMap) {
            throw new PipeletExecutionException(
                    "Mandatory input parameter 'CurrentHttpParameterMap' not available in pipeline dictionary.");
        }

        // check for dynamic form parameter name
        String parameterName = (String) dict.get(IO_PARAMETERNAME_NAME);

        // dynamically defined form parameter will be used if there is one defined
        String name = (parameterName != null) ? (parameterName) : (cfg_defaultParameterName);

        // both form an pipeline parameter are not set
        if ((null == name) || (0 == name.trim().length())) {
            throw new PipeletExecutionException("Neither dynamic nor static form parameter name configured for the pipelet.");
        }

        // get the subform names
        HttpParameter value = httpParameterMap.get(name);

        // check for any empty initialization - empty iterator will be returned then
        if (value.isEmpty()) {
            dict.put(IO_SELECTION_NAME, Iterators.createEmptyIterator());
        } else {
            dict.put(IO_SELECTION_NAME, value.getStringValues().iterator());
        }

        return PIPELET_NEXT;
    }
}
