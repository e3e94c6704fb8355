package com.dralelor.core.script.internal.mapping;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * The registry of adapter mappings. It is read from every classpath resource
 * {@value #RESOURCE}, whose entries map an internal class name to the name of its adapter class.
 */
public class ClassMappings
{
    /**
     * The classpath resource that lists the adapter mappings.
     */
    public static final String RESOURCE = "com/dralelor/core/script/internal/mapping/adapters.properties";

    private static final Logger LOG = Logger.getLogger(ClassMappings.class);

    /**
     * Volatile for the double-checked locking in getInstance: a thread that sees it non-null sees
     * the loaded registry.
     */
    private static volatile ClassMappings instance;

    /**
     * Filled only by load, before the registry is published; later reads hold its lock.
     */
    private final Map<Class<?>, ClassMapping> mappings = new LinkedHashMap<>();

    /**
     * Resolved lookups, including inherited mappings.
     */
    private final Map<Class<?>, ClassMapping> resolved = new ConcurrentHashMap<>();

    /**
     * Classes known to have no mapping.
     */
    private final Set<Class<?>> unmapped = ConcurrentHashMap.newKeySet();

    /**
     * @return the registry, read on first use
     */
    public static ClassMappings getInstance()
    {
        if (instance == null)
        {
            synchronized (ClassMappings.class)
            {
                if (instance == null)
                {
                    ClassMappings m = new ClassMappings();
                    // The thread's context class loader, else the loader of this class.
                    m.load(Thread.currentThread().getContextClassLoader() != null ? Thread.currentThread().getContextClassLoader() : ClassMappings.class.getClassLoader());
                    // Published only after load returns, even when loading failed, so the registry
                    // is read at most once.
                    instance = m;
                }
            }
        }
        return instance;
    }

    /**
     * Finds the mapping for a class: its own, else the one of the nearest superclass, else the
     * one of an implemented interface.
     *
     * @param clazz the internal class
     * @return the mapping, or null if the class has no adapter
     */
    public ClassMapping findAdapterMapping(Class<?> clazz)
    {
        ClassMapping m = resolved.get(clazz);
        // Two threads may resolve the same class at once; both get the same result, since the
        // mappings no longer change.
        if (m == null && !unmapped.contains(clazz))
        {
            m = lookup(clazz);
            if (m == null)
            {
                unmapped.add(clazz);
            }
            else
            {
                resolved.put(clazz, m);
            }
        }
        return m;
    }

    /**
     * @return the adapter classes of all mappings, that is the API classes scripts can use
     */
    public Collection<Class<?>> getPublicAndProtectedAPIClasses()
    {
        Collection<Class<?>> result = new LinkedHashSet<>();
        synchronized (mappings)
        {
            for (ClassMapping m : mappings.values())
            {
                result.add(m.getAdapterClass());
            }
        }
        return Collections.unmodifiableCollection(result);
    }

    private ClassMapping lookup(Class<?> clazz)
    {
        synchronized (mappings)
        {
            for (Class<?> c = clazz; c != null; c = c.getSuperclass())
            {
                ClassMapping m = mappings.get(c);
                if (m != null)
                {
                    return m;
                }
            }
            // Then the interfaces of each class, from the class itself upward.
            for (Class<?> c = clazz; c != null; c = c.getSuperclass())
            {
                ClassMapping m = lookupInterfaces(c);
                if (m != null)
                {
                    return m;
                }
            }
            return null;
        }
    }

    private ClassMapping lookupInterfaces(Class<?> type)
    {
        for (Class<?> i : type.getInterfaces())
        {
            ClassMapping m = mappings.get(i);
            if (m == null)
            {
                // Superinterfaces are searched depth first, in the order getInterfaces returns
                // them.
                m = lookupInterfaces(i);
            }
            if (m != null)
            {
                return m;
            }
        }
        return null;
    }

    private void load(ClassLoader loader)
    {
        try
        {
            // Every resource of this name on the classpath is read; a later file overrides an
            // earlier one for the same internal class.
            Enumeration<URL> urls = loader.getResources(RESOURCE);
            while (urls.hasMoreElements())
            {
                URL url = urls.nextElement();
                Properties props = new Properties();
                try (InputStream in = url.openStream())
                {
                    props.load(in);
                }
                for (String internalName : props.stringPropertyNames())
                {
                    String adapterName = props.getProperty(internalName).trim();
                    try
                    {
                        // false: the classes are loaded but not initialized.
                        Class<?> internalClass = Class.forName(internalName.trim(), false, loader);
                        Class<?> adapterClass = Class.forName(adapterName, false, loader);
                        mappings.put(internalClass, new ClassMapping(internalClass, adapterClass));
                    }
                    catch (ClassNotFoundException | LinkageError | RuntimeException ex)
                    {
                        // A bad entry is logged and skipped; the other entries still load.
                        LOG.warn("Adapter mapping " + internalName + "=" + adapterName + " in " + url + " skipped: " + ex);
                    }
                }
            }
        }
        catch (IOException ex)
        {
            // A read error ends loading; the mappings read so far stay in use.
            LOG.error("Adapter mappings cannot be read", ex);
        }
    }
}
