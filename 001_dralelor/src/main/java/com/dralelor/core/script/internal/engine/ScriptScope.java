package com.dralelor.core.script.internal.engine;

import java.util.Arrays;
import java.util.LinkedHashSet;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ImporterTopLevel;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * The top-level scope of an evaluation. Names resolve to the scope's own variables and the
 * standard objects first and then to the properties of a namespace object; assignments to names
 * only the namespace has go to the namespace.
 */
public class ScriptScope extends ImporterTopLevel
{
    private static final long serialVersionUID = 1L;

    private Scriptable namespace;

    /**
     * Set while a property of the scope itself is defined, so that it does not go to the
     * namespace.
     */
    private boolean defining;

    /**
     * Creates the scope and its standard objects.
     *
     * @param cx the current context
     */
    public ScriptScope(Context cx)
    {
        initStandardObjects(cx, false);
    }

    /**
     * @param namespace the namespace object, null for none
     */
    public void setNamespace(Scriptable namespace)
    {
        this.namespace = namespace;
    }

    /**
     * @return the namespace object, null for none
     */
    public Scriptable getNamespace()
    {
        return namespace;
    }

    @Override
    public boolean has(String name, Scriptable start)
    {
        if (super.has(name, start))
        {
            return true;
        }
        return namespace != null && ScriptableObject.hasProperty(namespace, name);
    }

    @Override
    public Object get(String name, Scriptable start)
    {
        Object value = super.get(name, start);
        if (value == NOT_FOUND && namespace != null)
        {
            value = ScriptableObject.getProperty(namespace, name);
        }
        return value;
    }

    @Override
    public void put(String name, Scriptable start, Object value)
    {
        if (!defining && start == this && namespace != null && !super.has(name, start) && ScriptableObject.hasProperty(namespace, name))
        {
            ScriptableObject.putProperty(namespace, name, value);
            return;
        }
        super.put(name, start, value);
    }

    /**
     * Defines a property of the scope itself (a function declaration or a scope variable), never
     * of the namespace.
     */
    @Override
    public void defineProperty(String name, Object value, int attributes)
    {
        boolean outer = defining;
        defining = true;
        try
        {
            super.defineProperty(name, value, attributes);
        }
        finally
        {
            defining = outer;
        }
    }

    /**
     * The names of the scope's own enumerable properties, then those of the namespace, so that a script
     * enumerates the global names it can read (the debugger lists the pipeline dictionary as "this").
     */
    @Override
    public Object[] getIds()
    {
        if (namespace == null)
        {
            return super.getIds();
        }
        LinkedHashSet<Object> ids = new LinkedHashSet<Object>(Arrays.asList(super.getIds()));
        ids.addAll(Arrays.asList(namespace.getIds()));
        return ids.toArray();
    }

    /**
     * Removes a variable of the scope itself, also one declared with var.
     *
     * @param name the name
     */
    public void removeVariable(String name)
    {
        if (super.has(name, this))
        {
            setAttributes(name, EMPTY);
            delete(name);
        }
    }
}
