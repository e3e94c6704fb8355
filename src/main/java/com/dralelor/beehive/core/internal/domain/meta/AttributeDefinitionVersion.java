/*
 * Persistent version record of an object attribute definition, mapped by the ORM to table
 * ATTRIBUTEDEFVERSION. Each version carries its number, a value type code, localizable and
 * site-specific flags, and a required link to its owning ObjectAttributeDefinitionPO. Every getter
 * and setter delegates to a static ORM accessor that stores the value on the given instance, so
 * the class declares no instance fields of its own. createAuditID condenses the type and flags
 * into a short string for the audit log.
 */
package com.dralelor.beehive.core.internal.domain.meta;

import com.dralelor.beehive.core.capi.domain.PersistentObjectPO;
import com.dralelor.beehive.core.capi.domain.meta.MetaDataConstants;
import com.dralelor.beehive.orm.capi.annotation.ORMAttribute;
import com.dralelor.beehive.orm.capi.annotation.ORMClass;
import com.dralelor.beehive.orm.capi.annotation.ORMForeignKey;
import com.dralelor.beehive.orm.capi.annotation.ORMRelation;
import com.dralelor.beehive.orm.capi.common.accessor.AttributeAccessor;
import com.dralelor.beehive.orm.capi.common.accessor.ToOneRelationAccessor;

import java.util.HashMap;
import java.util.Map;

/**
 * Attribute definition version.
 */
@ORMClass( factoryClass = AttributeDefinitionVersionFactory.class, tableName = "ATTRIBUTEDEFVERSION" )
public class AttributeDefinitionVersion extends PersistentObjectPO {
	
	/**
	 * Creates a String representation of the version that can be used as a value for the audit log.
	 * 
	 * @return the type and flags of this version as a map string of elements of the form key=value.
	 */
	@Override
	protected String createAuditID() {
		Map<String,String> data = new HashMap<>();
		// Each known value type code maps to a lowercase name, and any code without a case is
		// recorded as "N/A" instead of failing.
		switch (getValueTypeCode()) {
			case MetaDataConstants.VALUE_TYPE_INT:
				data.put("type","int"); 
				break;
			case MetaDataConstants.VALUE_TYPE_DOUBLE:
				data.put("type","double");
				break;
			case MetaDataConstants.VALUE_TYPE_STRING:
				data.put("type","string");
				break;
			case MetaDataConstants.VALUE_TYPE_TEXT:
				data.put("type","text");
				break;
			case MetaDataConstants.VALUE_TYPE_HTML:
				data.put("type","html");
				break;
			case MetaDataConstants.VALUE_TYPE_DATE:
				data.put("type","date");
				break;
			case MetaDataConstants.VALUE_TYPE_IMAGE:	
				data.put("type","image");
				break;
			case MetaDataConstants.VALUE_TYPE_BOOLEAN:
				data.put("type","boolean");
				break;
			case MetaDataConstants.VALUE_TYPE_DATETIME:
				data.put("type","datetime");
				break;
			case MetaDataConstants.VALUE_TYPE_EMAIL:
				data.put("type","email");
				break;
			case MetaDataConstants.VALUE_TYPE_PASSWORD:
				data.put("type","password");
				break;
			case MetaDataConstants.VALUE_TYPE_SET_OF_INT:
				data.put("type","set-of-int");
				break;
			case MetaDataConstants.VALUE_TYPE_SET_OF_DOUBLE:
				data.put("type","set-of-double");
				break;
			case MetaDataConstants.VALUE_TYPE_SET_OF_STRING:
				data.put("type","set-of-string");
				break;
			case MetaDataConstants.VALUE_TYPE_ENUM_OF_INT:
				data.put("type","enum-of-int");
				break;
			case MetaDataConstants.VALUE_TYPE_ENUM_OF_STRING:
				data.put("type","enum-of-string");
				break;
			default:
				data.put("type","N/A");
		}
		// The flags become "true" or "false" text through string concatenation with an empty
		// string.
		data.put("localizable-flag",isLocalizable()+"");
		data.put("site-specific-flag",isSiteSpecific()+"");
		// HashMap.toString renders the entries as {key=value, ...} in no fixed order. For example,
		// a non-localizable, site-specific int version may give {site-specific-flag=true,
		// type=int, localizable-flag=false}, so consumers should not rely on key order.
		return data.toString();
	}
	
	/**
	 * The owning definition's ID is kept in a 28-character column, and the relation below uses
	 * this column as its foreign key against the definition's UUID.
	 */
	@ORMAttribute( columnType = "VARCHAR(28)" )
	public static AttributeAccessor<String>  attributeDefinitionID;
	
	/**
	 * The number is required by the mapping, and getVersionNumber unboxes it directly.
	 */
	@ORMAttribute( required = true )
	public static AttributeAccessor<Integer> versionNumber;
	
	/**
	 * valueTypeCode, localizableFlag and siteSpecificFlag use the default ORM mapping with no
	 * annotation options.
	 */
	public static AttributeAccessor<Integer> valueTypeCode;
	
	public static AttributeAccessor<Boolean> localizableFlag;
	
	public static AttributeAccessor<Boolean> siteSpecificFlag;
	
	/**
	 * Required many-to-one link to the owning definition, resolved through attributeDefinitionID
	 * matching that definition's UUID; the inverse side is the definition's
	 * attributeDefinitionVersions relation.
	 */
	@ORMRelation( foreignKey = @ORMForeignKey( source = "attributeDefinitionID", target = "UUID" ), inverse = "attributeDefinitionVersions", required = true )
	public static ToOneRelationAccessor<ObjectAttributeDefinitionPO> attributeDefinition;
	
	public AttributeDefinitionVersion() {
		super();
	}
	
	public String getAttributeDefinitionID() {
		return attributeDefinitionID.get( this );
	}

	public void setAttributeDefinitionID( String aValue ) {
		attributeDefinitionID.set( this, aValue );
	}

	public int getVersionNumber() {
		return versionNumber.get( this ).intValue();
	}

	public void setVersionNumber( int aValue ) {
		versionNumber.set( this, aValue );
	}

	/**
	 * This getter reads through safeGet, unlike the others; getValueTypeCodeObj returns the boxed
	 * Integer read through get.
	 */
	public int getValueTypeCode() {
		return valueTypeCode.safeGet( this ).intValue();
	}

	public void setValueTypeCode( Integer aValue ) {
		valueTypeCode.set( this, aValue );
	}

	public Integer getValueTypeCodeObj() {
		return valueTypeCode.get(this);
	}

	/**
	 * isLocalizable and isSiteSpecific unbox the stored Boolean, so they expect the flag to have
	 * been set.
	 */
	public boolean isLocalizable() {
		return localizableFlag.get( this ).booleanValue();
	}

	public void setLocalizable( boolean aFlag) {
		localizableFlag.set( this, aFlag );
	}

	public boolean isSiteSpecific() {
		return siteSpecificFlag.get( this ).booleanValue();
	}

	public void setSiteSpecific( boolean aFlag) {
		siteSpecificFlag.set( this, aFlag );
	}
	
	public ObjectAttributeDefinitionPO getAttributeDefinition() {
		return attributeDefinition.get( this );
	}
	
	public void setAttributeDefinition( ObjectAttributeDefinitionPO instance ) {
		attributeDefinition.set( this, instance );
	}
	
}
