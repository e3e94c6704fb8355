package com.dralelor.beehive.core.capi.domain;

import com.dralelor.beehive.core.capi.common.CreateException;
import com.dralelor.beehive.core.capi.common.FinderException;
import com.dralelor.beehive.core.capi.domain.meta.MetaDataException;
import com.dralelor.beehive.core.capi.domain.meta.ObjectAttributeDefinition;
import com.dralelor.beehive.core.capi.domain.meta.ObjectTypeDefinition;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

/**
 * The model object for extensible object instances.
 *
 * @see  com.dralelor.beehive.core.capi.domain.meta.ExtensibleObjectTypeDefinition
 * @see  com.dralelor.beehive.core.capi.domain.meta.ObjectAttributeDefinition
 */
public interface ExtensibleObject extends PersistentObject
{

    /**
     * Returns <code>true</code> if attribute value of the specified attribute ID exists,
     * no matter what the value of this attribute is.
     *
     * @param   id
     *          the ID of the object attribute.
     *
     * @return  <code>true</code> if attribute value of the specified attribute ID exists.
     *
     * @see     #getAttributeValue(String)
     * @see     #removeAttribute(String)
     */
    public boolean containsAttribute( String id );

    /**
     * Returns an iterator over the IDs (Strings) of the object attributes whose values are present
     * in this <code>ExtensibleObject</code>.
     *
     * @return
     *  the iterator over the attribute IDs.
     *
     * @see  #getAttributeNames()
     * @see  #getAttributeValues()
     * @see  #createAttributeValuesIterator()
     */
    public Iterator<String> createAttributeNamesIterator();

    /**
     * Returns a <code>Java Collection</code> containing the IDs (Strings) for all object attributes whose
     * values are present in this <code>ExtensibleObject</code>.
     *
     * @return  a <code>Java Collection</code> containing the IDs of all (localized) AttributeValues.
     *
     * @see  #getAttributeValues()
     * @see  #createAttributeNamesIterator()
     * @see  #createAttributeValuesIterator()
     */
    public Collection<String> getAttributeNames();

    /**
     * Returns a sorted <code>Java Collection</code> containing the IDs (Strings) for all object attributes whose
     * values are present in this <code>ExtensibleObject</code>.
     *
     * @return
     *  a sorted <code>Java Collection</code> containing the IDs of all (localized) AttributeValues.
     */
    public Collection<String> getSortedAttributeNames();

    /**
     * Returns a <code>Java Collection</code> containing the (localized) <code>AttributeValues</code> of this
     * <code>ExtensibleObject</code>.
     *
     * @return  a <code>Java Collection</code> containing all (localized) AttributeValues.
     *
     * @see  #getAttributeNames()
     * @see  #createAttributeNamesIterator()
     * @see  #createAttributeValuesIterator()
     */
    public Collection<? extends AttributeValue> getAttributeValues();

    /**
     * Returns an iterator over the (localized) <code>AttributeValues</code> of this <code>ExtensibleObject</code>.
     *
     * @return
     *  a iterator for the (localized) AttributeValues of this ExtensibleObject.
     *
     * @see  #getAttributeValues()
     * @see  #getAttributeNames()
     * @see  #createAttributeNamesIterator()
     */
    public Iterator<? extends AttributeValue> createAttributeValuesIterator();

    /**
     * Returns the storage type for the specified attribute.
     *
     * @param   id
     *          the ID of the meta object attribute.
     *
     * @return  the storage type for the specified attribute.
     *
     * @see     BooleanMetaObjectAttribute#ATTR_TYPE_BOOLEAN
     * @see     CurrencyMetaObjectAttribute#ATTR_TYPE_CURRENCY
     * @see     DateMetaObjectAttribute#ATTR_TYPE_DATE
     * @see     DateTimeMetaObjectAttribute#ATTR_TYPE_DATETIME
     * @see     EnumMetaObjectAttribute#ATTR_TYPE_ENUM
     * @see     NumberMetaObjectAttribute#ATTR_TYPE_NUMBER
     * @see     ObjectAttributeDefinition#ATTR_TYPE_HTML
     * @see     ReferenceMetaObjectAttribute#ATTR_TYPE_REFERENCE
     * @see     SetOfStringMetaObjectAttribute#ATTR_TYPE_SET_STRING
     * @see     SiteMetaObjectAttribute#ATTR_TYPE_SITE
     * @see     TextMetaObjectAttribute#ATTR_TYPE_TEXT
     * @see     TimeMetaObjectAttribute#ATTR_TYPE_TIME
     * @see     ObjectAttributeDefinition#ATTR_TYPE_STRING
     */
    public int getAttributeType( String id ) throws FinderException;

    /**
     * Returns <code>true</code> if the passed meta-data attribute is a localized attribute. A localized attribute
     * may have different values for each locale.
     *
     * @param   id
     *          the ID of the meta object attribute.
     *
     * @return
     *  <code>true</code> if the passed meta-data attribute is a localized attribute.
     */
    public boolean isAttributeLocalized( String id ) throws FinderException;

    /**
     * Returns the media file domain.
     *
     * @return
     *  the media file domain.
     */
    public Domain getMediaFileDomain();

    /**
     * Returns an <code>AttributeValue</code> for given attribute ID (of the specified type) and given locale.
     * The locale attribute is ignored in case the specified attribute definition does not allow localization.
     *
     * @param   id
     *          the ID of the meta object attribute.
     *
     * @param   context
     *          an attribute value context.
     *
     * @return
     *  the non-localized or localized AttributeValue for the passed attribute ID, or <code>null</code> if there
     *  is no AttributeValue for the passed attribute ID.
     *
     * @see     #putAttributeValue(AttributeValue)
     * @see     #removeAttribute(String)
     * @see     #getAttribute(String)
     * @see     MetaObjectUtil#putAttribute
     */
    public AttributeValue getAttributeValue( String id, AVContext context );

    /**
     * Returns an <code>AttributeValue</code> for given attribute ID (of the specified type).
     * Calling this method is equivalent to calling {@link #getAttributeValue(String, AVContext)} with a
     * <code>null</code> context value.
     *
     * @param   id
     *          the ID of the meta object attribute.
     *
     * @return
     *  the non-localized or localized AttributeValue for the passed attribute ID, or <code>null</code> if there
     *  is no AttributeValue for the passed attribute ID.
     *
     * @see #getAttributeValue(String, AVContext)
     * @see #putAttributeValue(AttributeValue)
     * @see #removeAttribute(String)
     * @see #getAttribute(String)
     */
    public AttributeValue getAttributeValue( String id );

    /**
     * Puts an AttributeValue instance into an ExtensibleObject.
     * <p>
     * The <code>AttributeValue</code> instance parameter
     * must have an attribute (not <code>null</code> for its ID
     * (which must be a valid attribute id for the <code>ExtensibleObject</code> subclass)
     * and possibly a locale for localized attributes).
     * <p>
     * For attributes of <code>EnumMetaObject</code> type the database key
     * must be used for this instead of the value, e.g.,
     * put:
     * <pre>
     * final EnumerationValueMgr evm = (EnumerationValueMgr)NamingMgr.getInstance().lookupManager( "EnumerationValueMgr" );
     * final EnumerationValue ev = (EnumerationValue)evm.getEnumerationValue( "gender", "male" );
     * <strong>obj.putAttributeValue( new EnumerationValueAttributeValue( "Gender", ev.getKey() ) );</strong>
     * </pre>
     * where EnumerationValue can be obtained by <code>getEnumerationValue( "gender",
     * "male" )</code> ( -> internal value for gender attribute and external value
     * for male).
     * <p>
     * In addition, all localized attribute values of a given attribute can be removed in one call by inserting
     * a localized attribute value instance with a return value of <code>null</code> for <code>getValue()</code>.
     *
     * @param   av
     *          the attribute value instance (must have an ID (and possibly a locale)).
     *
     * @throws  CreateException
     *          if the given AttributeValue has invalid data
     *
     * @see     #removeAttribute(String)
     * @see     #getAttributeValue(String, AVContext)
     * @see     #getAttribute(String)
     */
    public void putAttributeValue( AttributeValue av )
    throws CreateException;

    /**
     * Returns the <code>Object</code> value of the attribute with
     * the specified ID.
     *
     * @param   id
     *          the ID of the object attribute.
     *
     * @return
     *   the Object value of the nonlocalized attribute with the specified ID or
     *   <code>null</code> if the attribute value does not exist.
     *
     * @see     #putAttributeValue(AttributeValue)
     * @see     #getAttributeValue(String)
     * @see     #removeAttribute(String)
     */
    public Object getAttribute( String id );

    /**
     * Returns the <code>Object</code> value of the attribute with
     * the specified ID.
     *
     * @param   id
     *          the ID of the object attribute.
     *
     * @param   context
     *          an attribute value context.
     *
     * @return
     *   the Object value of the localized (or nonlocalized) attribute with the specified ID or
     *   <code>null</code> if the attribute value does not exist.
     *
     * @see     #putAttributeValue(AttributeValue)
     * @see     #getAttributeValue(String)
     * @see     #removeAttribute(String)
     */
    public Object getAttribute( String id, AVContext context );

    /**
     * Returns the <code>java.util.Date</code> value of the
     * non-localized or localized (for the current locale) DateAttributeValue
     * with the specified ID.
     * Calling this method is equivalent to calling {@link #getDate(String, AVContext)} with a null
     * <code>context</code> value.
     *
     * @param   id
     *          the ID of the object attribute.
     *
     * @return
     *   the Date value of the non-localized or localized DateAttributeValue with the specified ID or
     *   <code>null</code> if the attribute value does not exist.
     *
     * @see     #putDate(String, Date, AVContext)
     * @see     #getAttributeValue(String, AVContext)
     * @see     #removeAttribute(String)
     */
    public Date getDate( String id );

    /**
     * Returns the <code>java.util.Date</code> value of the
     * non-localized or given localized DateAttributeValue
     * with the specified ID.
     *
     * @param   id
     *          the ID of the object attribute.
     *
     * @param   context
     *          an attribute value context (ignored for not localized attributes).
     *
     * @return
     *   the Date value of the non-localized or localized DateAttributeValue with the specified ID or
     *   <code>null</code> if the attribute value does not exist.
     *
     * @see     #putDate(String, Date, AVContext)
     * @see     #getAttributeValue(String, AVContext)
     * @see     #removeAttribute(String)
     */
    public Date getDate( String id, AVContext context );

    /**
     * Puts a non-localized DateAttributeValue in the given ExtensibleObject.
     * Calling this method is equivalent to calling {@link #putDate(String, Date, AVContext)}
     * with a null <code>context</code> value.
     *
     * @param   id
     *          the ID of the non-localized attribute (must be not <code>null</code>).
     *
     * @param   value
     *          a Date value.
     *
     * @see     #getDate(String)
     * @see     #putAttributeValue(AttributeValue)
     * @see     #removeAttribute(String)
     */
    public void putDate( String id, Date value );

    /**
     * Puts a non-localized or localized DateAttributeValue in the given ExtensibleObject
     * with the given value according to the given attribute ID and context.
     *
     * @param   id
     *          the ID of the attribute (must be not <code>null</code>).
     *
     * @param   value
     *          a Date value.
     *
     * @param   context
     *          an attribute value context
     *          (ignored for not localized attributes).
     *
     * @see     #getDate(String)
     * @see     #putAttributeValue(AttributeValue)
     * @see     #removeAttribute(String)
     */
    public void putDate( String id, Date value, AVContext context );

    /**
     * Returns the <code>Double</code> value of the
     * non-localized or localized (for the current locale) NumberAttributeValue
     * with the specified ID or of a CurrencyAttributeValue with the specified ID.
     * Calling this method is equivalent to calling {@link #getDouble(String, AVContext)} with a null
     * <code>context</code> value.
     *
     * @param   id
     *          the ID of the object attribute.
     *
     * @return
     *   the Double value of the non-localized or localized NumberAttributeValue or CurrencyAttributeValue with the
     *   specified ID or <code>null</code> if the attribute value does not exist.
     *
     * @see     #putDouble(String, Double, AVContext)
     * @see     #getAttributeValue(String, AVContext)
     * @see     #removeAttribute(String)
     */
    public Double getDouble( String id );

    /**
     * Returns the <code>Double</code> value of the
     * non-localized or given localized NumberAttributeValue
     * with the specified ID or of a CurrencyAttributeValue with the specified ID.
     *
     * @param   id
     *   the ID of the object attribute.
     *
     * @param   context
     *   an attribute value context (ignored for not localized attributes).
     *
     * @return
     *   The Double value of the non-localized or given localized NumberAttributeValue or
     *   CurrencyAttributeValue with the specified ID or <code>null</code> if the
     *          attribute value does not exist.
     *
     * @see     #putDouble(String, Double, AVContext)
     * @see     #getAttributeValue(String, AVContext)
     * @see     #removeAttribute(String)
     */
    public Double getDouble( String id, AVContext context );

    /**
     * Puts a non-localized Double value of a NumberAttributeValue.
     * Calling this method is equivalent to calling {@link #putDouble(String, Double, AVContext)}
     * with a null <code>context</code> value.
     *
     * @param   id
     *          the ID of the non-localized attribute (must be not <code>null</code>).
     *
     * @param   value
     *          the Double value.
     *
     * @see     #putAttributeValue(AttributeValue)
     * @see     #getDouble(String)
     * @see     #removeAttribute(String)
     */
    public void putDouble( String id, Double value );

    /**
     * Puts a non-localized or localized Double value of a NumberAttributeValue.
     *
     * @param   id
     *          the ID of the attribute (must be not <code>null</code>).
     *
     * @param   value
     *          a Double value.
     *
     * @param   context
     *          an attribute value context (ignored for not localized attributes).
     *
     * @see     #putAttributeValue(AttributeValue)
     * @see     #getDouble(String, AVContext)
     * @see     #removeAttribute(String)
     */
    public void putDouble( String id, Double value, AVContext context );

    /**
     * Returns the HTML <code>String</code> value of the
     * non-localized or localized (for the default locale) HTMLAttributeValue
     * with the specified ID or of a StringAttributeValue with the specified ID.
     * Calling this method is equivalent to calling {@link #getHtml(String, AVContext)} with a null
     * context value.
     *
     * @param   id
     *          the ID of the object attribute.
     *
     * @return
     *   the HTML String value of the non-localized or localized HTMLAttributeValue or StringAttributeValue
     *   with the specified ID or <code>null</code> if the attribute value does not exist.
     *
     * @see     #getHtml(String, AVContext)
     * @see     #putHtml(String, String, AVContext)
     * @see     #getAttributeValue(String)
     */
    public MarkupText getHtml( String id );

    /**
     * Returns the HTML <code>String</code> value of the
     * non-localized or localized HTMLAttributeValue
     * with the specified ID or of a StringAttributeValue with the specified ID..
     *
     * @param   id
     *   the ID of the object attribute.
     *
     * @param   context
     *  an attribute value context (ignored for not localized attributes).
     *
     * @return
     *   the HTML String value of the non-localized or localized HTMLAttributeValue or StringAttributeValue
     *   with the specified ID or <code>null</code> if the attribute value does not exist.
     *
     * @see     #getHtml(String)
     * @see     #putHtml(String, String, AVContext)
     * @see     #getAttributeValue(String, AVContext)
     */
    public MarkupText getHtml( String id, AVContext context );

    /**
     * Puts a non-localized HTML String value of an HTMLAttributeValue or of a StringAttributeValue.
     * Calling this method is equivalent to calling {@link #putHtml(String, MarkupText, AVContext)}
     * with a null context value.
     *
     * @param   id
     *          the ID of the non-localized attribute (must be not <code>null</code>).
     *
     * @param   text
     *          the String value (maybe <code>null</code>).
     *
     * @see     #putHtml(String, String, AVContext)
     * @see     #getHtml(String)
     * @see     #removeAttribute(String)
     */
    public void putHtml( String id, MarkupText text );

    /**
     * Puts a non-localized or localized HTML String value of an HTMLAttributeValue or of a StringAttributeValue.
     *
     * @param   id
     *          the ID of the attribute (must be not <code>null</code>).
     *
     * @param   text
     *          the String value (maybe <code>null</code>).
     *
     * @param   context
     *          an attribute value context (ignored for not localized attribute).
     *
     * @see     #putHtml(String, String)
     * @see     #getHtml(String, AVContext)
     * @see     #removeAttribute(String)
     */
    public void putHtml( String id, MarkupText text, AVContext context );

    /**
     * Puts a non-localized HTML String value of an HTMLAttributeValue or of a StringAttributeValue.
     * Calling this method is equivalent to calling {@link #putHtml(String, String, AVContext)}
     * with a null <code>context</code> value.
     *
     * @param   id
     *          the ID of the non-localized attribute (must be not <code>null</code>).
     *
     * @param   text
     *          a String value (maybe <code>null</code>).
     *
     */
    public void putHtml( String id, String text );

    /**
     * Puts a non-localized or localized HTML String value of an HTMLAttributeValue or of a StringAttributeValue.
     *
     * @param   id
     *          the ID of the attribute (must be not <code>null</code>).
     *
     * @param   text
     *          a String value (maybe <code>null</code>).
     *
     * @param   context
     *          an attribute value context (ignored for not localized attribute).
     *
     * @see     #putAttributeValue(AttributeValue)
     * @see     #getHtml(String)
     * @see     #getHtml(String, AVContext)
     * @see     #removeAttribute(String)
     */
    public void putHtml( String id, String text, AVContext context );

    /**
     * Returns the <code>Integer</code> value of the
     * non-localized or localized (for the current locale) NumberAttributeValue
     * with the specified ID or of a CurrencyAttributeValue with the specified ID.
     * Calling this method is equivalent to calling {@link #getInteger(String, AVContext)} with a null
     * <code>context</code> value.
     *
     * @param   id
     *          the ID of the object attribute.
     *
     * @return
     *   the Integer value of the non-localized or localized NumberAttributeValue  or CurrencyAttributeValue with the
     *   specified ID or <code>null</code> if the attribute value does not exist.
     *
     * @see     #putInteger(String, Integer, AVContext)
     * @see     #getAttributeValue(String, AVContext)
     * @see     #removeAttribute(String)
     */
    public Integer getInteger( String id );

    /**
     * Returns the <code>Integer</code> value of the
     * non-localized or given localized NumberAttributeValue
     * with the specified ID or of a CurrencyAttributeValue with the specified ID.
     *
     * @param   id
     *          the ID of the object attribute.
     *
     * @param   context
     *          an attribute value context (ignored for not localized attributes.
     *
     * @return
     *   The Integer value of the non-localized or given localized NumberAttributeValue or CurrencyAttributeValue
     *   with the specified ID or <code>null</code> if the attribute value does not exist.
     *
     * @see     #putInteger(String, Integer, AVContext)
     * @see     #getAttributeValue(String, AVContext)
     * @see     #removeAttribute(String)
     */
    public Integer getInteger( String id, AVContext context );

    /**
     * Puts a non-localized Integer value of an NumberAttributeValue.
     * Calling this method is equivalent to calling {@link #putInteger(String, Integer, AVContext)}
     * with a null <code>context</code> value.
     *
     * @param   id
     *          the ID of the non-localized attribute (must be not <code>null</code>).
     *
     * @param   value
     *          the Integer value.
     *
     * @see     #putAttributeValue(AttributeValue)
     * @see     #getInteger(String)
     * @see     #removeAttribute(String)
     */
    public void putInteger( String id, Integer value );

    /**
     * Puts a non-localized or localized Integer value of a NumberAttributeValue.
     *
     * @param   id
     *          the ID of the attribute (must be not <code>null</code>).
     *
     * @param   value
     *          the Integer value.
     *
     * @param   context
     *          an attribute value context (ignored for not localized attributes).
     *
     * @see     #putAttributeValue(AttributeValue)
     * @see     #getInteger(String, AVContext)
     * @see     #removeAttribute(String)
     */
    public void putInteger( String id, Integer value, AVContext context );

    /**
     * Returns the <code>String</code> value of the
     * non-localized or localized (for the current locale) StringAttributeValue,
     * EnumAttributeValue or ReferenceAttributeValue with the specified ID.
     * For EnumAttributeValues the value returned is the external value String,
     * i.e. not the technical key (which is returned by AttributeValue.getValue()).
     * Calling this method is equivalent to calling {@link #getString(String, AVContext)}  with a null
     * <code>context</code> value.
     *
     * @param   id
     *          the ID of the object attribute.
     *
     * @return
     *   the String value of the non-localized or localized StringAttributeValue or ReferenceAttributeValue or
     *   the external value String for EnumerationAttributeValues with the specified ID or <code>null</code>
     *   if the attribute value does not exist.
     *
     * @see     #putString(String, String, AVContext)
     * @see     #getAttributeValue(String, AVContext)
     * @see     #removeAttribute(String)
     */
    public String getString( String id );

    /**
     * Returns the <code>String</code> value of the
     * non-localized or given localized StringAttributeValue,
     * EnumAttributeValue or ReferenceAttributeValue with the specified ID.
     * For EnumAttributeValues the value returned is the external value String,
     * i.e. not the technical key (which is returned by AttributeValue.getValue()).
     *
     * @param   id
     *          the ID of the object attribute.
     *
     * @param   context
     *          an attribute value context (ignored for not localized attributes).
     *
     * @return
     *   The String value of the non-localized or given localized StringAttributeValue or ReferenceAttributeValue
     *   or the external value String for EnumerationAttributeValues with the specified ID or <code>null</code> if
     *   the attribute value does not exist.
     *
     * @see     #putString(String, String, AVContext)
     * @see     #getAttributeValue(String, AVContext)
     * @see     #removeAttribute(String)
     */
    public String getString( String id, AVContext context );

    /**
     * Puts a non-localized String value of a StringAttributeValue, ReferenceAttributeValue
     * or EnumerationAttributeValue.
     * Calling this method is equivalent to calling {@link #putString(String, String, AVContext)}
     * with a null <code>context</code> value.
     *
     * @param   id
     *          the ID of the non-localized attribute (must be not <code>null</code>).
     *
     * @param   string
     *          a String value.
     *
     * @see     #putAttributeValue(AttributeValue)
     * @see     #getString(String)
     * @see     #removeAttribute(String)
     */
    public void putString( String id, String string );

    /**
     * Puts a non-localized or localized String value of a StringAttributeValue or
     * of an EnumerationAttributeValue or ReferenceAttributeValue.
     *
     * @param   id
     *          the ID of the attribute (must be not <code>null</code>).
     *
     * @param   string
     *          a data value
     *          (can be <code>null</code> if context is <code>null</code>,
     *          or if the given attribute definition specifies an external
     *          Enumeration.
     *
     * @param   context
     *          an attribute value context (ignored for not localized attributes).
     *
     * @see     #putAttributeValue(AttributeValue)
     * @see     #getString(String, AVContext)
     * @see     #removeAttribute(String)
     */
    public void putString( String id, String string, AVContext context );

    /**
     * Returns the plain text <code>String</code> value of the
     * non-localized or localized (for the default/context locale) TextAttributeValue or StringAttributeValue with the
     * specified ID (both not possible to distinguish by getAttributeValue() as this
     * method delegates to putString for AttributeDefinitions of type TEXT, but
     * EnumMetaObjectAttribute.TEXT!!).
     * Calling this method is equivalent to calling {@link #getText(String, AVContext)} with a null
     * <code>context</code> value.
     *
     * @param   id
     *          the ID of the object attribute.
     *
     * @return
     *   the plain text String value of the non-localized or localized TextAttributeValue or StringAttributeValue
     *   with the specified ID or <code>null</code> if the attribute value does not exist.
     *
     * @see     #getText(String, AVContext)
     * @see     #putText(String, String, AVContext)
     * @see     #getAttributeValue(String, AVContext)
     */
    public String getText( String id );

    /**
     * Returns the plain text <code>String</code> value of the
     * non-localized or localized TextAttributeValue or StringAttributeValue with the specified ID.
     *
     * @param   id
     *          the ID of the object attribute.
     *
     * @param   context
     *          an attribute value context (ignored for not localized attributes).
     *
     * @return
     *   the plain text String value of the non-localized or localized TextAttributeValue or StringAttributeValue with
     *   the specified ID or <code>null</code> if the attribute value does not exist.
     *
     * @see     #getText(String)
     * @see     #putText(String, String, AVContext)
     * @see     #getAttributeValue(String, AVContext)
     */
    public String getText( String id, AVContext context );

    /**
     * Puts a non-localized text String value of a TextAttributeValue.
     * Calling this method is equivalent to calling {@link #putText(String, String, AVContext)}
     * with a null <code>context</code> value.
     *
     * @param   id
     *          the ID of the non-localized attribute (must be not <code>null</code>).
     *
     * @param   string
     *          a String value.
     *
     * @see     #getText(String)
     * @see     #putText(String, String, AVContext)
     * @see     #removeAttribute(String)
     */
    public void putText( String id, String string );

    /**
     * Puts a non-localized or localized text String value of a TextAttributeValue.
     *
     * @param   id
     *          the ID of the attribute (must be not <code>null</code>).
     *
     * @param   string
     *          a String value
     *          (can be <code>null</code> if context is <code>null</code>).
     *
     * @param   context
     *          an attribute value context (ignored for not localized attributes).
     *
     * @see     #getText(String)
     * @see     #getText(String, AVContext)
     * @see     #putText(String, String)
     * @see     #removeAttribute(String)
     */
    public void putText( String id, String string, AVContext context );

    /**
     * Removes all AttributeValues (including all localized variants) from a
     * ExtensibleObject.
     *
     * @see     #getAttributeValue(String)
     * @see     #putAttributeValue(AttributeValue)
     */
    public void removeAllAttributes();

    /**
     * Removes a collection of AttributeValues (including all localized variants) from an
     * ExtensibleObject based on their IDs.
     *
     * @param   ids
     *          a Collection of IDs (Strings).
     *
     * @see     #getAttributeValue(String)
     * @see     #putAttributeValue(AttributeValue)
     */
    public void removeAttributes( Collection<String> ids );

    /**
     * Removes an attribute (i.e. the non-localized and all localized attribute
     * values for the attribute ID) of a ExtensibleObject based on the given ID.
     * The attribute value with the given value must have been put into
     * the ExtensibleObject first.
     *
     * @param   id
     *          the ID (String) of the (localized or non-localized) value.
     *
     * @see     #getAttributeValue(String)
     * @see     #putAttributeValue(AttributeValue)
     */
    public void removeAttribute( String id );

    /**
     * Removes an attribute (i.e. the given localized attribute
     * value for the attribute ID and locale) of a ExtensibleObject based on the given ID and locale.
     * The attribute value with the given value must have been put into
     * the ExtensibleObject first.
     *
     * @param   id
     *          the ID (String) of the (localized or non-localized) value.
     *
     * @param   context
     *          an attribute value context
     *          (ignored for not localized attributes).
     *
     * @see     #getAttributeValue(String, AVContext)
     * @see     #putAttributeValue(AttributeValue)
     */
    public void removeAttribute( String id, AVContext context );

    /**
     * Returns the internal custom meta object attribute map (attributeID => attributeValue).
     *
     * @return
     *  the internal custom meta object attribute map.
     */
    public Map getCustom();

    /**
     * Returns the <code>TypeDefinition</code> of the this <code>ExtensibleObject</code>.
     *
     * @return
     *  the <code>TypeDefinition</code> of the this <code>ExtensibleObject</code>.
     *
     * @see #getTypeID
     */
    public ObjectTypeDefinition getObjectTypeDefinition();

    /**
     * Returns the type ID of this <code>ExtensibleObject</code>.
     *
     * @return  the type ID of this <code>ExtensibleObject</code>.
     *
     * @see     #getObjectTypeDefinition
     */
    public String getTypeID();

    /**
     * Returns <code>true</code> if an attribute value of the type which the passed meta-data attribute is defined for
     * exists for this <code>ExtensibleObject</code> and if for localized attributes there is a value for the default
     * locale in case of no locale existing for this <code>ExtensibleObject</code> instance.
     *
     * @param   attrDef
     *          the Object which value should be checked.
     *
     * @return  <code>true</code> if the passed ExtensibleObject contains an attribute value of the passed type.
     *
     * @see     #getValue(ObjectAttributeDefinition)
     * @see     #getValue(ObjectAttributeDefinition, AVContext)
     * @see     #isAttributeLocalized
     */
    public boolean containsValue( ObjectAttributeDefinition attrDef )
    throws MetaDataException;

    /**
     * Returns the (non-localized) value of this attribute referenced by the passed attribute id.
     * The result type of this method is exposed in the concrete subclasses of this abstract type.
     *
     * @param   attrDef
     *          the object attribute definition for which the value is wanted.
     *
     * @return
     *  the (non-localized) value of this attribute referenced by the passed attribute id.
     *
     * @throws  MetaDataException
     *          in case the value type is invalid.
     *
     * @see     #getValue(ObjectAttributeDefinition, AVContext)
     * @see     #containsValue
     */
    public Object getValue( ObjectAttributeDefinition attrDef )
    throws MetaDataException;

    /**
     * Returns the value of this attribute as char referenced by the passed attribute id
     * and locale. The result type of this method is exposed in the concrete subclasses of this abstract type.
     *
     * @param   attrDef
     *          the object attribute definition for which the value is wanted.
     *
     * @param   context
     *          an attribute value context.
     *          (may be <code>null</code> if no resolving of locale information is wanted.
     *
     * @return
     *  the localized value of this attribute as char referenced by the passed attribute id and locale.
     *
     * @throws  MetaDataException
     *          in case the value type is invalid.
     *
     * @see     #getValue(ObjectAttributeDefinition)
     * @see     #containsValue
     */
    public Object getValue( ObjectAttributeDefinition attrDef, AVContext context )
    throws MetaDataException;

    /**
     * Returns the localized value of this attribute referenced by the passed attribute id
     * and locale if a value for this locale exists, otherwise the value for the default
     * locale is returned if non-empty. The result type of this method is exposed in the concrete subclasses of this
     * abstract type.
     *
     * @param   attrDef
     *          the object attribute definition for which the value is wanted.
     *
     * @param   context
     *          an attribute value context (ignored for not localized attributes).
     *
     * @return
     *  value for localized attribute or value for default locale if localized without locale.
     *
     * @throws  MetaDataException
     */
    public Object getValueWithFallback( ObjectAttributeDefinition attrDef, AVContext context )
    throws MetaDataException;

    /**
     * Sets the value referenced by the passed attribute id. If the passed object is <code>null</code> then the
     * functionality of this method will be equivalent to <code>removeAttribute()</code> in case of non-localized
     * attributes or equivalent to <code>removeAttribute(String, AVContext)</code> in case of localized attributes.
     *
     * @param   attrDef
     *          the object attribute definition for which the value is wanted.
     *
     * @param   value
     *          the value to be stored under the passed id.
     *
     * @throws  MetaDataException
     */
    public void setValue( ObjectAttributeDefinition attrDef, Object value, AVContext context )
    throws MetaDataException;

    /**
     * Returns <code>true</code> if the passed meta-data attribute has no attribute value beside its default value
     * (creation attribute value) for this <code>ExtensibleObject</code>.
     *
     * @param   attrDef
     *          the Object which value should be checked.
     *
     * @return  <code>true</code> if the passed ExtensibleObject contains an attribute value of the passed type.
     *
     * @see     #getValue(ObjectAttributeDefinition)
     * @see     #getValue(ObjectAttributeDefinition, AVContext)
     * @see     #isAttributeLocalized
     */
    public boolean hasDefaultValue( ObjectAttributeDefinition attrDef )
    throws MetaDataException;
}
