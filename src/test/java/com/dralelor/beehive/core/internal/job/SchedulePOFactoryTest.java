/*
 * Checks that job parameters marshalled from a plain map by SchedulePOFactory unmarshal back to an
 * equal map.
 */
package com.dralelor.beehive.core.internal.job;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class SchedulePOFactoryTest
{
    @Test
    public void jobParametersStoredFromAPlainMapAreReadBack()
    {
        SchedulePOFactory factory = new SchedulePOFactory();
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("CatalogID", "storefront");
        parameters.put("Limit", "10");

        assertEquals(parameters, factory.unmarshallJobParameters(factory.marshallJobParameters(parameters)));
    }
}
