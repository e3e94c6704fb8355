// Stand-in for the transport library of the platform's service clients: gives the CopyMachine the
// custom properties of a source object.
package com.dralelor.core.transport.copy.impl;

import com.dralelor.core.transport.copy.CopyOptions;
import com.dralelor.core.transport.data.CustomProperties;

/**
 * Exposes the custom properties of objects of type F.
 *
 * @param <F> the type of the objects
 */
public interface CustomPropertiesProvider<F>
{
    /**
     * Returns the custom properties of the given object.
     */
    CustomProperties getCustomProperties(CopyOptions options, F object);
}
