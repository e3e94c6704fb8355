package com.dralelor.core.script.internal.engine;

import com.dralelor.core.script.capi.adapter.AdapterFactory;
import com.dralelor.core.script.capi.adapter.NamedPropertySupport;

import org.mozilla.javascript.ConsString;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.Wrapper;

/**
 * The script proxy of a Java object. Its members are those of the Java object; for objects with
 * {@link NamedPropertySupport}, properties are looked up by name first.
 */
public class ScriptObject extends NativeJavaObject
{
    private static final long serialVersionUID = 1L;

    /**
     * @param scope the scope of the proxy
     * @param javaObject the Java object
     * @param staticType the declared type of the object, null for its class
     */
    public ScriptObject(Scriptable scope, Object javaObject, Class<?> staticType)
    {
        super(scope, javaObject, staticType);
    }

    private NamedPropertySupport named()
    {
        // Null when the object has no named properties; every override then behaves like
        // NativeJavaObject.
        return javaObject instanceof NamedPropertySupport ? (NamedPropertySupport)javaObject : null;
    }

    @Override
    public boolean has(String name, Scriptable start)
    {
        NamedPropertySupport named = named();
        // Named properties come before the members of the Java object.
        if (named != null && named.__has(name))
        {
            return true;
        }
        return super.has(name, start);
    }

    @Override
    public Object get(String name, Scriptable start)
    {
        NamedPropertySupport named = named();
        if (named != null && named.__has(name))
        {
            Object value = named.__get(name);
            // A name that __has reports but that has no declared value falls through to the Java
            // members.
            if (value != NamedPropertySupport.PROPERTY_NOT_DECLARED)
            {
                // The named value is a plain Java object and is wrapped like any other value
                // handed to scripts.
                return toScript(value);
            }
        }
        return super.get(name, start);
    }

    @Override
    public void put(String name, Scriptable start, Object value)
    {
        NamedPropertySupport named = named();
        // Java members win on assignment; any other name becomes a named property, stored in its
        // Java form.
        if (named != null && !super.has(name, start))
        {
            named.__put(name, toJava(value));
            return;
        }
        super.put(name, start, value);
    }

    @Override
    public void delete(String name)
    {
        NamedPropertySupport named = named();
        if (named != null)
        {
            // With named support, delete never reaches the Java members.
            named.__delete(name);
            return;
        }
        super.delete(name);
    }

    @Override
    public Object[] getIds()
    {
        NamedPropertySupport named = named();
        if (named != null)
        {
            // Only the named properties are enumerated, not the Java members.
            return named.__getIds();
        }
        return super.getIds();
    }

    private Object toScript(Object value)
    {
        Context cx = Context.getCurrentContext();
        if (cx == null)
        {
            // Outside a context there is no wrap factory, so the value is returned unwrapped.
            return value;
        }
        // Wrapped in the top-level scope, so the result uses the standard objects of that scope.
        return cx.getWrapFactory().wrap(cx, ScriptableObject.getTopLevelScope(getParentScope()), value, null);
    }

    /**
     * Converts a script value to its Java form: undefined to null, script strings to strings, script
     * dates to dates and proxies to their Java objects, of a script API view (adapter, opaque
     * internal object) the platform object inside it. Numbers, booleans and other script objects
     * stay as they are.
     *
     * @param value the script value
     * @return the Java value
     */
    public static Object toJava(Object value)
    {
        if (value == null || value instanceof Undefined || value == Scriptable.NOT_FOUND)
        {
            return null;
        }
        if (value instanceof Wrapper)
        {
            // Proxies and other wrappers give up their Java object, and an adapter is turned back
            // into its platform object.
            return AdapterFactory.toInternal(((Wrapper)value).unwrap());
        }
        // Concatenated script strings are ConsStrings; toString flattens them to one String.
        if (value instanceof ConsString || value instanceof CharSequence)
        {
            return value.toString();
        }
        // Script dates are recognised by class name and become java.util.Date.
        if (value instanceof Scriptable && "Date".equals(((Scriptable)value).getClassName()))
        {
            return Context.jsToJava(value, java.util.Date.class);
        }
        return value;
    }
}
