package com.dralelor.beehive.core.internal.objectpath;

import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Iterator;

import org.apache.commons.lang3.StringUtils;

/**
 * The lookup function for the LegacyReflectionLookup expects an argument containing either
 * "XXXNull", "XXXCount" or "XXXIterator":
 * <ol>
 * <li>XXXNull: call getXXX and if the object is null return Boolean(true) else Boolean(false)
 * <li>XXXCount: call getXXX and if the object is a Collection type return Integer(count) for the size of that
 * collection.
 * <li>XXXIterator: call getXXX and if the object is a Collection type return its iterator.
 * </ol>
 * A getter that does not return a Collection is not applicable for XXXCount and XXXIterator.
 * If the lookup yields <code>null</code> the context is marked as failed.
 */
public class LegacyReflectionLookup extends LookupMethod
{
    /**
     * Suffixes are checked in the order Null, Count, Iterator. A name matching none is not
     * applicable and leaves the context unfailed.
     */
    @Override
    public LookupContext lookupObject(LookupContext context, ObjectPath path)
    {
        // A null path leaves the context untouched.
        if (path == null)
        {
            return context;
        }
        String name = path.getName();
        try
        {
            // "somethingNull"
            Object result = null;
            // "orderNull" calls getorder as given. The capitalization of the remaining name is not
            // adjusted.
            if (name.endsWith("Null"))
            {
                result = this.getXXXNull(context.getCurrent(), StringUtils.chomp(name, "Null"), path);
            }
            // "somethingCount"
            else if (name.endsWith("Count"))
            {
                result = this.getXXXCount(context.getCurrent(), StringUtils.chomp(name, "Count"), path);
            }
            // "somethingIterator"
            else if (name.endsWith("Iterator"))
            {
                result = this.createXXXIterator(context.getCurrent(), StringUtils.chomp(name, "Iterator"), path);
            }
            // if there is no lookup function available with the suffixes then...
            else
            {
                // No suffix matched; current is cleared so a fallback strategy tries another
                // method.
                context.setCurrent(null);
                return context; // not applicable
            }
            context.setCurrent(result);
            if (null == result)
            {
                // A null result here, for example from an invocation error or a null collection,
                // marks the context failed and stops the fallback chain.
                context.setFailed();
            }
        }
        catch (NoSuchMethodException e)
        {
            // A missing getter, or a non-Collection return type, is treated as "not applicable",
            // not as failure.
            context.setCurrent(null);
            return context; // return immediately without setting failed
        }
        return context;
    }
    /**
     * Return Boolean <code>true</code> if property is <code>null</code>, else return
     * <code>Boolean.FALSE</code>. Only works for objects.
     * Since some JavaBean pattern attributes can't use <code>null</code> there is always the
     * possibility to use an "Obj" suffix for the method name and return an <code>Object</code>
     * with the value. In such a case that one is preferred.
     */
    private Boolean getXXXNull(Object o, String property, ObjectPath path)
            throws NoSuchMethodException
    {
        // "getFoo" is used unchanged; "Foo" becomes "getFoo".
        String getterName = property.startsWith("get") ? property : "get" + property;
        try
        {
            // A null current object throws a NullPointerException, which is caught below and gives
            // null, marking the lookup failed.
            Method getter = o.getClass().getMethod(getterName);
            /* If return type is primitive then try object values */
            if (getter.getReturnType().isPrimitive())
            {
                try
                {
                    // A primitive getter is replaced by a getXObj() variant when one exists, since
                    // only an object return can be null.
                    getter = o.getClass().getMethod(getterName + "Obj");
                }
                // a primitive value is never null
                catch (NoSuchMethodException nsmEx)
                {
                    // With no object variant a primitive value is never null.
                    return Boolean.FALSE;
                }
            }
            // the getter name differs from the path name, so check access against the original path
            LookupAccessControl.checkMethod(o, getter, path);
            // Access is checked against the original path because the invoked getter name differs
            // from the path name.
            return Boolean.valueOf(null == getter.invoke(o));
        }
        catch (NoSuchMethodException nsmEx)
        {
            // apparently this kind of lookup was not desired
            throw nsmEx;
        }
        catch (Exception e)
        {
            // Access denial and invocation errors end up here. They yield null and so mark the
            // context failed.
            Logger.log(LogScope.ERROR, "core",this,"core.Exception", e);
            return null;
        }
    }
    /**
     * Return <code>Integer</code> of the size of a collection.
     * If return object is <code>Collection</code> then <code>Integer</code> of <code>size</code>.
     * If return object is null then <code>null</code>.
     * If the getter does not return a <code>Collection</code> a <code>NoSuchMethodException</code> is thrown.
     */
    @SuppressWarnings("unchecked")
    private Integer getXXXCount(Object o, String property, ObjectPath path)
            throws NoSuchMethodException
    {
        // Same getter name rule as getXXXNull.
        String getterName = property.startsWith("get") ? property : "get" + property;
        try
        {
            Method getter = o.getClass().getMethod(getterName);
            // check return type
            if (!Collection.class.isAssignableFrom(getter.getReturnType()))
            {
                // Thrown as NoSuchMethodException on purpose, so the caller treats it as "not
                // applicable" and not as failure.
                throw new NoSuchMethodException(getterName + " return type is not a Collection "
                        + getter.getReturnType());
            }
            // the getter name differs from the path name, so check access against the original path
            LookupAccessControl.checkMethod(o, getter, path);
            Collection c = (Collection)getter.invoke(o);
            // A null collection gives null, which marks the lookup failed, rather than a count of
            // 0.
            return null == c ? null : Integer.valueOf(c.size());
        }
        catch (NoSuchMethodException nsmEx)
        {
            // apparently this kind of lookup was not desired
            throw nsmEx;
        }
        catch (Exception e)
        {
            Logger.log(LogScope.ERROR, "core",this,"core.Exception", e);
            // The error is logged and null is returned, which marks the context failed.
            return null;
        }
    }
    /**
     * Return Iterator of collection if the return object is <code>Collection</code>.
     * If return object is null then <code>null</code>.
     * If the getter does not return a <code>Collection</code> a <code>NoSuchMethodException</code> is thrown.
     */
    @SuppressWarnings("unchecked")
    private Iterator<?> createXXXIterator(Object o, String property, ObjectPath path)
            throws NoSuchMethodException
    {
        // property starts with "get" or "create" followed by rest
        String getterName;
        // Name mapping: "getItems" stays, "createItems" becomes "getItems", "Items" becomes
        // "getItems".
        if (property.startsWith("get"))
        {
            getterName = property;
        }
        else if (property.startsWith("create"))
        {
            // substringAfter removes the first "create", which is the prefix here.
            getterName = "get" + StringUtils.substringAfter(property, "create");
        }
        // add a "get" method
        else
        {
            getterName = "get" + property;
        }
        try
        {
            Method getter = o.getClass().getMethod(getterName);
            // check return type
            if (!Collection.class.isAssignableFrom(getter.getReturnType()))
            {
                // A non-Collection getter counts as not applicable, as in getXXXCount.
                throw new NoSuchMethodException(getterName + " return type is not a Collection "
                        + getter.getReturnType());
            }
            // the getter name differs from the path name, so check access against the original path
            LookupAccessControl.checkMethod(o, getter, path);
            Collection c = (Collection)getter.invoke(o);
            // The iterator comes from the live collection returned by the getter.
            return null == c ? null : c.iterator();
        }
        catch (NoSuchMethodException nsmEx)
        {
            // apparently this kind of lookup was not desired
            throw nsmEx;
        }
        catch (Exception e)
        {
            Logger.log(LogScope.ERROR, "core",this,"core.Exception", e);
            // The error is logged and null is returned, which marks the context failed.
            return null;
        }
    }
}
