/*
 * Executor that only records SQL in memory, in one of two orders. Forward mode appends each
 * statement. Rollback mode pushes each one to the front, so exec(A) then exec(B) leaves B, A,
 * which undoes the later change first.
 */
package com.dralelor.migration.script;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

public class InMemExecutor implements DDLExecutor
{
	ArrayDeque<String> sqlCommands = new ArrayDeque<String>();
	boolean rollback;

	public InMemExecutor(boolean rollback)
	{
		this.rollback = rollback;
	}

	public void exec( String sql )
	{
		if ( rollback )
		{
			sqlCommands.push( sql );
		}
		else
		{
			sqlCommands.add( sql );
		}
	}

	@Override public void deploy( String sql )
	{
		if ( rollback )
		{
			sqlCommands.push( sql );
		}
		else
		{
			sqlCommands.add( sql );
		}
	}

	@Override
	public String toString()
	{
		StringBuilder b = new StringBuilder();
		for(String s : sqlCommands)
		{
			b.append( s ).append( '\n' );
		}
		return b.toString();
	}

	@Override
	public void clearSQLLog()
	{
		sqlCommands.clear();
	}
	@Override public List<String> getSQLLog()
	{
		// Returns a copy, so changing the returned list leaves the log as it is.
		return new ArrayList<String>( sqlCommands );
	}
}
