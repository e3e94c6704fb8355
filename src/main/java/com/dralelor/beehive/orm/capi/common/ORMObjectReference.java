package com.dralelor.beehive.orm.capi.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.dralelor.beehive.orm.capi.engine.ORMEngine;
import com.dralelor.beehive.orm.internal.engine.ORMEngineImpl;

/**
 * A reference to a persistent object that can be kept across ORM contexts (in sessions, threads,
 * runnables): {@link #get()} returns the object attached to the current context. After
 * serialization the object is found again by its class and primary key.
 *
 * @param <T> the referenced type
 */
public class ORMObjectReference<T> implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Decides which objects {@link #attach(Object, Filter)} attaches.
     */
    public interface Filter
    {
        /**
         * @param object an object
         * @return whether the object is attached (and, for lists and maps, whether their elements are)
         */
        boolean accept(Object object);
    }

    /**
     * Attaches only persistent objects; collections and maps are returned as they are.
     */
    public static final Filter ORMOBJECTS_ONLY_FILTER = new Filter()
    {
        @Override
        public boolean accept(Object object)
        {
            return object instanceof ORMObject;
        }
    };

    private static final Filter ALL_FILTER = new Filter()
    {
        @Override
        public boolean accept(Object object)
        {
            return true;
        }
    };

    /**
     * Transient: after deserialization this is null. get() then rebuilds it from className and
     * key, or takes value.
     */
    private transient T object;
    /**
     * set() fills either className and key (persistent objects) or value (other serializable
     * objects), never both.
     */
    private String className;
    private ORMObjectKey key;
    private Serializable value;

    /**
     * Creates an empty reference.
     */
    public ORMObjectReference()
    {
    }

    /**
     * Returns the referenced object, attached to the current context.
     *
     * @return the object, or null (also when the object no longer exists)
     */
    @SuppressWarnings("unchecked")
    public T get()
    {
        if (object == null && key != null)
        {
            // This is null when the object no longer exists, and get() then returns null.
            object = (T) ((ORMEngineImpl) ORMEngine.getInstance()).getPersistenceManagerImpl().findAgain(className, key);
        }
        else if (object == null && value != null)
        {
            object = (T) value;
        }
        // The found object is kept in the transient field but still attached on every call. A
        // reference read in a later context therefore yields that context's instance.
        if (object != null)
        {
            object = attach(object);
        }
        return object;
    }

    /**
     * Sets the referenced object.
     *
     * @param anObject the object, may be null
     */
    public void set(T anObject)
    {
        this.object = anObject;
        // All three are cleared first. An object that is neither persistent nor serializable is
        // then held only in the transient field and is lost on serialization.
        this.key = null;
        this.className = null;
        this.value = null;
        if (anObject instanceof ORMObject)
        {
            ORMObject o = (ORMObject) anObject;
            this.key = o.getPrimaryKey();
            this.className = o.getClassDescription().getPersistentClassName();
        }
        else if (anObject instanceof Serializable)
        {
            this.value = (Serializable) anObject;
        }
    }

    /**
     * Attaches an object to the current context: a persistent object is replaced by its instance
     * in the current context (null when it was removed), an {@link ORMObjectAttachListener} attaches
     * itself, and lists, sets and maps are copied (into a collection of the same class where it has
     * a public no-argument constructor) with their elements attached. Other objects are returned as
     * they are.
     *
     * @param anObject the object
     * @param <T> the type of the object
     * @return the attached object
     */
    public static <T> T attach(T anObject)
    {
        return attach(anObject, ALL_FILTER);
    }

    /**
     * Attaches an object to the current context, as far as the filter accepts it.
     *
     * @param anObject the object
     * @param filter decides which objects are attached
     * @param <T> the type of the object
     * @return the attached object
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static <T> T attach(T anObject, Filter filter)
    {
        // A rejected object is returned unchanged, and for collections and maps their elements are
        // not visited either.
        if (anObject == null || !filter.accept(anObject))
        {
            return anObject;
        }
        if (anObject instanceof ORMObject)
        {
            return (T) ((ORMEngineImpl) ORMEngine.getInstance()).getPersistenceManagerImpl().attach((ORMObject) anObject);
        }
        if (anObject instanceof ORMObjectAttachListener)
        {
            return (T) ((ORMObjectAttachListener) anObject).attachObject();
        }
        if (anObject instanceof Collection)
        {
            // The result is always a new collection, so the caller's one is never modified.
            // Without a usable constructor, lists fall back to ArrayList and all other collections
            // to HashSet.
            Collection result = (Collection) newInstance(anObject, anObject instanceof List ? new ArrayList() : new HashSet());
            for (Object element : (Collection) anObject)
            {
                result.add(attach(element, filter));
            }
            return (T) result;
        }
        if (anObject instanceof Map)
        {
            // Only values are attached; keys are copied as they are. The fallback LinkedHashMap
            // keeps the entry order.
            Map result = (Map) newInstance(anObject, new LinkedHashMap());
            for (Map.Entry e : ((Map<Object, Object>) anObject).entrySet())
            {
                result.put(e.getKey(), attach(e.getValue(), filter));
            }
            return (T) result;
        }
        return anObject;
    }

    private static Object newInstance(Object template, Object fallback)
    {
        try
        {
            // Only a public no-argument constructor qualifies. Classes without one, such as those
            // from Arrays.asList or Collections.unmodifiableList, get the fallback.
            return template.getClass().getConstructor().newInstance();
        }
        catch (ReflectiveOperationException | RuntimeException ex)
        {
            return fallback;
        }
    }

    /**
     * Wraps an iterator so that each element is attached to the current context when it is read.
     *
     * @param iterator the iterator
     * @return the attaching iterator
     */
    @SuppressWarnings("rawtypes")
    public static Iterator attachIterator(final Iterator iterator)
    {
        return new Iterator()
        {
            @Override
            public boolean hasNext()
            {
                return iterator.hasNext();
            }

            @Override
            public Object next()
            {
                // This uses the all-accepting filter, so nested collections read through the
                // iterator are copied as well.
                return attach(iterator.next());
            }

            @Override
            public void remove()
            {
                iterator.remove();
            }
        };
    }
}
