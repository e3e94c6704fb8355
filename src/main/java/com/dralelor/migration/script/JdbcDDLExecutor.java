/*
 * Executor that records each statement like a forward-mode InMemExecutor and then runs it on the
 * given JDBC connection through the DdlUtils platform. The continue-on-error flag, false by
 * default, is passed to the platform's batch evaluation. A DatabaseOperationException is rethrown
 * as DbErrorException.
 */
package com.dralelor.migration.script;

import com.dralelor.migration.common.DbErrorException;
import com.dralelor.migration.ddl.PlatformEx;

import java.sql.Connection;

import org.apache.ddlutils.DatabaseOperationException;
import org.apache.ddlutils.Platform;

public class JdbcDDLExecutor extends InMemExecutor
{
	private final Platform platform = new PlatformEx();
	private final Connection con;
	private final boolean continueOnError;

	public JdbcDDLExecutor( Connection con )
	{
		this(con, false);
	}

	public JdbcDDLExecutor( Connection con, boolean continueOnError )
	{
		super(false);
		this.con = con;
		this.continueOnError = continueOnError;
	}


	public void exec( String sql )
	{
		super.exec(sql);
		try
		{
			platform.evaluateBatch(con, sql, continueOnError);
		}
		catch ( DatabaseOperationException e )
		{
			throw new DbErrorException( e );
		}

	}

	@Override public void deploy( String sql )
	{
		// The statement is recorded before it runs, so one that fails still appears in the SQL
		// log.
		super.exec(sql);
		try
		{
			((PlatformEx)platform).evaluateBatch(con, sql, continueOnError, true);
		}
		catch ( DatabaseOperationException e )
		{
			throw new DbErrorException( e );
		}
	}

}
