/*
 * Builds Spring contexts with and without cfgRpc and checks which KeyedSettings bean
 * cfgKeyedSettings supplies. With cfgRpc, stored JSON values can be read back filtered to listed
 * paths. Without it, the settings drop what is put.
 */
package com.dralelor.beehive.core.internal.log.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dralelor.core.rpc.cfgRpc;
import com.dralelor.dg.settings.protocol.KeyedSettings;

import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * cfgKeyedSettings chooses the data grid's keyed settings when the "moceChannel" exists, and the
 * empty settings otherwise.
 */
public class cfgKeyedSettingsTest
{
    @Test
    public void withTheChannelSettingsHoldWhatIsPutAndAreFiltered()
    {
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(cfgRpc.class,
                        cfgKeyedSettings.class))
        {
            KeyedSettings settings = context.getBean(KeyedSettings.class);
            // Stores one value with two tenants, t1 and t2, under tenant_mapped_settings.
            settings.put("/logging/g1", "{\"tenant_mapped_settings\":{\"t1\":{\"a\":1},\"t2\":{\"b\":2}}}");

            // Filtering on t1's path keeps t1 with its content and drops t2.
            assertEquals("{\"tenant_mapped_settings\":{\"t1\":{\"a\":1}}}",
                            settings.getFiltered("/logging/g1", new String[] { "/tenant_mapped_settings/t1" }));
            // A filter path that matches nothing still keeps the enclosing object, now empty,
            // rather than returning null.
            assertEquals("{\"tenant_mapped_settings\":{}}",
                            settings.getFiltered("/logging/g1", new String[] { "/tenant_mapped_settings/t3" }));
            // Null comes only for a key that was never put, not for a filter without matches.
            assertNull(settings.getFiltered("/logging/none", new String[] { "/tenant_mapped_settings/t1" }));
        }
    }

    @Test
    public void withoutTheChannelSettingsAreEmpty()
    {
        // Only cfgKeyedSettings is registered, so no channel bean exists and the empty settings
        // are chosen.
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(cfgKeyedSettings.class))
        {
            KeyedSettings settings = context.getBean(KeyedSettings.class);
            settings.put("k", "v");

            // The value put above is not kept, so reading it back gives null.
            assertNull(settings.get("k"));
        }
    }
}
