/*
 * Decides, for each Java class name a Rhino script asks about, whether the script may see that
 * class. Unrestricted contexts see everything. Restricted ones see dw.* names, a fixed set of
 * java.lang value classes, and classes that load as API subtypes or are exactly InternalObject.
 * The answer for each other name is cached.
 */
package com.dralelor.core.script.internal.engine;

import com.dralelor.core.script.capi.adapter.API;

import dw.system.InternalObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.mozilla.javascript.ClassShutter;
import org.mozilla.javascript.Context;

/**
 * Decides which Java classes scripts can reach. Unrestricted scripts reach all; restricted scripts
 * only the script API (dw.* and {@link API} classes) and the basic value classes.
 */
public class ScriptClassShutter implements ClassShutter
{
    /**
     * Caches the answers for names outside the fixed list, both visible and hidden. It is static,
     * so all threads and shutters share it.
     */
    private static final Map<String, Boolean> API_CLASSES = new ConcurrentHashMap<>();

    @Override
    public boolean visibleToScripts(String fullClassName)
    {
        // A null current context counts as restricted here. Unrestricted answers never touch the
        // cache.
        if (ScriptContextFactory.isUnrestricted(Context.getCurrentContext()))
        {
            return true;
        }
        if (fullClassName.startsWith("dw."))
        {
            return true;
        }
        switch (fullClassName)
        {
            case "java.lang.Object":
            case "java.lang.String":
            case "java.lang.Number":
            case "java.lang.Boolean":
            case "java.lang.Character":
            case "java.lang.Integer":
            case "java.lang.Long":
            case "java.lang.Double":
            case "java.lang.Float":
            case "java.lang.Short":
            case "java.lang.Byte":
                return true;
            default:
                // Because of computeIfAbsent, each name is loaded at most once. Later asks read
                // the stored Boolean.
                return API_CLASSES.computeIfAbsent(fullClassName, ScriptClassShutter::isAPIClass);
        }
    }

    private static boolean isAPIClass(String name)
    {
        try
        {
            // Passing false keeps the class's static initializers from running just to check its
            // type.
            Class<?> c = Class.forName(name, false, ScriptClassShutter.class.getClassLoader());
            return API.class.isAssignableFrom(c) || c == InternalObject.class;
        }
        catch (ClassNotFoundException | LinkageError ex)
        {
            // A name that is missing or cannot link stays hidden, and that result is cached too.
            return false;
        }
    }
}
