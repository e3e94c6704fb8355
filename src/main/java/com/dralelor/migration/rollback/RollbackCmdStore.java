/*
 * Keeps rollback SQL as a stack in MIGRATIONROLLBACK, ordered by IDX. push appends a row at the
 * current row count plus one. top reads the row with the largest IDX, and pop reads that row and
 * then deletes it, so commands come back newest first.
 */
package com.dralelor.migration.rollback;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.dao.IncorrectResultSizeDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

/**
 * Rollback statements store. Statements are executed in LIFO order.
 */
public class RollbackCmdStore {

    private final JdbcTemplate jdbcTemplate;

    public RollbackCmdStore(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    public void push(RollbackCmd cmd) {
        // With 3 rows in the table, the new row gets IDX 4. The command's own idx is not used.
        int idx = 1 + jdbcTemplate.queryForObject("select count(*) from MIGRATIONROLLBACK", Integer.class);
        jdbcTemplate.update("insert into MIGRATIONROLLBACK (IDX, SQL) values (?, ?)", idx, cmd.getSql());
    }

    /**
     * @return null if rollback cmd not found
     */
    public RollbackCmd top() {
        try {
            // On an empty table max(IDX) is null, so no row matches and queryForObject throws,
            // which gives null. Two rows sharing the top IDX also throw.
            return jdbcTemplate.queryForObject(
                " select IDX, SQL from MIGRATIONROLLBACK where IDX in  (select max(IDX) from MIGRATIONROLLBACK) ",
                    new RollbackCmdMapper());
        } catch (IncorrectResultSizeDataAccessException e) {
            return null;
        }
    }

    public RollbackCmd pop() {
        RollbackCmd top = top();
        if (null != top) {
           // Deletes exactly the row that top returned, found by its IDX.
           jdbcTemplate.update("delete from MIGRATIONROLLBACK where IDX=?", top.getIdx());
        }
        return top;
    }

    public boolean isEmpty() {
        // True only when the table has no rows.
        return 0 == jdbcTemplate.queryForObject("select count(*) from MIGRATIONROLLBACK", Integer.class);
    }

    public void clear() { jdbcTemplate.update("delete from MIGRATIONROLLBACK"); }

    private static class RollbackCmdMapper implements RowMapper<RollbackCmd> {

        @Override
        public RollbackCmd mapRow(ResultSet rs, int rowNum) throws SQLException {
            // JDBC matches column labels without regard to case, so "idx" reads the IDX column.
            return new RollbackCmd(rs.getInt("idx"), rs.getString("sql"));
        }
    }
}
