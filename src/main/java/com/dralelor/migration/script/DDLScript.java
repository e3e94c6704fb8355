/*
 * Ordered set of DDL commands run against a DDLExecCtx; EMPTY holds none.
 */
package com.dralelor.migration.script;

public class DDLScript extends MigrationCmdSet<DDLCmd, DDLExecCtx>
{
	public static final DDLScript EMPTY = new DDLScript(new DDLCmd[0]);

	public DDLScript(DDLCmd[] cmd)
	{
		super(cmd);
	}
}
