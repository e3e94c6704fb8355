/*
 * Marker subinterface of DDLUtils ModelChange, implemented by the change classes in this package,
 * that adds no methods.
 */
package com.dralelor.migration.ddl;

import org.apache.ddlutils.alteration.ModelChange;

public interface ModelChangeEx extends ModelChange {

}
