/*
 * Evaluates object path expressions against one pipeline dictionary and turns the resulting object
 * into ObjectMemberCtnr entries for display. getObjectMembers lists the dictionary itself when the
 * expression is empty; otherwise it resolves the object through ObjectPathMgrImpl with the shared
 * lookupStrategy. getObjectMembersFromObject then expands the object by its type: dictionary form
 * values and variables, index-keyed elements of arrays and sequences, bracket-encoded map keys,
 * or, for any other object, its reflected no-argument methods. Indexed and keyed listings stop at
 * MAX_MEMBERS and add a "..." entry. The createMember overloads build every entry, and the mode
 * argument decides whether the toString text is kept.
 */
package com.dralelor.beehive.core.internal.pxi;

import com.dralelor.beehive.core.internal.bos.pxi.ObjectMemberCtnr;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.internal.objectpath.ExtensibleObjectLookup;
import com.dralelor.beehive.core.internal.objectpath.FallbackLookupStrategy;
import com.dralelor.beehive.core.internal.objectpath.LegacyReflectionLookup;
import com.dralelor.beehive.core.internal.objectpath.MapLookup;
import com.dralelor.beehive.core.internal.objectpath.ObjectPath;
import com.dralelor.beehive.core.internal.objectpath.ObjectPathMgrImpl;
import com.dralelor.beehive.core.internal.objectpath.PipelineDictionaryLookup;
import com.dralelor.beehive.core.internal.objectpath.PositionLookupStrategy;
import com.dralelor.beehive.core.internal.objectpath.ReflectionLookup;
import com.dralelor.beehive.core.internal.objectpath.SessionDictionaryLookup;
import com.dralelor.beehive.foundation.util.Iterators;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * Contains methods to extract information from java objects, e.g. to present
 * them in the debugger.
 * 
 * 
 */
public class ObjectPathDictionaryInspector implements DictionaryInspector
{
    /**
     * The check runs before each add, so indexes 0 to 19 are listed and the twenty-first slot
     * becomes the "..." marker, giving at most 21 entries. Dictionary contents and reflected
     * methods are not capped.
     */
    private static final int MAX_MEMBERS = 20;

    /**
     * Set once by the constructor. It is the root for every expression lookup and the object
     * listed for an empty expression.
     */
    private PipelineDictionary dict;

    /**
     * Holds property names, after prefix cutting, that are skipped when a plain object's methods
     * are listed. It is filled in the static block and only read afterwards.
     */
    private static Hashtable membersToIgnore = new Hashtable();

    /**
     * The strategy is public and static, so every inspector instance and any outside caller share
     * this one object.
     */
    public static final PositionLookupStrategy lookupStrategy;
    static
    {
        // Head lookups hold the pipeline dictionary method and then the session dictionary method,
        // in the order they are added.
        FallbackLookupStrategy base = new FallbackLookupStrategy(1);
        base.addFallbackMethod(new PipelineDictionaryLookup(1));
        base.addFallbackMethod(new SessionDictionaryLookup());

        // Body lookups are tried from this list in the order added: get-prefixed reflection,
        // legacy reflection, extensible object lookup, is-prefixed reflection, map lookup,
        // create...Iterator reflection and finally IndexLookup for bracketed path components.
        FallbackLookupStrategy middle = new FallbackLookupStrategy(0);
        middle.addFallbackMethod(new ReflectionLookup("get", null));
        middle.addFallbackMethod(new LegacyReflectionLookup());
        middle.addFallbackMethod(new ExtensibleObjectLookup(0));
        middle.addFallbackMethod(new ReflectionLookup("is", null));
        middle.addFallbackMethod(new MapLookup());
        middle.addFallbackMethod(new ReflectionLookup("create", "Iterator"));
        middle.addFallbackMethod(new IndexLookup());

        lookupStrategy = new PositionLookupStrategy();
        lookupStrategy.setHeadStrategy(base);
        lookupStrategy.setBodyStrategy(middle);

        // Methods to not show at all in the debugger
        Boolean True = new Boolean(true);
        // getClass and getBytes cut down to "Class" and "Bytes", so these two never appear in a
        // method listing.
        membersToIgnore.put("Class", True);
        membersToIgnore.put("Bytes", True);
    }

    /**
     * constructor
     * 
     * @param aDictionary
     */
    public ObjectPathDictionaryInspector(PipelineDictionary aDictionary)
    {
        // There is no null check. With a null dictionary, an empty expression yields an empty
        // array, because getObjectMembersFromObject adds nothing for null.
        dict = aDictionary;
    }

    /**
     * @see com.dralelor.beehive.core.internal.pxi.DictionaryInspector#getObjectMembers(String
     *      expr, int mode)
     */
    @Override
    public ObjectMemberCtnr[] getObjectMembers(String expr, int mode)
    {
        // A null or empty expression skips path parsing and lists the dictionary's own form values
        // and variables.
        if (expr == null || expr.length() == 0)
        {
            // the expression is 'PipelineDictionary' here so we can directly
            // retrieve the top-level entries from the dictionary
            // allowing fast access to the object members w/o expression
            // matching
            return getObjectMembersFromObject(dict, mode);
        }

        // If the lookup yields null, the result is an empty array rather than an exception.
        Object object = getObjectByExpression(expr);
        return getObjectMembersFromObject(object, mode);
    }

    /**
     * Retrieves the output value for a given expression or null if the value
     * can't be evaluated.
     * 
     * @see com.dralelor.beehive.core.internal.pxi.DictionaryInspector#getExpressionValue(String
     *      expr)
     */
    @Override
    public ObjectMemberCtnr getExpressionValue(String expr)
    {
        // The expression is resolved once for the value and parsed a second time below only to
        // find a label for it.
        Object value = getObjectByExpression(expr);

        if (value != null)
        {
            String key = null;

            // The key is the name of the last path component. For a path a.b.c, the loop follows
            // the next links to the end and the key becomes "c". If parsing returns null, the key
            // stays null.
            ObjectPath objpath = ObjectPathMgrImpl.getInstance().parseObjectPath(expr);

            if (objpath != null)
            {
                while (objpath.getNext() != null)
                {
                    objpath = objpath.getNext();
                }
                key = objpath.getName();
            }

            // Mode 4 is passed so that the toString text is kept whatever the value's type.
            return createMember(4, key, value);
        }
        // A failed lookup and a null value both give null here.
        return null;
    }

    /**
     * The type tests run in order and the first match wins. A null object produces an empty array.
     */
    private ObjectMemberCtnr[] getObjectMembersFromObject(Object object, int mode)
    {
        ArrayList members = new ArrayList();
        if (object != null)
        {
            if (object instanceof PipelineDictionary)
            {
                PipelineDictionary pd = (PipelineDictionary) object;

                // parameters
                Iterator it = pd.createFormKeyIterator();
                while (it.hasNext())
                {
                    String key = (String) it.next();
                    String[] formvalues = pd.getFormValues(key);
                    // A form key with several values yields one entry per value, all under the
                    // same key. A single value or a null array goes through getFormValue and
                    // yields one entry.
                    if (formvalues != null && formvalues.length > 1)
                    {
                        for (int i = 0; i < formvalues.length; i++)
                        {
                            members.add(createMember(mode, key, formvalues[i]));
                        }
                    }
                    else
                    {
                        Object member = pd.getFormValue(key);
                        members.add(createMember(mode, key, member));
                    }
                }

                // variables
                it = pd.createKeyIterator();
                // Variables are listed after form parameters, so a name that both iterators return
                // appears twice.
                while (it.hasNext())
                {
                    String key = (String) it.next();
                    Object member = pd.get(key);
                    members.add(createMember(mode, key, member));
                }

            }
            else if (object.getClass().isArray())
            {
                int len = Array.getLength(object);
                for (int i = 0; i < len; i++)
                {
                    // For an array of exactly 20 elements, the loop ends before the check fires,
                    // so no marker is added.
                    if (i == MAX_MEMBERS)
                    {
                        members.add(createEtcMember());
                        break;
                    }

                    // The int overload turns index i into the key "[i]", for example "[0]".
                    members.add(createMember(mode, i, Array.get(object, i)));
                }
            }
            else if (object instanceof Collection)
            {
                Collection coll = (Collection) object;
                Iterator it = coll.iterator();
                int i = 0;
                while (it.hasNext())
                {
                    if (i == MAX_MEMBERS)
                    {
                        members.add(createEtcMember());
                        break;
                    }

                    members.add(createMember(mode, i++, it.next()));
                }
            }
            else if (object instanceof Map)
            {
                Map map = (Map) object;
                Iterator it = map.keySet().iterator();
                int i = 0;
                while (it.hasNext())
                {
                    if (i == MAX_MEMBERS)
                    {
                        members.add(createEtcMember());
                        break;
                    }

                    Object key = it.next();
                    // The key is wrapped in brackets with colons replaced by dashes, so the key
                    // "a:b" becomes "[a-b]". IndexLookup's map fallback also replaces colons with
                    // dashes when it compares keys.
                    String name = createNameFromKey(key, true);

                    if (name != null)
                    {
                        Object value = map.get(key);
                        members.add(createMember(mode, name, value));
                    }

                    // The counter advances for every key read, so the cap counts keys rather than
                    // entries added.
                    i++;
                }
            }
            else if (object instanceof Iterator)
            {
                // Listing advances the given iterator, so the elements shown are no longer
                // available to other holders of the same iterator.
                Iterator it = (Iterator) object;
                int i = 0;
                while (it.hasNext())
                {
                    if (i == MAX_MEMBERS)
                    {
                        members.add(createEtcMember());
                        break;
                    }

                    members.add(createMember(mode, i++, it.next()));
                }
            }
            else if (object instanceof com.dralelor.beehive.foundation.util.Iterable)
            {
                // Iterable case
                Iterator it = ((com.dralelor.beehive.foundation.util.Iterable) object).getIterator();
                int i = 0;
                while (it.hasNext())
                {
                    if (i == MAX_MEMBERS)
                    {
                        members.add(createEtcMember());
                        break;
                    }

                    members.add(createMember(mode, i++, it.next()));
                }
            }
            else if (object instanceof Enumeration)
            {
                // Enumeration case
                Iterator it = Iterators.createResettableIterator((Enumeration) object);
                int i = 0;
                while (it.hasNext())
                {
                    if (i == MAX_MEMBERS)
                    {
                        members.add(createEtcMember());
                        break;
                    }

                    members.add(createMember(mode, i++, it.next()));
                }
            }
            else
            {
                // Every other object is described by its public methods that take no arguments and
                // whose names start with get, is or create. Each one whose return type passes
                // ignoreToStringValue is invoked, so listing runs those methods, including
                // create...Iterator ones.
                Method[] methods = object.getClass().getMethods();
                for (int i = 0; i < methods.length; i++)
                {
                    String methodName = methods[i].getName();
                    if (methods[i].getParameterTypes().length == 0)
                    {
                        // Cut method prefix ("get", "is" or "createXyzIterator"
                        // --> "Xyz")
                        methodName = determineCutOffMethodName(methodName);
                        // Ignore unwanted methods
                        if (methodName != null
                            && !membersToIgnore.containsKey(methodName))
                        {
                            String type = "";
                            Class returntype = methods[i].getReturnType();
                            if (returntype != null)
                            {
                                // Array return types use the component name plus "[]". For
                                // example, String[] gives "java.lang.String[]", which createMember
                                // trims to "String[]".
                                if (returntype.isArray())
                                {
                                    type = returntype.getComponentType().getName() + "[]";
                                }
                                else
                                {
                                    type = returntype.getName();
                                }
                            }
                            String toStringValue = "";
                            // Return types rejected by ignoreToStringValue are never invoked, so
                            // their entries carry an empty value.
                            if (!ignoreToStringValue(returntype))
                            {
                                // A null result shows as the text "null". Exceptions from the call
                                // are swallowed and leave the value empty.
                                try
                                {
                                    Object result = methods[i].invoke(object);
                                    if (result == null)
                                    {
                                        toStringValue = "null";
                                    }
                                    else
                                    {
                                        toStringValue = result.toString();
                                    }
                                }
                                catch (InvocationTargetException ite)
                                {
                                }
                                catch (IllegalAccessException iae)
                                {
                                }
                                catch (IllegalArgumentException iae)
                                {
                                }
                            }
                            // The four-argument overload is used because the type comes from the
                            // declared return type, not from the result object.
                            members.add(createMember(mode, methodName, type,
                                                     toStringValue));
                        }
                    }

                }
            }
        }
        // The list holds only ObjectMemberCtnr instances, so the typed toArray cast holds.
        return (ObjectMemberCtnr[]) members.toArray(new ObjectMemberCtnr[0]);
    }

    /**
     * Looks up an object in the dictionary by an object path expression.
     * 
     * @param expr
     *            expression to be evaluated
     * @return corresponding object
     */
    private Object getObjectByExpression(String expr)
    {
        // Every expression is resolved from the dictionary root with the shared static strategy.
        return ObjectPathMgrImpl.getInstance().lookupObject(dict, lookupStrategy,
                                                            expr);
    }

    /**
     * extract the array element value
     * 
     * @param strName
     *            string in the form {@code [<element>]}
     * @return string representing the key
     */
    protected String extractArrayElementSpecifier(String strName)
    {
        // Returns the text between the brackets, so "[2]" gives "2". Anything not both starting
        // with "[" and ending with "]" gives null.
        if (strName.startsWith("[") && strName.endsWith("]"))
        {
            return strName.substring(1, strName.length() - 1);
        }
        else
        {
            return null;
        }
    }

    /**
     * Create Name representation from map key
     * 
     * @param name
     *            name to be evaluated
     * @param includeParens
     *            should enclosing brackets be included
     * @return corresponding name value
     */
    protected String createNameFromKey(Object name, boolean includeParens)
    {
        // Never returns null. A null key becomes "null", so createNameFromKey(null, true) gives
        // "[null]" and "x:y" with false gives "x-y".
        StringBuilder ident = new StringBuilder();
        if (includeParens)
        {
            ident.append('[');
        }

        if (name != null)
        {
            String nameString = name.toString();
            nameString = nameString.replace(':', '-');
            ident.append(nameString);
        }
        else
        {
            ident.append("null");
        }

        if (includeParens)
        {
            ident.append(']');
        }
        return ident.toString();
    }

    /**
     * Returns the property name by cutting the method prefix, e.g. getXxx,
     * isXxx or createXxx. For create methods a trailing "Iterator" is cut as
     * well.
     * 
     * @param methodName
     *            method to be evaluated
     * @return corresponding property name
     */
    private static String determineCutOffMethodName(String methodName)
    {
        // Prefixes are tried in the order get, is, create, by plain prefix match. So "isEmpty"
        // gives "Empty", "createItemIterator" gives "Item", "issue" gives "sue" and "toString"
        // gives null.
        String retVal = null;
        String prefix[] = { "get", "is", "create" };

        // Get cut off property name based on individual naming pattern
        for (int i = 0; i < prefix.length; i++)
        {
            if (methodName.startsWith(prefix[i]))
            {
                retVal = methodName.substring(prefix[i].length());
                if (retVal != null)
                {
                    /**
                     * Cut "Iterator" from create method
                     */
                    if (prefix[i].equalsIgnoreCase("create")
                        && retVal.endsWith("Iterator"))
                    {
                        // 8 is the length of "Iterator", so "createFooIterator" yields "Foo". A
                        // create method without that suffix keeps its full remainder.
                        retVal = retVal.substring(0, retVal.length() - 8);
                    }
                    return retVal;
                }
            }
        }
        return null;
    }

    /**
     * Create member representation 
     * 
     * @param key
     *            associated key
     * @param type
     *            type of member 
     * @param toStringValue
     *            string value of member
     * 
     * @return member value
     */
    private ObjectMemberCtnr createMember(int mode, String key, String type,
                                          String toStringValue)
    {
        // The key is set as given, and the type is set with any leading "java.lang." removed.
        ObjectMemberCtnr member = new ObjectMemberCtnr();

        member.setKey(key);

        String typeString = type;
        String JavaLang = "java.lang.";

        // For example, "java.lang.Integer" becomes "Integer", while "java.util.Date" and the empty
        // type of a null object stay unchanged.
        if (typeString.startsWith(JavaLang))
        {
            typeString = typeString.substring(JavaLang.length());
        }
        member.setType(typeString);

        // Mode 4 keeps every value. Mode 2 keeps it only for java.lang types such as String or
        // Integer. Any other mode never sets the value.
        if (mode == 4)
        {
            member.setToStringValue(toStringValue);
        }
        else if (mode == 2)
        {
            // The untrimmed type is tested here, because typeString has already lost its prefix.
            if (type.startsWith("java.lang."))
            {
                member.setToStringValue(toStringValue);
            }
        }

        return member;
    }
    
    /**
     * Identifies classes for which the toString() value should not be used.
     * 
     * @param cls
     *              class to check
     * @return
     *              true if the toString() value should be ignored; false, otherwise
     */
    private boolean ignoreToStringValue(Class cls)
    {
        // True for arrays and for any class to which Iterable, Collection or Map can be assigned,
        // meaning those interfaces and their supertypes. A concrete class such as ArrayList gives
        // false.
        return cls.isArray() ||
            cls.isAssignableFrom(com.dralelor.beehive.foundation.util.Iterable.class) ||
            cls.isAssignableFrom(Collection.class) || 
            cls.isAssignableFrom(Map.class);
    }
    
    /**
     * Create member representation 
     * 
     * @param key
     *           associated key
     * @param obj
     *           corresponding object
     * @return member value
     */
    private ObjectMemberCtnr createMember(int mode, String key, Object obj)
    {
        // A null object gets an empty type and an empty value, which createMember then filters by
        // mode as usual.
        String type = "";
        String toStringValue = "";
        
        if (obj != null)
        {
            if (obj.getClass().isArray())
            {
                type = obj.getClass().getComponentType().getName() + "[]";
            }
            else
            {
                type = obj.getClass().getName();
            }
            
            // The test uses the object's runtime class, so a concrete list or map still has its
            // toString text recorded.
            if (!ignoreToStringValue(obj.getClass()))
            {
                toStringValue = obj.toString();
            }
        }

        return createMember(mode, key, type, toStringValue);

    }

    /**
     * Create member representation 
     * 
     * @param key
     *           associated index
     * @param obj
     *           corresponding object
     * @return member value
     */ 
    
    private ObjectMemberCtnr createMember(int mode, int key, Object obj)
    {
        // Index 3 becomes the key "[3]", the same bracket form that IndexLookup parses back to an
        // integer.
        return this.createMember(mode, "[" + key + "]", obj);
    }

    /**
     * Create member representation
     * @return value
     */
    private ObjectMemberCtnr createEtcMember()
    {
        // This is the marker appended once a listing reaches MAX_MEMBERS; every constructor
        // argument is "...".
        return new ObjectMemberCtnr("...", "...", "..."); 
    }
}
