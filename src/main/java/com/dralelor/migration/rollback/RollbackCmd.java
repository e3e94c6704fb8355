/*
 * Holds one rollback SQL statement together with its stack position idx.
 */
package com.dralelor.migration.rollback;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * Container for rollback SQL statement stored in MIGRATIONROLLBACK table.
 */
public class RollbackCmd {
    private final int idx;
    private final String sql;

    public RollbackCmd(int idx, String sql) {
        this.idx = idx;
        this.sql = sql;
    }

    /**
     * -1 marks a command that has not been read from the table; push ignores idx and assigns its
     * own.
     */
    public RollbackCmd(String sql) {
        this(-1, sql);
    }

    public int getIdx() {
        return idx;
    }

    public String getSql() {
        return sql;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
                .append("idx", idx)
                .append("sql", sql)
                .toString();
    }
}
