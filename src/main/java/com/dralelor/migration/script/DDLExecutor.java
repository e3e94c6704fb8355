/*
 * Sink for generated SQL: runs or deploys statements and keeps a log of them.
 */
package com.dralelor.migration.script;

import java.util.List;

public interface DDLExecutor
{
	void exec(String sql);
	void deploy(String sql);
	List<String> getSQLLog();
	void clearSQLLog();
}
