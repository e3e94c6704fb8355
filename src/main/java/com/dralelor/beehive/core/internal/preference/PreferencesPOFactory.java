/*
 * Factory named by PreferencesPO's ORMClass annotation; adds nothing to its base.
 */
package com.dralelor.beehive.core.internal.preference;

import com.dralelor.beehive.core.capi.domain.PersistentObjectPOFactory;

public class PreferencesPOFactory extends PersistentObjectPOFactory<PreferencesPO>
{

}
