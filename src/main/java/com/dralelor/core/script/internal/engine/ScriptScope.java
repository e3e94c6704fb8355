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

    /**
     * Consulted only after the scope's own variables and the standard objects.
     */
    private Scriptable namespace;

    /**
     * Set while a property of the scope itself is defined, so that it does not go to the
     * namespace.
     */
    private boolean defining;

    /**
     * Set while put asks whether the scope itself has a name: an imported package answers that by
     * putting the class it finds into the scope, which goes to the scope itself.
     */
    private boolean asking;

    /**
     * Creates the scope, its standard objects and the script API package "dw".
     *
     * @param cx the current context
     */
    public ScriptScope(Context cx)
    {
        // false: the standard objects are not sealed.
        initStandardObjects(cx, false);
        Scriptable packages = (Scriptable)get("Packages", this);
        // DONTENUM keeps "dw" out of the names a script enumerates.
        defineProperty("dw", packages.get("dw", packages), DONTENUM);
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
        // Namespace names count as present, so scripts can read them like globals.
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
        // Goes to the namespace only for a plain assignment on the scope itself (not a definition,
        // not during hasOwn) to a name the namespace has and the scope lacks. E.g. namespace has
        // "total", scope does not: "total = 5" sets namespace.total.
        if (!defining && !asking && start == this && namespace != null && ScriptableObject.hasProperty(namespace, name) && !hasOwn(name))
        {
            ScriptableObject.putProperty(namespace, name, value);
            return;
        }
        super.put(name, start, value);
    }

    private boolean hasOwn(String name)
    {
        // While set, a class an imported package puts into the scope during the lookup stays in
        // the scope.
        asking = true;
        try
        {
            return super.has(name, this);
        }
        finally
        {
            asking = false;
        }
    }

    /**
     * Defines a property of the scope itself (a function declaration or a scope variable), never
     * of the namespace.
     */
    @Override
    public void defineProperty(String name, Object value, int attributes)
    {
        // The outer value is restored rather than cleared, so nested definitions keep the flag
        // until the outermost one ends.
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
        // The scope's names come first; a name in both appears once.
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
            // Variables declared with var are permanent; clearing the attributes lets delete
            // remove them.
            setAttributes(name, EMPTY);
            delete(name);
        }
    }
}
