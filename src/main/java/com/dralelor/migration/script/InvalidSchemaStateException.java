/*
 * Subtype of MigrationScriptException with the same message, cause and message-plus-cause
 * constructors, so callers can catch it separately.
 */
package com.dralelor.migration.script;

public class InvalidSchemaStateException extends MigrationScriptException
{

	private static final long serialVersionUID = 1L;

	public InvalidSchemaStateException( String message, Throwable cause )
	{
		super(message, cause);
	}

	public InvalidSchemaStateException( String message )
	{
		super(message);
	}

	public InvalidSchemaStateException( Throwable cause )
	{
		super(cause);
	}
}
