/*
 * Ordered set of DML commands run against a DMLExecCtx; EMPTY holds none.
 */
package com.dralelor.migration.script;

public class DMLScript extends MigrationCmdSet<DMLCmd, DMLExecCtx>
{
	public static final DMLScript EMPTY = new DMLScript(new DMLCmd[0]);

	public DMLScript(DMLCmd[] cmd)
	{
		super(cmd);
	}
}
