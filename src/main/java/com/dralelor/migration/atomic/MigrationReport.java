/*
 * Result of a migration, holding its warning messages.
 */
package com.dralelor.migration.atomic;

import java.util.Collections;
import java.util.List;

public class MigrationReport {

    /**
     * Shared result with an empty list, so hasWarnings is false.
     */
    public static final MigrationReport OK = new MigrationReport(Collections.EMPTY_LIST);

    private final List<String> warn;

    MigrationReport(List<String> warn) {
        // The list is stored as passed, not copied.
        this.warn = warn;
    }

    public List<String> getWarnings() {
        return warn;
    }

    public boolean hasWarnings() {
        return !warn.isEmpty();
    }
}
