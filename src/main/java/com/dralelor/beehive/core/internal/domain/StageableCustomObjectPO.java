/*
 * Custom object whose expiration date is always null, unlike the non-stageable variant, which
 * derives one from retention days.
 */
package com.dralelor.beehive.core.internal.domain;

import com.dralelor.beehive.orm.capi.annotation.ORMClass;

import java.util.Date;

/**
 * Stageable custom object
 * 
 */
@ORMClass(factoryClass= StageableCustomObjectPOFactory.class)
public class StageableCustomObjectPO extends AbstractCustomObjectPO {
	@Override
	public Date getExpirationDate() {
		return null;
	}
}
