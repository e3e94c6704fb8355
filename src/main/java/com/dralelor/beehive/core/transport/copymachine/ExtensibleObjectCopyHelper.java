package com.dralelor.beehive.core.transport.copymachine;

import com.dralelor.beehive.core.capi.domain.ExtensibleObject;
import com.dralelor.beehive.core.capi.domain.MarkupText;
import com.dralelor.beehive.core.capi.domain.MediaFile;
import com.dralelor.beehive.core.capi.domain.meta.MetaDataConstants;
import com.dralelor.beehive.core.capi.domain.meta.MetaDataException;
import com.dralelor.beehive.core.capi.domain.meta.ObjectAttributeDefinition;
import com.dralelor.beehive.core.capi.domain.meta.ObjectTypeDefinition;
import com.dralelor.beehive.core.capi.localization.LocaleInformation;
import com.dralelor.beehive.core.capi.request.Request;
import com.dralelor.core.locale.LocaleSupport;
import com.dralelor.core.locale.Localized;
import com.dralelor.core.transport.data.CustomProperties;
import com.dralelor.core.transport.io.impl.DateTimeFormats;
import com.google.common.base.Preconditions;

/**
 * A helper class for service-specific implementations of {@link CopyMachine} interface
 * that allows copying custom properties from {@link ExtensibleObject} instances 
 * to their client object counterparts.  
 * <p> 
 * It uses {@link ObjectTypeDefinition} and {@link ObjectAttributeDefinition} instances 
 * associated with the source objects. 
 * <p>
 * This class is used by {@link AbstractServiceCopyMachine}.
 */
public class ExtensibleObjectCopyHelper {
      
  /**
   * Absent values are skipped rather than written as null, so existing entries in c are left
   * untouched.
   */
  public void copyAttributeToCustomProperties(ExtensibleObject eo, ObjectAttributeDefinition attrDef, CustomProperties c) {
    final Object value = getTransportValue(eo, attrDef);
    
    if (value != null)
      c.customSet(attrDef.getID(), value);
  }
  
  public Object getTransportValue(ExtensibleObject eo, ObjectAttributeDefinition attrDef) {
    if (attrDef.isLocalizable()) {
      Localized<?> loc = toLocalized(eo, attrDef);
      
      // An empty Localized value is reported as null so the caller does not set a property for it.
      if (loc.size() > 0) {
        return loc;
      } else {
        return null;
      }
    }
    else {
      return toTransportValue(attrDef, eo.getValue(attrDef));
    }
  }
  
  /**
   * Transforms the localizable attribute value into a Localized instance with single
   * value for the current locale. 
   * <p>
   * Warning: This method does currently not support returning all localized values.
   * Therefore it should be ensured in the respective business layer
   * that the current request contains a valid BO locale.
   * 
   * @param eo ExtensibleObject from which custom property is going to be obtained.
   * @param attrDef
   *          Localizable attribute definition
   * @return Localized instance for current locale, never null.
   */
  public <T> Localized<T> toLocalized(ExtensibleObject eo, ObjectAttributeDefinition attrDef) {
    Preconditions.checkArgument(attrDef.isLocalizable(), "Attribute must be localizable.");
    
    Localized<T> localized = new Localized<T>();
    // Only the current request locale is supported. A null locale fails with an exception rather
    // than returning every locale.
    LocaleInformation locale = Request.getCurrent().getLocale();

    if (locale == null) {
      throw new IllegalStateException("Returning all localized values is not supported yet.");
    }
    
    // Fetch the single value (or its fallback) for the current locale from the request
    // and use the Localized DSO with only one item.
    final Object value = toTransportValue(attrDef, eo.getValueWithFallback(attrDef, locale));
    
    if (value != null) {
      localized.put(LocaleSupport.fromJava(locale.getLocaleID()), (T) value);
    }
    
    return localized;
  }

  /**
   * Maps a stored attribute value to its transport form according to the value type code. Value
   * types not listed are rejected with IllegalArgumentException.
   */
  public Object toTransportValue(ObjectAttributeDefinition attrDef, Object value) {
    
    if (value == null) {
      return value;
    }
    
    switch (attrDef.getValueTypeCode()) {
    case MetaDataConstants.VALUE_TYPE_INT:
    case MetaDataConstants.VALUE_TYPE_DOUBLE:
    case MetaDataConstants.VALUE_TYPE_STRING:
    case MetaDataConstants.VALUE_TYPE_TEXT:
    case MetaDataConstants.VALUE_TYPE_DATE:
    case MetaDataConstants.VALUE_TYPE_BOOLEAN:
    case MetaDataConstants.VALUE_TYPE_DATETIME:
    case MetaDataConstants.VALUE_TYPE_EMAIL:
    case MetaDataConstants.VALUE_TYPE_PASSWORD:
    case MetaDataConstants.VALUE_TYPE_SET_OF_INT:
    case MetaDataConstants.VALUE_TYPE_SET_OF_DOUBLE:
    case MetaDataConstants.VALUE_TYPE_SET_OF_STRING:
    case MetaDataConstants.VALUE_TYPE_ENUM_OF_INT:
    case MetaDataConstants.VALUE_TYPE_ENUM_OF_STRING:
      return value;
    case MetaDataConstants.VALUE_TYPE_HTML:
      MarkupText markup = (MarkupText) value; // currently no markup type conversion supported
      final String markupString = markup.getMarkup();
      return (markupString != null) ? markupString : null;
    case MetaDataConstants.VALUE_TYPE_IMAGE:
      MediaFile mediaFile = (MediaFile) value;
      // Passing null to getAbsImageURL produces the transport URL string. A null URL result here
      // would throw NullPointerException.
      return mediaFile.getAbsImageURL(null).toString();
    default:
      throw new IllegalArgumentException("Attribute value type '" + attrDef.getValueTypeCode() + "' not supported.");
    }
  }
  
  
  /**
   * Reverse of toTransportValue, but it accepts fewer types. Markup and media attributes are not
   * in the switch and fail with MetaDataException.
   */
  public Object toStorageValue(ObjectAttributeDefinition attrDef, 
      Object value, ExtensibleObject obj) {
        
    if (value == null) {
      return value;
    }
    
    switch (attrDef.getValueTypeCode()) {
    case MetaDataConstants.VALUE_TYPE_INT:
    case MetaDataConstants.VALUE_TYPE_DOUBLE:
    case MetaDataConstants.VALUE_TYPE_STRING:
    case MetaDataConstants.VALUE_TYPE_TEXT:
    case MetaDataConstants.VALUE_TYPE_BOOLEAN:
    case MetaDataConstants.VALUE_TYPE_EMAIL:
    case MetaDataConstants.VALUE_TYPE_PASSWORD:
    case MetaDataConstants.VALUE_TYPE_SET_OF_INT:
    case MetaDataConstants.VALUE_TYPE_SET_OF_DOUBLE:
    case MetaDataConstants.VALUE_TYPE_SET_OF_STRING:
    case MetaDataConstants.VALUE_TYPE_ENUM_OF_INT:
    case MetaDataConstants.VALUE_TYPE_ENUM_OF_STRING:
      return value;
    case MetaDataConstants.VALUE_TYPE_DATE:
    case MetaDataConstants.VALUE_TYPE_DATETIME:
      // date/time values are transported as UTC strings, with or without milliseconds
      if (!(value instanceof String)) {
        throw new MetaDataException("Invalid date/time value.");
      } else {
        final String dateString = (String) value;
        
        try {
          // A '.' after position 0 selects the millisecond pattern. For example,
          // "2010-01-01T10:00:00.123Z" is parsed with millis and "2010-01-01T10:00:00Z" with
          // seconds.
          if (dateString.indexOf('.') > 0) {
            return DateTimeFormats.UTC_PATTERN_DECODE_MILLIS.parseDateTime(dateString).toDate();
          } else {
            return DateTimeFormats.UTC_PATTERN_DECODE_SECS.parseDateTime(dateString).toDate();
          }
        } catch (IllegalArgumentException exc) {
          throw new MetaDataException("Invalid date/time format.");
        }
      }
    default:
      throw new MetaDataException("Attribute value type '" + attrDef.getValueTypeName() + "' not supported.");
    }
  }

  
  
  /**
   * Returns null when the object has no type definition. toLocalized would then fail on the null
   * attribute definition.
   */
  public ObjectAttributeDefinition getInternalAttributeDefinition(ExtensibleObject eo, String id) {
    ObjectTypeDefinition typeDef = eo.getObjectTypeDefinition();
    
    return (typeDef != null) ? typeDef.getInternalAttributeDefinition(id) : null;
  }

}
