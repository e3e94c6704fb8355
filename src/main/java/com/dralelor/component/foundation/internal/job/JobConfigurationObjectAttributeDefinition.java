/*
 * Presents another attribute definition under a different storage name, native flag or value type
 * code, without changing the definition it wraps. Each of the three override fields starts as
 * null, and while it is null the matching getter asks the delegate. Once a setter gives the field
 * a value, the getter returns that value instead. Every other getter and setter goes straight to
 * the delegate, so changes made through them land on the shared wrapped object. The
 * JavaScript-safe and HTML helpers are built here from this wrapper's own getters.
 */
package com.dralelor.component.foundation.internal.job;

import com.dralelor.beehive.core.capi.common.CreateException;
import com.dralelor.beehive.core.capi.common.FinderException;
import com.dralelor.beehive.core.capi.domain.AVContext;
import com.dralelor.beehive.core.capi.domain.AttributeValue;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.LegacyUtils;
import com.dralelor.beehive.core.capi.domain.MarkupText;
import com.dralelor.beehive.core.capi.domain.PersistentObject;
import com.dralelor.beehive.core.capi.domain.meta.MetaDataException;
import com.dralelor.beehive.core.capi.domain.meta.ObjectAttributeDefinition;
import com.dralelor.beehive.core.capi.domain.meta.ObjectAttributeScope;
import com.dralelor.beehive.core.capi.domain.meta.ObjectAttributeValueDefinition;
import com.dralelor.beehive.core.capi.domain.meta.ObjectTypeDefinition;
import com.dralelor.beehive.core.internal.domain.meta.AttributeDefinitionVersion;
import com.dralelor.component.foundation.capi.comment.Comment;
import com.dralelor.component.organization.capi.Organization;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * This ObjectAttributeDefinition implementation wraps a delegate
 * ObjectAttributeDefinition and allows to override its storage name,
 * native flag and value type code locally.<br/><br/>
 * 
 * All other calls, including modifications, are passed on to the delegate.
 */
public class JobConfigurationObjectAttributeDefinition implements ObjectAttributeDefinition {

    /**
     * Wrapped definition that receives every call not answered by an override field. It is
     * assigned once in the constructor and never null-checked, so a null definition makes nearly
     * every method throw a NullPointerException.
     */
    private ObjectAttributeDefinition delegate = null;
    /**
     * Local storage name override, where null means the delegate's value is used. It is read by
     * getStorageName and by the no-argument getAttributeStorageName, but not by the overload that
     * takes an AttributeDefinitionVersion.
     */
    private String storageName = null;
    /**
     * Boxed so that null can mean that no override has been set. setNative only accepts a
     * primitive boolean, so once it has been called this field cannot go back to null and isNative
     * stops asking the delegate.
     */
    private Boolean nativeFlag = null;
    /**
     * Local value type code override. Only getValueTypeCode reads it, so getValueTypeName,
     * isEnumValueType and isCompatible keep answering from the delegate's own settings.
     */
    private Integer valueTypeCode = null;
    
    /**
     * Keeps the given reference rather than a copy. Two wrappers built on the same definition
     * share every forwarded change, while each keeps its own overrides.
     */
    public JobConfigurationObjectAttributeDefinition( ObjectAttributeDefinition def ) {
        this.delegate = def;
    }
    
    @Override
    public Iterator createAttributeScopesIterator()
    {
        return delegate.createAttributeScopesIterator();
    }

    @Override
    public Iterator createSortedValueDefinitionsIterator()
    {
        return delegate.createSortedValueDefinitionsIterator();
    }

    @Override
    public int getAttributeScopesCount()
    {
        return delegate.getAttributeScopesCount();
    }

    @Override
    public String getAttributeStorageName()
    {
        // Returns the override whenever one is set. For example, after setStorageName("custom")
        // this returns "custom" whatever the delegate holds, and after setStorageNameNull(true) it
        // returns the delegate's value again.
        return storageName != null ? storageName : delegate.getAttributeStorageName();
    }

    @Override
    public String getDeclaringClassName()
    {
        return delegate.getDeclaringClassName();
    }

    @Override
    public ObjectAttributeValueDefinition getDefaultValueDefinition()
    {
        return delegate.getDefaultValueDefinition();
    }

    @Override
    public String getDescription()
    {
        return delegate.getDescription();
    }

    @Override
    public String getDescription( AVContext context )
    {
        return delegate.getDescription( context );
    }

    @Override
    public String getDisplayName()
    {
        return delegate.getDisplayName();
    }

    @Override
    public String getJSSafeDisplayName()
    {
        // The display name comes from the delegate, because there is no local display name
        // override.
        final String displayName = getDisplayName();
        // The regex replacement "\\\\'" in Java source becomes the pattern text \\', which inserts
        // a literal backslash before each single quote. For example, O'Neil becomes O\'Neil. A
        // null name is returned as null instead of being handed to replaceAll.
        return displayName == null ? null : displayName.replaceAll("'", "\\\\'");
    }

    @Override
    public String getHTMLDisplayName()
    {
        // StringEscapeUtils.escapeHtml4 returns null for null input, so a missing display name
        // gives null rather than an exception. For example, "A & B" becomes "A &amp; B".
        return StringEscapeUtils.escapeHtml4(getDisplayName());
    }

    @Override
    public String getDisplayName( AVContext context )
    {
        return delegate.getDisplayName( context );
    }

    @Override
    public String getDisplayValue( Object value )
    {
        return delegate.getDisplayValue( value );
    }

    @Override
    public int getFieldHeight()
    {
        return delegate.getFieldHeight();
    }

    @Override
    public int getFieldLength()
    {
        return delegate.getFieldLength();
    }

    @Override
    public int getMinLength()
    {
        return delegate.getMinLength();
    }

    @Override
    public String getID()
    {
        // The delegate's ID goes through LegacyUtils.safeGet before it is returned, and
        // getJSSafeID and getHTMLID both start from this result rather than from the raw delegate
        // value.
        return LegacyUtils.safeGet( delegate.getID() );
    }

    @Override
    public String getJSSafeID()
    {
        // Calls this class's getID so the escaped form matches what getID returns.
        final String id = getID();
        // Same quote escaping as getJSSafeDisplayName, and null passes through unchanged.
        return id == null ? null : id.replaceAll("'", "\\\\'");
    }

    @Override
    public String getHTMLID()
    {
        // HTML-escaped form of the ID as returned by getID, and a null ID stays null.
        return StringEscapeUtils.escapeHtml4(getID());
    }

    @Override
    public String getRegex()
    {
        // The regex is passed through LegacyUtils.safeGet, just as getID is.
        return LegacyUtils.safeGet( delegate.getRegex() );
    }

    @Override
    public Collection getSortedValueDefinitions()
    {
        return delegate.getSortedValueDefinitions();
    }

    @Override
    public String getStorageName()
    {
        // Uses the same override field as getAttributeStorageName, so the two names always agree
        // while an override is set.
        return storageName != null ? storageName : delegate.getStorageName();
    }

    @Override
    public ObjectTypeDefinition getTypeDefinition()
    {
        return delegate.getTypeDefinition();
    }

    @Override
    public String getUnit()
    {
        return delegate.getUnit();
    }

    @Override
    public String getUnit( AVContext context )
    {
        return delegate.getUnit( context );
    }

    @Override
    public ObjectAttributeValueDefinition getValueDefinition( Object value )
    {
        return delegate.getValueDefinition( value );
    }

    @Override
    public int getValueTypeCode()
    {
        // Unboxing happens only when an override is present. For example, after
        // setValueTypeCode(7) this returns 7 even if the delegate reports a different code, and
        // after setValueTypeCode(null) the delegate's code is returned again.
        return valueTypeCode != null ? valueTypeCode.intValue() : delegate.getValueTypeCode();
    }

    @Override
    public String getValueTypeName()
    {
        return delegate.getValueTypeName();
    }
    
    /**
     * @see com.dralelor.beehive.core.capi.domain.meta.ObjectAttributeDefinition#isInAttributeScopes(ObjectAttributeScope)
     */
    @Override
    public boolean isInAttributeScopes( ObjectAttributeScope anElement )
    {
        return delegate.isInAttributeScopes( anElement );
    }

    @Override
    public boolean isInternal()
    {
        return delegate.isInternal();
    }
    
    @Override
    public boolean isExternallyManaged()
    {
        return delegate.isExternallyManaged();
    }

    @Override
    public boolean isKey()
    {
        return delegate.isKey();
    }

    @Override
    public boolean isLocalizable()
    {
        return delegate.isLocalizable();
    }

    @Override
    public boolean isLocalizationSupported()
    {
        return delegate.isLocalizationSupported();
    }

    @Override
    public boolean isMandatory()
    {
        return delegate.isMandatory();
    }

    @Override
    public boolean isNative()
    {
        // A local flag wins over the delegate's flag. For example, after setNative(false) this
        // returns false even when the delegate is native.
        return nativeFlag != null ? nativeFlag.booleanValue() : delegate.isNative();
    }

    @Override
    public boolean isOrderRequired()
    {
        return delegate.isOrderRequired();
    }

    @Override
    public boolean isPreferenceAttribute()
    {
        return delegate.isPreferenceAttribute();
    }

    @Override
    public boolean isReadOnly()
    {
        return delegate.isReadOnly();
    }

    @Override
    public boolean isSearchable()
    {
        return delegate.isSearchable();
    }

    @Override
    public boolean isSelectMultiple()
    {
        return delegate.isSelectMultiple();
    }

    @Override
    public boolean isEnumValueType()
    {
        return delegate.isEnumValueType();
    }

    @Override
    public boolean isSetOfValueType()
    {
        return delegate.isSetOfValueType();
    }

    @Override
    public boolean isMultiValueType()
    {
        return delegate.isMultiValueType();
    }

    @Override
    public boolean isValueUnitDefinitionSupported()
    {
        return delegate.isValueUnitDefinitionSupported();    
    }

    @Override
    public boolean isValueUnitReadOnly()
    {
        return delegate.isValueUnitReadOnly();    
    }

    @Override
    public boolean isVisible()
    {
        return delegate.isVisible();
    }

    @Override
    public boolean isQueryable()
    {
        return delegate.isQueryable();
    }    

    @Override
    public void setDefaultValueDefinition(
            ObjectAttributeValueDefinition defaultValueDefinition )
    {
        // Forwarded setters change the wrapped definition itself, so every other holder of the
        // delegate sees the new value.
        delegate.setDefaultValueDefinition( defaultValueDefinition );
    }

    @Override
    public void setDescription( String aDescription, AVContext context )
    {
        delegate.setDescription( aDescription, context );
    }

    @Override
    public void setDisplayName( String aDisplayName, AVContext context )
    {
        delegate.setDisplayName( aDisplayName, context );
    }

    @Override
    public void setFieldHeight(Integer aValue)
    {
        delegate.setFieldHeight(aValue);
    }

    @Override
    public void setFieldLength(Integer aValue)
    {
        delegate.setFieldLength(aValue);
    }

    @Override
    public void setMinLength(Integer aValue)
    {
        delegate.setMinLength(aValue);
    }
    
    @Override
    public void setID( String aValue )
    {
        delegate.setID( aValue );
    }

    @Override
    public void setRegex( String aValue )
    {
        delegate.setRegex( aValue );
    }
    
    @Override
    public void setInternal( boolean aFlag )
    {
        delegate.setInternal( aFlag );
    }
    
    @Override
    public void setExternallyManaged( boolean aFlag )
    {
        delegate.setExternallyManaged( aFlag );
    }    
    
    @Override
    public void setMandatory( boolean aFlag )
    {
        delegate.setMandatory( aFlag );
    }
    
    public void setNative( boolean aFlag )
    {
        // Autoboxes the flag into nativeFlag and leaves the delegate's own native setting
        // untouched.
        this.nativeFlag = aFlag;
    }    
    
    @Override
    public void setOrderRequired( boolean aFlag )
    {
        delegate.setOrderRequired( aFlag );
    }    

    @Override
    public void setSearchable( boolean aFlag )
    {
        delegate.setSearchable( aFlag );
    }
    
    public void setStorageName( String aValue ) {
        // Changes only the local override. Passing null removes the override and brings back the
        // delegate's name.
        this.storageName = aValue;
    }
    
    public void setStorageNameNull( boolean aFlag ) {
        // With true the override is cleared. With false the current value is kept, so this method
        // can remove an override but never set one.
        this.storageName = aFlag ? null : storageName;
    }
    
    @Override
    public void setUnit( String aUnit, AVContext context )
    {
        delegate.setUnit( aUnit, context )        ;
    }

    public void setValueTypeCode( Integer aValue ) {
        // Passing null removes the override, and getValueTypeCode falls back to the delegate.
        this.valueTypeCode = aValue;
    }
    
    @Override
    public void setValueUnitReadOnly( boolean aFlag )
    {
        delegate.setValueUnitReadOnly( aFlag );
    }
    
    @Override
    public void setVisible( boolean aFlag )
    {
        delegate.setVisible( aFlag );
    }
    
    @Override
    public boolean containsAttribute( String aName ) {
        // The generic attribute-container methods from here on forward directly to the delegate,
        // so values stored or read through this wrapper live on the wrapped definition.
        return delegate.containsAttribute(aName);
    }

    @Override
    public Iterator createAttributeNamesIterator() {
        return delegate.createAttributeNamesIterator(); 
    }

    @Override
    public Collection<String> getAttributeNames() {
        return delegate.getAttributeNames();
    }

    @Override
    public Collection<String> getSortedAttributeNames() {
        return delegate.getSortedAttributeNames();
    }

    @Override
    public Iterator createAttributeValuesIterator() {
        return delegate.createAttributeValuesIterator();
    }

    @Override
    public Object getAttribute( String aName ) {
        // Named attribute lookups go to the delegate's attribute store and do not read the local
        // overrides. For example, a stored value named like the storage name still comes from the
        // delegate.
        return delegate.getAttribute(aName);
    }

    @Override
    public int getAttributeType( String anAttributeName ) throws FinderException {
        return delegate.getAttributeType(anAttributeName);
    }

    @Override
    public AttributeValue getAttributeValue( String aName ) {
        return delegate.getAttributeValue( aName );
    }

    @Override
    public AttributeValue getAttributeValue( String aName, AVContext context ) {
        return delegate.getAttributeValue( aName, context );
    }
    
    @Override
    public Map getCustom() {
        return delegate.getCustom();
    }

    @Override
    public Date getDate( String name ) {
        return delegate.getDate( name );
    }

    @Override
    public Double getDouble( String aName ) {
        return delegate.getDouble( aName );
    }

    @Override
    public MarkupText getHtml( String aName ) {
        return delegate.getHtml( aName );
    }

    @Override
    public Integer getInteger( String aName ) {
        return delegate.getInteger( aName );
    }

    @Override
    public Object getAttribute( String aName, AVContext context ) {
        return delegate.getAttribute( aName, context );
    }

    @Override
    public Date getDate( String name, AVContext context ) {
        return delegate.getDate( name, context );
    }

    @Override
    public Double getDouble( String aName, AVContext context ) {
        return delegate.getDouble( aName, context );
    }

    @Override
    public MarkupText getHtml( String aName, AVContext context ) {
        return delegate.getHtml( aName, context );
    }

    @Override
    public Integer getInteger( String aName, AVContext context ) {
        return delegate.getInteger( aName, context );
    }

    @Override
    public String getString( String aName, AVContext context ) {
        return delegate.getString( aName, context );
    }

    @Override
    public String getText( String aName, AVContext context ) {
        return delegate.getText( aName, context );
    }

    @Override
    public Domain getMediaFileDomain() {
        return delegate.getMediaFileDomain();
    }

    @Override
    public ObjectTypeDefinition getObjectTypeDefinition() {
        return delegate.getObjectTypeDefinition();
    }

    @Override
    public String getString( String aName ) {
        return delegate.getString( aName );
    }

    @Override
    public String getText( String aName ) {
        return delegate.getText( aName );
    }

    @Override
    public String getTypeID() {
        return delegate.getTypeID();
    }

    @Override
    public Object getValue( ObjectAttributeDefinition def ) throws MetaDataException {
        // The definition passed in is forwarded as given, so callers may pass this wrapper itself
        // and the delegate will receive the wrapper, overrides included.
        return delegate.getValue( def );
    }

    @Override
    public Object getValue( ObjectAttributeDefinition def, AVContext context ) throws MetaDataException {
        return delegate.getValue( def, context );
    }

    @Override
    public Object getValueWithFallback( ObjectAttributeDefinition def, AVContext context ) throws MetaDataException {
        return delegate.getValueWithFallback( def, context );
    }

    @Override
    public boolean isAttributeLocalized( String anAttributeName ) throws FinderException {
        return delegate.isAttributeLocalized( anAttributeName );
    }

    @Override
    public void putAttributeValue( AttributeValue value ) throws CreateException {
        // Writes are sent to the delegate, so any CreateException it throws reaches the caller
        // unchanged.
        delegate.putAttributeValue( value );
    }

    @Override
    public void putDate( String name, Date value ) {
        delegate.putDate( name, value );
    }

    @Override
    public void putDouble( String aName, Double aValue ) {
        delegate.putDouble( aName, aValue );
    }

    @Override
    public void putHtml( String aName, String aValue ) {
        delegate.putHtml( aName, aValue );
    }

    @Override
    public void putHtml( String aName, MarkupText aValue ) {
        delegate.putHtml( aName, aValue );
    }

    @Override
    public void putInteger( String aName, Integer aValue ) {
        delegate.putInteger( aName, aValue );
    }

    @Override
    public void putDate( String name, Date value, AVContext context ) {
        delegate.putDate( name, value, context );
    }

    @Override
    public void putDouble( String aName, Double aValue, AVContext context ) {
        delegate.putDouble( aName, aValue, context );
    }

    @Override
    public void putHtml( String aName, String aValue, AVContext context ) {
        delegate.putHtml( aName, aValue, context );
    }

    @Override
    public void putHtml( String aName, MarkupText aValue, AVContext context ) {
        delegate.putHtml( aName, aValue, context );
    }

    @Override
    public void putInteger( String aName, Integer aValue, AVContext context ) {
        delegate.putInteger( aName, aValue, context );
    }

    @Override
    public void putString( String aName, String aValue, AVContext context ) {
        delegate.putString( aName, aValue, context );
    }

    @Override
    public void putText( String aName, String aValue, AVContext context ) {
        delegate.putText( aName, aValue, context );
    }

    @Override
    public void putString( String aName, String aValue ) {
        delegate.putString( aName, aValue );
    }

    @Override
    public void putText( String aName, String aValue ) {
        delegate.putText( aName, aValue );
    }

    @Override
    public void removeAttribute( String aName ) {
        delegate.removeAttribute( aName );
    }

    @Override
    public void removeAttribute( String aName, AVContext context ) {
        delegate.removeAttribute( aName, context );
    }

    @Override
    public void setValue( ObjectAttributeDefinition def, Object value, AVContext context ) throws MetaDataException {
        // Writes through the delegate's own value handling, and any MetaDataException it throws
        // reaches the caller.
        delegate.setValue( def, value, context );
    }

    @Override
    public boolean hasDefaultValue( ObjectAttributeDefinition attrDef ) {
        return delegate.hasDefaultValue(attrDef);
    }

    @Override
    public Comment createComment( String authorID, String commentSubject, String commentText, int typeCode ) {
        // Comments are created and stored on the delegate, so every wrapper around the same
        // definition sees them.
        return delegate.createComment(authorID, commentSubject, commentText, typeCode);
    }

    @Override
    public Iterator createCommentIterator() {
        return delegate.createCommentIterator();
    }

    @Override
    public Iterator createCommentIterator( String authorID ) {
        return delegate.createCommentIterator(authorID);
    }

    @Override
    public Iterator createCommentIterator( int typeCode ) {
        return delegate.createCommentIterator(typeCode);
    }

    @Override
    public String getAlternativeUID() {
        return delegate.getAlternativeUID();
    }

    @Override
    public Comment getComment( String aUUID ) {
        return delegate.getComment(aUUID);
    }

    @Override
    public Date getCreationDate() {
        return delegate.getCreationDate();
    }

    @Override
    public Domain getDomain() {
        return delegate.getDomain();
    }

    @Override
    public String getDomainID() {
        return delegate.getDomainID();
    }

    @Override
    public String getFactoryName() {
        return delegate.getFactoryName();
    }

    @Override
    public Date getLastModified() {
        return delegate.getLastModified();
    }

    @Override
    public Organization getOrganization() {
        return delegate.getOrganization();
    }

    @Override
    public String getUUID() {
        // Identity such as the UUID, the domain and the dates comes from the delegate, so a
        // wrapper reports the same identity as the definition it wraps.
        return delegate.getUUID();
    }

    @Override
    public boolean isIdenticalWith( PersistentObject other ) {
        // Identity comparison is decided by the delegate. A wrapper and its delegate can therefore
        // compare as identical even though their storage name or value type code differ.
        return delegate.isIdenticalWith(other);
    }

    @Override
    public void removeComment( Comment aComment ) {
        delegate.removeComment(aComment);
    }

    @Override
    public void setCreationDate( Date aValue ) {
        delegate.setCreationDate(aValue);
    }

    @Override
    public void setDomain( Domain domain ) {
        delegate.setDomain(domain);
    }

    @Override
    public void setDomainID( String aValue ) {
        delegate.setDomainID(aValue);
    }

    @Override
    public void setLastModified( Date aValue ) {
        delegate.setLastModified(aValue);
    }

    @Override
    public String getInternalDisplayName()
    {
        return delegate.getInternalDisplayName();
    }

    @Override
    public String getInternalDisplayName( AVContext context )
    {
        return delegate.getInternalDisplayName(context);
    }

    @Override
    public String getAttributeListIdentifier()
    {
        return delegate.getAttributeListIdentifier();
    }

    @Override
    public String getHTMLAttributeListIdentifier()
    {
        // HTML-escapes the delegate's list identifier, and null stays null because escapeHtml4
        // returns null for null input.
        return StringEscapeUtils.escapeHtml4(getAttributeListIdentifier());
    }

    @Override
    public double getMaxValue()
    {
        return delegate.getMaxValue();
    }

    @Override
    public double getMinValue()
    {
        return delegate.getMinValue();
    }

    @Override
    public Integer getFieldHeightObj()
    {
        return delegate.getFieldHeightObj();
    }

    @Override
    public Integer getFieldLengthObj()
    {
        return delegate.getFieldLengthObj();
    }

    @Override
    public Integer getMinLengthObj()
    {
        return delegate.getMinLengthObj();
    }

    @Override
    public Double getMaxValueObj()
    {
        return delegate.getMaxValueObj();
    }

    @Override
    public Double getMinValueObj()
    {
        return delegate.getMinValueObj();
    }

    @Override
    public boolean isNumericValueRangeDefinitionSupported()
    {
        return delegate.isNumericValueRangeDefinitionSupported();
    }

    @Override
    public Integer getScaleObj()
    {
        return delegate.getScaleObj();
    }

    @Override
    public boolean isDeprecated()
    {
        return delegate.isDeprecated();
    }

    @Override
    public boolean isExternallyDefined()
    {
        return delegate.isExternallyDefined();
    }

    @Override
    public void setExternallyDefined( boolean flag )
    {
        delegate.setExternallyDefined(flag);
    }

    @Override
    public int getScale()
    {
        return delegate.getScale();
    }

    @Override
    public void removeAllAttributes()
    {
        delegate.removeAllAttributes();
    }

    @Override
    public void removeAttributes( Collection<String> aNames )
    {
        delegate.removeAttributes( aNames );
    }

    @Override
    public Collection<? extends AttributeValue> getAttributeValues()
    {
        return delegate.getAttributeValues();
    }

    @Override
    public Collection<? extends ObjectAttributeValueDefinition> getValueDefinitions()
    {
        return delegate.getValueDefinitions();
    }

    @Override
    public boolean isCompatible( int valueTypeCode, boolean localizable, boolean siteSpecific )
    {
        // The parameter valueTypeCode hides the override field of the same name. The caller's
        // arguments go to the delegate, and the result does not depend on any local override.
        return delegate.isCompatible(valueTypeCode, localizable, siteSpecific);
    }

    @Override
    public boolean isSiteSpecific()
    {
        return delegate.isSiteSpecific();
    }

    @Override
    public boolean isToBeDeleted()
    {
        return delegate.isToBeDeleted();
    }

    @Override
    public void setToBeDeleted( boolean aFlag )
    {
        // Marking for deletion changes the delegate, so every user of the shared definition sees
        // the flag.
        delegate.setToBeDeleted(aFlag);
    }

    @Override
    public void setMaxValue( Double aValue )
    {
        delegate.setMaxValue(aValue);
    }

    @Override
    public void setMinValue( Double aValue )
    {
        delegate.setMinValue(aValue);
    }

    @Override
    public boolean containsValue( ObjectAttributeDefinition attrDef ) throws MetaDataException
    {
        return delegate.containsValue(attrDef);
    }

    @Override
    public Collection<AttributeDefinitionVersion> getAttributeDefinitionVersionsSorted()
    {
        // Version history belongs to the delegate. None of the local overrides are stored as a
        // version.
        return delegate.getAttributeDefinitionVersionsSorted();
    }

    @Override
    public String getAttributeStorageName( AttributeDefinitionVersion version )
    {
        // Unlike the no-argument overload, this versioned lookup always asks the delegate and
        // ignores the local storageName override.
        return delegate.getAttributeStorageName(version);
    }

    @Override
    public AttributeDefinitionVersion getCurrentVersion() throws MetaDataException
    {
        // A MetaDataException from the delegate reaches the caller unchanged.
        return delegate.getCurrentVersion();
    }

    @Override
    public boolean isObsolete( AttributeDefinitionVersion version )
    {
        // Obsolescence is judged only by the delegate for the given version.
        return delegate.isObsolete(version);
    }
    
}
