package com.dralelor.migration.rollback;

import com.dralelor.kernel.logging.KernelLogger;
import com.dralelor.migration.common.AtomicMigrationException;
import com.dralelor.migration.common.DbErrorException;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;

/**
 * Maintains list of rollback statements.
 */
public class RollbackMgr {
    private final Logger log = KernelLogger.getMigrationLog(getClass());
    private final Connection con;
    private final JdbcTemplate jdbc;
    private final RollbackCmdStore rollbackCmdStore;

    public RollbackMgr(Connection con) {
        this.con = con;
        // The false flag lets the connection stay open across template calls. Statements share the
        // caller's connection and transaction, so nothing is committed until commit() is called.
        jdbc = new JdbcTemplate(new SingleConnectionDataSource(con, false));
        rollbackCmdStore = new RollbackCmdStore(jdbc);
    }

    /**
     * Remember rollback statement. The statements are executed in the reverse order:
     * first in - latest out
     */
    public void pushRollbackStatement(String sql) {
        rollbackCmdStore.push(new RollbackCmd(sql));
    }

    /**
     * Remove last statement from stack.
     * Call this function if step succeeded or if its failure was considered non-fatal
     */
    public void pop() {
        // Does nothing when the stack is empty.
        rollbackCmdStore.pop();
    }

    public void commit() {
        try {
            con.commit();
        } catch (SQLException e) {
            throw new DbErrorException(e);
        }
    }

    /**
     * Erase migration steps from stack.
     */
    public void clearAll() {
        rollbackCmdStore.clear();
    }

    /**
     * Execute rollback steps in reverse order. Each sql is committed separately.
     */
    public void executeRollback() {

        // The same empty case would also end the loop below; this check only adds the log line.
        if (rollbackCmdStore.isEmpty()) {
            log.info("No rollback steps to execute");
            return;
        }

        // Each command is removed before it runs. Because the delete and the statement are
        // committed together, a failure leaves the command in the table for the next attempt.
        RollbackCmd cmd = rollbackCmdStore.pop();
        while (null != cmd) {
            log.info(cmd.getIdx() + ":  " + cmd.getSql());
            try {
                jdbc.update(cmd.getSql());
                // Committing after each statement keeps finished steps done if a later step fails.
                con.commit();
            } catch (Exception e) {
                try {
                    con.rollback();
                } catch (SQLException re) {
                    e.addSuppressed(re);
                }
                // Rollback stops at the first failure and the remaining commands stay in the
                // table, so running it again continues from the failed step.
                throw new AtomicMigrationException(cmd + " failed. Fix the problem (or remove the step from " +
                        "MIGRATIONROLLBACK table) and try again.", e);
            }
            cmd = rollbackCmdStore.pop();
        }
    }
}
