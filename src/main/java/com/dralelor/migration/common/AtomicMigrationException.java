/*
 * Unchecked exception for migration failures that carries a message, a cause or both, so callers
 * need no throws clauses.
 */
package com.dralelor.migration.common;

public class AtomicMigrationException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public AtomicMigrationException(String message, Throwable cause) {
        super(message, cause);
    }
    
    public AtomicMigrationException(String message) {
        super(message);
    }
    
    public AtomicMigrationException(Throwable cause) {
        super(cause);
    }
}
