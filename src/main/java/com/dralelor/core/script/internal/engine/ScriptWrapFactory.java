package com.dralelor.core.script.internal.engine;

import com.dralelor.core.script.capi.adapter.AdapterFactory;

import dw.system.InternalObject;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.WrapFactory;

/**
 * Wraps Java objects for scripts. Restricted scripts get the script API form of an object (its
 * adapter, or an opaque internal object); unrestricted scripts get the object itself. Strings,
 * numbers (also big decimals and integers) and booleans become script values and dates script dates.
 */
public class ScriptWrapFactory extends WrapFactory
{
    /**
     * Creates the wrap factory.
     */
    public ScriptWrapFactory()
    {
        // Strings, numbers and booleans reach scripts as script values, not as Java proxies.
        setJavaPrimitiveWrap(false);
    }

    @Override
    public Object wrap(Context cx, Scriptable scope, Object obj, Class<?> staticType)
    {
        if (obj instanceof Date)
        {
            // A script Date built from the epoch milliseconds.
            return cx.newObject(scope, "Date", new Object[] { Double.valueOf(((Date)obj).getTime()) });
        }
        if (obj instanceof BigDecimal || obj instanceof BigInteger)
        {
            // Converted to double, so digits beyond double precision are lost.
            return Double.valueOf(((Number)obj).doubleValue());
        }
        return super.wrap(cx, scope, obj, staticType);
    }

    @Override
    public Scriptable wrapAsJavaObject(Context cx, Scriptable scope, Object javaObject, Class<?> staticType)
    {
        Object view;
        if (ScriptContextFactory.isUnrestricted(cx))
        {
            // Unrestricted scripts see the platform object inside an InternalObject.
            view = javaObject instanceof InternalObject ? ((InternalObject)javaObject).getInternal() : javaObject;
        }
        else
        {
            view = AdapterFactory.toAPI(javaObject);
        }
        if (view instanceof Scriptable)
        {
            // Returned as is when the view is already a script object.
            return (Scriptable)view;
        }
        // The declared type applies only when the object itself is shown; an adapter gets its own
        // class.
        return new ScriptObject(scope, view, view == javaObject ? staticType : null);
    }
}
