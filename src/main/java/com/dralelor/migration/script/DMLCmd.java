/*
 * Base for commands run in the DML phase against a DMLExecCtx.
 */
package com.dralelor.migration.script;

public abstract class DMLCmd
	extends MigrationCmd
{
	public DMLCmd( Integer build )
	{
		super(build);
	}
}
