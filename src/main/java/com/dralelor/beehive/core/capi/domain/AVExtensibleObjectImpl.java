package com.dralelor.beehive.core.capi.domain;

import com.dralelor.beehive.core.capi.common.FinderException;
import com.dralelor.beehive.core.capi.common.NullArgumentException;
import com.dralelor.beehive.core.capi.domain.meta.MetaDataConstants;
import com.dralelor.beehive.core.capi.domain.meta.MetaDataException;
import com.dralelor.beehive.core.capi.domain.meta.MetaDataMgr;
import com.dralelor.beehive.core.capi.domain.meta.ObjectAttributeDefinition;
import com.dralelor.beehive.core.capi.domain.meta.ObjectTypeDefinition;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.orm.capi.annotation.ORMClass;
import com.dralelor.beehive.orm.capi.common.FindMode;
import com.dralelor.beehive.orm.capi.common.ORMObject;
import com.dralelor.beehive.orm.capi.common.PersistenceManager;
import com.dralelor.beehive.orm.capi.description.ClassDescription;
import com.dralelor.beehive.orm.capi.description.RelationDescription;
import com.dralelor.kernel.quota.Quota;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

/**
 * Base implementation a core PersistentObjectImpl behavior via an ORM.
 */
@ORMClass
abstract public class AVExtensibleObjectImpl
    extends ExtensibleObjectPOBase
{
    /**
     * Lazily filled by getQuotaMaxMultiValue() on first use and then shared by every instance of
     * every subclass.
     */
    private static  Quota   maxMultiValue;

    /**
     * Defines the relation name for attribute values
     */
    public static final String ATTRIBUTE_VALUES_RELATION_NAME = "attributeValues";

    /**
     * Fetches a value through the owner's attributeValues relation, keyed by this object's UUID,
     * the attribute name, the context ID and the slot index.
     */
    private final AVAccessor RELATION_AV_ACCESSOR = new AVAccessor() {
        @Override
        public AttributeValuePO getRelatedValue(String name, String contextID, int idx) {
            return  (AttributeValuePO)findRelatedObjectByPrimaryKey(ATTRIBUTE_VALUES_RELATION_NAME,
                    new AttributeValuePOKey(getUUID(), name, contextID, idx));
        }
    };
    /**
     * Fetches a value straight from the persistence manager by primary key, consulting the cache
     * before the database, without going through the relation.
     */
    private final AVAccessor SINGLE_AV_ACCESSOR = new AVAccessor() {
        @Override
        public AttributeValuePO getRelatedValue(String name, String contextID, int idx) {
            return  (AttributeValuePO)getFactory().getEngine().getPersistenceManager().getObjectByPrimaryKey(
                    new AttributeValuePOKey(getUUID(), name, contextID, idx),
                    getAVClzDesc(),
                    FindMode.CACHE_THEN_DATABASE);
        }
    };
    /**
     * Every lookup and write in this class goes through this accessor, so it fixes how attribute
     * values are fetched; only getObject() can choose the other accessor per call.
     */
    private final AVAccessor DEFAULT_AV_ACCESSOR = RELATION_AV_ACCESSOR;

    /**
     * Look for an attribute value with the specified name
     *
     * @param aName The name of the attribute value to get
     * @param context The context to look for the attribute value 
     * @return the AttributeValue or null
     */
    @Override
    protected AttributeValue findAttributeValue
                              (String   aName,
                               AVContext context,
                               boolean   verifyCompatibility)
    {
        return findAttributeValue(aName, context, verifyCompatibility, DEFAULT_AV_ACCESSOR);
    }
    /**
     * Only slot 0 is read, so this finds single-valued attributes only. With verifyCompatibility,
     * a value whose localized flag differs from context.isLocalizable() is treated as absent.
     */
    private AttributeValue findAttributeValue(String aName, AVContext context, boolean verifyCompatibility, AVAccessor accessor)
    {
        AttributeValue  value = accessor.getRelatedValue(aName, context.getContextID(),0);

        if (null == value) {
            return null;
        }

        if (!verifyCompatibility)
        {
            return value;
        }

        return (isCompatible(value, context)) ? value : null;
    }
    /**
     * Set an attribute value
     *
     * @param aName The attribute name to set
     * @param aType The attribute value type
     * @param context The context to set the attribute value
     * @param aValue The attribute value
     */
    @Override
    protected void setExtAttributeValue
                 (String      aName,
                  int         aType,
                  AVContext context,
                  Object      aValue)
    {
        checkUpdateObject();

        if (null == aValue)
        {
            removeAttribute(aName, context);
        }
        else
        {
            obtainAttributeValue(aName, aType, context, aValue);
        }
    }

    private AttributeValuePO obtainAttributeValue(String      aName,
                                            int         aType,
                                            AVContext context,
                                            Object      aValue) {
        return obtainAttributeValue(aName, 0, aType, context, aValue);

    }
    /**
     * Obtain an attribute value object
     *
     * @param aName The attribute name to set
     * @param aType The attribute value type
     * @param context The context to set the attribute value
     * @param aValue The attribute value
     */
    private AttributeValuePO obtainAttributeValue(String      aName,
                                            int         idx,
                                            int         aType,
                                            AVContext context,
                                            Object      aValue)
    {
        AttributeValuePO    result;

        // The existing value at this slot is reused where possible so that an unchanged write
        // creates or removes nothing.
        result = DEFAULT_AV_ACCESSOR.getRelatedValue(aName, context.getContextID(), idx);

        // if the value has an incompatible type or translation setting,
        // delete it
        if ((result != null) && !isCompatible(result, aType, context))
        {
            result.remove();
            // set result to null so that a new value is created below
            result = null;
        }
        else if ((result != null) && aValue.equals(result.getObject()))
        {
            return result;
        }

        if (null == result)
        {
            result = createAttributeValue(aName, idx, aType, context);
        }

        // Runs both for a reused compatible value and for a freshly created one. aValue is never
        // null here because the callers route null to removeAttribute().
        result.setObject(aType, aValue);
        return result;

    }

    /**
     * check whether attribute value matches translation context.
     *
     * @param  type  the type to check
     * @param  context the context to check
     * @param  value the value to check
     *
     * @return <code>true</code> iff value is compatible with locale
     */
    private boolean isCompatible(AttributeValue value, int type, AVContext context) {
        return isCompatible(value, type) && isCompatible(value, context);
    }

    private boolean isCompatible(AttributeValue value, AVContext context) {
        return  context.isLocalizable() == value.isLocalized();
    }

    private boolean isCompatible(AttributeValue value, int type) {
        return  type == value.getType();
    }

    /**
     * Create attribute value
     *
     * @param aName The attribute name
     * @param aType The type of attribute value to create
     * @param context The context to create
     * @return the new attribute value
     */
    private AttributeValuePO createAttributeValue
                                (String      aName,
                                 int         idx,
                                 int         aType,
                                 AVContext context)
    {
        return createAttributeValue(aName, idx, aType,
                                    context.isLocalizable(), context.getContextID());

    }

    /**
     * Builds the key, creates the row through the persistence manager and links it to this object
     * through the "owner" relation. The type and localized flag are set here; the payload is left
     * for the caller to set.
     */
    private AttributeValuePO createAttributeValue
                                (String      aName,
                                 int         idx,
                                 int         aType,
                                 boolean     localized,
                                 String     contextID)
    {
        final AttributeValuePOKey avk = new AttributeValuePOKey(getUUID(), aName, contextID,idx);
        final ClassDescription    cd  = getAVClzDesc();
        final RelationDescription rd  = cd.getRelationDescription("owner");
        final PersistenceManager  pm  = getFactory().getEngine().getPersistenceManager();
        final AttributeValuePO result = (AttributeValuePO)pm.createObject(avk, cd);

        // Without the owner link the new value is not part of this object's attribute values and
        // would not be seen by the relation-based lookups.
        result.setRelatedObject(rd,this);
        result.setLocalized(localized);
        result.setType(aType);

        return  result;
    }

    @Override
    public void putAttributeValue(AttributeValue value) {
        checkUpdateObject();
        // A null name means the value's own name is used as the attribute name.
        putAttributeValue(null,(AttributeValuePO)value);
    }
    /**
     * Insert an attribute value.
     *
     * @param aName The attribute name
     * @param aValue The value to insert
     */
    private void  putAttributeValue
                 (String             aName,
                  AttributeValuePO aValue)
    {
        // A null value is ignored without error.
        if (null == aValue) {
            return ;
        }

        // An explicit name overrides the value's own name, so a value can be copied under another
        // attribute name.
        final String attrName = (aName != null) ? aName : aValue.getName();
        AttributeValuePO newVal =
            DEFAULT_AV_ACCESSOR.getRelatedValue(attrName, aValue.getContextID(), aValue.getIdx());

        // if no value is found, create a new one
        if (null == newVal) {
            newVal = createAttributeValue(attrName,
                                    aValue.getIdx(),
                                    aValue.getType(),
                                    aValue.isLocalized(),
                                    aValue.getContextID());
        }

        // copy over the data from the value object - we will essentially use
        // it as a data holder
        newVal.setType(aValue.getType());
        newVal.setLocalized(aValue.isLocalized());
        newVal.setDoubleValue(aValue.getDoubleValue());
        newVal.setIntValue(aValue.getIntValue());
        newVal.setStringValue(LegacyUtils.safeGet(aValue.getStringValue()));
        newVal.setTextValue(aValue.getTextValue());
        newVal.setDateValue(aValue.getDateValue());
    }

    /**
     * Get the original owner domain for this object
     *
     * @return The original owner domain for this object or null if not found
     */
    public Domain getOrgDomain()
    {
        MetaDataMgr metaMgr = (MetaDataMgr)NamingMgr.getInstance().lookupManager("MetaDataMgr");

        return  metaMgr.getTypeDefinitionDomain(getDomain());
    }

    /**
     * Get the object type definition
     *
     * @return the object type definition or null if anything goes wrong
     */
    @Override
    public ObjectTypeDefinition getObjectTypeDefinition()
    {
        MetaDataMgr metaMgr = (MetaDataMgr)NamingMgr.getInstance().lookupManager("MetaDataMgr");

        return  metaMgr.getObjectTypeDefinition(this);
    }

    /**
     * Remove the extensible object attribute value(s)
     *
     * @param aName The attribute name to remove
     * @param context The context to remove
     */
    @Override
    protected void removeAttributeValue(String      aName,
                                        AVContext context)
    {
        checkUpdateObject();

        removeAttribute(aName, context);
    }
    /**
     * Given a string value for a certain optional attribute definition,
     * convert the value to the correct type (for that optional attribute
     * definition) and return it.
     * The string value is not parsed for validity.
     *
     * @param     attrDef        The optional attribute definition.
     * @param     value          The attribute value string.
     *
     * @return    The value object for the optional attribute definition with
     *            the given string value, or <code>null</code> if the string
     *            value is <code>null</code> or if the given string value is
     *            not valid according to the definition.
     */
    public static Object valueOf(ObjectAttributeDefinition attrDef, String value)
    {
        // Either argument being null yields null instead of an exception.
        if (null == attrDef || null == value) {
            return null;
        }

        try
        {
            switch (attrDef.getValueTypeCode())
            {
                // "0" and "1" map to false and true. Any other text goes through Boolean.valueOf,
                // so for example "yes" becomes false and never fails.
                case MetaDataConstants.VALUE_TYPE_BOOLEAN:
                    String v = value.trim();
                    if ("0".equals(v))
                    {
                        return Boolean.FALSE;
                    }
                    else if ("1".equals(v))
                    {
                        return Boolean.TRUE;
                    }
                    else
                    {
                        return Boolean.valueOf(v);
                    }

                case MetaDataConstants.VALUE_TYPE_STRING:
                case MetaDataConstants.VALUE_TYPE_EMAIL:
                {
                    // Strings longer than 4000 characters are cut silently to their first 4000, so
                    // a 4500-character input keeps characters 0 to 3999.
                    return  (value.length() > 4000) ? value.substring(0, 4000) : value;
                }

                case MetaDataConstants.VALUE_TYPE_TEXT:
                    return value;

                // Surrounding whitespace is trimmed before parsing. Text that cannot be parsed
                // ends in the NumberFormatException handler and returns null.
                case MetaDataConstants.VALUE_TYPE_INT:
                {
                    return Integer.valueOf(value.trim());
                }

                case MetaDataConstants.VALUE_TYPE_DOUBLE:
                {
                    return Double.valueOf(value.trim());
                }

                case MetaDataConstants.VALUE_TYPE_HTML:
                {
                    throw new MetaDataException(
                                  "Can not support ExtensibleObject.valueOf() for attribute type html."
                                  );
                }

                case MetaDataConstants.VALUE_TYPE_IMAGE:
                {
                    throw new MetaDataException(
                                  "Can not support ExtensibleObject.valueOf() for attribute type image."
                                  );
                }

                // Any type code without a case, for example a date, throws instead of returning
                // null.
                default:
                {
                    throw new MetaDataException(
                                  "Unsupported value type '" + attrDef.getValueTypeName() +
                                  "' in ExtensibleObject.valueOf()."
                                  );
                }
            }
        }
        catch (NumberFormatException ex)
        {
            return  null;
        }
    }

    /**
     * Get the object for an object type definition 
     *
     * @param attrDef The object type definition
     * @param context The context
     * @param useRelationAccessor wheter to use a relation accessor instead of the FinderService
     * @return The object or null if not found
     */
    public Object getObject(ObjectAttributeDefinition attrDef, AVContext context, boolean useRelationAccessor)
    {
        // Both arguments must be non-null before any lookup runs.
        NullArgumentException.assertArgs("getObject()", attrDef, context);

        // Compatibility is always checked here, so a value stored with the wrong localization
        // setting reads as null.
        AttributeValue result = findAttributeValue(attrDef.getAttributeStorageName(),
                                                   context,
                                                   true,
                                                   useRelationAccessor ? RELATION_AV_ACCESSOR : SINGLE_AV_ACCESSOR);

        return (result != null)?result.getObject():null;
    }
    /**
     * Get the Boolean for a name at a context
     *
     * @param aName The name 
     * @param context The context
     * @return The Boolean or null if not found
     */
    public Boolean getBoolean(String aName, AVContext context)
    {
        AttributeValue result = findAttributeValue(aName, context, true);

        // The type check is needed as well as the context check because a value of another type
        // can sit under the same name.
        return ((result != null) && isCompatible(result, MetaDataConstants.VALUE_TYPE_BOOLEAN))? result.getBooleanValue() : null;
    }

    /**
     * Put a boolean into the extensible object
     *
     * @param aName The boolean name
     * @param aValue The Boolean value
     * @param context The context
     */
    public void putBoolean
                 (String      aName,
                  Boolean     aValue,
                  AVContext context)
    {
        checkUpdateObject();

        if (aValue == null) {
            removeAttribute(aName, context);
            return ;
        }

        obtainAttributeValue(aName, MetaDataConstants.VALUE_TYPE_BOOLEAN, context, aValue);
    }

    /**
     * Get the Date for a date name
     *
     * @param aName The date name 
     * @return The Date or null if not found
     */
    @Override
    public Date getDate(String aName)
    {
        AttributeValue result = findAttributeValue(aName);

        return ((result != null) && isCompatible(result, MetaDataConstants.VALUE_TYPE_DATE))? result.getDateValue() : null;
    }
    /**
     * Get the Date for a date at a context
     *
     * @param aName The date name 
     * @param context The context
     * @return The Date or null if not found
     */
    @Override
    public Date getDate(String aName, AVContext context)
    {
        AttributeValue result = findAttributeValue(aName, context, true);

        return ((result != null) && isCompatible(result, MetaDataConstants.VALUE_TYPE_DATE))? result.getDateValue() : null;
    }

    /**
     * Put a date into the extensible object
     *
     * @param aName The date name
     * @param aValue The Date value
     */
    @Override
    public void  putDate(String aName, Date aValue)
    {
        putDate(aName, aValue, DefaultContext.getInstance());
    }

    /**
     * Put a date into the extensible object
     *
     * @param aName The date name
     * @param aValue The Date value
     * @param context The context
     */
    @Override
    public void putDate
                (String      aName,
                 Date        aValue,
                 AVContext context)
    {
        checkUpdateObject();

        if (aValue == null) {
            removeAttribute(aName, context);
            return ;
        }

        obtainAttributeValue(aName, MetaDataConstants.VALUE_TYPE_DATE, context, aValue);
    }

    /**
     * Get the Double value for a name
     *
     * @param aName The double name 
     * @return The Double or null if not found
     */
    @Override
    public Double getDouble(String aName)
    {
        AttributeValue result = findAttributeValue(aName);

        return ((result != null) && isCompatible(result, MetaDataConstants.VALUE_TYPE_DOUBLE))?
               Double.valueOf(result.getDoubleValue())
               :
               null;
    }
    /**
     * Get the Double value for a name at a context
     *
     * @param aName The double name 
     * @param context The context
     * @return The Double or null if not found
     */
    @Override
    public Double getDouble(String aName, AVContext context)
    {
        AttributeValue result = findAttributeValue(aName, context, true);

        return ((result != null) && isCompatible(result, MetaDataConstants.VALUE_TYPE_DOUBLE))?
               Double.valueOf(result.getDoubleValue())
               :
               null;
    }

    /**
     * Put a double into the extensible object
     *
     * @param aName The double name
     * @param aValue The Double value
     */
    @Override
    public void  putDouble(String aName, Double aValue)
    {
        putDouble(aName, aValue, DefaultContext.getInstance());
    }
    /**
     * Put a double into the extensible object
     *
     * @param aName The double name
     * @param aValue The Double value
     * @param context The context
     */
    @Override
    public void putDouble
                (String      aName,
                 Double      aValue,
                 AVContext context)
    {
        checkUpdateObject();

        if (aValue == null) {
            removeAttribute(aName, context);
            return ;
        }

        obtainAttributeValue(aName, MetaDataConstants.VALUE_TYPE_DOUBLE, context, aValue);
    }

   /**
    * Get the HTML MarkupText for an HTML name 
    *
    * @param aName The HTML name 
    * @return The MarkupText or null if not found
    */
   @Override
   public MarkupText getHtml(String aName)
   {
       AttributeValue result = findAttributeValue(aName);

       return ((result != null) && isCompatible(result, MetaDataConstants.VALUE_TYPE_HTML))?
              new MarkupText(getMediaFileDomain(), result.getTextValue())
              :
              null;
   }
    /**
     * Get the HTML MarkupText for an HTML name at a context 
     *
     * @param aName The HTML name 
     * @param context The context
     * @return The MarkupText or null if not found
     */
   @Override
    public MarkupText getHtml(String aName, AVContext context)
   {
       AttributeValue result = findAttributeValue(aName, context, true);

       return ((result != null) && isCompatible(result, MetaDataConstants.VALUE_TYPE_HTML))?
              new MarkupText(getMediaFileDomain(), result.getTextValue())
              :
              null;
   }

   /**
    * Store an HTML MarkupText in the extensible object
    *
    * @param aName The attribute name
    * @param aValue The HTML MarkupText
    */
   @Override
   public void putHtml(String aName, String aValue)
   {
       putHtml(aName,aValue, DefaultContext.getInstance());
   }

   /**
    * Store an HTML MarkupText in the extensible object
    *
    * @param aName The attribute name
    * @param aValue The HTML MarkupText
    * @param context The context
    */
   @Override
   public void putHtml(String      aName,
                       String      aValue,
                       AVContext context)
   {
       checkUpdateObject();

       // An empty string is treated like null and removes the attribute, so an empty HTML value is
       // never stored.
       if ((aValue == null) || (aValue.length() == 0)) {
           removeAttribute(aName, context);
           return ;
       }

       obtainAttributeValue(aName, MetaDataConstants.VALUE_TYPE_HTML, context, aValue);
   }

   /**
    * Store an HTML MarkupText in the extensible object
    *
    * @param aName The attribute name
    * @param aValue The HTML MarkupText
    */
   @Override
   public void putHtml(String aName, MarkupText aValue)
    {
        putHtml(aName, (aValue != null)?aValue.getSource():null);
    }
   /**
    * Store an HTML MarkupText in the extensible object
    *
    * @param aName The attribute name
    * @param aValue The HTML MarkupText
    * @param context The context
    */
   @Override
   public void putHtml(String      aName,
                       MarkupText  aValue,
                       AVContext   context)
    {
        putHtml(aName, (aValue != null)?aValue.getSource():null, context);
    }
   /**
    * Get an Integer for a name
    *
    * @param aName The Integer name 
    * @return The Integer or null if not found
    */
   @Override
   public Integer getInteger(String aName)
   {
       AttributeValue result = findAttributeValue(aName);

       return ((result != null) && isCompatible(result, MetaDataConstants.VALUE_TYPE_INT))?
              Integer.valueOf(result.getIntValue())
              :
              null;
   }

   /**
    * Get an Integer for a name at a context 
    *
    * @param aName The Integer name 
    * @param context The context
    * @return The Integer or null if not found
    */
   @Override
    public Integer getInteger(String aName, AVContext context)
   {
       AttributeValue result = findAttributeValue(aName, context, true);

       return ((result != null) && isCompatible(result, MetaDataConstants.VALUE_TYPE_INT))?
              Integer.valueOf(result.getIntValue())
              :
              null;
   }

   /**
    * Store an Integer into the extensible object 
    *
    * @param aName The attribute name
    * @param aValue The Integer value
    */
   @Override
   public void putInteger(String aName, Integer aValue)
   {
       putInteger(aName, aValue, DefaultContext.getInstance());
   }

   /**
    * Store an Integer into the extensible object 
    *
    * @param aName The attribute name
    * @param aValue The Integer value
    * @param context The context
    */
   @Override
   public void putInteger(String      aName,
                          Integer     aValue,
                          AVContext context)
   {
       checkUpdateObject();

       if (aValue == null) {
           removeAttribute(aName, context);
           return ;
       }

       obtainAttributeValue(aName, MetaDataConstants.VALUE_TYPE_INT, context, aValue);
   }

   /**
    * Get the String for a name
    *
    * @param aName The String name 
    * @return The String or null if not found
    */
   @Override
   public String getString(String aName)
   {
       AttributeValue result = findAttributeValue(aName);

       return ((result != null) && isCompatible(result, MetaDataConstants.VALUE_TYPE_STRING))?
              LegacyUtils.safeGet(result.getStringValue())
              :
              null;
   }
    /**
     * Get the String for a name at a context
     *
     * @param aName The String name 
     * @param context The context
     * @return The String or null if not found
     */

   @Override
    public String getString(String aName, AVContext context)
   {
       AttributeValue result = findAttributeValue(aName, context, true);

       return ((result != null) && isCompatible(result, MetaDataConstants.VALUE_TYPE_STRING))?
              LegacyUtils.safeGet(result.getStringValue())
              :
              null;
   }

   /**
    * Store a String into the extensible object 
    *
    * @param aName The attribute name
    * @param aValue The String value
    */
   @Override
   public void putString(String aName, String aValue)
   {
       putString(aName, aValue, DefaultContext.getInstance());
   }

   /**
    * Store a String into the extensible object 
    *
    * @param aName The attribute name
    * @param aValue The String value
    * @param context The context
    */
   @Override
   public void putString(String      aName,
                         String      aValue,
                         AVContext context)
   {
       checkUpdateObject();

       // Empty strings are never stored; writing "" deletes the value for this context.
       if ((aValue == null) || (aValue.length() == 0)) {
           removeAttribute(aName, context);
           return ;
       }

       obtainAttributeValue(aName, MetaDataConstants.VALUE_TYPE_STRING, context, aValue);
   }

   /**
    * Get the Text for a name
    *
    * @param aName The Text name 
    * @return The Text or null if not found
    */
   @Override
   public String getText(String aName)
   {
       AttributeValue result = findAttributeValue(aName);

       return ((result != null) && isCompatible(result, MetaDataConstants.VALUE_TYPE_TEXT))? result.getTextValue() : null;
   }

    /**
     * Get the Text for a name at a context
     *
     * @param aName The Text name 
      @param context the context of the value
     * @return The Text or null if not found
     */
   @Override
    public String getText(String aName, AVContext context)
   {
       AttributeValue result = findAttributeValue(aName, context, true);

       return ((result != null) && isCompatible(result, MetaDataConstants.VALUE_TYPE_TEXT))? result.getTextValue() : null;
   }

   /**
    * Store Text in the extensible object with no internationalization
    *
    * @param aName The attribute name
    * @param aValue The Text value
    */
   @Override
   public void putText(String aName, String aValue)
   {
       putText(aName, aValue, DefaultContext.getInstance());
   }

   /**
    * Store Text in the extensible object with optional internationalization
    *
    * @param aName The attribute name
    * @param aValue The Text value
    * @param context The context
    */
   @Override
   public void putText(String      aName,
                       String      aValue,
                       AVContext context)
   {
       checkUpdateObject();

       // As with strings, empty text removes the value instead of storing it.
       if ((aValue == null) || (aValue.length() == 0)) {
           removeAttribute(aName, context);
           return ;
       }

       obtainAttributeValue(aName, MetaDataConstants.VALUE_TYPE_TEXT, context, aValue);
   }

    /**
     * Return the collection of multiple attribute values
     * with the specified internationalization support using the
     * given locale.
     *
     * @param aName the attribute name
     * @param context The context
     * @return the collection of multiple attribute values
     */
    private Collection<AttributeValue> getMultipleAttributeValue
                                 (String      aName,
                                  AVContext context)
    {
        return getMultipleRelatedValue(aName, context.getContextID());
    }

    /**
     * Store a collection of String into extensible object
     *
     * @param  attrDef the attribute definition.
     * @param  values The collection of String
     */
    @Override
    protected void putMultipleString(ObjectAttributeDefinition attrDef,
                                     Collection<String> values,
                                     AVContext context)
    {
        checkUpdateObject();

        // Runs before anything is read or removed, so a collection over the quota fails without
        // touching stored values.
        getQuotaMaxMultiValue().check(values.size());
        Collection<String> currentValues = getMultipleString(attrDef, context);
        // Writing an empty collection over no stored values is a no-op.
        if (currentValues.isEmpty() && values.isEmpty())
            return;

        // Order matters in this comparison: the same elements in a different order count as a
        // change and trigger a full rewrite.
        if (currentValues.size() == values.size()) {
            boolean identical = true;
            Object oldval[] = currentValues.toArray();
            Object newval[] = values.toArray();

            for (int i=0; i<values.size(); i++) {
                String val1 = (String) oldval[i];
                String val2 = (String) newval[i];

                if (val1 == null && val2 == null) {
                    continue;
                }

                // Reaching this condition means at least one side is non-null. The equals() call
                // is evaluated only when val1 is non-null, because of short-circuiting.
                if ((val1 != null && val2 == null)
                    || (val1 == null && val2 != null)
                    || !val1.equals(val2)) {
                    identical = false;
                    break;
                }
            }

            if (identical) {
                return;
            }
        }

        // The old set is always removed in full before writing, so the new values end up in dense
        // slots starting at 0.
        removeMultipleAttributeValue(attrDef.getAttributeStorageName(), context);

        if (values.isEmpty()) {
            return;
        }

        int                idx = 0;
        AttributeValuePO val;

        // Each element gets the next slot index, so for the values [a, b] the slots are 0 and 1.
        // The stored type is the attribute definition's type code.
        for (String s: values) {
            val = createAttributeValue(attrDef.getAttributeStorageName(),
                                       idx++,
                                       attrDef.getValueTypeCode(),
                                       context);
            val.setStringValue(s);
        }

        return;
    }

    /**
     * Retrieve multiple string from extensible object
     *
     * @param   attrDef the string attribute definition.
     *
     * @return      a collection of String
     */
    @Override
    protected Collection<String> getMultipleString(ObjectAttributeDefinition attrDef,AVContext context)
    {
        Collection<String>  c = new ArrayList<String>();

        // Only type codes 23 and 33 are read as string lists; for any other definition the result
        // is empty, so putMultipleString then sees no current values.
        switch (attrDef.getValueTypeCode())
        {
            case MetaDataConstants.VALUE_TYPE_SET_OF_STRING :
            case MetaDataConstants.VALUE_TYPE_ENUM_OF_STRING :
                break;

            default :
                return c;
        }

        // if no values found, return an empty collection
        Collection<AttributeValue> values    = getMultipleAttributeValue(attrDef.getAttributeStorageName(),context);
        if (values.isEmpty()) {
            return c;
        }

        for (AttributeValue value: values) {
            // check for this method because it is generic. if people
            // use object conversion methods, they could put the wrong
            // type in (and use a different method to set it) then use
            // this method to get the value incorrectly
            if (value.getType() != attrDef.getValueTypeCode()) {
                continue;
            }

            c.add(LegacyUtils.safeGet(value.getStringValue()));
        }

        return c;
    }

    /**
     * Store a collection of Integer into extensible object
     *
     * @param  attrDef the integer attribute definition
     * @param  values Integer collection
     */
    @Override
    protected void putMultipleInteger(ObjectAttributeDefinition attrDef, Collection<Integer> values,
                                      AVContext context)
    {
        checkUpdateObject();
        // The quota is checked before the stored values are compared or removed.
        getQuotaMaxMultiValue().check(values.size());

        Collection<Integer> currentValues = getMultipleInteger(attrDef, context);

        if (currentValues.isEmpty() && values.isEmpty()) {
            return;
        }

        if (currentValues.size() == values.size()) {
            boolean identical = true;
            Object oldval[] = currentValues.toArray();
            Object newval[] = values.toArray();

            for (int i=0; i<values.size(); i++) {
                Integer val1 = (Integer) oldval[i];
                Integer val2 = (Integer) newval[i];

                if (val1 == null && val2 == null) {
                    continue;
                }

                // The intValue() calls run only when both values are non-null, because of
                // short-circuiting.
                if ((val1 != null && val2 == null)
                    || (val1 == null && val2 != null)
                    || val1.intValue() != val2.intValue()) {
                    identical = false;
                    break;
                }
            }

            if (identical) {
                return;
            }
        }

        removeMultipleAttributeValue(attrDef.getAttributeStorageName(), context);

        if (values.isEmpty())
        {
            return;
        }

        int                idx = 0;
        AttributeValuePO val;

        for (Integer i: values) {
            val = createAttributeValue(attrDef.getAttributeStorageName(),
                                       idx++,
                                       attrDef.getValueTypeCode(),
                                       context);
            // A null element is unboxed into the int setter here, which throws.
            val.setIntValue(i);
        }

        return;
    }

    /**
     * Retrieve multiple Integer from collection
     *
     * @param    attrDef the interger attribute definition.
     *
     * @return   a collection of Integer
     */
    @Override
    protected Collection<Integer> getMultipleInteger(ObjectAttributeDefinition attrDef,AVContext context)
    {
        Collection<Integer> c = new ArrayList<Integer>();

        // Only type codes 21 and 31 are read as integer lists; other definitions give an empty
        // result.
        switch (attrDef.getValueTypeCode())
        {
            case MetaDataConstants.VALUE_TYPE_SET_OF_INT :
            case MetaDataConstants.VALUE_TYPE_ENUM_OF_INT :
                break;

            default :
                return c;
        }

        Collection<AttributeValue> values = getMultipleAttributeValue(attrDef.getAttributeStorageName(),context);
        if (values.isEmpty()) {
            return c;
        }

        for (AttributeValue value: values)
        {
            // check for this method because it is generic. if people
            // use object conversion methods, they could put the wrong
            // type in (and use a different method to set it) then use
            // this method to get the value incorrectly
            if (value.getType() != attrDef.getValueTypeCode()) {
                continue;
            }

            c.add(value.getIntValue());
        }

        return c;
    }

    /**
     * Store a collection of Double into extensible object
     *
     * @param  aName The attribute name
     * @param  values Double collection
     */
    @Override
    protected void putMultipleDouble(String aName, Collection<Double> values, AVContext context)
    {
        checkUpdateObject();
        getQuotaMaxMultiValue().check(values.size());

        Collection<Double> currentValues = getMultipleDouble(aName, context);

        if (currentValues.isEmpty() && values.isEmpty()) {
            return;
        }

        if (currentValues.size() == values.size()) {
            boolean identical = true;
            Object oldval[] = currentValues.toArray();
            Object newval[] = values.toArray();

            for (int i=0; i<values.size(); i++) {
                Double val1 = (Double) oldval[i];
                Double val2 = (Double) newval[i];

                if (val1 == null && val2 == null) {
                    continue;
                }

                // Uses primitive != on the values, so two NaN elements never count as identical
                // and always trigger a rewrite.
                if ((val1 != null && val2 == null)
                    || (val1 == null && val2 != null)
                    || val1.doubleValue() != val2.doubleValue()) {
                    identical = false;
                    break;
                }
            }

            if (identical) {
                return;
            }
        }

        removeMultipleAttributeValue(aName, context);

        if (values.isEmpty()) {
            return;
        }

        AttributeValuePO val;
        int idx = 0;

        for (Double d: values) {
            // The type is fixed at 22 here instead of coming from a definition; getMultipleDouble
            // filters on the same code.
            val = createAttributeValue(aName, idx++, MetaDataConstants.VALUE_TYPE_SET_OF_DOUBLE, context);
            // A null element is unboxed into the double setter here, which throws.
            val.setDoubleValue(d);
        }

        return ;
    }

    /**
     * Retrieve multiple Double from collection
     *
     * @param    aName The attribute name
     *
     * @return   a collection of Double
     */
    @Override
    protected Collection<Double> getMultipleDouble(String aName, AVContext context)
    {
        Collection<AttributeValue> values = getMultipleAttributeValue(aName, context);
        Collection<Double> c = new ArrayList<Double>();

        if (values.isEmpty()) {
            return c;
        }

        for (AttributeValue value: values) {
            // check for this method because it is generic. if people
            // use object conversion methods, they could put the wrong
            // type in (and use a different method to set it) then use
            // this method to get the value incorrectly
            if (value.getType() != MetaDataConstants.VALUE_TYPE_SET_OF_DOUBLE) {
                continue;
            }

            c.add(value.getDoubleValue());
        }

        return c;
    }

    /**
     * Remove the multiple extensible object attribute value(s)
     *
     * @param aName The attribute name to remove
     * @param context the context
     */
    @Override
    protected void  removeMultipleAttributeValue
                   (String      aName,
                    AVContext context)
    {
        checkUpdateObject();

        // The counter lets the touch() and onChange() calls below fire only when something was
        // actually removed.
        int                removedAttributes = 0;
        Collection<AttributeValue> values   = getMultipleAttributeValue(aName,context);

        for (AttributeValue value: values) {
            ((ORMObject)value).remove();
            removedAttributes ++;
        }

        // Nothing is marked as changed when no slot existed, so removing an absent attribute has
        // no side effects.
        if (removedAttributes > 0)
        {
            // mark as changed
            touch();

            // a change has occurred
            onChange();
        }

    }

    /**
     * Get the attribute for an attribute name
     *
     * @param aName The attribute name 
     * @return The attribute object
     */
    @Override
    public Object getAttribute(String aName)
    {
        AttributeValue value = findAttributeValue(aName);

        return (value != null)?value.getObject():null;
    }

    /**
     * Get the attribute for an attribute name
     *
     * @param aName The attribute name 
     * @param context The context
     * @return The attribute object
     */
    @Override
    public Object getAttribute(String aName, AVContext context)
    {
        AttributeValue value = findAttributeValue(aName, context, true);

        return (value != null)?value.getObject():null;
    }

    /**
     * Provides iterator to retrieve attribute names
     *
     * @return an iterator to retrieve attribute names
     * @see    #getAttributeNames()
     */
    @Override
    public Iterator<String> createAttributeNamesIterator()
    {
        return this.getAttributeNames().iterator();
    }
    /**
     * returns a collection of attribute names
     *
     * @return  a collection of attribute names
     */
    @Override
    public Collection<String> getAttributeNames()
    {
        // A set is used because localized and multi-valued attributes store several rows under one
        // name.
        HashSet<String> result = new HashSet<String>();
        Collection<AttributeValuePO> avValues = (Collection<AttributeValuePO>)this.getAttributeValues();
        Iterator<AttributeValuePO> it = avValues.iterator();
        while(it.hasNext())
        {
            AttributeValuePO avValue = it.next();
            result.add(avValue.getName());
        }
        return result;
    }
    /**
      * Returns sorted attribute names.
      *
      * @return   sorted attribute names
      */
    @Override
    public Collection<String> getSortedAttributeNames()
    {
        // Natural String order, which is case-sensitive.
        return new TreeSet<String>(getAttributeNames());
    }

    /**
     * returns <code>true</code> iff given attribute is set.
     *
     * @param aName The attribute name to check for
     * @return <code>true</code> iff given attribute is set
     */
    @Override
    public boolean containsAttribute(String aName)
    {
        return (findAttributeValue(aName) != null);
    }

    /**
     * Clear attributes and re-set the attribute value set to empty.
     */
    @Override
    public void removeAllAttributes()
    {
        checkUpdateObject();

        Iterator<? extends AttributeValue>  it = createAttributeValuesIterator();
        int removedAttributes = 0;

        while (it.hasNext()) {
            ((ORMObject)it.next()).remove();
            removedAttributes ++;
        }

        if (removedAttributes > 0)
        {
            // mark as changed
            touch();

            // a change has occurred
            onChange();
        }
    }

    /**
     * Clear the specified attributes if any of the attributes defined
     * within the given collection. It has no effect if the collection
     * does not match any of the currently defined attributes.
     *
     * @param     aNames
     *            The collection of attribute names to be removed
     */
    @Override
    public void removeAttributes(Collection<String> aNames)
    {
        checkUpdateObject();

        // Null or empty name collections return before any attribute values are read.
        if (aNames == null || aNames.size() <= 0)
        {
            // if nothing to remove, just quietly return
            return;
        }

        Iterator<? extends AttributeValue>  it = createAttributeValuesIterator();
        int removedAttributes = 0;

        while (it.hasNext()) {
            AttributeValue  val   = (AttributeValue) it.next();

            // Every row with a listed name is removed, whatever its context or slot index.
            if (aNames.contains(val.getName())) {
                ((ORMObject)val).remove();
                removedAttributes ++;
            }
        }

        if (removedAttributes > 0)
        {
            // mark as changed
            touch();

            // a change has occurred
            onChange();
        }
    }

    /**
     * remove corresponding attribute for given attribute name.
     * <p/>
     * This method has no effect if given name is not currently defined.
     *
     * @param aName the attribute name to be removed
     */
    @Override
    public void removeAttribute(String aName)
    {
        // Runs before the name is checked, so the update precondition applies even when nothing
        // matches. A null name throws on the first stored value and does nothing when there are
        // none.
        checkUpdateObject();

        int removedAttributes = 0;

        // walk all values in the collection and remove any with the specified name
        for (AttributeValue val : getAttributeValues()) {
            // Every row with this name is removed, across all contexts and slot indexes.
            if (aName.equals(val.getName()))
            {
                ((ORMObject)val).remove();
                removedAttributes ++;
            }
        }

        if (removedAttributes > 0)
        {
            // mark as changed
            touch();

            // a change has occurred
            onChange();
        }
    }

    /**
     * Remove a single attribute for a given name and context 
     *
     * @param  aName the attribute name
     * @param context the attribute value context
     */
    @Override
    public void removeAttribute(String      aName,
                                AVContext context)
    {
        checkUpdateObject();

        // Only slot 0 is affected, and only when its localization flag matches the context; slots
        // 1 and up are left to removeMultipleAttributeValue.
        AttributeValue  val               = findAttributeValue(aName, context, true);
        int             removedAttributes = 0;

        if (val != null) {
            ((ORMObject)val).remove();
            removedAttributes ++;
        }

        if (removedAttributes > 0)
        {
            // mark as changed
            touch();

            // a change has occurred
            onChange();
        }
    }

    /**
     * the type of attribute value.   TypeIdentifiers are defined as static constants in
     * <code>AttributeValue</code>.
     *
     * @param anAttributeName the attribute name
     * @return static constant identifying the type of value
     * @throws com.dralelor.beehive.core.capi.common.FinderException
     *          if attribute value non-existent
     * @see com.dralelor.beehive.core.capi.domain.AttributeValue
     */
     @Override
     public int getAttributeType(String anAttributeName) throws FinderException
     {
         AttributeValue val = findAttributeValue(anAttributeName);
         // A missing value throws instead of returning a sentinel type.
         if(val == null)
         {
           throw new FinderException("Cannot find value for name: " + anAttributeName);
         }
         return val.getType();
     }

    /**
     * determine if an attribute value is localized.
     *
     * @param anAttributeName the attribute name
     * @return <code>true</code> if attribute is localized
     * @throws com.dralelor.beehive.core.capi.common.FinderException
     *          if attribute value non-existent
     */

    @Override
    public boolean isAttributeLocalized(String anAttributeName)
    throws FinderException
    {
        AttributeValue val = findAttributeValue(anAttributeName);
        // A missing value throws here too, so callers cannot tell "not localized" from "not set"
        // without catching the exception.
        if(val == null)
        {
         throw new FinderException("Cannot find value for name: " + anAttributeName);
        }
        return val.isLocalized();
    }

    /**
     * Return the collection of multiple related attribute values
     * with the specified internationalization support using the
     * given locale.
     *
     * @param  name the attribute name
     * @param  contextID the context identifier
     * @return the collection of multiple attribute value for
     *         the specified name with the specified context.
     */
    private Collection<AttributeValue> getMultipleRelatedValue
                                (String name,
                                 String contextID)
    {
        // Values come back in index order, which is what lets the multi-value writers compare old
        // and new collections position by position.
        Collection<AttributeValue>   result = new ArrayList<AttributeValue>();
        int                          idx = 0;
        AttributeValue               av;

        while(true)
        {
            // Index slots are probed upwards from 0 and the walk stops at the first missing slot,
            // so values after a gap are never returned. The multi-value writers keep the slots
            // dense by removing the whole set and rewriting indexes 0..n-1.
            av = DEFAULT_AV_ACCESSOR.getRelatedValue(name, contextID,idx++);
            if (null == av)
            {
                break;
            }

            result.add(av);
        }

        return  result;
    }

    /**
     * returns a collection of all attribute values
     *
     * @return  a collection of all attribute values
     */
    @Override
    public Collection<? extends AttributeValuePO>  getAttributeValues()
    {
       // Returns every stored value of this object, across all names, contexts and slot indexes.
       return getRelatedObjects(getAVRelation());
    }

    /**
     * returns a collection of all attribute values with the specified
     * storage name
     *
     * @param aStorageName The storage name 
     * @return  a collection of all attribute values
     */
    public Collection<? extends AttributeValuePO> getAttributeValues(String aStorageName)
    {
        List<AttributeValuePO> result = new ArrayList<AttributeValuePO>();

        for (AttributeValuePO val: getAttributeValues()) {
            // Matches the name exactly and keeps all contexts and slot indexes. A null storage
            // name throws as soon as there is at least one stored value.
            if (aStorageName.equals(val.getName())) {
                result.add(val);
            }
        }

        return  result;
    }

    /**
     * Get the relational class description
     *
     * @return the AttributeValue class description
     */
    private RelationDescription getAVRelation()
    {
        // Looked up again on every call. The relation name must match
        // ATTRIBUTE_VALUES_RELATION_NAME in the class description.
        return this.getFactory().getClassDescription().getRelationDescription(ATTRIBUTE_VALUES_RELATION_NAME);
    }
    /**
     * Get the attribute class description
     *
     * @return the AttributeValue class description
     */
    private ClassDescription getAVClzDesc()
    {
        return getAVRelation().getTargetDescription();
    }

    private static Quota getQuotaMaxMultiValue()
    {
        // Not synchronized: two threads may both look up the quota, and the last assignment wins.
        if (null == maxMultiValue)
        {
            maxMultiValue = Quota.get("api.object.maxMultiValueAttribute");
        }

        return  maxMultiValue;
    }

    /**
     * Lets a lookup be switched between the relation and a direct primary-key fetch while the key
     * (UUID, name, contextID, idx) stays the same.
     */
    private interface AVAccessor {
        public AttributeValuePO getRelatedValue(String name, String contextID, int idx);
    }
}
