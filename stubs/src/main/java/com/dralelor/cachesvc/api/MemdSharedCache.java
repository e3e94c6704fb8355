// Stand-in for the cache service client's memcached-backed shared cache: the memcached cluster
// cannot be had here, so the values are kept serialized in an in-process Guava cache.
package com.dralelor.cachesvc.api;

import com.dralelor.core.cache.SharedCache;
import com.dralelor.core.rpc.http.HttpRpcClientChannel;
import com.google.common.base.Preconditions;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.Weigher;

import java.io.Serializable;

import org.apache.commons.lang3.SerializationUtils;

/**
 * A shared cache in one namespace. Values are stored in serialized form, as memcached holds them,
 * so a value read back is a copy and later changes to the cached object do not reach the cache.
 * The least recently used values are dropped when the serialized values exceed
 * {@value #MAX_BYTES} bytes.
 */
public class MemdSharedCache implements SharedCache
{
    /**
     * The most bytes of serialized values the cache holds.
     */
    public static final long MAX_BYTES = 64L * 1024 * 1024;

    private final String namespace;
    private final Cache<String, byte[]> store;

    private MemdSharedCache(String namespace)
    {
        this.namespace = namespace;
        this.store = CacheBuilder.newBuilder().maximumWeight(MAX_BYTES).weigher(new Weigher<String, byte[]>()
        {
            @Override
            public int weigh(String key, byte[] value)
            {
                return key.length() * 2 + value.length;
            }
        }).build();
    }

    /**
     * Creates the shared cache of the given namespace, reached through the given channel.
     */
    public static MemdSharedCache create(HttpRpcClientChannel channel, String namespace)
    {
        Preconditions.checkNotNull(channel, "channel");
        return new MemdSharedCache(Preconditions.checkNotNull(namespace, "namespace"));
    }

    /**
     * Returns the namespace of the cache's keys.
     */
    public String getNamespace()
    {
        return namespace;
    }

    @Override
    public Serializable get(String key)
    {
        byte[] bytes = store.getIfPresent(key);
        return bytes == null ? null : (Serializable) SerializationUtils.deserialize(bytes);
    }

    @Override
    public void put(String key, Serializable value)
    {
        if (value == null)
        {
            store.invalidate(key);
        }
        else
        {
            store.put(key, SerializationUtils.serialize(value));
        }
    }

    @Override
    public void remove(String key)
    {
        store.invalidate(key);
    }

    /**
     * The in-process store is always reachable.
     */
    @Override
    public boolean isAvailable()
    {
        return true;
    }
}
