/*
 * Migration-script failure type derived from AtomicMigrationException; it wraps IOExceptions and
 * preparer runtime failures, and reports rejected or unsupported script steps.
 */
package com.dralelor.migration.script;

import com.dralelor.migration.common.AtomicMigrationException;

public class MigrationScriptException extends AtomicMigrationException
{

	private static final long serialVersionUID = 1L;

	public MigrationScriptException( String message, Throwable cause )
	{
		super(message, cause);
	}

	public MigrationScriptException( String message )
	{
		super(message);
	}

	public MigrationScriptException( Throwable cause )
	{
		super(cause);
	}
}
