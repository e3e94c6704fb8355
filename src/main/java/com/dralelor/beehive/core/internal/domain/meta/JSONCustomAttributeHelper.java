/*
 * Maps the non-internal custom attributes of an extensible object to and from a JSONObject keyed
 * by attribute ID. Both public entry points look up the MetaDataMgr through NamingMgr, fetch the
 * object's type definition, walk its sorted attribute definitions and pass each non-internal one
 * to a private per-attribute method. That method takes the value handler for the attribute's value
 * type code and switches on the same code to choose the JSON form. Numbers and booleans stay
 * native, strings and markup become text, and dates go through one shared pattern. Money and
 * quantity become nested objects with string fields, and sets and multi-select enums become
 * arrays.
 */
package com.dralelor.beehive.core.internal.domain.meta;

import com.dralelor.beehive.core.capi.domain.ExtensibleObjectAttributeHandler;
import com.dralelor.beehive.core.capi.domain.ExtensibleObjectPO;
import com.dralelor.beehive.core.capi.domain.MarkupText;
import com.dralelor.beehive.core.capi.domain.MediaFile;
import com.dralelor.beehive.core.capi.domain.SimpleMediaFile;
import com.dralelor.beehive.core.capi.domain.meta.MetaDataConstants;
import com.dralelor.beehive.core.capi.domain.meta.MetaDataMgr;
import com.dralelor.beehive.core.capi.domain.meta.ObjectAttributeDefinition;
import com.dralelor.beehive.core.capi.domain.meta.ObjectTypeDefinition;
import com.dralelor.beehive.core.capi.localization.LocaleInformation;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.foundation.quantity.Money;
import com.dralelor.beehive.foundation.quantity.Quantity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Converts the custom attributes of extensible objects from and to JSON.
 */
public class JSONCustomAttributeHelper
{
    /**
     * Shared by update and extract, so dates are parsed and formatted with one pattern; it has no
     * zone field, so both directions use the JVM's default time zone, and date-only attributes are
     * still written with a time part.
     */
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

    // method to update the custom attributes of given extensible object
    // based on data within JSON object
    public void update(ExtensibleObjectPO eo, JSONObject obj, LocaleInformation locale)
            throws Exception
    {
        // Resolved by name on every call; the type definition obtained from it decides which keys
        // of obj are read at all.
        MetaDataMgr mgr = 
                (MetaDataMgr) NamingMgr.getInstance().lookupManager("MetaDataMgr");
        ObjectTypeDefinition typeDef = mgr.getObjectTypeDefinition(eo);

        // loop over all attribute definitions
        for (Object o : typeDef.getSortedAttributeDefinitions())
            {
            // The sorted attribute definitions come back untyped, so each element is cast; an
            // element of another type would throw ClassCastException.
            ObjectAttributeDefinition attrDef = (ObjectAttributeDefinition) o;

            // skip internal attributes
            if (attrDef.isInternal())
                {
                // Internal attributes are never read from the JSON, so a key matching one is
                // ignored and that value on eo stays as it was.
                continue;
                }

            // Attributes are applied one at a time; an exception for one key propagates and stops
            // the loop, leaving the attributes handled before it already set on eo.
            update(eo, obj, typeDef, attrDef, locale);
            }
    }

    // method to update the specified attribute of the specified extensible object
    // based on data within JSON object
    @SuppressWarnings("deprecation")
    private void update(ExtensibleObjectPO eo,
                        JSONObject obj,
                        ObjectTypeDefinition typeDef,
                        ObjectAttributeDefinition attrDef,
                        LocaleInformation locale)
            throws Exception
    {
        // The handler and the switch below are both chosen by the same value type code, so the
        // value built here always matches the handler that stores it.
        ExtensibleObjectAttributeHandler handler =
                ExtensibleObjectAttributeHandler
                        .getExtensibleObjectAttributeHandler(attrDef.getValueTypeCode());

        // The attribute ID is the JSON key, the same key extract writes, so a JSON object produced
        // by extract can be passed back here.
        String key = attrDef.getID();

        // if key is non-existing or its value is NULL, simply set null
        if (obj.isNull(key))
            {
            // org.json's isNull is true both for an absent key and for an explicit JSON null, so
            // leaving an attribute out of the JSON clears it rather than keeping the old value.
            handler.setValue(eo, attrDef, null, locale);
            }
        else
            {
            // switch on the attribute value type code
            switch (attrDef.getValueTypeCode())
            {
                case MetaDataConstants.VALUE_TYPE_INT: // integer
                    // getInt also accepts other JSON numbers and truncates them, so 3.7 is stored
                    // as 3; a value that cannot be read as a number throws JSONException.
                    handler.setValue(eo, attrDef, Integer.valueOf(obj.getInt(key)), locale);
                    break;
                case MetaDataConstants.VALUE_TYPE_DOUBLE: // double
                    handler.setValue(eo, attrDef, Double.valueOf(obj.getDouble(key)), locale);
                    break;
                case MetaDataConstants.VALUE_TYPE_STRING: // string-like values
                case MetaDataConstants.VALUE_TYPE_TEXT:
                case MetaDataConstants.VALUE_TYPE_EMAIL:
                case MetaDataConstants.VALUE_TYPE_PASSWORD:
                    // The four string-like types share one branch and are stored as the plain JSON
                    // string.
                    handler.setValue(eo, attrDef, obj.getString(key), locale);
                    break;
                case MetaDataConstants.VALUE_TYPE_HTML: // markup
                    // Markup is rebuilt against the object's media file domain from the source
                    // text, the counterpart of extract writing MarkupText.getSource().
                    handler.setValue(eo, attrDef,
                        new MarkupText(eo.getMediaFileDomain(), obj.getString(key)), locale);
                    break;
                case MetaDataConstants.VALUE_TYPE_DATE: // date values
                case MetaDataConstants.VALUE_TYPE_DATETIME:
                    // Date and datetime both expect the full date-time pattern of dateTimeFormat;
                    // text without the time part fails to parse and the ParseException propagates
                    // to the caller.
                    handler.setValue(eo, attrDef, dateTimeFormat.parse(obj.getString(key)), locale);
                    break;
                case MetaDataConstants.VALUE_TYPE_IMAGE: // media file
                    // The JSON string is taken as a media file path in the object's media file
                    // domain, mirroring extract writing MediaFile.getPath().
                    handler.setValue(eo, attrDef, new SimpleMediaFile(eo.getMediaFileDomain(), obj
                            .getString(key)), locale);
                    break;
                case MetaDataConstants.VALUE_TYPE_BOOLEAN: // boolean
                    handler.setValue(eo, attrDef, Boolean.valueOf(obj.getBoolean(key)), locale);
                    break;
                case MetaDataConstants.VALUE_TYPE_MONEY: // money
                    // Money must arrive as a nested object whose currencyMnemonic and value fields
                    // are both read as strings, the shape extract produces.
                    JSONObject value = obj.getJSONObject(key);
                    handler.setValue(eo, attrDef, new Money(value.getString("currencyMnemonic"),
                            value.getString("value")), locale);
                    break;
                case MetaDataConstants.VALUE_TYPE_QUANTITY: // quantity
                    // Reuses the value variable declared in the money case, since all cases of a
                    // switch share one scope; quantity expects string fields value and unit.
                    value = obj.getJSONObject(key);
                    handler.setValue(eo, attrDef, new Quantity(value.getString("value"), value
                            .getString("unit")), locale);
                    break;
                case MetaDataConstants.VALUE_TYPE_SET_OF_INT: // integer set
                    JSONArray array = obj.getJSONArray(key);
                    // Collecting into a HashSet drops duplicates and loses order, so an array [1,
                    // 2, 2] stores two values and the handler receives an Object[] in hash order.
                    HashSet<Integer> values = new HashSet<Integer>();
                    for (int i = 0; i < array.length(); i++)
                        {
                        values.add(Integer.valueOf(array.getInt(i)));
                        }
                    handler.setValue(eo, attrDef, values.toArray(), locale);
                    break;
                case MetaDataConstants.VALUE_TYPE_SET_OF_DOUBLE: // double set
                    array = obj.getJSONArray(key);
                    // Same as the integer set: duplicates collapse, so [1.5, 1.5] stores one
                    // value.
                    HashSet<Double> doubleValues = new HashSet<Double>();
                    for (int i = 0; i < array.length(); i++)
                        {
                        doubleValues.add(Double.valueOf(array.getDouble(i)));
                        }
                    handler.setValue(eo, attrDef, doubleValues.toArray(), locale);
                    break;
                case MetaDataConstants.VALUE_TYPE_SET_OF_STRING: // string set
                    array = obj.getJSONArray(key);
                    // Duplicate strings collapse to one entry and the original array order is not
                    // kept.
                    HashSet<String> stringValues = new HashSet<String>();
                    for (int i = 0; i < array.length(); i++)
                        {
                        stringValues.add(array.getString(i));
                        }
                    handler.setValue(eo, attrDef, stringValues.toArray(), locale);
                    break;
                case MetaDataConstants.VALUE_TYPE_ENUM_OF_INT: // enum of integer
                    // multi-select enum attribute
                    if (attrDef.isSelectMultiple())
                        {
                        // A multi-select enum must be a JSON array, otherwise getJSONArray throws;
                        // its duplicates collapse through the HashSet just as for plain sets.
                        array = obj.getJSONArray(key);
                        HashSet<Integer> enumIntValues = new HashSet<Integer>();
                        for (int i = 0; i < array.length(); i++)
                            {
                            enumIntValues.add(Integer.valueOf(array.getInt(i)));
                            }
                        handler.setValue(eo, attrDef, enumIntValues.toArray(), locale);
                        }
                    // single-select enum attribute
                    else
                        {
                        // A single-select enum reads one scalar int, with the same truncation of
                        // non-integer numbers as the plain integer case.
                        handler
                                .setValue(eo, attrDef, Integer.valueOf(obj.getInt(key)), locale);
                        }
                    break;
                case MetaDataConstants.VALUE_TYPE_ENUM_OF_STRING: // enum of string
                    // multi-select enum attribute
                    if (attrDef.isSelectMultiple())
                        {
                        array = obj.getJSONArray(key);
                        HashSet<String> enumStringValues = new HashSet<String>();
                        for (int i = 0; i < array.length(); i++)
                            {
                            enumStringValues.add(array.getString(i));
                            }
                        handler.setValue(eo, attrDef, enumStringValues.toArray(), locale);
                        }
                    // single-select enum attribute
                    else
                        {
                        // A single-select string enum stores the JSON string as given.
                        handler.setValue(eo, attrDef, obj.getString(key), locale);
                        }
                    break;
                // Value types not listed here are left untouched when the key holds a value; only
                // a missing or null key reaches their handler, through the null branch above.
                default:
                    break;
            }
            }
    }

    // method to create a JSON object holding the custom attributes
    // of given extensible object
    public JSONObject extract(ExtensibleObjectPO eo, LocaleInformation locale) throws Exception
    {
        // Same lookup and attribute walk as update, so extract covers the same attributes, in the
        // same sorted order, that update reads.
        MetaDataMgr mgr = 
                (MetaDataMgr) NamingMgr.getInstance().lookupManager("MetaDataMgr");
        ObjectTypeDefinition typeDef = mgr.getObjectTypeDefinition(eo);

        JSONObject obj = new JSONObject();

        // loop over all attribute definitions
        for (Object o : typeDef.getSortedAttributeDefinitions())
            {
            ObjectAttributeDefinition attrDef = (ObjectAttributeDefinition) o;

            // skip internal attributes
            if (attrDef.isInternal())
                {
                continue;
                }

            put(eo, obj, typeDef, attrDef, locale);
            }
        // Null attribute values appear as keys holding JSONObject.NULL rather than being left out.
        return obj;
    }

    // method to put the specified attribute of the specified extensible object
    // into provided JSON object
    @SuppressWarnings("deprecation")
    private void put(ExtensibleObjectPO eo,
                     JSONObject obj,
                     ObjectTypeDefinition typeDef,
                     ObjectAttributeDefinition attrDef,
                     LocaleInformation locale)
            throws Exception
    {
        // The value is read through the handler for the attribute's type code and the given
        // locale, so localized attributes yield the value for that locale.
        ExtensibleObjectAttributeHandler handler =
                ExtensibleObjectAttributeHandler
                        .getExtensibleObjectAttributeHandler(attrDef.getValueTypeCode());

        // get attribute value of given attribute definition and locale
        Object value = handler.getValue(eo, attrDef, locale);

        // put attribute into provided JSON object
        String key = attrDef.getID();
        // Writing JSONObject.NULL instead of skipping keeps the key present, and update turns it
        // back into a null value.
        if (value == null)
            {
            obj.put(key, JSONObject.NULL);
            }
        else
            {
            // switch on the attribute value type code
            switch (attrDef.getValueTypeCode())
            {
                case MetaDataConstants.VALUE_TYPE_BOOLEAN: // boolean
                    // Each case casts value to the type the handler returns for that code; a
                    // different runtime type would throw ClassCastException.
                    obj.put(key, ((Boolean) value).booleanValue());
                    break;
                case MetaDataConstants.VALUE_TYPE_DOUBLE: // double
                    obj.put(key, ((Double) value).doubleValue());
                    break;
                case MetaDataConstants.VALUE_TYPE_STRING: // string-like values
                case MetaDataConstants.VALUE_TYPE_TEXT:
                case MetaDataConstants.VALUE_TYPE_EMAIL:
                case MetaDataConstants.VALUE_TYPE_PASSWORD:
                    obj.put(key, (String) value);
                    break;
                case MetaDataConstants.VALUE_TYPE_HTML: // markup
                    obj.put(key, ((MarkupText) value).getSource());
                    break;
                case MetaDataConstants.VALUE_TYPE_DATE: // date values
                case MetaDataConstants.VALUE_TYPE_DATETIME:
                    // Formatted with the shared pattern, so update can parse the text again.
                    obj.put(key, dateTimeFormat.format((Date) value));
                    break;
                case MetaDataConstants.VALUE_TYPE_INT: // integer
                    obj.put(key, ((Integer) value).intValue());
                    break;
                case MetaDataConstants.VALUE_TYPE_IMAGE: // media file
                    // Only the path is written; update rebuilds a SimpleMediaFile from it using
                    // the object's media file domain.
                    obj.put(key, ((MediaFile) value).getPath());
                    break;
                case MetaDataConstants.VALUE_TYPE_MONEY: // money
                    Money money = (Money) value;
                    JSONObject jMoney = new JSONObject();
                    jMoney.put("currencyMnemonic", money.getCurrencyMnemonic());
                    // The amount is written as a JSON string, matching how update reads it with
                    // getString.
                    jMoney.put("value", money.getValue().toString());
                    obj.put(key, jMoney);
                    break;
                case MetaDataConstants.VALUE_TYPE_QUANTITY: // quantity
                    Quantity quantity = (Quantity) value;
                    JSONObject jQuantity = new JSONObject();
                    // The quantity's amount is written as text, like money, with its unit
                    // alongside; update reads both fields with getString.
                    jQuantity.put("value", quantity.getValue().toString());
                    jQuantity.put("unit", quantity.getUnit());
                    obj.put(key, jQuantity);
                    break;
                case MetaDataConstants.VALUE_TYPE_SET_OF_INT: // integer set
                    JSONArray array = new JSONArray();
                    // Explicit indices fill the array in the order of the array the handler
                    // returned, starting at 0.
                    int i = 0;
                    for (Integer v : (Integer[]) value)
                        {
                        array.put(i++, v);
                        }
                    obj.put(key, array);
                    break;
                case MetaDataConstants.VALUE_TYPE_SET_OF_DOUBLE: // double set
                    array = new JSONArray();
                    i = 0;
                    for (Double v : (Double[]) value)
                        {
                        array.put(i++, v);
                        }
                    obj.put(key, array);
                    break;
                case MetaDataConstants.VALUE_TYPE_SET_OF_STRING: // string set
                    array = new JSONArray();
                    i = 0;
                    for (String v : (String[]) value)
                        {
                        array.put(i++, v);
                        }
                    obj.put(key, array);
                    break;
                case MetaDataConstants.VALUE_TYPE_ENUM_OF_INT: // enum of integer
                    // multi-select enum attribute
                    if (attrDef.isSelectMultiple())
                        {
                        // Multi-select enums are written as arrays like the plain sets;
                        // single-select ones are written below as a scalar.
                        array = new JSONArray();
                        i = 0;
                        for (Integer v : (Integer[]) value)
                            {
                            array.put(i++, v);
                            }
                        obj.put(key, array);
                        }
                    // single-select enum attribute
                    else
                        {
                        obj.put(key, ((Integer) value));
                        }
                    break;
                case MetaDataConstants.VALUE_TYPE_ENUM_OF_STRING: // enum of string
                    // multi-select enum attribute
                    if (attrDef.isSelectMultiple())
                        {
                        array = new JSONArray();
                        i = 0;
                        for (String v : (String[]) value)
                            {
                            array.put(i++, v);
                            }
                        obj.put(key, array);
                        }
                    // single-select enum attribute
                    else
                        {
                        obj.put(key, (String) value);
                        }
                    break;
                default:
                    // Value types matched by no case produce no key at all in the result.
                    break;
            }
            }
    }
}
