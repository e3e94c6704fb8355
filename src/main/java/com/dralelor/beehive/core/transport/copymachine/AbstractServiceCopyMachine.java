package com.dralelor.beehive.core.transport.copymachine;

import com.dralelor.beehive.core.capi.domain.ExtensibleObject;
import com.dralelor.beehive.core.capi.domain.meta.ObjectAttributeDefinition;
import com.dralelor.beehive.core.capi.domain.meta.ObjectTypeDefinition;
import com.dralelor.beehive.core.capi.localization.LocaleInformation;
import com.dralelor.beehive.core.capi.request.Request;
import com.dralelor.core.locale.Localized;
import com.dralelor.core.transport.data.CustomProperties;
import com.dralelor.core.transport.data.Records;
import com.dralelor.core.transport.schema.RecordSchemaFactory;
import com.dralelor.core.transport.schema.SchemaRecordType;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Abstract base class for service-specific implementations of {@link CopyMachine}
 * interface.
 * <p>
 * If the service object is {@link ExtensibleObject}, custom properties will be copied
 * using {@link ExtensibleObjectCopyHelper} helper class. Otherwise a subclass must
 * implement all the necessary copy methods.
 * 
 * @param <C> client type
 * @param <S> service type to copy to the client-visible type
 * 
 * @see CopyMachine
 * @see ExtensibleObjectCopyHelper
 */
public abstract class AbstractServiceCopyMachine<C, S> implements CopyMachine<C, S> {

  /**
   * Injected by Spring after construction, so it is still null inside the constructor and only
   * usable from toClientObject onward.
   */
  @Autowired
  Records recordFactory;
    
  private final ExtensibleObjectCopyHelper extensibleObjectCopyHelper;
  protected final Class<C> classC;

  public AbstractServiceCopyMachine(Class<C> classC) {
    this.classC = classC;
    this.extensibleObjectCopyHelper = new ExtensibleObjectCopyHelper();
  }

  /**
   * Copies every non-internal attribute of an ExtensibleObject into the transfer object's custom
   * properties. It does nothing when the service object is not extensible or the schema of classC
   * has no custom properties.
   */
  protected void copyCustomPropsToTransferObject(final S s, final C c) {
    final SchemaRecordType schemaRecordType = RecordSchemaFactory.schemaRecordType(classC);

    if (!(s instanceof ExtensibleObject) || !schemaRecordType.supportsCustomProperties())
      return;

    ExtensibleObject extObj = (ExtensibleObject) s;    
    ObjectTypeDefinition otd = extObj.getObjectTypeDefinition();

    for (ObjectAttributeDefinition attrDef : otd.getSortedAttributeDefinitions()) {
      if (attrDef.isInternal())
        continue;
      
      // The cast needs C to implement CustomProperties. That holds whenever the schema supports
      // custom properties; otherwise this line throws ClassCastException.
      copyCustomPropToTransferObject(extObj, attrDef, (CustomProperties) c);
    }
  }

  protected void copyCustomPropToTransferObject(ExtensibleObject eo, ObjectAttributeDefinition attrDef, CustomProperties c) {
    extensibleObjectCopyHelper.copyAttributeToCustomProperties(eo, attrDef, c);
  }

  /**
   * Reads the client value by attribute ID and writes it back in the request locale. For a
   * localizable attribute only the entry for the current locale is stored; other locales in the
   * Localized value are dropped.
   */
  protected void copyCustomPropToStorageObject(ExtensibleObject eo, ObjectAttributeDefinition attrDef, CustomProperties c) {
    Object value = c.customGet(attrDef.getID());
    // Request.getCurrent() must be set. The locale is used both to pick the value and as the
    // target locale for setValue.
    LocaleInformation locale = Request.getCurrent().getLocale();
    
    if (attrDef.isLocalizable() && value instanceof Localized) {
      value = ((Localized<?>) value).get(locale.getLocaleID());
    }
    
    eo.setValue(attrDef, extensibleObjectCopyHelper.toStorageValue(attrDef, value, eo), 
        locale);
  }

  /**
   * Null in gives null out. The transfer object is created empty by the record factory, so
   * subclass copying runs before the custom properties are added.
   */
  @Override
  public C toClientObject(final S s) {
    if (s == null)
      return null;
    
    // Unchecked cast: recordFactory.create(classC) is assumed to return an instance of classC.
    final C c = recordFactory.create(classC);
    copyToTransferObject(s, c);
    copyCustomPropsToTransferObject(s, c);
    
    return c;
  }

  protected abstract void copyToTransferObject(final S serviceObject, final C clientObject);
  
  /**
   * Mirror of copyCustomPropsToTransferObject, applied from transfer object to storage object,
   * with the same two early-return guards.
   */
  protected void copyCustomPropsToStorageObject(final C c, final S s) {

    final SchemaRecordType schemaRecordType = RecordSchemaFactory.schemaRecordType(classC);

    if (!(s instanceof ExtensibleObject) || !schemaRecordType.supportsCustomProperties())
      return;

    ExtensibleObject extObj = (ExtensibleObject) s;    
    ObjectTypeDefinition otd = extObj.getObjectTypeDefinition();

    for (ObjectAttributeDefinition attrDef : otd.getSortedAttributeDefinitions()) {
      if (attrDef.isInternal())
        continue;
      
      copyCustomPropToStorageObject(extObj, attrDef, (CustomProperties) c);
    }
  }

  @Override
  public S toServiceObject(final C c) {
    if (c == null)
      return null;
    
    // The subclass creates the service instance, and fixed fields are copied before custom
    // properties. A later write to the same attribute would overwrite an earlier one.
    S s = createServiceInstance();
    copyToStorageObject(c, s);
    copyCustomPropsToStorageObject(c, s); 

    return s;
  }

  protected abstract S createServiceInstance();
  protected abstract void copyToStorageObject(final C clientObject, final S serviceObject);

  /**
   * A null list gives null. Null elements map to null entries, so the output keeps the input's
   * size and order.
   */
  @Override
  public List<C> toClientObjects(final List<S> serviceObjects) {
    if (serviceObjects == null)
      return null;
    
    ArrayList<C> clientObjects = new ArrayList<C>();
    
    for (S so : serviceObjects) {
      clientObjects.add(toClientObject(so));
    }
    
    return clientObjects;
  }

  /**
   * Same contract as toClientObjects in the opposite direction: a null list gives null, and null
   * elements stay null in place.
   */
  @Override
  public List<S> toServiceObjects(final List<C> clientObjects) {
    if (clientObjects == null)
      return null;
    
    ArrayList<S> serviceObjects = new ArrayList<S>();
    
    for (C to : clientObjects) {
      serviceObjects.add(toServiceObject(to));
    }
    
    return serviceObjects;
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
  protected <T> Localized<T> toLocalized(ExtensibleObject eo, ObjectAttributeDefinition attrDef) {
    return extensibleObjectCopyHelper.toLocalized(eo, attrDef);
  }

  protected ObjectAttributeDefinition getInternalAttributeDefinition(ExtensibleObject eo, String id) {
    return extensibleObjectCopyHelper.getInternalAttributeDefinition(eo, id);
  }
  
  /**
   * Function that retrieves the value in Localized&lt;String&gt; format of a local attribute on the ExtensibleObject.
   * This function is used to prevent dealing with null values in the calling method. 
   * @param eo the ExtensibleObject to pull the locale value from.
   * @param attribute the attribute to pull the localized value from.
   * @return the localized value or null.
   */
  protected Localized<String> getLocale(ExtensibleObject eo,String attribute) {
    // The attribute must be localizable, or toLocalized throws. Empty results are turned into null
    // so callers can test for null instead of isEmpty().
    Localized<String> loc=toLocalized(eo,getInternalAttributeDefinition(eo, attribute));
    return (loc.isEmpty()) ? null : loc;
  }
  
}
