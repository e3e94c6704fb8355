/*
 * Unchecked migration exception that takes only a cause, so database errors can be caught as their
 * own subtype.
 */
package com.dralelor.migration.common;

public class DbErrorException extends AtomicMigrationException {
    private static final long serialVersionUID = 1L;

    public DbErrorException(Throwable cause) {
        super(cause);
    }
}
