/*
 * Abstract base that fixes factories to ORM object and key types, adding nothing to
 * ORMObjectFactory.
 */
package com.dralelor.beehive.core.capi.common;

import com.dralelor.beehive.orm.capi.common.ORMObject;
import com.dralelor.beehive.orm.capi.common.ORMObjectFactory;
import com.dralelor.beehive.orm.capi.common.ORMObjectKey;

public abstract class Factory<T extends ORMObject, K extends ORMObjectKey> extends ORMObjectFactory<T, K> {
}
