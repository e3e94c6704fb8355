/*
 * Caches the results of Class.getMethod in two static concurrent structures: found methods in a
 * map and missing ones in a set. Both are keyed by a description built from the class name, the
 * method name and the parameter type names. lookupMethod checks the hit cache, then the miss
 * cache, and only then uses reflection, recording whichever outcome it gets. Neither structure is
 * ever cleared, and because keys use class names, classes with the same name share entries.
 */
package com.dralelor.beehive.core.capi.domain;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Provides class method lookup functionality.
 */
public class ExtensibleObjectMethodProvider
{
    /**
     * Hit cache: description to resolved public Method.
     */
    private static final ConcurrentHashMap<MethodDescription, Method> existingMethods = new ConcurrentHashMap<MethodDescription, Method>();
    /**
     * Miss cache: descriptions known to have no public method, so repeated misses skip reflection.
     */
    private static final Set<MethodDescription> nonExistingMethods = Collections.newSetFromMap(new ConcurrentHashMap<MethodDescription, Boolean>());

    /**
     * Looks up a public method, caching both found and missing methods.
     * 
     * @param clazz
     * @param methodName
     * @param parameterTypes
     * @return the found method
     * @throws SecurityException
     * @throws NoSuchMethodException
     * @see Class#getMethod(String, Class...)
     */
    public static Method lookupMethod(final Class<?> clazz, final String methodName, final Class<?>[] parameterTypes) throws SecurityException, NoSuchMethodException
    {
        // A fresh key is built on every call; equality depends only on its string form.
        MethodDescription desc = new MethodDescription(clazz.getName(), methodName, parameterTypes);

        Method m = existingMethods.get(desc);
        if (null != m)
        {
            return m;
        }

        // A known miss throws a new NoSuchMethodException without searching again.
        if (nonExistingMethods.contains(desc))
        {
            throw new NoSuchMethodException("Method " + desc + " does not exist.");
        }
        try
        {
            // getMethod finds public methods only, including inherited ones.
            Method method = clazz.getMethod(methodName, parameterTypes);
            // Two threads may both reach this point for the same key; the last put wins, and both
            // return an equivalent Method.
            existingMethods.put(desc, method);
            return method;
        }
        catch (SecurityException x)
        {
            // Security failures are not cached, so a later call tries the reflection again.
            throw x;
        }
        catch (NoSuchMethodException x)
        {
            nonExistingMethods.add(desc);
            throw x;
        }
    }

    private static final class MethodDescription
    {
        private final String className;
        private final String methodName;
        private final List<String> parameter;
        /**
         * Lazily built key string; concurrent first calls compute the same value, so a duplicate
         * computation is harmless.
         */
        private String toString;

        MethodDescription(final String cName, final String mName, final Class<?>[] params)
        {
            // Null names are rejected; null params are treated as an empty list, so a null array
            // and an empty array share one key.
            if (cName == null || mName == null)
            {
                throw new IllegalArgumentException("Empty parameter.");
            }

            className = cName;
            methodName = mName;
            parameter = new ArrayList<String>();

            if (params != null)
            {
                for (int i = 0; i < params.length; i++)
                {
                    parameter.add(params[i].getName());
                }
            }
        }

        @Override
        public boolean equals(Object other)
        {
            if (null == other)
            {
                return false;
            }
            if (this == other)
            {
                return true;
            }
            if (getClass() != other.getClass())
            {
                return false;
            }

            // Compares the full key string; for example, a class Foo, method bar and params
            // {String} give "Foo.bar(java.lang.String,)", with a trailing comma after each
            // parameter.
            return toString().equals(other.toString());
        }

        @Override
        public int hashCode()
        {
            // Derived from the same string as equals, so equal keys always hash alike.
            return toString().hashCode();
        }

        @Override
        public String toString()
        {
            if (null == toString)
            {
                StringBuilder sb = new StringBuilder(className);
                sb.append(".").append(methodName).append("(");
                for (String p : parameter)
                {
                    sb.append(p).append(",");
                }
                sb.append(")");
                toString = sb.toString();
            }
            return toString;
        }
    }
}
