/*
 * Decides, for each value leaving a session wrapper, whether it is passed through or replaced.
 * convert asks needsWrapping, which lets scalars, dates, quantities, money and existing wrappers
 * through, and sends everything else to wrap, unwrapped from any Adapter. wrap picks a wrapper by
 * runtime type, attaches ORM objects through ORMObjectReference, and logs a violation for anything
 * it cannot wrap.
 */
package com.dralelor.beehive.core.internal.session;

import com.dralelor.beehive.core.internal.log.APIViolationLogger;
import com.dralelor.beehive.foundation.quantity.Money;
import com.dralelor.beehive.foundation.quantity.Quantity;
import com.dralelor.beehive.orm.capi.common.ORMObject;
import com.dralelor.beehive.orm.capi.common.ORMObjectReference;
import com.dralelor.core.script.capi.adapter.Adapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.RandomAccess;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;

import org.mozilla.javascript.ScriptableObject;

class SessionAccessWrapperUtils
{
    /**
     * No instanceof test matches null, so null takes the wrapping path and wrap returns it
     * unchanged. An Adapter whose content is session-safe, such as a String, fails the
     * needsWrapping test and is returned as the Adapter itself.
     */
    static Object convert(Object obj)
    {
        if (needsWrapping(obj))
        {
            return wrap(obj instanceof Adapter ? ((Adapter)obj).__unwrap() : obj);
        }
        else
        {
            return obj;
        }
    }

    /**
     * Returns true for every value not listed below, null and ORM objects included; wrap decides
     * what to do with them.
     */
    private static boolean needsWrapping(Object obj)
    {
        //If we have something like a rhino Adapter, unwrap it
        if (obj instanceof Adapter)
        {
            // Only the local variable is replaced; the checks below test the unwrapped value, and
            // convert unwraps the Adapter again before passing it to wrap.
            obj = ((Adapter)obj).__unwrap();
        }

        //if we have a session-safe type, no need to wrap.
        if (obj instanceof Quantity || obj instanceof Money || obj instanceof Calendar)
        {
            return false;
        }

        if (obj instanceof Boolean
            || obj instanceof Number
            || obj instanceof String
            || obj instanceof Date)
        {
            return false;
        }
        else if (obj instanceof ISessionAccessWrapper)
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    private static Object wrap(Object obj)
    {
        if (obj == null || obj instanceof ISessionAccessWrapper)
        {
            return obj;
        }

        if (obj instanceof ORMObject)
        {
            // ORM objects are replaced by the reference that attach returns, not by a collection
            // wrapper.
            return ORMObjectReference.attach((ORMObject)obj);
        }
        else if (obj instanceof Map.Entry)
        {
            return new SessionAccessMapEntryWrapper<Object, Object>((Map.Entry)obj);
        }
        else if (obj instanceof ListIterator)
        {
            // ListIterator is tested before Iterator because every ListIterator is an Iterator and
            // would otherwise get the plain wrapper without previous or set.
            return new SessionAccessListIteratorWrapper<Object>((ListIterator)obj);
        }
        else if (obj instanceof Iterator)
        {
            return new SessionAccessIteratorWrapper<Object>((Iterator)obj);
        }
        else if (obj instanceof List)
        {
            // ArrayList comes before RandomAccess because it implements that marker; a LinkedList,
            // which does not, falls through to the plain list wrapper.
            if (obj instanceof ArrayList)
            {
                return new SessionAccessArrayListWrapper<Object>((ArrayList)obj);
            }
            else if (obj instanceof RandomAccess)
            {
                return new SessionAccessRandomAccessListWrapper<Object>((List)obj);
            }
            else
            {
                return new SessionAccessListWrapper<Object>((List)obj);
            }
        }
        else if (obj instanceof Set)
        {
            // SortedSet is tested first, then LinkedHashSet ahead of HashSet, which it extends.
            if (obj instanceof SortedSet)
            {
                return new SessionAccessSortedSetWrapper((SortedSet)obj);
            }
            else if (obj instanceof LinkedHashSet)
            {
                return new SessionAccessLinkedHashSetWrapper((LinkedHashSet)obj);
            }
            else if (obj instanceof HashSet)
            {
                return new SessionAccessHashSetWrapper((HashSet)obj);
            }
            else
            {
                return new SessionAccessSetWrapper((Set)obj);
            }
        }
        else if (!(obj instanceof ScriptableObject) && obj instanceof Map)
        {
            // Rhino ScriptableObject values never reach this branch; inside it, LinkedHashMap is
            // tested before its superclass HashMap.
            if (obj instanceof SortedMap)
            {
                return new SessionAccessSortedMapWrapper((SortedMap)obj);
            }
            else if (obj instanceof LinkedHashMap)
            {
                return new SessionAccessLinkedHashMapWrapper((LinkedHashMap)obj);
            }
            else if (obj instanceof HashMap)
            {
                return new SessionAccessHashMapWrapper((HashMap)obj);
            }
            else
            {
                return new SessionAccessMapWrapper((Map)obj);
            }
        }
        else if (obj instanceof Collection)
        {
            return new SessionAccessCollectionWrapper((Collection)obj);
        }
        else
        {
            // Anything left, such as a plain custom object, is logged as a session put violation
            // and returned unwrapped.
            APIViolationLogger.logSessionPutViolation(obj);
            return obj;
        }
    }
}
