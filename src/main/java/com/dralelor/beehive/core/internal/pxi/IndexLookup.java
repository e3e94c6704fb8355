package com.dralelor.beehive.core.internal.pxi;

import com.dralelor.beehive.core.internal.objectpath.LookupContext;
import com.dralelor.beehive.core.internal.objectpath.LookupMethod;
import com.dralelor.beehive.core.internal.objectpath.ObjectPath;
import com.dralelor.beehive.foundation.util.Iterators;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;

/**
 * Object path lookup method that allow index based array or collection entry
 * lookups based on the expression {@code [<index>]}. Depending on the underlying
 * type, positional indexing is either used (in the case of arrays and
 * collections) or key based look-ups are performed (in the case of maps). The
 * index id should be provided in an 'encoded' format. The object path component
 * for this method is the name of the property that holds the array or
 * collection, or simple key, and the expression should be formatted as follows:
 * {@code <property expression>.[<index expression>]}. E.g., an array element
 * expression of {@code persons.[2]} represents the array in property
 * {@code persons} and the element at index {@code [2]}. An example collection in
 * the session might be {@code session.cart.pagelets.[2]}.
 */
public class IndexLookup extends LookupMethod
{
    /**
     * Simple array index lookup implementation that supports both a simple
     * array access and a key access to a Map against the string version of the
     * index element. For arrays the "entry" is a string representation of the
     * index, e.g. {@code persons.[2]} the string version of the array index that
     * points to the object entry.
     * 
     * @param pContext
     *            the lookup context to be used for lookup
     * @param pPath
     *            the object path to be evaluated
     */
    @Override
    public LookupContext lookupObject(LookupContext pContext, ObjectPath pPath)
    {
        // A null path leaves the current object unchanged.
        if (pPath == null)
        {
            return pContext;
        }

        // if we have an argument count > 0 then this isn't the
        // resource we are looking for
        if (pPath.getArgumentCount() != 0)
        {
            pContext.setCurrent(null);
            return pContext;
        }

        String vName = pPath.getName();
        Object vTarget = pContext.getCurrent();

        Object vRetval = null;
        Iterator vIterator = null;

        // determine input type: string or numeric
        if (vName.startsWith("[") && vName.endsWith("]"))
        {

            int vIndex = 0; // default index to avoid duplication warnings
            vName = vName.substring(1, vName.length() - 1);
            // Map keys may be arbitrary strings, so parsing is skipped there; for other targets a
            // non-numeric index yields null.
            if (!(vTarget instanceof Map))
            {
                // not all [<entry>] references are array access references (for
                // example, map entry access in JSON on the client-side)
                // so, if it looks like an array access reference, treat it as
                // such... otherwise, treat it as a map access reference
                try
                {
                    vIndex = Integer.parseInt(vName);
                }
                catch (NumberFormatException pEx)
                {
                    pContext.setCurrent(null);
                    return pContext;
                }
            }

            // Raise lookup to higher level abstraction if applicable
            if (vTarget instanceof Iterator)
            {
                // Iterator case
                vIterator = (Iterator) vTarget;
                vRetval = getIteratorIndexObject(vIterator, vIndex);
            }
            else if (vTarget instanceof com.dralelor.beehive.foundation.util.Iterable)
            {
                // Iterable case
                vIterator = ((com.dralelor.beehive.foundation.util.Iterable) vTarget).getIterator();
                vRetval = getIteratorIndexObject(vIterator, vIndex);
            }
            else if (vTarget instanceof Enumeration)
            {
                // Enumeration case
                vIterator = Iterators.createResettableIterator((Enumeration) vTarget);
                vRetval = getIteratorIndexObject(vIterator, vIndex);
            }
            else if (vTarget.getClass().isArray())
            {
                // implementation for arrays that uses the fast methods
                // in the Array class to avoid duplication
                int vLength = Array.getLength(vTarget);
                if (vIndex >= 0 && vIndex < vLength)
                {
                    vRetval = Array.get(vTarget, vIndex);
                }

            }
            else if (vTarget instanceof Collection)
            {
                vIterator = ((Collection) vTarget).iterator();
                vRetval = getIteratorIndexObject(vIterator, vIndex);
            }
            else if (vTarget instanceof Map)
            {
                // supports map key retrieval using the string index as the key
                Map vMap = (Map) vTarget;
                vRetval = vMap.get(vName);

                // Fallback for keys encoded by createNameFromKey in
                // ObjectPathDictionaryInspector
                if (vRetval == null)
                {
                    int i = 0;
                    vIterator = ((Map) vTarget).keySet().iterator();
                    while (vIterator.hasNext())
                    {
                        Object aKey = vIterator.next();
                        String aStringKey = aKey.toString();
                        aStringKey = aStringKey.replace(':', '-');
                        if (aStringKey.length() > 40)
                        {
                            aStringKey = aStringKey.substring(0, 40);
                        }

                        if (vName != null && vName.equals(aStringKey))
                        {
                            vRetval = vMap.get(aKey);
                            break;
                        }
                        // Counter is not read.
                        i++;
                    }
                }
            }
        }

        pContext.setCurrent(vRetval);
        return pContext;
    }

    /**
     * Returns the corresponding object based on the required position.
     * 
     * @param vIterator
     *            iterator to traverse
     * @param vIndex
     *            index of the wanted element
     * 
     * @return the corresponding element if any
     */
    private Object getIteratorIndexObject(Iterator vIterator, int vIndex)
    {
        Object vRetval = null;
        int i = 0;
        while (vIterator.hasNext())
        {
            Object tmpObj = vIterator.next();
            if (i == vIndex)
            {
                vRetval = tmpObj;
                break;
            }
            i++;
        }
        return vRetval;
    }
}
