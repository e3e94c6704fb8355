/*
 * Synchronizes persistent metadata (type definitions, attribute scopes, attribute definitions and
 * enum value definitions) with the SystemObject, SystemAttributeGroups, SystemAttribute and
 * SystemAttributeValue annotations on the adapter API classes. buildMetaData drives the run: for
 * each annotated class it builds the type definition, then its scopes, stores the current ORM
 * transaction, builds the attribute definitions and stores again. Each sync step follows one
 * pattern: collect the existing internal records by ID into a leftover map, remove each one the
 * annotations still describe, then delete or mark whatever remains. The static builders read the
 * same annotations into lookup maps and a catalog without touching persistence.
 */
package com.dralelor.beehive.core.internal.domain.meta;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.ExtensibleObject;
import com.dralelor.beehive.core.capi.domain.ExtensibleObjectAttributeHandler;
import com.dralelor.beehive.core.capi.domain.LegacyUtils;
import com.dralelor.beehive.core.capi.domain.MarkupText;
import com.dralelor.beehive.core.capi.domain.meta.MetaDataConstants;
import com.dralelor.beehive.core.capi.domain.meta.MetaDataException;
import com.dralelor.beehive.core.capi.domain.meta.MetaDataMgr;
import com.dralelor.beehive.core.capi.domain.meta.ObjectAttributeDefinition;
import com.dralelor.beehive.core.capi.domain.meta.ObjectAttributeScope;
import com.dralelor.beehive.core.capi.domain.meta.ObjectTypeDefinition;
import com.dralelor.beehive.core.capi.localization.LocaleInformation;
import com.dralelor.beehive.core.capi.localization.LocaleMgr;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.internal.domain.AbstractCustomObjectPO;
import com.dralelor.beehive.foundation.quantity.Money;
import com.dralelor.beehive.foundation.quantity.Quantity;
import com.dralelor.beehive.orm.capi.description.ClassDescription;
import com.dralelor.beehive.orm.capi.engine.ORMEngine;
import com.dralelor.beehive.orm.capi.transaction.Transaction;
import com.dralelor.core.script.annotations.AttributeValueType;
import com.dralelor.core.script.annotations.Localized;
import com.dralelor.core.script.annotations.SystemAttribute;
import com.dralelor.core.script.annotations.SystemAttributeGroup;
import com.dralelor.core.script.annotations.SystemAttributeGroups;
import com.dralelor.core.script.annotations.SystemAttributeValue;
import com.dralelor.core.script.annotations.SystemObject;
import com.dralelor.core.script.capi.adapter.AdapterFactory;

import java.beans.Introspector;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The MetaDataBuilder creates or updates the persistent Meta Data from related system class
 * annotations.
 */
public class MetaDataBuilder
{
  /**
   * Resolved once per builder instance; every persistence call in this class goes through this
   * manager.
   */
  private final MetaDataMgr metaMgr = (MetaDataMgr)NamingMgr.getInstance().lookupManager("MetaDataMgr");

  /**
   * Assigned only by the one-argument constructor; after the no-argument constructor it stays null
   * and is passed as-is to every metaMgr call.
   */
  private Domain typeDomain;

  /**
   * determineValueType compares a getter's return type to these three classes by reference, so
   * only the exact adapter class matches, not a subclass of it.
   */
  private final Class<?> moneyClazz;
  private final Class<?> quantityClazz;
  private final Class<?> markupClazz;

  /**
   * Constructor for a Builder without a target domain.
   */
  public MetaDataBuilder() {
    this.moneyClazz = AdapterFactory.getMapping().findAdapterMapping(Money.class).getAdapterClass();
    this.quantityClazz = AdapterFactory.getMapping().findAdapterMapping(Quantity.class).getAdapterClass();
    this.markupClazz = AdapterFactory.getMapping().findAdapterMapping(MarkupText.class).getAdapterClass();
  }

  /**
   * Constructor for Builder with the ability to persist Meta Data to the given domain.
   * @param typeDomain The target Domain for the Meta Data Generation.
   */
  public MetaDataBuilder(Domain typeDomain) {
    // Chaining first sets the three adapter class fields, so a domain-bound builder resolves value
    // types exactly like an unbound one.
    this();
    this.typeDomain = typeDomain;
  }

  /**
   * Builds a map of System Object types, that correspond to their respective persistent type for attribute creation/lookup.
   * (Explanation: polymorphic types are mapped to their respective class instead of to the polymorphic type)
   * @return Map of System Object types
   */
  public static Map<String, String> buildSystemTypeMap() {
    // Keys are persistent type names and values are adapter simple names; because HashMap.put
    // overwrites, a key claimed by two classes keeps the class visited last.
    HashMap<String, String> sysTypes = new HashMap<String, String>();

    for (Class<?> clazz : AdapterFactory.getMapping().getPublicAndProtectedAPIClasses()) {
      if (clazz.isAnnotationPresent(SystemObject.class)) {
        SystemObject sysObj = clazz.getAnnotation(SystemObject.class);
        // A non-empty polymorphicName replaces the ORM class keys entirely: ormClass is not
        // registered for that class, and ormClass2 is registered only when it differs from the
        // Object.class default.
        if (sysObj.polymorphicName().length() > 0) {
          sysTypes.put(sysObj.polymorphicName(), clazz.getSimpleName());
        }
        else {
          sysTypes.put(sysObj.ormClass().getName(), clazz.getSimpleName());
          // polymorphic system objects
          if (sysObj.ormClass2() != Object.class) {
            sysTypes.put(sysObj.ormClass2().getName(), clazz.getSimpleName());
          }
        }
      }
    }
    return sysTypes;
  }

  /**
   * Builds a map of System Object types to their corresponding annotations
   * @return Map of System Object types to their respective annotations
   */
  public static Map<String, SystemObject> buildSystemObjectAnnotationMap() {
    // Keyed by simple name, so two annotated classes with the same simple name in different
    // packages collapse into one entry, the last one visited.
    HashMap<String, SystemObject> map = new HashMap<String, SystemObject>();

    for (Class<?> clazz : AdapterFactory.getMapping().getPublicAndProtectedAPIClasses()) {
      if (clazz.isAnnotationPresent(SystemObject.class)) {
        SystemObject sysObj = clazz.getAnnotation(SystemObject.class);
        map.put(clazz.getSimpleName(), sysObj);
      }
    }
    return map;
  }

  /**
   * Builds the SystemAttributeAnnotationCatalog.
   * @return the Catalog containing all collected SystemAttribute and SystemObject Annotations
   */
  public static SystemAttributeAnnotationCatalog buildSystemAttributeAnnotationCatalog() {
    // Registers, per annotated class, every get/is method carrying SystemAttribute, together with
    // the simple name of the class that declares it, so the catalog can tell own attributes from
    // inherited ones.
    SystemAttributeAnnotationCatalog catalog = new SystemAttributeAnnotationCatalog();

    for (Class<?> clazz : AdapterFactory.getMapping().getPublicAndProtectedAPIClasses()) {
      if (clazz.isAnnotationPresent(SystemObject.class)) {

        String objectClass = null;
        SystemObject sysObj = clazz.getAnnotation(SystemObject.class);
        objectClass = clazz.getSimpleName();

        // getSimpleName is empty for anonymous classes, so those are skipped; the null test never
        // matches since getSimpleName does not return null.
        if (objectClass == null || objectClass.length() == 0) {
          continue;
        }
        for (Method method : getAnnotatedMethods(clazz, SystemAttribute.class)) {
          // Inherited getters count only when the class annotation opts in with inheritAttributes;
          // otherwise only methods declared directly on this class are registered.
          if (sysObj.inheritAttributes() || method.getDeclaringClass() == clazz) {
            // Throws MetaDataException if an annotated method does not start with get or is, which
            // aborts the whole catalog build.
            String attributeID = MetaDataBuilder.extractAttributeName(method);
            SystemAttribute sysAttr = method.getAnnotation(SystemAttribute.class);
            final String declaringClass = method.getDeclaringClass().getSimpleName();
            catalog.registerSystemAttribute(objectClass, attributeID, sysAttr, declaringClass);

            final Deprecated deprecated = method.getAnnotation(Deprecated.class);
            if (deprecated != null) {
              catalog.registerAsDeprecatedAttribute(objectClass, attributeID);
            }
            // getAnnotatedMethods uses getDeclaredMethods, so private annotated getters are found
            // and flagged here rather than skipped.
            if (Modifier.isPrivate(method.getModifiers())) {
              catalog.registerAsPrivateAttribute(objectClass, attributeID);
            }
          }
        }
      }
    }

    // The custom-object adapter class is handled separately: all its annotated methods, inherited
    // ones included, are registered under its own simple name as both object class and declaring
    // class.
    Class<?> clazz = AdapterFactory.getMapping().findAdapterMapping(AbstractCustomObjectPO.class).getAdapterClass();
    for (Method method : getAnnotatedMethods(clazz, SystemAttribute.class)) {
      if (method.isAnnotationPresent(SystemAttribute.class)) {
        String attributeID = MetaDataBuilder.extractAttributeName(method);
        SystemAttribute sysAttr = method.getAnnotation(SystemAttribute.class);
        catalog.registerSystemAttribute(clazz.getSimpleName(), attributeID, sysAttr, clazz.getSimpleName());
      }
    }

    return catalog;
  }

  /**
   * Creates/updates the meta data for all SystemObject classes and deletes all meta data information for system
   * objects that are no longer defined as SystemObject class.
   * @throws com.dralelor.beehive.core.capi.domain.meta.MetaDataException In case of issues during create/update.
   */
  public void buildMetaData() {
    try {
      // Holds every existing system type definition keyed by object class; whatever is not claimed
      // by an annotated class below ends up marked for deletion.
      HashMap<String, ObjectTypeDefinition> leftover = new HashMap<String, ObjectTypeDefinition>();
      for (ObjectTypeDefinition typeDef : this.metaMgr.getSystemObjectTypeDefinitions(this.typeDomain)) {
        leftover.put(LegacyUtils.safeGet(typeDef.getObjectClass()), typeDef);
      }

      for (Class<?> clazz : AdapterFactory.getMapping().getPublicAndProtectedAPIClasses()) {
        if (clazz.isAnnotationPresent(SystemObject.class)) {
          // create/update the type definition
          SystemObject sysObj = clazz.getAnnotation(SystemObject.class);
          // Creates the type definition or updates an existing one; its object class is then
          // removed from the leftover map, which relies on the stored object class equalling the
          // adapter's simple name used as ID.
          ObjectTypeDefinition typeDef = buildTypeMetaData(clazz, clazz.getAnnotation(SystemObject.class));

          // remove existing type definitions from list for deletion
          leftover.remove(LegacyUtils.safeGet(typeDef.getObjectClass()));

          // create attribute scopes for inherited system attribute groups if necessary
          List<SystemAttributeGroup> sysgroups = new ArrayList<SystemAttributeGroup>();
          // Walks from the class up to Object and prepends each level's groups, so base-class
          // groups come first: for C extends B with C:[c1] and B:[b1,b2] the list becomes
          // [b1,b2,c1], and new scopes get positions 0, 1, 2 in that order.
          for (Class<?> thisClazz = clazz; thisClazz != null; thisClazz = thisClazz.getSuperclass()) {
            if (thisClazz.isAnnotationPresent(SystemAttributeGroups.class)) {
              sysgroups.addAll(0, Arrays.asList(thisClazz.getAnnotation(SystemAttributeGroups.class).groups()));
            }
          }
          createAttributeGroups(typeDef, sysgroups);

          // Stores the type definition and its scopes in the current transaction before the
          // attribute pass, which looks scopes up by ID when binding attributes to groups.
          _storeTransaction();

          // create/update meta data for class
          buildMetaDataForClass(typeDef, clazz, sysObj.inheritAttributes());

          // Second store per class, so the attribute definitions of each class are written before
          // the next class is processed.
          _storeTransaction();
        }
      }

      // delete no longer needed system object type definitions
      for (ObjectTypeDefinition typeDef : leftover.values()) {
        // Obsolete type definitions are only marked for deletion through the manager, not removed
        // directly.
        this.metaMgr.markToBeDeleted(typeDef);
      }
    }
    catch (Exception exc) {
      // Any failure, including a MetaDataException from the steps above, is printed to standard
      // output and rethrown wrapped, with the original as its cause.
      exc.printStackTrace(System.out);
      throw new MetaDataException("Exception during create/update of meta data.", exc);
    }
  }

    /**
   * Create/update an object type definition for a specific system (type) definition.
   * @param clazz The system class for storing dynamic attribute information
   * @param sysObj The value of the related system object annotation.
   * @return The created or updated object type definition.
   */
  public ObjectTypeDefinition buildTypeMetaData(Class<?> clazz, SystemObject sysObj)
  {
    // Warn if no ExtensibleObject
    if (!ExtensibleObject.class.isAssignableFrom(sysObj.ormClass())) {
      // A non-extensible ORM class only produces a warning; the type definition is still created
      // or updated.
      System.out.println("WARNING: '" + sysObj.ormClass().getName() + "' is not an ExtensibleObject.");
    }

    // get existing type definition or create it.
    String id = clazz.getSimpleName();

    // Type definitions are looked up by the adapter's simple name within typeDomain.
    ObjectTypeDefinitionPO typeDef = (ObjectTypeDefinitionPO)this.metaMgr.getSystemObjectTypeDefinition(this.typeDomain, id);
    // Only a missing definition is created; every property set below is overwritten on each run,
    // whether the definition is new or existing.
    if (typeDef == null) {
      // create some core values only during initial creation
      typeDef = createTypeMetaData(id, sysObj);
    }

    // An empty searchDef clears any stored search definition name to null rather than keeping the
    // previous value.
    if (sysObj.searchDef().length() > 0) {
      typeDef.setSearchDefinitionName(sysObj.searchDef());
    }
    else {
      typeDef.setSearchDefinitionName(null);
    }
    typeDef.setObjectFactoryName(sysObj.ormClass().getName());
    typeDef.setVisibleSupported(sysObj.visibleFlagSupported());
    typeDef.setOrderRequiredSupported(sysObj.orderReqFlagSupported());

    // set display names from annotations
    Localized[] names = sysObj.displayName();
    // Without annotated names one name is derived from the ID, for example "ProductVariation"
    // becomes "Product Variation", stored under the locale with ID "default" or, if that does not
    // exist, the manager's default locale.
    if (names.length == 0) {
      typeDef.setDisplayName(buildDisplayName(id), getLocale("default"));
    }
    else {
      for (int i = 0; i < names.length; i++) {
        typeDef.setDisplayName(names[i].text(), getLocale(names[i].locale()));
      }
    }

    // set description from annotations
    Localized[] descs = sysObj.description();
    // Descriptions are only written for the locales listed; with none listed, existing
    // descriptions stay as they are.
    for (int i = 0; i < descs.length; i++) {
      typeDef.setDescription(descs[i].text(), getLocale(descs[i].locale()));
    }

    AttributeValueType[] restrictedTypes = sysObj.restrictedAttributeValueTypes();
    // Each restricted value type sets the bit at its bit position, so positions 0 and 3 give 1 | 8
    // = 9; listing a type twice changes nothing because of the OR.
    int bits = 0;
    for (int i = 0; i < restrictedTypes.length; i++) {
        bits |= (int) Math.pow(2, restrictedTypes[i].getBitPosition());
    }
    typeDef.setRestrictedTypesBitmask(bits);

    return typeDef;
  }

  /**
   * Helper that creates an object type definition only with properties that are not automatically updated by
   * {@link #buildTypeMetaData(Class, SystemObject)}
   * @param id The ID of the object type definition.
   * @param sysObj The value of the related system object annotation.
   * @return The newly created object type definition.
   */
  private ObjectTypeDefinitionPO createTypeMetaData(String id, SystemObject sysObj)
  {
    // The preference flag is set only here, at first creation, so a later change to
    // preferenceContainer in the annotation is not applied to an existing definition.
    ObjectTypeDefinitionPO typeDef = (ObjectTypeDefinitionPO)this.metaMgr.createSystemObjectTypeDefinition(this.typeDomain, id);

    typeDef.setPreference(sysObj.preferenceContainer());
    return typeDef;
  }

  /**
   * Define attribute scopes for a set of attributes based on a set of system attribute group annotations.
   * @param typeDef The object type definition into which the attributes will be added.
   * @param sysgroups The set of system attribute group annotations that will translate to attribute scopes.
   */
  public void createAttributeGroups(ObjectTypeDefinition typeDef, List<SystemAttributeGroup> sysgroups)
  {
    // Only internal scopes are candidates for removal; scopes not flagged internal are never
    // touched by this method.
    HashMap<String, ObjectAttributeScope> leftover = new HashMap<String, ObjectAttributeScope>();
    for (ObjectAttributeScope scope : ((ObjectTypeDefinitionPO)typeDef).getAttributeScopes()) {
      if (scope.isInternal()) {
        leftover.put(LegacyUtils.safeGet(scope.getID()), scope);
      }
    }

    for (int i = 0; i < sysgroups.size(); i++) {
      SystemAttributeGroup sysgroup = sysgroups.get(i);
      String id = sysgroup.id();

      // An existing scope is only taken off the removal list; its position and display names are
      // not updated from the annotation.
      ObjectAttributeScope scope = this.metaMgr.getObjectAttributeScope(typeDef, id);
      if (scope == null) {
        scope = this.metaMgr.createObjectAttributeScope(typeDef, id);
        scope.setInternal(true);
        // Position is the index in the inherited-first group list, so the third group becomes 2.0.
        scope.setPosition((double)i);

        // set display names from annotation else defaults determine from scope ID
        Localized[] names = sysgroup.displayName();
        // Same default as for type names: "technicalData" becomes "Technical Data" under the
        // default locale.
        if (names.length == 0) {
          scope.setDisplayName(buildDisplayName(id), getLocale("default"));
        }
        else {
          for (int j = 0; j < names.length; j++) {
            scope.setDisplayName(names[j].text(), getLocale(names[j].locale()));
          }
        }

      }
      else {
        // Removal uses the stored scope ID, which is expected to equal the annotation group ID
        // looked up above.
        leftover.remove(LegacyUtils.safeGet(scope.getID()));
      }
    }
    for (ObjectAttributeScope scope : leftover.values()) {
      // Unlike obsolete types and attributes, obsolete internal scopes are removed directly rather
      // than marked for deletion.
      this.metaMgr.remove(scope);
    }
  }

  /**
   * Create/update the dynamic attribute definitions for system attributes.
   * Triggers the lower level creation.
   *
   * @param typeDef Object type definition into which attributes are putted.
   * @param clazz System class for storing dynamic attribute information
   * @param inherit Indicates if the attributes are inherited or not.
   */
  public void buildMetaDataForClass(ObjectTypeDefinition typeDef, Class<?> clazz, boolean inherit)
  {
    // Only internal attribute definitions are candidates for deletion, so attributes without the
    // internal flag survive every run.
    HashMap<String, ObjectAttributeDefinition> leftover = new HashMap<String, ObjectAttributeDefinition>();
    for (ObjectAttributeDefinition attrDef : typeDef.getSortedAttributeDefinitions()) {
      if (attrDef.isInternal()) {
        leftover.put(LegacyUtils.safeGet(attrDef.getID()), attrDef);
      }
    }

    // build attribute definitions
    for (Method method : getAnnotatedMethods(clazz, SystemAttribute.class)) {
      // With inherit false only methods declared directly on clazz produce attributes, matching
      // the rule used by the catalog builder.
      if (inherit || method.getDeclaringClass() == clazz) {
        String id = MetaDataBuilder.extractAttributeName(method);
        // The ID is dropped from the leftover map before building, so an existing attribute is
        // kept even if buildAttributeDef then throws and aborts the run.
        leftover.remove(id);
        buildAttributeDef(typeDef, method);
      }
    }

    // delete not any longer used attributes
    for (ObjectAttributeDefinition attrDef : leftover.values()) {
      // Attributes whose getter or annotation disappeared are marked for deletion rather than
      // removed directly.
      this.metaMgr.markToBeDeleted(attrDef);
    }
  }

  /**
   * Create or update persistent meta data for a specific attribute.
   * @param typeDef Object type definition with the attribute.
   * @param method Method annotated as System Attribute.
   */
  public void buildAttributeDef(ObjectTypeDefinition typeDef, Method method)
  {
    String id = MetaDataBuilder.extractAttributeName(method);
    SystemAttribute sysAttr = method.getAnnotation(SystemAttribute.class);

    // The value type comes from the getter's return type, refined by the annotation's type name; a
    // type not allowed by the type definition aborts before anything is created or changed.
    int valueTypeCode = determineValueType(method.getReturnType(), sysAttr.type());
    if (!typeDef.isAttributeTypeAllowed(valueTypeCode)) {
      String typeName = MetaDataConstants.getValueTypeNameByTypeCode(valueTypeCode);
      throw new MetaDataException("Unsupported value type for object attribute '" + id + "': '" + typeName + "'.");
    }

    // An existing internal definition is updated in place; only a missing one is created.
    ObjectAttributeDefinitionPO attrDef = (ObjectAttributeDefinitionPO)
    this.metaMgr.getObjectInternalAttributeDefinition(typeDef, id);
    if (attrDef == null) {
      attrDef = createAttributeDef(typeDef, method, id, sysAttr);
    }
    else { // handle value type change
      // Carries over changes of value type, localizable and site-specific flags to the existing
      // definition.
      attrDef.updateVersion(valueTypeCode,
                            sysAttr.localizable(),
                            sysAttr.siteSpecific());
    }

    // create/delete enum value definitions
    buildAttributeValueDefs(attrDef, sysAttr.values());

    // update the remaining persistent attribute meta data
    attrDef.setMandatory(sysAttr.mandatory());
    // Mandatory, read-only unit and key flags are copied from the annotation on every run, so the
    // annotation always overrides stored values.
    attrDef.setValueUnitReadOnly(sysAttr.valueUnitReadOnly());
    attrDef.setKey(sysAttr.key());

    // The first two checks only print warnings; the third also throws when no attribute handler
    // exists for a native, non-queryable attribute's value type.
    validateObjectTypeDefinition(typeDef);
    validateQueryableObjectAttributeDefinition(attrDef);
    validateNoneQueryableObjectAttributeDefinition(attrDef, sysAttr, method);

    // Scale accepts 0 (only negative values are ignored), while field height and length must be
    // positive; an ignored value leaves the stored setting unchanged.
    if (attrDef.isScaleDefinitionSupported() && sysAttr.scale() >= 0) {
      attrDef.setScale(sysAttr.scale());
    }
    if (attrDef.isFieldHeightDefinitionSupported() && sysAttr.fieldHeight() > 0) {
      attrDef.setFieldHeight(sysAttr.fieldHeight());
    }
    if (attrDef.isFieldLengthDefinitionSupported() && sysAttr.fieldLength() > 0) {
      attrDef.setFieldLength(sysAttr.fieldLength());
    }
    if (attrDef.isNumericValueRangeDefinitionSupported()) {
      // A valid range first resets both bounds and then sets only the non-NaN ones: min NaN and
      // max 100 gives no minimum and a maximum of 100; an invalid range such as 5 to 5 only warns
      // and keeps the stored bounds.
      if (isValidNumericValueRange(sysAttr.minValue(), sysAttr.maxValue())) {
        attrDef.setMinValue(null);
        attrDef.setMaxValue(null);

        if (!Double.isNaN(sysAttr.minValue())) {
          attrDef.setMinValue(sysAttr.minValue());
        }
        if (!Double.isNaN(sysAttr.maxValue())) {
          attrDef.setMaxValue(sysAttr.maxValue());
        }
      }
      else {
        System.out.println(" WARNING: Attribute definition '"
                                   + LegacyUtils.safeGet(attrDef.getID()) + "' of '"
                                   + LegacyUtils.safeGet(typeDef.getObjectClass())
                                   + "' specifies invalid numeric value range."
                                   + " <min-value> is larger or equal than <max-value>.");
      }
    }

    // set display unit from annotation
    Localized[] units = sysAttr.unit();
    // Units are written only for the locales listed; without any, the stored units stay.
    for (int j = 0; j < units.length; j++) {
      attrDef.setUnit(units[j].text(), getLocale(units[j].locale()));
    }

    // bind to new group if specified
    String groupId = sysAttr.group();
    // Binding happens only when a group ID is given and a scope with that ID exists; an unknown
    // group ID is ignored without a message.
    if (groupId.length() > 0) {
      ObjectAttributeScope newGroup = this.metaMgr.getObjectAttributeScope(typeDef, groupId);
      if (newGroup != null) {
        boolean found = false;

        // Scans the scopes already bound to the attribute so it is not bound to the same scope
        // twice; bindings to other scopes are never removed here.
        for (@SuppressWarnings("unchecked")
             Iterator<ObjectAttributeScopePO> groups = attrDef.createAttributeScopesIterator(); groups.hasNext(); ) {
          ObjectAttributeScope group = groups.next();
          if (group.equals(newGroup)) {
            found = true;
            break;
          }
        }

        if (!found) {
            this.metaMgr.bind(newGroup, attrDef, sysAttr.position());
        }
      }
    }
  }

  /**
   * NaN means an unset bound and is replaced by the matching infinity, so both unset gives
   * negative infinity below positive infinity (valid), while equal bounds such as 10 and 10 are
   * invalid.
   */
  private static boolean isValidNumericValueRange(Double min, Double max)
  {
    min = Double.isNaN(min) ? Double.NEGATIVE_INFINITY : min;
    max = Double.isNaN(max) ? Double.POSITIVE_INFINITY : max;
    return (min < max);
  }

  private void validateObjectTypeDefinition(ObjectTypeDefinition typeDef)
  {
    // The object factory name was set to the ORM class name in buildTypeMetaData; a missing ORM
    // description only produces a warning.
    ClassDescription cd = ORMEngine.getInstance().getDescriptionManager().getClassDescription(LegacyUtils.safeGet(typeDef.getObjectFactoryName()));
    if (cd == null) {
      System.out.println("WARNING: No matching ORM class for '"
                                 + LegacyUtils.safeGet(typeDef.getObjectType()) + "'");
    }
  }

  private void validateQueryableObjectAttributeDefinition(ObjectAttributeDefinition attrDef)
  {
    // ignore dynamic attributes
    if (!attrDef.isNative()) {
      return;
    }

    // ignore non-queryable attributes
    if (!((ObjectAttributeDefinitionPO)attrDef).isQueryable()) {
      return;
    }

    ObjectTypeDefinition typeDef = attrDef.getTypeDefinition();

    ClassDescription cd = ORMEngine.getInstance().getDescriptionManager().getClassDescription(LegacyUtils.safeGet(typeDef.getObjectFactoryName()));
    // The expected ORM attribute name is derived from the storage name and the value type code,
    // and its absence only produces a warning.
    String ormAttr = MetaDataConstants.getORMAttributeName(attrDef.getStorageName(), attrDef.getValueTypeCode());
    if (cd.getAttributeDescription(ormAttr) == null) {
      System.out.println(" WARNING: No matching ORM attribute for queryable attribute definition '"
          + LegacyUtils.safeGet(attrDef.getID()) + "' stored in '" + attrDef.getStorageName() + "' of '" + LegacyUtils.safeGet(typeDef.getObjectClass()) + "'. "
          + (attrDef.isLocalizable() ? "Hint 'localizable', but 'native=true'." : ""));
    }
  }

  @SuppressWarnings("unchecked")
  private void validateNoneQueryableObjectAttributeDefinition(ObjectAttributeDefinition attrDef, SystemAttribute sysAttr, Method method)
  {
    // ignore dynamic attributes
    if (!attrDef.isNative()) { return; }

    if (((ObjectAttributeDefinitionPO)attrDef).isQueryable()) {
      return;
    }

    // Recomputes the value type from the getter and annotation, the same way buildAttributeDef
    // did, to select the attribute handler.
    final int valueTypeCode = determineValueType(method.getReturnType(), sysAttr.type());

    ExtensibleObjectAttributeHandler handler = ExtensibleObjectAttributeHandler.getExtensibleObjectAttributeHandler(valueTypeCode);
    if (handler == null) {
      throw new MetaDataException("Unsupported value type for object attribute '" + LegacyUtils.safeGet(attrDef.getID()) + "'.");
    }

    ObjectTypeDefinition typeDef = attrDef.getTypeDefinition();

    ClassDescription cd = ORMEngine.getInstance().getDescriptionManager().getClassDescription(LegacyUtils.safeGet(typeDef.getObjectFactoryName()));
    // A getter is always required in the persistent class; setters are only checked when the
    // annotation does not mark the attribute read-only, and both checks only warn.
    if (handler.getInternalGetMethod(attrDef, cd.getPersistentClass(), true) == null) {
      System.out.println(" WARNING: No matching GET/IS method for non-queryable attribute '"
                                 + LegacyUtils.safeGet(attrDef.getID()) + "' of '" + LegacyUtils.safeGet(typeDef.getObjectClass()) + "' "
                                 + "found in related ORM object '" + LegacyUtils.safeGet(typeDef.getObjectFactoryName()) + "'. ");
    }
    if (!sysAttr.readOnly()) {
      if (handler.getInternalSetMethods(attrDef, cd.getPersistentClass(), true).isEmpty()) {
        System.out.println(" WARNING: No matching SET method for non-queryable attribute '"
                                   + LegacyUtils.safeGet(attrDef.getID()) + "' of '" + LegacyUtils.safeGet(typeDef.getObjectClass()) + "' "
                                   + "found in related ORM object '" + LegacyUtils.safeGet(typeDef.getObjectFactoryName()) + "'. ");
      }
    }
  }

  private ObjectAttributeDefinitionPO createAttributeDef(ObjectTypeDefinition typeDef, Method method, String id, SystemAttribute sysAttr)
  {
    // Repeats the allowed-type check because this method can be reached with any typeDef, not only
    // through buildAttributeDef.
    int valueTypeCode = determineValueType(method.getReturnType(), sysAttr.type());
    if (!typeDef.isAttributeTypeAllowed(valueTypeCode)) {
      String typeName = MetaDataConstants.getValueTypeNameByTypeCode(valueTypeCode);
      throw new MetaDataException("Unsupported value type for object attribute '" + id + "': '" + typeName + "'.");
    }

    // New definitions are always created as INTERNAL, which is what makes them candidates for
    // later deletion in buildMetaDataForClass.
    ObjectAttributeDefinitionPO attrDef = (ObjectAttributeDefinitionPO)
    this.metaMgr.createObjectAttributeDefinition(typeDef,
                                                 id,
                                                 valueTypeCode,
                                                 sysAttr.localizable(),
                                                 sysAttr.siteSpecific(),
                                                 MetaDataConstants.AttributeType.INTERNAL);

    // defaults determined from type
    if (attrDef.isFieldHeightDefinitionSupported() && sysAttr.fieldHeight() > 0) {
      attrDef.setFieldHeight(sysAttr.fieldHeight());
    }

    if (attrDef.isFieldLengthDefinitionSupported() && sysAttr.fieldLength() > 0) {
      attrDef.setFieldLength(sysAttr.fieldLength());
    }

    return attrDef;
  }

  /**
   * Creates enum definitions for the matching attribute definition. Updates only if the value definition list is
   * empty or immutable.
   * @param attrDef Object attribute definition which may get new allowed value definitions.
   * @param sysValues Allowed value definition collected from annotation.
   */
  private void buildAttributeValueDefs(ObjectAttributeDefinitionPO attrDef, SystemAttributeValue[] sysValues)
  {
    // no enum type, no related value definitions, ignore values.
    if (sysValues.length == 0) return;
    // Nothing happens when the annotation lists no values or the attribute is neither an enum nor
    // a preference attribute, so existing value definitions stay untouched.
    if (!attrDef.isEnumValueType() && !attrDef.isPreferenceAttribute()) return;

    // Existing value definitions keyed by ID; those not matched by an annotation value are removed
    // at the end.
    HashMap<String, ObjectAttributeValueDefinitionPO> leftover = new HashMap<String, ObjectAttributeValueDefinitionPO>();
    for (ObjectAttributeValueDefinitionPO valueDef : attrDef.getValueDefinitions()) {
      leftover.put(LegacyUtils.safeGet(valueDef.getID()), valueDef);
    }

    // prevent value lists modifications for existing value definitions
    if (leftover.size() > 0 && !attrDef.isImmutableValueList()) { return; }

    // Reached only when no value definitions exist yet or the list is immutable, so a non-empty
    // editable list is seeded once and never overwritten.
    for (int i = 0; i < sysValues.length; i++) {
      String strValue = sysValues[i].value();
      Object value;

      // The annotation string is parsed according to the attribute's value type; Integer.valueOf
      // and Double.valueOf throw on non-numeric text, while Boolean.valueOf yields false for
      // anything but "true" in any case.
      switch (attrDef.getValueTypeCode()) {
        case MetaDataConstants.VALUE_TYPE_INT: // use ints for both
        case MetaDataConstants.VALUE_TYPE_ENUM_OF_INT:
          value = Integer.valueOf(strValue);
          break;
        case MetaDataConstants.VALUE_TYPE_DOUBLE:
          value = Double.valueOf(strValue);
          break;
        case MetaDataConstants.VALUE_TYPE_BOOLEAN:
          value = Boolean.valueOf(strValue);
          break;
        default:
          value = strValue;
          break;
      }

      // Matches an existing definition whose ID equals the parsed value's string form, so for a
      // double attribute the annotation value "1" is looked up as "1.0".
      ObjectAttributeValueDefinitionPO valueDef = leftover.get(value.toString());
      if (valueDef == null) {
        valueDef = (ObjectAttributeValueDefinitionPO)this.metaMgr.createObjectAttributeValueDefinition(attrDef, value);
      }

      // If several values are flagged as default, the last one in annotation order wins.
      if (sysValues[i].defaultValue()) {
        attrDef.setDefaultValueDefinition(valueDef);
      }

      Localized[] names = sysValues[i].displayName();
      if (names.length != 0) {
        for (int j = 0; j < names.length; j++) {
          valueDef.setDisplayValue(names[j].text(), getLocale(names[j].locale()));
        }
      }
      // Removal uses the ID of the matched or newly created definition, so created values are
      // never removed in the cleanup below.
      leftover.remove(LegacyUtils.safeGet(valueDef.getID()));
    }
    for (ObjectAttributeValueDefinitionPO existing : leftover.values()) {
      // Obsolete value definitions are removed directly on the definition object rather than
      // through the manager.
      existing.remove();
    }
  }

  private void _storeTransaction()
  {
    // Stores the pending changes of whatever transaction is current at call time.
    Transaction tx = ORMEngine.getInstance().getTransactionManager().getCurrentTransaction();
    tx.store();
  }

  /**
   * Builds a internal attribute name out of annotated get()/is() method.
   * @param method 1st parameter.
   * @return Internal attribute name.
   */
  private static String extractAttributeName(Method method) {
    // Only the prefix is checked: "getProductName" gives "productName", "isActive" gives "active",
    // "getURL" keeps "URL" because decapitalize leaves names starting with two capitals unchanged,
    // and "issue" gives "sue".
    String name = method.getName();
    if (name.startsWith("get")) {
      return Introspector.decapitalize(name.substring(3));
    }
    if (name.startsWith("is")) {
      return Introspector.decapitalize(name.substring(2));
    }
    throw new MetaDataException("None get()/is() method declared as system attribute.");
  }

  /**
   * Builds a human readable display name out of a given template by inserting whitespace between case transitions.
   * @param name The template to build the name out of.
   * @return The new display name.
   */
  protected static String buildDisplayName(String name)
  {
    // The first character is upper-cased and a space is inserted only on a lower-to-upper
    // transition: "productVariation" gives "Product Variation", "URLPath" stays "URLPath", and
    // "item2Name" gives "Item2 Name"; an empty name throws StringIndexOutOfBoundsException.
    StringBuilder sb = new StringBuilder();
    sb.append(Character.toUpperCase(name.charAt(0)));
    boolean lastUp = Character.isUpperCase(name.charAt(0));
    for (int i = 1; i < name.length(); i++) {
      boolean nextUp = Character.isUpperCase(name.charAt(i));
      if (!lastUp && nextUp) {
        sb.append(' ');
      }
      sb.append(name.charAt(i));
      lastUp = nextUp;
    }
    return sb.toString();
  }

  private int determineValueType(Class<?> returnType, String annotationType)
  {
    // For int and Integer an empty or null annotation type means plain int; only the int-enum type
    // name refines it, and any other name throws.
    if ((returnType == int.class) || (returnType == Integer.class)) {
      if ((annotationType == null) || (annotationType.length() == 0) || annotationType.equals(MetaDataConstants.getValueTypeNameByTypeCode(MetaDataConstants.VALUE_TYPE_INT))) {
        return MetaDataConstants.VALUE_TYPE_INT;
      }

      if (annotationType.equals(MetaDataConstants.getValueTypeNameByTypeCode(MetaDataConstants.VALUE_TYPE_ENUM_OF_INT))) {
        return MetaDataConstants.VALUE_TYPE_ENUM_OF_INT;
      }
      throw new MetaDataException("Unknown type '" + annotationType + "' for meta data attribute.");
    }

    // double and boolean getters ignore the annotation type entirely.
    if ((returnType == double.class) || (returnType == Double.class)) {
      return MetaDataConstants.VALUE_TYPE_DOUBLE;
    }

    if ((returnType == boolean.class) || (returnType == Boolean.class)) {
      return MetaDataConstants.VALUE_TYPE_BOOLEAN;
    }

    // String getters default to plain string and can be refined to string enum, HTML, image, text
    // or email by type name; any other name throws.
    if (returnType == String.class) {
      if ((annotationType == null) || (annotationType.length() == 0) || annotationType.equals(MetaDataConstants.getValueTypeNameByTypeCode(MetaDataConstants.VALUE_TYPE_STRING))) {
        return MetaDataConstants.VALUE_TYPE_STRING;
      }

      if (annotationType.equals(MetaDataConstants.getValueTypeNameByTypeCode(MetaDataConstants.VALUE_TYPE_ENUM_OF_STRING))) {
        return MetaDataConstants.VALUE_TYPE_ENUM_OF_STRING;
      }

      if (annotationType.equals(MetaDataConstants.getValueTypeNameByTypeCode(MetaDataConstants.VALUE_TYPE_HTML))) {
        return MetaDataConstants.VALUE_TYPE_HTML;
      }

      if (annotationType.equals(MetaDataConstants.getValueTypeNameByTypeCode(MetaDataConstants.VALUE_TYPE_IMAGE))) {
        return MetaDataConstants.VALUE_TYPE_IMAGE;
      }

      if (annotationType.equals(MetaDataConstants.getValueTypeNameByTypeCode(MetaDataConstants.VALUE_TYPE_TEXT))) {
        return MetaDataConstants.VALUE_TYPE_TEXT;
      }

      if (annotationType.equals(MetaDataConstants.getValueTypeNameByTypeCode(MetaDataConstants.VALUE_TYPE_EMAIL))) {
        return MetaDataConstants.VALUE_TYPE_EMAIL;
      }

      throw new MetaDataException("Unknown type '" + annotationType + "' for meta data attribute.");
    }

    // Date getters default to date and can be refined only to date-time.
    if (returnType == Date.class) {
      if ((annotationType == null) || (annotationType.length() == 0) || annotationType.equals(MetaDataConstants.getValueTypeNameByTypeCode(MetaDataConstants.VALUE_TYPE_DATE))) {
        return MetaDataConstants.VALUE_TYPE_DATE;
      }

      if (annotationType.equals(MetaDataConstants.getValueTypeNameByTypeCode(MetaDataConstants.VALUE_TYPE_DATETIME))) {
        return MetaDataConstants.VALUE_TYPE_DATETIME;
      }

      throw new MetaDataException("Unknown type '" + annotationType + "' for meta data attribute.");
    }

    if (returnType == this.moneyClazz) {
      return MetaDataConstants.VALUE_TYPE_MONEY;
    }
    if (returnType == this.quantityClazz) {
      return MetaDataConstants.VALUE_TYPE_QUANTITY;
    }
    // The markup adapter maps to the same HTML code as a String getter annotated with the HTML
    // type name.
    if (returnType == this.markupClazz) {
      return MetaDataConstants.VALUE_TYPE_HTML;
    }

    // Last resort for other return types: the annotation type name alone decides; without a known
    // name the method throws.
    if (annotationType != null && MetaDataConstants.getValueTypeCodeByTypeName(annotationType) != null) {
      return MetaDataConstants.getValueTypeCodeByTypeName(annotationType).intValue();
    }

    throw new MetaDataException("Unsupported return type '" + returnType
                                        + "' and annotation type '" + annotationType + "' for meta data attribute.");
  }

  protected static LocaleInformation getLocale(String language)
  {
    // The locale manager is looked up again on every call.
    LocaleMgr mgr = (LocaleMgr)NamingMgr.getInstance().lookupManager("LocaleMgr");

    if (language == null || language.length() == 0) {
      return mgr.getDefaultLocale();
    }

    // Hyphenated tags are converted to underscore IDs, so "de-CH" is looked up as "de_CH"; an
    // empty or unknown ID falls back to the default locale.
    language = language.replace('-', '_');
    LocaleInformation locale = mgr.getLocaleByID(language);
    if (locale == null) {
      return mgr.getDefaultLocale();
    }
    return locale;
  }

  @SuppressWarnings("unchecked")
  private static Collection<Method> getAnnotatedMethods(Class<?> clazz, Class<? extends Annotation> annotation) {
    // Collects superclass methods first through recursion, but the HashSet gives no iteration
    // order; only the superclass chain is walked, not interfaces.
    Collection<Method> result = new HashSet<Method>();

    Class<?> sclazz = clazz.getSuperclass();
    if (sclazz != null) {
      result.addAll(getAnnotatedMethods(sclazz, annotation));
    }

    // getDeclaredMethods includes private methods, and an overriding method and the one it
    // overrides are distinct Method objects, so both are returned when both carry the annotation.
    for (Method method : clazz.getDeclaredMethods()) {
      if (method.isAnnotationPresent(annotation)) {
        result.add(method);
      }
    }

    return result;
  }
}
