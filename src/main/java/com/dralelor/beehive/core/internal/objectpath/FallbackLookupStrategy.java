package com.dralelor.beehive.core.internal.objectpath;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A <code>FallbackLookupStrategy</code> tries different lookup methods
 * until one returns a not null value or an error occurs.
 * So it iterates over all lookup methods registered with
 * {@link #addFallbackMethod(LookupMethod)} until it return not null or an error
 * occurs.
 */
public class FallbackLookupStrategy extends LookupStrategy
{
    /**
     * Any mode other than this one disables caching, see setMode.
     */
    public static final int USE_FALLBACK_CACHE = 0;
    public static final int DONT_USE_FALLBACK_CACHE = 1;
    /**
     * The registered fallback lookup methods in the order they are tried.
     */
    private final List<LookupMethod> fallbacks = Collections.synchronizedList(new ArrayList<LookupMethod>());
    /**
     * If <code>true</code> the fallback cache is used and the list of lookup
     * fallback methods is only iterated if no cached sequence does exist.
     */
    private boolean useMethodCache;
    /**
     * This <code>Map</code> stores <code>SequenceLookupStrategy</code>s
     * that have already been determined for certain combinations of first
     * <code>ObjectPath</code> (stored as full name) and owner class stored as
     * <code>Map</code> per owner class of the <code>ObjectPath</code>. The
     * {@link SequenceLookupStrategy} instance stored for a certain fallback
     * combination allows to skip the execution of all <code>LookupMethod</code>s
     * which didn't find a value for on previous execution before.
     */
    private final ConcurrentHashMap<Class, ConcurrentHashMap> cachedSequences = new ConcurrentHashMap<Class, ConcurrentHashMap>();
    /**
     * Constructor.
     *
     * @param mode {@link #USE_FALLBACK_CACHE} or {@link #DONT_USE_FALLBACK_CACHE}
     */
    public FallbackLookupStrategy(int mode)
    {
        // The mode is reduced to a boolean, so getMode returns DONT_USE_FALLBACK_CACHE for any
        // unknown value.
        this.setMode(mode);
    }
    /**
     * @param mode {@link #USE_FALLBACK_CACHE} enables the cache; any other value
     *             disables it
     */
    public void setMode(int mode)
    {
        this.useMethodCache = (mode == USE_FALLBACK_CACHE);
    }
    /**
     * @return {@link #USE_FALLBACK_CACHE} or {@link #DONT_USE_FALLBACK_CACHE}
     */
    public int getMode()
    {
        return this.useMethodCache ? USE_FALLBACK_CACHE : DONT_USE_FALLBACK_CACHE;
    }
    /**
     * Appends the specified object attribute lookup method to the end of the list of this
     *   fallback lookup strategy.
     *
     * @param method the <code>LookupMethod</code> to be added to the list
     */
    public void addFallbackMethod(LookupMethod method)
    {
        // Methods are tried in insertion order. Sequences already cached are not invalidated when
        // the list changes.
        this.fallbacks.add(method);
    }
    /**
     * Removes the specified <code>LookupMethod</code> from the list of fallbacks.
     *
     * @param method    the lookup method to be removed
     */
    public void removeFallbackMethod(LookupMethod method)
    {
        // Removal does not clear cached sequences, which may still hold the removed method.
        this.fallbacks.remove(method);
    }
    /**
     * Returns an iterator over the fallback methods.
     */
    public Iterator createFallbackMethodIterator()
    {
        // The list is synchronized, but iterating it still requires the caller to hold the list
        // lock while using the iterator.
        return this.fallbacks.iterator();
    }
    /**
     * Use all lookup methods registered with {@link #addFallbackMethod( LookupMethod)} to find
     * the object path. Return the first found object.
     *
     * @param context the current lookup context
     * @param pathStart the path to lookup
     * @param pathEnd the path end where to stop the lookup
     * @return the lookup context
     */
    @Override
    public LookupContext lookupObject(LookupContext context, ObjectPath pathStart, ObjectPath pathEnd)
    {
        // path must not be null
        if (pathStart == null)
        {
            // A null path leaves the context untouched.
            return context;
        }
        // try to get a cached successful lookup sequence for this ObjectPath
        SequenceLookupStrategy sequence = null;
        // Cache key is the root object's class plus the full name of the first path element. The
        // same path on a different root class is resolved afresh.
        ConcurrentHashMap typeCache = null;
        // get root
        Object current;
        // With caching on, a null root object throws a NullPointerException on getClass().
        Object currentRoot = context.getCurrent();
        if (this.useMethodCache)
        {
            typeCache = this.cachedSequences.get(currentRoot.getClass());
            if (typeCache != null)
            {
                sequence = (SequenceLookupStrategy) typeCache.get(pathStart.getFullName());
            }

            // if a sequence has been determined before use it here directly
            if (sequence != null)
            {
                // The cached sequence is trusted without checking the fallback list again. If it
                // no longer matches, its result is returned as-is.
                return sequence.lookupObject(context, pathStart, pathEnd);
            }

            // initialize a sequence of lookup modi
            sequence = new SequenceLookupStrategy();
        }
        // resolve each path element
        ObjectPath currentPath = pathStart;
        // Identity comparison: the walk stops when it reaches exactly the pathEnd element, or
        // null.
        while (currentPath != pathEnd)
        {
            current = context.getCurrent();
            Object result = null;
            // try every fallback method
            int i = 0;
            while (i < this.fallbacks.size())
            {
                LookupMethod lookup = this.fallbacks.get(i);
                // Each method sees the object the element is resolved against, not the result of a
                // previous method that returned null.
                context.setCurrent(current); // restore the object to resolve against
                context.setMethod(null);
                // A method may resolve several elements at once by marking the context finished.
                context = lookup.lookupObject(context, currentPath);
                // check if certain lookup method was not applicable for the
                // kind of lookup we try to do or if an error occurred
                if (context.hasFailed())
                {
                    // simply return the context containing the failure
                    return context;
                }
                // Methods report "not applicable" by setting current to null without failing,
                // which makes the loop try the next method.
                result = context.getCurrent();
                if (result != null)
                {
                    if (this.useMethodCache)
                    {
                        // add lookup for this tick into our sequence
                        if (context.getMethod() != null)
                        {
                            // When a method recorded the reflective Method it used, that Method is
                            // cached so replay can skip searching again.
                            lookup = new StaticReflectionLookup(context.getMethod(), lookup);
                        }
                        sequence.addLookupMethod(lookup);
                    }
                    if (context.isFinished())
                    {
                        // A finished context jumps straight to pathEnd, ending the walk.
                        currentPath = pathEnd;
                    }
                    else
                    {
                        currentPath = currentPath.getNext();
                    }
                    // result was found so break here and work with it
                    break;
                }
                // Only reached when this method gave null; the next fallback is tried.
                i++;
                // continue trying with next fallback method
            }
            // result could not be determined so return
            if (result == null)
            {
                // Nothing is cached for a partially resolved path, so the next call searches
                // again.
                return context;
            }
        }
        if (this.useMethodCache)
        {
            // add lookup sequence to cache for further calls
            if (typeCache == null)
            {
                // Two threads may race here. The later put replaces the other's map, which only
                // costs a lost cache entry.
                typeCache = new ConcurrentHashMap();
                this.cachedSequences.put(currentRoot.getClass(), typeCache);
            }
            // Stored only after every element resolved, so a cached sequence never describes a
            // partial path.
            typeCache.put(pathStart.getFullName(), sequence);
        }
        // all path elements found an objects so return the context
        return context;
    }
}
