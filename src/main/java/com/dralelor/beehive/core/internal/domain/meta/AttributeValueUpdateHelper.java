package com.dralelor.beehive.core.internal.domain.meta;

import com.dralelor.beehive.core.capi.common.Manager;
import com.dralelor.beehive.core.capi.common.NullArgumentException;
import com.dralelor.beehive.core.capi.domain.AVContext;
import com.dralelor.beehive.core.capi.domain.AVContextProvider;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.domain.ExtensibleObject;
import com.dralelor.beehive.core.capi.domain.LegacyUtils;
import com.dralelor.beehive.core.capi.domain.MarkupText;
import com.dralelor.beehive.core.capi.domain.SimpleMediaFile;
import com.dralelor.beehive.core.capi.domain.meta.MetaDataConstants;
import com.dralelor.beehive.core.capi.domain.meta.MetaDataException;
import com.dralelor.beehive.core.capi.domain.meta.MetaDataMgr;
import com.dralelor.beehive.core.capi.domain.meta.ObjectAttributeDefinition;
import com.dralelor.beehive.core.capi.domain.meta.ObjectTypeDefinition;
import com.dralelor.beehive.core.capi.localization.LocaleInformation;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.request.HttpParameter;
import com.dralelor.beehive.core.capi.request.HttpParameterMap;
import com.dralelor.beehive.core.capi.request.Request;
import com.dralelor.beehive.core.internal.mail.MailUtils;
import com.dralelor.beehive.foundation.quantity.Money;
import com.dralelor.beehive.foundation.quantity.Quantity;
import com.dralelor.beehive.foundation.quantity.StaticDateFormat;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;

/**
 * Validates and applies attribute values that arrive as HTTP parameters. A parameter name is a
 * plain attribute UUID of 26 characters (global value), attribute UUID + "_" + site UUID of 53
 * characters (site-specific value), or that plus "_SSADefault" (a flag that resets the site value
 * to the default).
 */
public class AttributeValueUpdateHelper
{

  /** Suffix of the auxiliary HTTP parameter of a field, e.g. the currency code, the unit or the time part. */
  public static final String AUX_SUFFIX = "2";

  /** Enum options value to represent the null value. */
  private static final String NONE_OPTION = "_NONE_";

  /**
   * For validating min/max pairs. The HTTP parameter named after the max field plus this suffix holds the ID of the
   * corresponding min field.
   */
  private static final String RANGE_SUFFIX = "_RANGE";

  /** suffix of site-specific field default value. */
  private static final String SSA_DEFAULT_SUFFIX = "_SSADefault";

  /**
   * Separator char for hashkey.
   */
  private static final String SEPARATOR = "_";
  /**
   * Char form of the separator, used for the index checks in the UUID format tests.
   */
  private static final char SEPARATOR_C = SEPARATOR.charAt(0);
  /**
   * GMT time zone.
   */
  protected static final TimeZone GMT = TimeZone.getTimeZone("GMT");

  /** Comparator used to sort a list of UpdateObjectType(s). */
  static final Comparator<Map.Entry<String, UpdateObjectType>> UPDATEOBJECTTYPE_COMPARATOR =
      new Comparator<Map.Entry<String, UpdateObjectType>>() {
        // Null values sort after non-null ones, so a map with null entries can still be sorted
        // without a NullPointerException.
        public int compare(Map.Entry<String, UpdateObjectType> o1, Map.Entry<String, UpdateObjectType> o2) {
          UpdateObjectType v1 = o1.getValue();
          UpdateObjectType v2 = o2.getValue();
          if (v1 == null && v2 == null) {
            return 0;
          }
          if (v1 == null) {
            return 1;
          }
          if (v2 == null) {
            return -1;
          }
          return v1.compareTo(v2);
        };
      };

  /**
   * Inner class wrapping a master logical site or custom site.
   */
  public static class UpdateObjectType implements Comparable<UpdateObjectType>
  {
    /**
     * Enum of HTTP attribute concept -- default, site-specific, and site-specific default. The declared sort order
     * determines the order in which the types are sorted.
     */
    public enum Type {
      /**
       * Sort order puts DEFAULT before SITE_SPECIFIC before SITE_SPECIFIC_DEFAULT.
       * updateAttributeValues relies on this so that global values are written before site values.
       */
      DEFAULT(0), SITE_SPECIFIC(1), SITE_SPECIFIC_DEFAULT(2);
      private final int sortOrder;

      private Type(int sortOrder) {
        this.sortOrder = sortOrder;
      }
    }

    private final Type type;
    private final String key;

    // cached
    private String uuid;
    private final Domain site;
    private AVContext ctx;
    private ObjectAttributeDefinition attrDef;

    /**
     * Creates a container with no site, as used for global attributes.
     */
    UpdateObjectType(String httpParameterName, Type type) {
      this(httpParameterName, type, null);
    }

    /**
     * The parameter name is required and becomes the sort tie-breaker and the map key. The type
     * and site may be null.
     */
    UpdateObjectType(String httpParameterName, Type type, Domain site) {
      NullArgumentException.assertArgs("UpdateObjectType", httpParameterName);
      this.key = httpParameterName;
      this.type = type;
      this.site = site;
    }

    public Type getType() {
      return this.type;
    }

    public Domain getSite() {
      return this.site;
    }

    public String getHTTPParameterName() {
      return this.key;
    }

    public ObjectAttributeDefinition getAttributeDef() {
      return attrDef;
    }

    public void setAttributeDef(ObjectAttributeDefinition def) {
      attrDef = def;
    }

    public String getUUID() {
      return this.uuid;
    }

    public void setUUID(String uuid) {
      this.uuid = uuid;
    }

    public AVContext getAttributeContext() {
      return this.ctx;
    }

    public void setAttributeContext(AVContext ctx) {
      this.ctx = ctx;
    }

    @Override
    public String toString() {
      return (this.type != null ? (this.type.toString() + " = ") : "") + this.key;
    }

    /**
     * Orders by the sort order of the type first, then by the HTTP parameter name.
     * 
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    public int compareTo(UpdateObjectType type2) {
      // Same sort order means the same type, since the orders are distinct. Ties fall back to the
      // parameter name, so the sort is deterministic. A null type on either side throws a
      // NullPointerException here.
      if (this.type == type2.type || this.type.sortOrder == type2.type.sortOrder) {
        return this.getHTTPParameterName().compareTo(type2.getHTTPParameterName());
      }
      return (this.type.sortOrder < type2.type.sortOrder) ? -1 : 1;
    }
  }

  /**
   * Reads the typed value of a global attribute, using its UUID as the parameter name.
   */
  public static Object getAttributeValue(ExtensibleObject instance, ObjectAttributeDefinition attrDef, HttpParameterMap valueMap, TimeZone timeZone) {
    return getAttributeValue(instance, attrDef.getUUID(), attrDef, valueMap, timeZone);
  }

  @SuppressWarnings("unchecked")
  private static final Object getAttributeValue(ExtensibleObject instance, String key, ObjectAttributeDefinition attrDef, HttpParameterMap valueMap, TimeZone timeZone) {

    // Throws a NullPointerException if no parameter exists under the key, because "parameter" is
    // dereferenced right away. Callers only pass keys taken from the map.
    HttpParameter parameter = valueMap.get(key);
    HttpParameter parameter2 = valueMap.get(key + AUX_SUFFIX);

    if (parameter.isEmpty()) {
      return null;
    }
    // The "_NONE_" option selects an explicit null, even when other values are sent with it.
    if (parameter.getStringValues().contains(NONE_OPTION)) {
      return null;
    }

    switch (attrDef.getValueTypeCode()) {
    case MetaDataConstants.VALUE_TYPE_HTML:
      // markup text
      return parameter.getStringValue() != null ? new MarkupText(instance.getMediaFileDomain(), parameter.getStringValue()) : null;
    case MetaDataConstants.VALUE_TYPE_DATE:
      // date
      return getDateValue(parameter.getStringValue(), null, GMT);
    case MetaDataConstants.VALUE_TYPE_IMAGE:
      // media file
      return parameter.getStringValue() != null ? new SimpleMediaFile(instance.getMediaFileDomain(), parameter.getStringValue()) : null;
    case MetaDataConstants.VALUE_TYPE_MONEY:
      // money, the auxiliary parameter holds the currency code
      BigDecimal mVal = BigDecimal.valueOf(parameter.getDoubleValue());
      if (parameter2 != null && parameter2.getStringValue() != null) {
        return new Money(parameter2.getStringValue(), mVal);
      }
      // Without a currency code the bare amount is returned, not a Money.
      return mVal;
    case MetaDataConstants.VALUE_TYPE_QUANTITY:
      // quantity, the auxiliary parameter holds the unit
      BigDecimal qVal = BigDecimal.valueOf(parameter.getDoubleValue());
      if (parameter2 != null && parameter2.getStringValue() != null) {
        return new Quantity(qVal, parameter2.getStringValue());
      }
      return qVal;
    case MetaDataConstants.VALUE_TYPE_DATETIME:
      // date and time, the auxiliary parameter holds the time
      return parameter2 != null ? getDateValue(parameter.getStringValue(), parameter2.getStringValue(), timeZone) : getDateValue(parameter.getStringValue(), null, timeZone);
    case MetaDataConstants.VALUE_TYPE_SET_OF_INT:
      Collection<Integer> i = parameter.getIntValues();
      Integer[] arrayI = i.toArray(new Integer[0]);
      return arrayI;
    case MetaDataConstants.VALUE_TYPE_SET_OF_DOUBLE:
      Collection<Double> d = parameter.getDoubleValues();
      Double[] arrayD = d.toArray(new Double[0]);
      return arrayD;
    case MetaDataConstants.VALUE_TYPE_SET_OF_STRING:
      Collection<String> s = parameter.getStringValues();
      String[] arrayS = s.toArray(new String[0]);
      return arrayS;
    case MetaDataConstants.VALUE_TYPE_ENUM_OF_INT:
        // Multi-select enums return an array of all selected values. Single-select enums return
        // one converted value.
        return attrDef.isSelectMultiple() ? parameter.getIntValues().toArray(new Integer[0]) : parameter.getValue(attrDef);
    case MetaDataConstants.VALUE_TYPE_ENUM_OF_STRING:
        return attrDef.isSelectMultiple() ? parameter.getStringValues().toArray(new String[0]) : parameter.getValue(attrDef);
    default:
      return parameter.getValue(attrDef);
    }
  }

  /**
   * Checks one submitted value against its attribute type. For a missing required auxiliary
   * parameter it answers true, not false.
   */
  @SuppressWarnings("unchecked")
  private static boolean isValidAttributeValue(String key, ObjectAttributeDefinition attrDef, HttpParameterMap valueMap, TimeZone timeZone) {

    HttpParameter param = valueMap.get(key);
    HttpParameter param2 = valueMap.get(key + AUX_SUFFIX);
    // "_NONE_" together with other values is contradictory and is rejected. On its own it is
    // replaced by a fresh, empty parameter, so the type checks below see no value.
    if (param.getStringValues().contains(NONE_OPTION)) {
      if (param.getStringValues().size() > 1) {
        return false;
      }
      else if (param.getStringValues().size() == 1) {
        param = new HttpParameter(valueMap);
      }
    }

    switch (attrDef.getValueTypeCode()) {
    case MetaDataConstants.VALUE_TYPE_INT:
    case MetaDataConstants.VALUE_TYPE_DOUBLE:
      // Integer and number values must both parse and lie inside the definition's min/max.
      return param.isValidValue(attrDef) && isInNumericValueRange(param.getValue(attrDef), attrDef);
    case MetaDataConstants.VALUE_TYPE_HTML:
      return true;
    case MetaDataConstants.VALUE_TYPE_DATE:
      return getDateValue(param.getStringValue(), null, GMT) != null;
    case MetaDataConstants.VALUE_TYPE_IMAGE:
      // Media files are not checked here and fall through to the final return true.
      break;
    case MetaDataConstants.VALUE_TYPE_MONEY:

      return param.isValidDoubleValue();

    case MetaDataConstants.VALUE_TYPE_QUANTITY:
      return param.isValidDoubleValue();
    case MetaDataConstants.VALUE_TYPE_DATETIME:
      // Without a time parameter, execution falls through into the matching check of case 13
      // below, which also finds no auxiliary parameter and ends up at true.
      if (param2 != null) {
        return getDateValue(param.getStringValue(), param2.getStringValue(), timeZone) != null;
      }

    case MetaDataConstants.VALUE_TYPE_PASSWORD:
      // the value has to match its auxiliary parameter
      if (param2 != null) {
        // Confirmation check: the value must equal its auxiliary parameter, e.g. a repeated entry.
        return param.getStringValue().equals(param2.getStringValue());
      }
      break;
    case MetaDataConstants.VALUE_TYPE_EMAIL:
      return MailUtils.validateEmailAddress(param.getStringValue());
    case MetaDataConstants.VALUE_TYPE_SET_OF_INT:
      return param.hasValidIntValues() && isInNumericValueRange(param.getIntValues(), attrDef);
    case MetaDataConstants.VALUE_TYPE_SET_OF_DOUBLE:
      return param.hasValidDoubleValues() && isInNumericValueRange(param.getDoubleValues(), attrDef);
    case MetaDataConstants.VALUE_TYPE_SET_OF_STRING:
      // do we have more constraints for string sets?
      final Collection<String> s = param.getStringValues();
      // A submitted string set must have at least one entry. A set that was not submitted counts
      // as valid.
      return param.isSubmitted() ? !s.isEmpty() : true;
    case MetaDataConstants.VALUE_TYPE_ENUM_OF_INT:
      if (attrDef.isSelectMultiple()) {
        return param.hasValidIntValues();
      }
      return param.isValidValue(attrDef);
    case MetaDataConstants.VALUE_TYPE_ENUM_OF_STRING:
      if (attrDef.isSelectMultiple()) {
        return param.isSubmitted() ? !param.getStringValues().isEmpty() : true;
      }
      return param.isValidValue(attrDef);
    default:
      return param.isValidValue(attrDef);
    }
    // Reached only by the types that break out of the switch.
    return true;

  }

  /**
   * Validates without an instance, so the mandatory site-specific default check and instance-based
   * range bounds are skipped.
   */
  public static final Map<String, UpdateObjectType> validateAttributeValues(ObjectTypeDefinition objectTypeDefinition, LocaleInformation locale, HttpParameterMap valueMap, Map<String, String> errorMap, TimeZone timeZone) {
    return validate(objectTypeDefinition, null, locale, valueMap, errorMap, timeZone);
  }

  /**
   * The instance is required here because the mandatory site-specific check asks it for an
   * existing default value.
   */
  public static final Map<String, UpdateObjectType> validateAttributeValues(ObjectTypeDefinition objectTypeDefinition, ExtensibleObject instance, LocaleInformation locale, HttpParameterMap valueMap, Map<String, String> errorMap, TimeZone timeZone) {
    NullArgumentException.assertArgs("AttributeValueUpdateHelper#validateAttributeValues", instance);
    final Map<String, UpdateObjectType> validAttrDefs = validate(objectTypeDefinition, instance, locale, valueMap, errorMap, timeZone);
    // error if a SSA is mandatory AND does NOT have a default value, when no default value is provided
    // this MUST be done here rather than the validate() above because it depends upon whether the instance has a default or NOT
    // which can't be known in the validate() function above
    for (final Map.Entry<String, UpdateObjectType> entry : validAttrDefs.entrySet()) {
      // For site-specific entries the UUID field holds the attribute UUID, which is also the
      // parameter name of the global default value.
      final String defaultKey = entry.getValue().getUUID();
      final UpdateObjectType.Type type = entry.getValue().getType();
      final ObjectAttributeDefinition attrDef = entry.getValue().getAttributeDef();
      if (type == UpdateObjectType.Type.SITE_SPECIFIC && attrDef.isMandatory() && attrDef.isSiteSpecific()) {
        // The site value is rejected only when the global default failed or was not submitted, and
        // the instance has no stored default.
        if (errorMap.containsKey(defaultKey) || !validAttrDefs.containsKey(defaultKey)) {
          if (!instance.hasDefaultValue(attrDef)) {
            errorMap.put(entry.getKey(), "InvalidDefaultValue");
          }
        }
      }
    }
    // weed out any attribute flagged as invalid above, for structural or value issues
    for (final String key : errorMap.keySet()) {
      // if any invalid value appear in the validAttrDefs, remove them; weed out
      validAttrDefs.remove(key);
    }
    // After the removal above, the returned map and the error map share no keys.
    return validAttrDefs;
  }

  /**
   * Checks every recognized parameter and sorts it into the valid map or the error map by
   * parameter name. Unrecognized names are silently skipped. Range pairs are checked last, once
   * every single value is known.
   */
  private static final Map<String, UpdateObjectType> validate(ObjectTypeDefinition objectTypeDefinition, ExtensibleObject instance, LocaleInformation locale, HttpParameterMap valueMap, Map<String, String> errorMap, TimeZone timeZone) {

    Map<String, UpdateObjectType> validAttrDefs = new HashMap<String, UpdateObjectType>();

    for (final String key : valueMap.keySet()) {

      final UpdateObjectType container = getAttributeUpdateInfo(key, locale);
      if (container == null) {
        continue;
      }
      final HttpParameter httpParameter = valueMap.get(key);
      // A site default flag only counts as an entry when checked. An unchecked or empty flag is
      // dropped with no error.
      if (container.getType() == UpdateObjectType.Type.SITE_SPECIFIC_DEFAULT) {
        // only taken if the default flag is set to "1"
        if (!httpParameter.isEmpty() && "1".equals(httpParameter.getStringValue("0"))) {
          validAttrDefs.put(key, container);
        }
        continue;
      }

      // May be null when the metadata manager knows no attribute with the UUID, which is handled
      // by the next check.
      final ObjectAttributeDefinition attrDef = container.attrDef;

      // 0. missing def
      if (attrDef == null || !attrDef.getTypeDefinition().getUUID().equals(objectTypeDefinition.getUUID())) {
        errorMap.put(key, "MissingDefinition");
        continue;
      }

      // 1. ignore fields that are readonly
      if (attrDef.isReadOnly()) {
        errorMap.put(key, "DefinitionReadOnly");
        continue;
      }
      // 2. missing values for mandatory attributes
      if (attrDef.isMandatory() && httpParameter.isEmpty()) {
        // error
        errorMap.put(key, "MissingValue");
        continue;
      }
      // 3. ignore empty values for non-mandatory attributes
      if (httpParameter.isEmpty()) {
        // Empty optional values stay valid, so updateAttributeValues can clear them.
        validAttrDefs.put(key, container);
        continue;
      }
      // 4. validate other values
      if (isValidAttributeValue(key, attrDef, valueMap, timeZone)) {
        validAttrDefs.put(key, container);
      }
      else {
        // error
        errorMap.put(key, "InvalidValue");
      } // if valid value
    } // for each key

    // validate ranges
    validateRanges(instance, locale, valueMap, validAttrDefs, errorMap, timeZone);

    return validAttrDefs;

  }

  /**
   * Pairs come from parameters named "<maxID>_RANGE" whose value is the min field's ID. When one
   * side was not submitted, it is taken from the global default entry or from the instance's
   * current value.
   */
  private static final void validateRanges(ExtensibleObject instance, LocaleInformation locale, HttpParameterMap valueMap, Map<String, UpdateObjectType> validAttrDefs, Map<String, String> errorMap, TimeZone timeZone) {

    // Note: In this implementation we assume that there are no errors found
    // on min/max values during the validation of single values.
    // Only those fields which are found with no error are included in 'validAttrDefs'.

    // validate min/max pairs
    for (final String key : valueMap.keySet()) {
      // only process the range parameters, each names one min/max pair
      if (!key.endsWith(RANGE_SUFFIX)) {
        continue;
      }
      // Throws a NullPointerException if the value is absent. Only keys present in the map are
      // used, so the value exists.
      final String minID = valueMap.get(key).getStringValue();
      final String maxID = StringUtils.substringBefore(key, RANGE_SUFFIX);

      if (StringUtils.isBlank(minID) || StringUtils.isBlank(maxID)) {
        continue;
      }

      // A pair with an already failed side is not checked again, so it gets no second error.
      if (errorMap.containsKey(minID) || errorMap.containsKey(maxID)) {
        // skip if an error has been detected previously
        continue;
      }

      // check if at least one of the fields has previously been validated
      if (validAttrDefs.containsKey(minID) || validAttrDefs.containsKey(maxID)) {

        UpdateObjectType min = validAttrDefs.get(minID);
        UpdateObjectType max = validAttrDefs.get(maxID);

        // check if min/max pair has a 'valid' reference
        if (min != null && max == null && min.getType() == UpdateObjectType.Type.SITE_SPECIFIC && isSiteSpecificUUID(maxID) == false) {
          errorMap.put(maxID, "IncompatibleValueTypeCodes");
          continue;
        }
        else if (max != null && min == null && max.getType() == UpdateObjectType.Type.SITE_SPECIFIC && isSiteSpecificUUID(minID) == false) {
          errorMap.put(minID, "IncompatibleValueTypeCodes");
          continue;
        }

        if (min != null && max != null) {

          // check if value types match
          if (max.attrDef.getValueTypeCode() != min.attrDef.getValueTypeCode()) {
            errorMap.put(minID, "IncompatibleValueTypeCodes");
            errorMap.put(maxID, "IncompatibleValueTypeCodes");
            continue;
          }

          // both, min and max have to be re-read from parameters to
          // be able to work with ranges for datetime
          final Object minValue = getAttributeValue(instance, min.key, min.attrDef, valueMap, timeZone);
          final Object maxValue = getAttributeValue(instance, max.key, max.attrDef, valueMap, timeZone);

          // check if the range is valid
          if (!validateRange(min.attrDef, minValue, maxValue)) {
            errorMap.put(minID, "InvalidRangeMinimum");
            errorMap.put(maxID, "InvalidRangeMaximum");
          }
        }
        else if (min != null) {
          // only the min was submitted; the max is taken from the default attribute or the instance
          if (min.getType() == UpdateObjectType.Type.SITE_SPECIFIC) {
            // try to find the corresponding default global attribute for the max side
            max = validAttrDefs.get(StringUtils.substringBefore(maxID, "_"));
          }
          final ObjectAttributeDefinition minDef = min.attrDef;
          // Throws a NullPointerException if maxID names no recognizable attribute, because
          // getAttributeUpdateInfo then returns null.
          final ObjectAttributeDefinition maxDef = (max != null) ? max.attrDef : getAttributeUpdateInfo(maxID, locale).attrDef;

          // check if value types match
          if (maxDef.getValueTypeCode() != minDef.getValueTypeCode()) {
            errorMap.put(maxID, "IncompatibleValueTypeCodes");
            continue;
          }

          final Object minValue = getAttributeValue(instance, min.key, minDef, valueMap, timeZone);
          Object maxValue = null;
          if (max != null) {
            // maxValue has already been validated.
            // therefore we need to read the value directly from the request
            maxValue = getAttributeValue(instance, max.key, maxDef, valueMap, timeZone);
          }
          else if (instance != null) {
            // without a submitted max the current value of the instance is used
            maxValue = instance.getValue(maxDef);
          }

          if (!validateRange(minDef, minValue, maxValue)) {
            errorMap.put(minID, "InvalidRangeMinimum");
          }
        }
        else if (max != null) {
          // only the max was submitted; the min is taken from the default attribute or the instance
          if (max.getType() == UpdateObjectType.Type.SITE_SPECIFIC) {
            // try to find the corresponding default global attribute for the min side
            min = validAttrDefs.get(StringUtils.substringBefore(minID, "_"));
          }
          // Throws a NullPointerException if minID names no recognizable attribute.
          final ObjectAttributeDefinition minDef = (min != null) ? min.attrDef : getAttributeUpdateInfo(minID, locale).attrDef;
          final ObjectAttributeDefinition maxDef = max.attrDef;
          // check if value types match
          if (maxDef.getValueTypeCode() != minDef.getValueTypeCode()) {
            errorMap.put(minID, "IncompatibleValueTypeCodes");
            continue;
          }
          Object minValue = null;
          if (min != null) {
            minValue = getAttributeValue(instance, min.key, minDef, valueMap, timeZone);
          }
          else if (instance != null) {
            minValue = instance.getValue(minDef);
          }
          final Object maxValue = getAttributeValue(instance, max.key, maxDef, valueMap, timeZone);

          if (!validateRange(maxDef, minValue, maxValue)) {
            errorMap.put(maxID, "InvalidRangeMaximum");
          }
        }
      }
    }

    // ensuring consistency of the map by removing anything that has a value in the error map
    for (final String key : errorMap.keySet()) {
      validAttrDefs.remove(key);
    }

  }

  /**
   * Collects update containers for all recognized parameters without validating them. Unchecked
   * site default flags are dropped, as in validate. Null or empty input returns an immutable empty
   * map.
   */
  public static final Map<String, UpdateObjectType> getAttributeUpdateInfos(HttpParameterMap valueMap, LocaleInformation locale) {

    if (valueMap == null || valueMap.isEmpty()) {
      return Collections.emptyMap();
    }

    final Map<String, UpdateObjectType> attributes = new HashMap<String, UpdateObjectType>();
    for (final String key : valueMap.keySet()) {
      final UpdateObjectType container = getAttributeUpdateInfo(key, locale);
      if (container == null) {
        continue;
      }
      final HttpParameter httpParameter = valueMap.get(key);
      if (container.type == UpdateObjectType.Type.SITE_SPECIFIC_DEFAULT && (httpParameter.isEmpty() || !"1".equals(httpParameter.getStringValue("0")))) {
        continue;
      }
      attributes.put(key, container);
    }
    return attributes;
  }

  /**
   * Returns a new sorted list of entries. The map itself is not reordered.
   */
  static <K, V extends Comparable<V>> List<Map.Entry<K, V>> sortByValue(final Map<K, V> map, final Comparator<Map.Entry<K, V>> comparator) {
    final List<Map.Entry<K, V>> entries = new ArrayList<Map.Entry<K, V>>(map.entrySet());
    Collections.sort(entries, comparator);
    return entries;
  }

  @SuppressWarnings("unchecked")
  private static final <T extends Manager> T getManager(final String registryName) {
    // locate and cast the desired domain manager
    return (T) NamingMgr.getInstance().lookupManager(registryName);
  }

  /**
   * Builds a container from a parameter name. Returns null for null or unrecognized names. The
   * attribute definition may be null when no attribute has the UUID.
   */
  static final UpdateObjectType getAttributeUpdateInfo(String key, final LocaleInformation locale) {
    if (key == null) {
      return null;
    }
    final DomainMgr domainMgr = getManager("DomainMgr");
    // a plain attribute UUID has 26 characters
    if (key.length() == 26) {
      // global attribute
      final UpdateObjectType container = new UpdateObjectType(key, UpdateObjectType.Type.DEFAULT);
      container.setUUID(key);
      final ObjectAttributeDefinition def = getObjectAttributeDefinition(key);
      container.setAttributeDef(def);
      final AVContext ctx = AVContextProvider.getInstance().getContext(def, locale, null);
      container.setAttributeContext(ctx);
      return container;
    }

    // else not a single global field
    // check if a site-specific default
    final boolean isSiteSpecificDefault = isSiteSpecificDefaultUUID(key);
    if (isSiteSpecificUUID(key) || isSiteSpecificDefault) {
      StringTokenizer st = new StringTokenizer(key, SEPARATOR);
      // First token is the attribute UUID, the second the site UUID. A "_SSADefault" key yields
      // the same two tokens, because the suffix forms the third token, which is ignored.
      String uuid = st.nextToken();
      final Domain site = domainMgr.getDomainByUUID(st.nextToken());
      final UpdateObjectType.Type tp = isSiteSpecificDefault ? UpdateObjectType.Type.SITE_SPECIFIC_DEFAULT : UpdateObjectType.Type.SITE_SPECIFIC;
      final UpdateObjectType container = new UpdateObjectType(key, tp, site);
      container.setUUID(uuid);
      final ObjectAttributeDefinition def = getObjectAttributeDefinition(container.getUUID());
      container.setAttributeDef(def);
      final AVContext ctx = AVContextProvider.getInstance().getContext(def, locale, container.getSite());
      container.setAttributeContext(ctx);
      return container;
    }
    else {
      return null;
    }
  }

  // attribute UUID (26) + separator + site UUID (26) + default suffix
  static final boolean isSiteSpecificDefaultUUID(String uuid) {
    // Example: 26 + 1 + 26 = 53 characters, plus the 11-character suffix, makes 64. Underscores
    // must sit exactly at index 26 and 53, and there must be no others.
    return (uuid != null && uuid.length() == 53 + SSA_DEFAULT_SUFFIX.length() && uuid.indexOf(SEPARATOR_C) == 26 && uuid.charAt(26) == SEPARATOR_C
        && uuid.lastIndexOf(SEPARATOR_C) == 53 && StringUtils.countMatches(uuid, SEPARATOR) == 2 && uuid.endsWith(SSA_DEFAULT_SUFFIX));
  }

  // attribute UUID (26) + separator + site UUID (26)
  static final boolean isSiteSpecificUUID(String uuid) {
    // Exactly one underscore, at index 26, so a 53-character key with extra separators is
    // rejected.
    return (uuid != null && uuid.length() == 53 && uuid.indexOf(SEPARATOR_C) == 26 && uuid.lastIndexOf(SEPARATOR_C) == 26);
  }

  /**
   * Only date and date-time ranges can be checked. Any other type always fails, so pairs of other
   * types are always reported as invalid ranges. A missing bound counts as open. Equal min and max
   * fail, since max must be strictly after min.
   */
  private static boolean validateRange(ObjectAttributeDefinition attrDef, Object min, Object max) {
    switch (attrDef.getValueTypeCode()) {
    case MetaDataConstants.VALUE_TYPE_DATE:
    case MetaDataConstants.VALUE_TYPE_DATETIME:
      // date and date time ranges
      return min == null || max == null || ((Date) max).after((Date) min);
    default:
      return false;
    }
  }

  /**
   * Needs a current request, because the date format comes from the request locale. Style 5 is
   * used for date plus time, style 3 for date only. A missing format or unparsable text gives
   * null.
   */
  private static Date getDateValue(String date, String time, TimeZone timeZone) {
    final Request request = Request.getCurrent();
    final LocaleInformation locale = request.getLocale();
    final StaticDateFormat format = (time != null) ? locale.getDateFormatForStyle(5, timeZone) : locale.getDateFormatForStyle(3, timeZone);
    if (format == null) {
      return null;
    }
    try {
      // Date and time are joined with a single space before parsing.
      return (time != null) ? format.parse(date + " " + time) : format.parse(date);
    }
    catch (ParseException e) {
      return null;
    }
  }

  /**
   * An unset min or max means unbounded, using infinities. Collections pass only if every element
   * is a Number in range, and an empty collection passes. Values that are neither a collection nor
   * a Number fail. Bounds are inclusive.
   */
  public static boolean isInNumericValueRange(Object value, final ObjectAttributeDefinition attrDef) {
    final double min = (attrDef.getMinValueObj() == null) ? Double.NEGATIVE_INFINITY : attrDef.getMinValue();
    final double max = (attrDef.getMaxValueObj() == null) ? Double.POSITIVE_INFINITY : attrDef.getMaxValue();
    if (value instanceof Collection<?>) {
      final Iterator<?> i = ((Collection<?>) value).iterator();
      while (i.hasNext()) {
        final Object element = i.next();
        if (element instanceof Number) {
          if (min > ((Number) element).doubleValue() || max < ((Number) element).doubleValue()) {
            return false;
          }
        }
        else {
          return false;
        }
      }
      return true;
    }
    else if (value instanceof Number) {
      return min <= ((Number) value).doubleValue() && max >= ((Number) value).doubleValue();
    }
    return false;
  }

  /**
   * Like isInNumericValueRange, but the bounds are clamped to finite limits: int limits for
   * integer types, and ±Double.MAX_VALUE for number types. Example: a max of 3e9 on an integer
   * attribute becomes 2147483647. Other types always fail.
   */
  public static boolean isInFiniteNumericValueRange(Object value, final ObjectAttributeDefinition attrDef) {
    final int typeCode = attrDef.getValueTypeCode();
    if (typeCode == MetaDataConstants.VALUE_TYPE_INT || typeCode == MetaDataConstants.VALUE_TYPE_SET_OF_INT) {
      double min = (attrDef.getMinValueObj() == null) ? Integer.MIN_VALUE : attrDef.getMinValue();
      double max = (attrDef.getMaxValueObj() == null) ? Integer.MAX_VALUE : attrDef.getMaxValue();
      // take finite ranges into consideration
      if (min < Integer.MIN_VALUE) {
        min = Integer.MIN_VALUE;
      }
      if (max > Integer.MAX_VALUE) {
        max = Integer.MAX_VALUE;
      }
      return checkNumericValueRange(value, min, max);
    }

    if (typeCode == MetaDataConstants.VALUE_TYPE_DOUBLE || typeCode == MetaDataConstants.VALUE_TYPE_SET_OF_DOUBLE) {
      // -Double.MAX_VALUE + 1 equals -Double.MAX_VALUE in double arithmetic, because 1 is far
      // below the precision at that magnitude.
      double min = (attrDef.getMinValueObj() == null) ? -Double.MAX_VALUE + 1 : attrDef.getMinValue();
      double max = (attrDef.getMaxValueObj() == null) ? Double.MAX_VALUE : attrDef.getMaxValue();
      // take finite ranges into consideration
      if (min < (-Double.MAX_VALUE + 1)) {
        min = -Double.MAX_VALUE + 1;
      }
      if (max > Double.MAX_VALUE) {
        max = Double.MAX_VALUE;
      }
      return checkNumericValueRange(value, min, max);
    }

    return false;
  }

  /**
   * Checks enum values against the defined options. The casts assume the definition is an
   * ObjectAttributeDefinitionPO, otherwise they throw a ClassCastException. A collection passes
   * for single-select attributes only if it is empty, as it fails otherwise; an empty collection
   * passes for multi-select ones.
   */
  public static boolean isInEnumValueRange(Object value, final ObjectAttributeDefinition attrDef) {
    final int typeCode = attrDef.getValueTypeCode();
    if (typeCode != MetaDataConstants.VALUE_TYPE_ENUM_OF_STRING && typeCode != MetaDataConstants.VALUE_TYPE_ENUM_OF_INT) {
      return false;
    }
    if (value instanceof Collection && !((ObjectAttributeDefinitionPO) attrDef).isSelectMultiple()) {
      return false;
    }
    final Collection<ObjectAttributeValueDefinitionPO> valueDefs = ((ObjectAttributeDefinitionPO) attrDef).getValueDefinitions();
    if (value instanceof Collection<?>) {
      //traverse collection
      for (Object element : ((Collection<?>) value)) {
        if (typeCode == MetaDataConstants.VALUE_TYPE_ENUM_OF_STRING && !checkString(valueDefs, element)) {
          return false;
        }
        if (typeCode == MetaDataConstants.VALUE_TYPE_ENUM_OF_INT && !checkInt(valueDefs, element)) {
          return false;
        }
      }
      //if any of elements were wrong - false returned at that time, all elems are ok here
      return true;
    }
    else {
      // non-collection values
      if (typeCode == MetaDataConstants.VALUE_TYPE_ENUM_OF_STRING && checkString(valueDefs, value)) {
        return true;
      }
      if (typeCode == MetaDataConstants.VALUE_TYPE_ENUM_OF_INT && checkInt(valueDefs, value)) {
        return true;
      }

      //value was not string for string outputType, not number for number outputType
      return false;
    }

  }

  private static boolean checkString(Collection<ObjectAttributeValueDefinitionPO> valueDefs, Object value) {
    if (!(value instanceof String)) {
      return false;
    }
    for (final ObjectAttributeValueDefinitionPO valueDef : valueDefs) {
      // Compares with the wrapped string value of each option. The value must be a String, exact
      // and case-sensitive.
      if (LegacyUtils.safeGet(valueDef.getStringValue()).equals(value)) {
        return true;
      }
    }
    //no value defs with LegacyUtils.safeGet(valueDef.getStringValue()).equals(value)
    return false;
  }

  private static boolean checkInt(Collection<ObjectAttributeValueDefinitionPO> valueDefs, Object value) {
    // Only Integer instances match, so a Long or String with the same digits fails.
    if (!(value instanceof Integer)) {
      return false;
    }
    for (final ObjectAttributeValueDefinitionPO valueDef : valueDefs) {
      if (valueDef.getIntValue() == ((Integer) value).intValue()) {
        return true;
      }
    }
    //no value defs with valueDef.getIntValue() == (Integer)value
    return false;
  }

  /**
   * Inclusive bounds. Every collection element must be a Number in range, and an empty collection
   * passes.
   */
  private static boolean checkNumericValueRange(Object value, double min, double max) {
    if (value instanceof Collection<?>) {
      final Iterator<?> i = ((Collection<?>) value).iterator();
      while (i.hasNext()) {
        final Object element = i.next();
        if (element instanceof Number) {
          if (min > ((Number) element).doubleValue() || max < ((Number) element).doubleValue()) {
            return false;
          }
        }
        else {
          return false;
        }
      }
      return true;
    }
    else if (value instanceof Number) {
      return min <= ((Number) value).doubleValue() && max >= ((Number) value).doubleValue();
    }
    return false;
  }

  /**
   * Writes the already validated values to the instance. A failing attribute records the exception
   * message under its parameter name and does not stop the other updates.
   */
  public static final void updateAttributeValues(ObjectTypeDefinition typeDef, LocaleInformation locale, ExtensibleObject instance, Map<String, UpdateObjectType> attributes, HttpParameterMap valueMap, TimeZone timeZone, Map<String, String> errors) throws MetaDataException {

    // sort the attributes to make sure default values are updated before site-specific ones
    List<Map.Entry<String, UpdateObjectType>> sorted = sortByValue(attributes, UPDATEOBJECTTYPE_COMPARATOR);
    for (Map.Entry<String, UpdateObjectType> entry : sorted) {
      final UpdateObjectType container = entry.getValue();
      try {
        // empty values and site-specific defaults reset the value
        if (valueMap.get(container.key).isEmpty() || container.getType() == UpdateObjectType.Type.SITE_SPECIFIC_DEFAULT) {
          instance.setValue(container.attrDef, null, container.ctx);
          continue;
        }
        final Object value = getAttributeValue(instance, container.key, container.attrDef, valueMap, timeZone);
        instance.setValue(container.attrDef, value, container.ctx);
      }
      catch (Exception ex) {
        boolean putError = true;
        if (container.getType() == UpdateObjectType.Type.SITE_SPECIFIC_DEFAULT) {
          // no error if the default box is unchecked
          putError = valueMap.get(container.key).getIntValue(1).intValue() != 0;
        }
        if (putError) {
          errors.put(container.key, ex.getMessage());
        }
      }
    }
  }

  private static final ObjectAttributeDefinition getObjectAttributeDefinition(final String uuid) {
    // locate and cast the desired manager
    final MetaDataMgr metaMgr = getManager("MetaDataMgr");
    return metaMgr.getObjectAttributeDefinition(uuid);
  }

}
