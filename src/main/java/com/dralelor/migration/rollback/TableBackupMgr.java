package com.dralelor.migration.rollback;

import com.dralelor.kernel.logging.KernelLogger;
import com.dralelor.migration.common.AtomicMigrationException;
import com.dralelor.migration.common.Utils;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;

/**
 * Backup arbitrary table. Uses CTAS and maintains backup record in MIGRATIONBKPTRACK.
 *
 * Scenarios:
 *
 * - Backup table MYTABLE: The backup copy will have the same structure and data as original.
 * The backup table name will be derived from the original name.
 *
 * - Rollback:
 * -- copy current MYTABLE to MYTABLE_NEW and delete its rows
 * -- restore MYTABLE data from backup
 * - Rollback again:
 * -- tables already restored are skipped
 *
 */
public class TableBackupMgr {
    private static final String BKP_SUFFIX = "_BAK";
    private static final String NEW_SUFFIX = "_NEW";
    /**
     * Generated names are limited to 30 characters, the table name limit these names must fit
     * under.
     */
    private static final int TABLENAME_MAX_LEN = 30;
    private final Logger log = KernelLogger.getMigrationLog(getClass());
    private final JdbcTemplate jdbc;
    private final BackupTableStateStore backupInfoStore;

    public TableBackupMgr(Connection con) {
        jdbc = new JdbcTemplate(new SingleConnectionDataSource(con, false));
        backupInfoStore = new BackupTableStateStore(jdbc);
    }

    /**
     * Backup tables.
     */
    public void backupTable(String[] tablesToBackup) {
        for (String t : tablesToBackup) {
            backupTable(t);
        }
    }

    private static final String bkpTableName(String t) {
        // The name is cut so that name plus suffix is at most 30 characters, e.g. a 30-character
        // name keeps 26 characters plus "_BAK". Two long names with the same first 26 characters
        // therefore map to the same backup name.
        return StringUtils.left(t, TABLENAME_MAX_LEN - BKP_SUFFIX.length()).toUpperCase() + BKP_SUFFIX;
    }

    private static final String newTableName(String t) {
        return StringUtils.left(t, TABLENAME_MAX_LEN - NEW_SUFFIX.length()).toUpperCase() + NEW_SUFFIX;
    }

    /**
     * Copy (using CTAS) the source table to <TABLE-NAME>_BAK.
     *
     * @throws AtomicMigrationException if source table does not exists
     * @throws AtomicMigrationException if backup for source table exists
     */
    public void backupTable(String source) {
        // Upper-casing first keeps the logged name, the record key and the derived name
        // consistent.
        source = source.toUpperCase();
        String dest = bkpTableName(source);

        log.info("Backup table [" + source + "->" + dest + "].");

        // A synonym is accepted as a source because CTAS can read through it.
        if (!Utils.tableExists(jdbc, source) && !Utils.synonymExists(jdbc, source)) {
            throw new AtomicMigrationException("Table to backup [" + source + "] does not exist!");
        }

        // The record is written before the copy, so if CTAS fails the record remains and a retry
        // for this table fails in add().
        backupInfoStore.add(new BackupTableState(source, dest));
        copyTable(source, dest, false);
    }

    private void copyTable(String source, String dest, boolean overwrite) {
        if (overwrite) {
            try {
              // Overwriting is used only by restore(), so an earlier _NEW copy left by an
              // interrupted run is replaced.
              jdbc.update("drop table " + dest);
            } catch (DataAccessException e) {
                // Ignore, the table might not exist.
            }
        }
        // CTAS copies columns and rows only; constraints and indexes are not copied.
        jdbc.update("create table " + dest + " as (select * from " + source + ")");
    }

    /**
     * Repopulate the source tables from backup.
     *
     * - Skip tables restored earlier
     * - Save existing data
     * - Copy backup tables
     */
    public void restore() {
        List<BackupTableState> toRestore = new ArrayList<BackupTableState>();
        for (BackupTableState i : backupInfoStore.list()) {
            if (!i.isRestored()) {
                toRestore.add(i);
            }
        }

        if (toRestore.isEmpty()) {
            log.info("No tables to restore");
            return;
        }

        // All current data is saved before any table is emptied, so a failure during saving leaves
        // every source table untouched.
        for (BackupTableState i : toRestore) {
            i.setNewTableName(newTableName(i.getTableName()));
            log.info("Save current data: copy " + i.getTableName() + "->" + i.getNewTableName());
            copyTable(i.getTableName(), i.getNewTableName(), true);
        }

        for (BackupTableState i : toRestore) {
            log.info("Restore data: copy " + i.getBakTableName() + "->" + i.getTableName());
            // Rows are deleted rather than the table being dropped, so the table's own structure
            // stays in place while backup rows are copied back in.
            jdbc.update("delete from " + i.getTableName());
            jdbc.update(restoreStatement(i));

            // The record is marked restored one table at a time, so a repeated restore() skips
            // tables already done.
            i.setRestored(true);
            backupInfoStore.update(i);
        }
    }

    private String restoreStatement(BackupTableState ts) {
        StringBuilder colsStr = new StringBuilder();
        // Columns are listed explicitly from the backup table, so the insert works even if the
        // live table's column order has changed; every backup column must still exist in the live
        // table.
        List<String> cols = Utils.getColumnNames(jdbc, ts.getBakTableName());
        for (int j = 0; j < cols.size(); j++) {
            if (0 != j) {
                colsStr.append(", ");
            }
            colsStr.append(cols.get(j));
        }

        StringBuilder stmt = new StringBuilder("insert into ");
        stmt.append(ts.getTableName()).append(" (").append(colsStr.toString()).append(") select ").append(colsStr.toString());
        stmt.append(" from ").append(ts.getBakTableName());
        return stmt.toString();
    }

    private void clear(BackupTableState i) {
        // The record is removed first; if a drop then fails, the table is only logged and is not
        // tracked anymore.
        backupInfoStore.remove(i);

        // Drop backup table
        try {
            log.info("drop " + i.getBakTableName());
            jdbc.update("DROP TABLE " + i.getBakTableName());
        } catch (DataAccessException e) {
            log.warn("Failed to drop backup table " + i.getBakTableName() + ". Just continue.", e);
        }

        // Drop 'new' table
        if (null != i.getNewTableName()) {
            try {
                log.info("drop " + i.getNewTableName());
                jdbc.update("DROP TABLE " + i.getNewTableName());
            } catch (DataAccessException e) {
                log.warn("Failed to drop new table " + i.getNewTableName() + ". Just continue.", e);
            }
        }
    }

    /**
     * Erase existing copies of backup and 'new' tables.
     * Clear backup info in MIGRATIONBKPTRACK table.
     * Note: commit transaction AFTER this method has been called.
     *
     * @throws DataAccessException on DB error
     */
    public void clearAll() {
        for (BackupTableState i : backupInfoStore.list() ) {
            clear(i);
        }
    }
}
