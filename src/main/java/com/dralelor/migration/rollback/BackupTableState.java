/*
 * Records the backup state of one table: the original name, the name of its backup copy, the name
 * of the table that holds data saved during a rollback, and whether that rollback has happened.
 * Every name is upper-cased on the way in, so lookups and SQL built from these names match however
 * callers spell them. The two names set at construction are fixed, while the new-table name and
 * the flag change as a rollback goes on. Equality and hashing cover all four fields.
 */
package com.dralelor.migration.rollback;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Holds table backup state (original, backup, new names).
 */
public class BackupTableState {
    private final String tableName;
    private final String bakTableName;  // backup table name
    private String newTableName; // name of the table erased during rollback
    private boolean restored; // true after rollback

    public BackupTableState(String tableName, String bakTableName, String newTableName, boolean restored) {
        this.tableName = StringUtils.upperCase(tableName);
        this.bakTableName = StringUtils.upperCase(bakTableName);
        // StringUtils.upperCase passes null through, so a state built without a new-table name
        // keeps null here.
        this.newTableName = StringUtils.upperCase(newTableName);
        this.restored = restored;
    }

    public BackupTableState(String tableName, String bakTableName) {
        // Starting state of a fresh backup: no saved-data table yet and not restored.
        this(tableName, bakTableName, null, false);
    }

    public String getTableName() {
        return tableName;
    }

    public String getBakTableName() {
        return bakTableName;
    }

    public String getNewTableName() {
        return newTableName;
    }

    public boolean isRestored() {
        return restored;
    }

    public void setNewTableName(String v) {
        // Upper-cases like the constructor, so a name such as "my_table_new" is kept as
        // "MY_TABLE_NEW".
        newTableName = StringUtils.upperCase(v);
    }

    public void setRestored(boolean v) {
        restored = v;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this)
                .append("TableName", tableName)
                .append("BkpTableName", bakTableName)
                .append("NewTableName", newTableName)
                .append("Restored", restored)
                .toString();
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so calling setNewTableName or setRestored changes the
        // hash value.
        return new HashCodeBuilder().append(tableName).append(bakTableName).append(newTableName).append(restored)
                .toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof BackupTableState) {
            final BackupTableState t = (BackupTableState) obj;
            return new EqualsBuilder().append(tableName, t.tableName)
                    .append(bakTableName, t.bakTableName)
                    .append(newTableName, t.newTableName)
                    .append(restored, t.restored)
                    .isEquals();
        }
        // Any other type gives false, and so does null, because instanceof is false for null.
        return false;
    }
}
