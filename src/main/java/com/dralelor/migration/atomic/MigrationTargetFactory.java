/*
 * Builds a migration target bound to a given JDBC connection.
 */
package com.dralelor.migration.atomic;

import java.sql.Connection;

public interface MigrationTargetFactory {

    MigrationTarget newTarget(final Connection con) ;
}
