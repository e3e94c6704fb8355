package com.dralelor.kernel.quota;

import org.apache.commons.configuration.Configuration;

/**
 * Computes the value of an object that a quota constrains, for example the number of attributes
 * of a type definition that count against a limit.
 */
public interface ConstraintedValueProvider
{
    /**
     * Configures the provider.
     *
     * @param config the settings of the provider; may be null
     */
    void init(Configuration config);

    /**
     * @param obj the object
     * @return the value of the object that the quota constrains
     */
    int getConstrainedValue(Object obj);
}
