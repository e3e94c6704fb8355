/*
 * Checks which SharedCache cfgMemdSharedCache provides, depending on the settings and on whether
 * the RPC configuration is registered: by default a MemdSharedCache that stores copies, with the
 * guava type or without the channel a local cache, and with the off setting a cache that keeps
 * nothing.
 */
package com.dralelor.beehive.core.internal.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dralelor.cachesvc.api.MemdSharedCache;
import com.dralelor.core.cache.SharedCache;
import com.dralelor.core.rpc.cfgRpc;
import com.dralelor.kernel.Configuration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * The shared cache chosen by cfgMemdSharedCache from the server settings and the "moceChannel".
 */
public class cfgMemdSharedCacheTest
{
    /**
     * Builds a fresh Spring context for each call: Configuration reads the given map, cfgRpc is
     * registered only when withChannel is set, and the bean is fetched before the context is
     * closed.
     */
    private static SharedCache sharedCache(boolean withChannel, Map<String, String> settings)
    {
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
        // settings::get yields null for any key the map lacks.
        context.registerBean(Configuration.class, () -> new Configuration(settings::get));
        if (withChannel)
        {
            context.register(cfgRpc.class);
        }
        context.register(cfgMemdSharedCache.class);
        context.refresh();
        try
        {
            return context.getBean(SharedCache.class);
        }
        finally
        {
            // Closing in finally releases the context even when no SharedCache bean is found; the
            // tests then use the returned cache after its context is closed.
            context.close();
        }
    }

    @Test
    public void byDefaultTheMemdCacheKeepsCopiesOfValues()
    {
        SharedCache cache = sharedCache(true, new HashMap<String, String>());
        assertTrue(cache instanceof MemdSharedCache);

        ArrayList<String> value = new ArrayList<String>();
        value.add("a");
        cache.put("k", value);
        // Changing the list after put must not reach the cache, because the stored value is a copy
        // taken at put time.
        value.add("changed after put");

        assertEquals(1, ((ArrayList<?>) cache.get("k")).size());
        // Each get returns a new copy, so two reads are not the same object.
        assertNotSame(cache.get("k"), cache.get("k"));
        cache.remove("k");
        assertNull(cache.get("k"));
    }

    @Test
    public void guavaTypeOrNoChannelGiveALocalCache()
    {
        Map<String, String> guava = new HashMap<String, String>();
        guava.put("dralelor.sharedCache.type", "guava");
        SharedCache local = sharedCache(true, guava);
        SharedCache noChannel = sharedCache(false, new HashMap<String, String>());

        // Neither is a MemdSharedCache, yet the local one still stores and returns values.
        assertFalse(local instanceof MemdSharedCache);
        assertFalse(noChannel instanceof MemdSharedCache);
        local.put("k", "v");
        assertEquals("v", local.get("k"));
    }

    @Test
    public void offSwitchWinsOverTheType()
    {
        Map<String, String> off = new HashMap<String, String>();
        off.put("dralelor.sharedCache.off", "true");
        off.put("dralelor.sharedCache.type", "memd");
        SharedCache cache = sharedCache(true, off);

        cache.put("k", "v");

        // With the off setting, put is accepted but nothing is kept, even though the type asks for
        // the memd cache.
        assertNull(cache.get("k"));
    }
}
