package com.dralelor.beehive.core.capi.redirect;

import com.dralelor.beehive.core.capi.domain.PersistentObject;

/**
 * @orm.persistent
 * 
 */
public interface RedirectUrl extends PersistentObject, RedirectUrlBase {
	
}
