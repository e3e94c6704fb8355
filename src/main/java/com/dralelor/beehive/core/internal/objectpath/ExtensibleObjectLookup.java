package com.dralelor.beehive.core.internal.objectpath;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.ExtensibleObject;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;

/**
 * Looks up an attribute of an {@link ExtensibleObject} by the name of the path element.
 * <p>
 * Only the mode {@link #GET_SINGLE_ATTRIBUTE} resolves a value; in any other mode, or if the current
 * object is no {@link ExtensibleObject}, the lookup yields <code>null</code>. Path elements with
 * arguments are not resolved. A {@link SystemException} thrown by the attribute access is logged and
 * the lookup yields <code>null</code>.
 */
public class ExtensibleObjectLookup extends LookupMethod
{
    /**
     * Only this mode resolves a value. Any other mode value yields null for every lookup.
     */
    public static final int GET_SINGLE_ATTRIBUTE = 0;
    /**
     * This mode is accepted but never resolves anything, so lookups always yield null.
     */
    public static final int GET_MULTIPLE_ATTRIBUTES = 1;
    private int mode;
    /**
     * Same as <code>ExtensibleObjectLookup(GET_SINGLE_ATTRIBUTE)</code>.
     */
    public ExtensibleObjectLookup()
    {
        this(GET_SINGLE_ATTRIBUTE);
    }
    /**
     * @param mode {@link #GET_SINGLE_ATTRIBUTE} or {@link #GET_MULTIPLE_ATTRIBUTES}
     */
    public ExtensibleObjectLookup(int mode)
    {
        // The mode is not validated. Unknown values behave like GET_MULTIPLE_ATTRIBUTES, yielding
        // null.
        this.setMode(mode);
    }
    /**
     * @param mode {@link #GET_SINGLE_ATTRIBUTE} or {@link #GET_MULTIPLE_ATTRIBUTES}
     */
    public void setMode(int mode)
    {
        this.mode = mode;
    }
    public int getMode()
    {
        return this.mode;
    }
    @Override
    public LookupContext lookupObject(LookupContext context, ObjectPath path)
    {
        // path must not be null
        if (path == null)
        {
            // A null path leaves the context untouched, including the current object.
            return context;
        }
        // path must not have arguments
        if (path.getArgumentCount() != 0)
        {
            // The failed flag is not set, so a fallback strategy moves on to its next method.
            context.setCurrent(null);
            return context;
        }
        Object current = context.getCurrent();
        Object result = null;
        try
        {
            // For a non-ExtensibleObject current, or a mode other than single, the result stays
            // null.
            if (this.mode == GET_SINGLE_ATTRIBUTE && current instanceof ExtensibleObject)
            {
                result = ((ExtensibleObject)current).getAttribute(path.getName());
            }
        }
        catch (SystemException rex)
        {
            // The error is logged and the result becomes null, so the failure is not propagated
            // through the context.
            Logger.log(LogScope.ERROR, "core",this,"core.Exception", rex);
        }
        // store the result, null if no attribute was found
        context.setCurrent(result);
        return context;
    }
}
