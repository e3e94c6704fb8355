/*
 * Checks that the adapter mapping maps the custom object class to its script adapter, and that the
 * three startup catalogs of MetaDataBuilder can be built.
 */
package com.dralelor.beehive.core.internal.domain.meta;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.dralelor.beehive.core.internal.domain.AbstractCustomObjectPO;
import com.dralelor.core.script.capi.adapter.AdapterFactory;

import org.junit.Test;

/**
 * The meta data manager's start builds its catalogs from the script API adapters.
 */
public class MetaDataBuilderAdapterTest
{
    @Test
    public void startupCatalogsAreBuiltFromTheAdapterMapping()
    {
        // The custom object persistence class must map to the CustomObject script adapter, which
        // the catalogs rely on.
        assertSame(dw.object.CustomObject.class, AdapterFactory.getMapping().findAdapterMapping(AbstractCustomObjectPO.class).getAdapterClass());
        assertNotNull(MetaDataBuilder.buildSystemTypeMap());
        assertNotNull(MetaDataBuilder.buildSystemObjectAnnotationMap());
        assertNotNull(MetaDataBuilder.buildSystemAttributeAnnotationCatalog());
    }
}
