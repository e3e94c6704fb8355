/*
 * Persists BackupTableState records through JdbcTemplate, one row per original table, keyed by
 * TNAME. The restored flag goes into STATE as 1 or 0 and is read back as a boolean. get returns
 * null when no single row matches. add relies on that to refuse a second record for the same
 * table, so a table has at most one record added through this class.
 */
package com.dralelor.migration.rollback;

import com.dralelor.migration.common.AtomicMigrationException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.springframework.dao.IncorrectResultSizeDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

/**
 * Methods to save/restore table backup record (BackupTableState). The backup records (BackupTableState) are stored in MIGRATIONBKPTRACK table.
 */
public class BackupTableStateStore {

    private final JdbcTemplate jdbcTemplate;

    public BackupTableStateStore(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    /**
     * @throws AtomicMigrationException if the record with i.tableName already exists
     */
    public void add(BackupTableState i) {
        // Stored names are already upper-case, so this lookup matches the TNAME written below.
        if (null != get(i.getTableName())) {
            throw new AtomicMigrationException("Backup for table " + i.getBakTableName() + " already exists.");
        }
        // The flag is stored as a number: true is written as 1 and false as 0.
        jdbcTemplate.update("insert into MIGRATIONBKPTRACK (TNAME, BKPTNAME, NEWTNAME, STATE) values (?, ?, ?, ?)",
                i.getTableName(), i.getBakTableName(), i.getNewTableName(), i.isRestored() ? 1 : 0);
    }

    /**
     * @return null if backup info not found
     */
    public BackupTableState get(String table) {
        try {
            // queryForObject throws IncorrectResultSizeDataAccessException when zero rows match
            // and also when more than one row matches, so both cases end as null.
            return jdbcTemplate.queryForObject(
                    "select TNAME, BKPTNAME, NEWTNAME, STATE from MIGRATIONBKPTRACK where TNAME=?",
                    new TableBackupInfoMapper(), table.toUpperCase());
        } catch (IncorrectResultSizeDataAccessException e) {
            return null;
        }
    }

    public void remove(BackupTableState i) {
        // Deletes by table name only; if no row matches, nothing changes.
        jdbcTemplate.update("delete from MIGRATIONBKPTRACK where TNAME=?", i.getTableName());
    }

    /**
     * Updates BKPTNAME, NEWTNAME and STATE columns for row with TNAME=i.getTableName();
     */
    public void update(BackupTableState i) {
        // TNAME is the key and is never changed here; if no row matches, nothing is updated.
        jdbcTemplate.update("update MIGRATIONBKPTRACK set BKPTNAME=?, NEWTNAME=?, STATE=? where TNAME=?",
                i.getBakTableName(), i.getNewTableName(), i.isRestored() ? 1 : 0, i.getTableName());
    }

    public List<BackupTableState> list() {
        return jdbcTemplate.query(
                "select TNAME, BKPTNAME, NEWTNAME, STATE from MIGRATIONBKPTRACK", new TableBackupInfoMapper());
    }

    private static class TableBackupInfoMapper implements RowMapper<BackupTableState> {

        @Override
        public BackupTableState mapRow(ResultSet rs, int rowNum) throws SQLException {
            // STATE 1 reads as true and 0 as false, and the constructor upper-cases the names
            // again.
            return new BackupTableState(rs.getString("TNAME"), rs.getString("BKPTNAME"), rs.getString("NEWTNAME"),
                    rs.getBoolean("STATE"));
        }
    }
}
