/*
 * Base command carrying an optional build number; MigrationScript.buildIncrementFor never keeps a
 * command whose build is null, as the no-arg constructor sets it.
 */
package com.dralelor.migration.script;

public abstract class MigrationCmd
{
	private final Integer build;

	MigrationCmd( Integer build )
	{
		this.build = build;
	}

	MigrationCmd()
	{
		this(null);
	}

	public Integer getBuild()
	{
		return build;
	}

	public abstract void exec( DMLExecCtx t );
}
