/*
 * JDBC helpers that query Oracle's current-schema dictionary views (user_tables, user_synonyms,
 * user_tab_columns) to test whether a table or synonym exists and to list a table's columns.
 */
package com.dralelor.migration.common;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

public class Utils {
    public static boolean tableExists(JdbcTemplate jdbc, String tableName) {
        // Both sides are upper-cased, so "orders" and "Orders" both find ORDERS.
        return 0 != jdbc.queryForObject("select count(*) from user_tables where UPPER(table_name)=?", Integer.class, tableName.toUpperCase());
    }

    public static boolean synonymExists(JdbcTemplate jdbc, String synName) {
        return 0 != jdbc.queryForObject("select count(*) from user_synonyms where UPPER(synonym_name)=?", Integer.class, synName.toUpperCase());
    }

    public static List<String> getColumnNames(JdbcTemplate jdbc, String tableName) {
        // Only the argument is upper-cased, so this matches names stored in upper case. An unknown
        // table gives an empty list, and without ORDER BY the column order is whatever the
        // database returns.
        return jdbc.query("select column_name from user_tab_columns where table_name=?", new RowMapper<String>() {
            @Override
            public String mapRow(ResultSet rs, int rowNum) throws SQLException {
                return rs.getString(1);
            }
        }, tableName.toUpperCase());
    }
}
