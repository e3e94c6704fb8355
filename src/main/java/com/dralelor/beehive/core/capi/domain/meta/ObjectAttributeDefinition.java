package com.dralelor.beehive.core.capi.domain.meta;

import com.dralelor.beehive.core.capi.domain.AVContext;
import com.dralelor.beehive.core.capi.domain.ExtensibleObject;
import com.dralelor.beehive.core.internal.domain.meta.AttributeDefinitionVersion;

import java.util.Collection;
import java.util.Iterator;

/**
 * Definition of an object attribute.
 *
 *
 */
public interface ObjectAttributeDefinition extends ExtensibleObject
    {
    public String getInternalDisplayName();


    public String getInternalDisplayName( AVContext context );


    public String getAttributeListIdentifier();


    public String getHTMLAttributeListIdentifier();


    public Collection getSortedValueDefinitions();


    public Iterator createSortedValueDefinitionsIterator();


    public String getValueTypeName();


    public String getAttributeStorageName();


    public String getAttributeStorageName( AttributeDefinitionVersion version );


    public String getDeclaringClassName();


    //
    // Returns if a value unit is defined and the value type supports a 
    // value unit. 
    // 
    public boolean isValueUnitDefinitionSupported();


    //
    // Returns true if the attribute type is an enumeration
    //
    public boolean isEnumValueType();


    //
    // Returns true if the attribute type is a set
    //
    public boolean isSetOfValueType();


    public boolean isQueryable();


    //
    // Returns true if the attribute is a multivalue type
    //
    public boolean isMultiValueType();


    public boolean isSelectMultiple();


    public ObjectAttributeValueDefinition getValueDefinition( Object value );


    public String getDisplayValue( Object value );


    public boolean isPreferenceAttribute();


    /**
     * Returns the id of the attribute
     *
     * @return id
     */
    public String getID();


    public String getJSSafeID();


    public String getHTMLID();


    public void setID( String id );


    /**
     * Returns the type of the managed attribute. Should be one of MetaDataConstants.VALUE_TYPE_XXX
     *
     * @return value type of the attribute
     */
    public int getValueTypeCode();


    /**
     * Returns the unique display name for the attribute
     *
     * @return display name
     */
    public String getDisplayName();


    public String getJSSafeDisplayName();


    public String getHTMLDisplayName();


    /**
     * Returns a localized display name for the attribute for the specified avContext.
     *
     * @return display name
     */
    public String getDisplayName( AVContext avContext );


    /**
     * Sets a name for the attribute for the specified avContext. Pass
     * null or an empty string to remove a display name.
     * Changes are not persisted in any way until transaction is committed.
     *
     * @param displayName display name to use
     * @param avContext avContext to set the display name for
     */
    public void setDisplayName( final String displayName, final AVContext avContext );


    /**
     * Returns the description for the attribute
     *
     * @return description
     */
    public String getDescription();


    /**
     * Returns a localized description for the attribute for the specified avContext.
     *
     * @param avContext avContext of the object to return the localized attribute value for
     * @return localized value or null if no value is found
     */
    public String getDescription( AVContext avContext );


    /**
     * Sets the passed description for the attribute and the specified avContext.
     * Empty strings and null will remove the description for the avContext
     * passed from the description fallback chain.
     *
     * @param description description to set as value for the attribute
     * @param avContext avContext of the object to set the attribute value for
     */
    public void setDescription( final String description, final AVContext avContext );


    public String getUnit();


    /**
     * Returns a localized unit for the attribute for the specified avContext.
     *
     * @param avContext  avContext of the object to return the localized attribute value for
     * @return localized unit or null if no unit is defined or an empty string
     *         if an empty string was requested for a localized unit
     */
    public String getUnit( AVContext avContext );


    /**
     * Defines a localized unit for the attribute for the specified avContext.
     * Note that the value type of the attribute must support unit definitions,
     * i.e. isValueUnitDefinitionSupported returns true.
     * Empty strings and null will remove the unit for the avContext
     * passed from the unit
     *
     * @param unit unit to use
     * @param avContext avContext to set the unit for
     */
    public void setUnit( final String unit, final AVContext avContext );


    /**
     * Returns true if this is a key attribute.
     *
     * @return true if this is a key attribute
     */
    public boolean isKey();


    /**
     * Returns true if this is a native attribute
     *
     * @return if this is a native attribute of the object
     */
    public boolean isNative();


    /**
     * Returns true if this attribute is mandatory (must be set).
     *
     * @return true if this attribute is mandatory
     */
    public boolean isMandatory();


    public void setMandatory( boolean mandatory );


    /**
     * Returns true if this attribute is a localizable attribute
     *
     * @return true if this attribute is a localizable attribute
     */
    public boolean isLocalizable();


    /**
     * Returns true if the value type of the attribute definition supports localization.
     *
     * @return true if value type supports localization
     */
    public boolean isLocalizationSupported();


    /**
     * Returns true if this attribute definition is declared as being searchable
     * by users.
     *
     * @return
     */
    public boolean isSearchable();


    /**
     * Declares if this attribute definition is declared as being searchable
     * by users.
     *
     * @param searchable
     */
    public void setSearchable( boolean searchable );


    /**
     * Returns true if this attribute definition is declared as being visible.
     *
     * @return
     */
    public boolean isVisible();


    /**
     * Declares if this attribute definition is declared as being visible.
     *
     * @param visible
     */
    public void setVisible( boolean visible );


    /**
     * Returns true if this attribute is managed externally
     *
     * @return
     */
    public boolean isExternallyManaged();


    public void setExternallyManaged( boolean externallyManaged );


    /**
     * Returns true if this attribute is defined externally
     *
     * @return
     */
    public boolean isExternallyDefined();


    public void setExternallyDefined( boolean externallyDefined );


    /**
     * Returns true if manual sorting of corresponding attributes is required
     * (e.g. set of value type)
     */
    public boolean isOrderRequired();


    /**
     * Sets if manual sorting of corresponding attributes is required (e.g. set of value type)
     */
    public void setOrderRequired( boolean orderRequired );


    public boolean isInternal();


    public void setInternal( boolean internal );


    /**
     * Returns the regular expression the value of the attribute must
     * satisfy.
     *
     * @return
     */
    public String getRegex();


    /**
     * Sets the regular expression the value of the attribute must
     * satisfy.
     *
     * @param regex
     */
    public void setRegex( String regex );


    /**
     * Returns the maximum length of the value.
     *
     * @return the maximum length
     */
    public int getFieldLength();


    /**
     * Returns the maximum length or <code>null</code>, if no max length defined.
     *
     * @return the maximum length, or <code>null</code>.
     */
    public Integer getFieldLengthObj();


    /**
     * Sets the maximum length of the value.
     *
     * @param length the maximum length
     */
    public void setFieldLength( Integer length );


    /**
     * Returns the height of the field to render this attribute in rows (for
     * instance for text area).
     *
     * @return field height
     */
    public int getFieldHeight();


    /**
     * Returns the height or <code>null</code> if no height defined.
     *
     * @return the height, or <code>null</code> if no height defined.
     */
    public Integer getFieldHeightObj();


    /**
     * Sets the field height.
     *
     * @param fieldHeight field height
     */
    public void setFieldHeight( Integer fieldHeight );


    /**
     * The column name the attribute of this definition is stored in.
     *
     * @return storage name of the attribute
     */
    public String getStorageName();


    public boolean isReadOnly();


    public boolean isValueUnitReadOnly();


    public void setValueUnitReadOnly( boolean unitReadOnly );


    /**
     * Returns <code>true</code>, if this attribute was bound to the given scope
     *
     * @param oas A scope that to search for.
     * @return <code>true</code> if the attribute was bound to the given scope
     */
    public boolean isInAttributeScopes( ObjectAttributeScope oas );


    public int getAttributeScopesCount();


    /**
     * Returns a read only iterator over all <CODE>ObjectAttributeScope</CODE> for this <CODE>ObjectAttributeDefinition</CODE>.
     *
     * @return The iterator over all attributescopes
     */
    public Iterator createAttributeScopesIterator();


    /**
     * Returns the object type definition this attribute definition is associated with.
     *
     * @return object type definition associated with
     */
    public ObjectTypeDefinition getTypeDefinition();


    public ObjectAttributeValueDefinition getDefaultValueDefinition();


    public void setDefaultValueDefinition( ObjectAttributeValueDefinition defaultValue );


    public Collection <? extends ObjectAttributeValueDefinition> getValueDefinitions();


    /**
     * Returns the minimum value of the range, defined in the metadata.
     * Only applicable for numeric value types.
     *
     * @return the minimum value. 0 if no min value is defined
     */
    public double getMinValue();


    /**
     * Returns the minimum value, used in the GUI for the input validation of the field.
     *
     * @return the value, or <code>null</code> if no min value is defined.
     */
    public Double getMinValueObj();


    /**
     * Returns the maximum value of the range, defined in the metadata.
     * Only applicable for numeric value types.
     *
     * @return the maximum value. 0 if no max value is defined
     */
    public double getMaxValue();


    /**
     * Returns the maximum value, used in the GUI for the input validation of the field.
     *
     * @return the value, or <code>null</code> if no max value is defined.
     */
    public Double getMaxValueObj();


    /**
     * Returns true, if the value range definition is supported, i.e. the the value type of the attribute supports
     * range definitions.
     *
     * @return true if the value range definition is supported
     */
    public boolean isNumericValueRangeDefinitionSupported();


    public boolean isDeprecated();


    /**
     * Returns the minimum length of the String value.
     *
     * @return the length of the string. 0 if not defined
     */
    public int getMinLength();


    public void setMinLength( Integer minLength );


    /**
     * Returns minimum length or <code>null</code>, if no min length defined.
     *
     * @return the minimum length, or <code>null</code>.
     */
    public Integer getMinLengthObj();


    /**
     * Returns scale or <code>null</code>, if no scale defined.
     *
     * @return scale
     */
    public Integer getScaleObj();


    /**
     * Sets the minimum value of the value type Double or Int.
     *
     * @param minValue the minimum value
     */
    public void setMinValue( Double minValue );


    /**
     * Sets the maximum value of the value type Double or Int.
     *
     * @param maxValue the maximum value
     */
    public void setMaxValue( Double maxValue );


    public int getScale();


    public boolean isToBeDeleted();


    public void setToBeDeleted( boolean markForDeletion );


    /**
     * Checks if this definition is compatible with a definition created with the following parameters
     *
     * @param valueType value type
     * @param mandatory mandatory
     * @param key key
     * @return true if compatible with the parameters, false otherwise
     */
    public boolean isCompatible( int valueType, boolean mandatory, boolean key );


    public boolean isSiteSpecific();


    /**
     * Throws MetaDataException when no current version can be determined.
     */
    public AttributeDefinitionVersion getCurrentVersion()
        throws MetaDataException;


    public Collection <AttributeDefinitionVersion> getAttributeDefinitionVersionsSorted();


    public boolean isObsolete( AttributeDefinitionVersion version );
    }
