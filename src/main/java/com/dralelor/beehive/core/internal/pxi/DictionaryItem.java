package com.dralelor.beehive.core.internal.pxi;

import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.internal.pxi.util.XVector;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Hashtable;

/**
 * In PXI a dictionary item represents a single object contained in the pipeline
 * dictionary or the session dictionary. The item consists of a key by which it
 * can be accessed in the (sub-)dictionary and a value. Some additional
 * information about the item will also be supplied, such as the Java type of
 * the object in the Beehive dictionary, a <code>toString()</code> representation
 * might be given, or the list of public members of the object or its
 * <code>toState()</code> object representation.
 * 
 */
public class DictionaryItem
{
    // Unique dictionary item key
    private String itemKey = null;
    // Object's type name
    private String itemType = null;
    // Simple toString or toState representation of the object
    private String toStringValue = null;
    // Complex data type, is filled on setting the item value
    private DictionaryItemMember[] itemMembers = null;

    /**
     * Shared by all instances and filled once in the static block; it only ever holds keys, and
     * the Boolean values are never read.
     */
    private static Hashtable membersToIgnore = new Hashtable();
    static
    {
        // These are "standard" members which occur in every OCA entity, we do
        // not
        // want them to appear in the state members list in PXI
        membersToIgnore.put("_oca", new Boolean(true));
        membersToIgnore.put("_ocaNull", new Boolean(true));
        membersToIgnore.put("_domainID", new Boolean(true));
        membersToIgnore.put("_lastModified", new Boolean(true));
        membersToIgnore.put("_lastModifiedNull", new Boolean(true));
    }

    public DictionaryItem()
    {
        // Empty constructor
    }

    public DictionaryItem(String key, Object value)
    {
        itemKey = key;
        setItemValue(value);
    }

    public void setItemKey(String key)
    {
        itemKey = key;
    }

    public String getItemKey()
    {
        return itemKey;
    }

    public String getItemType()
    {
        return itemType;
    }

    /**
     * Every call first clears all three derived fields, so a null value leaves key-only state and
     * an earlier value never leaks through.
     */
    public void setItemValue(Object value)
    {
        // Reset
        toStringValue = null;
        itemMembers = null;
        itemType = null;
        // Could not derive item type
        if (value == null)
        {
            return;
        }
        // Get object's java type
        Class valueClass = value.getClass();
        itemType = valueClass.getName();
        // Use objects toState(), if this fails the object is not an OCA object
        // and we return the common toString() representation
        try
        {
            // Ask for object state representation
            Method m = valueClass.getMethod("toState", (Class[]) null);
            Object objState = m.invoke(value, (Object[]) null);
            // A null state also falls through to toString() rather than yielding an empty member
            // list.
            if (objState != null)
            {
                XVector allFields = null;
                Hashtable nullValueFieldNames = null;
                Class objStateClass = objState.getClass();
                // Get objState's declared Fields
                while (objStateClass != null
                       && !objStateClass.getName().equals("java.lang.Object"))
                {
                    Field[] declaredFields = objStateClass.getDeclaredFields();
                    for (int i = 0; i < declaredFields.length; i++)
                    {
                        // Type and key of field member
                        Field field = declaredFields[i];
                        String fieldName = field.getName();

                        if (membersToIgnore.containsKey(fieldName))
                        {
                            continue;
                        }
                        // Get type via reflection
                        try
                        {
                            // Needed to read private state fields; if a SecurityException is
                            // thrown, the field is skipped entirely.
                            field.setAccessible(true);

                            // Is this value null (in case we have a "Null"
                            // field)?
                            if (fieldName.endsWith("Null"))
                            {
                                Object fieldValue = field.get(objState);
                                if (fieldValue != null
                                    && fieldValue instanceof Boolean
                                    && ((Boolean) fieldValue).booleanValue())
                                {
                                    // Register that original field value should
                                    // not be considered as value,
                                    // but "null" instead. Reset field name to
                                    // original name without "Null".
                                    fieldName = fieldName.substring(0,
                                                                    fieldName.length() - 4);
                                    if (nullValueFieldNames == null)
                                    {
                                        nullValueFieldNames = new Hashtable();
                                    }
                                    nullValueFieldNames.put(fieldName,
                                                            new Boolean(true));
                                }
                            }
                        }
                        catch (SecurityException se)
                        {
                            // No rights to change accessibility of field ?! We
                            // ignore this then
                            continue;
                        }
                        // Add field to final list of fields to consider
                        if (allFields == null)
                        {
                            allFields = new XVector();
                        }
                        allFields.addElement(field);
                    }
                    // Get fields from super class chain
                    objStateClass = objStateClass.getSuperclass();
                }
                // No usable fields: return with itemMembers and toStringValue both null, only the
                // type set.
                if (allFields == null)
                {
                    return;
                }
                // Create member lists from all given fields
                int allFieldsNum = allFields.size();
                XVector allMembers = null;
                for (int i = 0; i < allFieldsNum; i++)
                {
                    Field field = (Field) allFields.elementAt(i);
                    String fieldName = field.getName();
                    // Original field name ends with "Null" or is marked
                    // to be null via the "xxxNull" pattern field.
                    if (fieldName.endsWith("Null")
                        || membersToIgnore.containsKey(fieldName)
                        || (nullValueFieldNames != null && nullValueFieldNames.containsKey(fieldName)))
                    {
                        continue;
                    }
                    // Get field value
                    Object fieldValue = field.get(objState);
                    // Get value's toString representation
                    if (fieldValue != null)
                    {
                        String fieldValueStr = fieldValue.toString();
                        // One leading underscore is stripped for display, e.g. "_name" shows as
                        // "name".
                        if (fieldName.startsWith("_"))
                        {
                            fieldName = fieldName.substring(1);
                        }
                        DictionaryItemMember curMember = new DictionaryItemMember(
                                                                                  fieldName,
                                                                                  fieldValueStr);
                        if (allMembers == null)
                        {
                            allMembers = new XVector();
                        }
                        allMembers.addElement(curMember);
                    }
                }
                // Compose state members
                if (allMembers != null)
                {
                    itemMembers = (DictionaryItemMember[]) allMembers.toArray(DictionaryItemMember.class);
                }
                // All done, it was an OCA object
                return;
            }
        }
        catch (Exception e)
        {
            // Could not derive any state members, no memo type or could not
            // access fields using reflection.
        }
        // No toState(), we treat it as simple object
        toStringValue = value.toString();
    }

    public String getToStringValue()
    {
        return toStringValue;
    }

    public DictionaryItemMember[] getItemMembers()
    {
        return itemMembers;
    }

    // Debug output
    private static void debugMsg(String text)
    {
        Logger.log(LogScope.DEBUG, "core", null, "core.StdInfo1",
                   "PXI DictionaryItem: " + text);
    }
}
