package com.dralelor.beehive.core.capi.domain;

import com.dralelor.beehive.orm.capi.annotation.ORMClass;

/**
 * The properties and behavior of an object whose values can be extent at run time.
 *
 * @see AttributeValue AttributeValue: Internal APIs 'AttributeValue' object.
 */
@ORMClass(factoryClass=ExtensibleObjectPOFactory.class)
public abstract class ExtensibleObjectPO extends AVExtensibleObjectImpl implements ExtensibleObject
{
}
