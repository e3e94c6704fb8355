/*
 * What a DML command can use: the connection, a JdbcTemplate, batch SQL execution and a warning
 * sink.
 */
package com.dralelor.migration.script;

import java.sql.Connection;

import org.springframework.jdbc.core.JdbcTemplate;

public interface DMLExecCtx
{
	Connection dbConn();
	JdbcTemplate jdbc();
	void jdbcBatch(String sql, boolean cont);
	void warn(String warn);
}
