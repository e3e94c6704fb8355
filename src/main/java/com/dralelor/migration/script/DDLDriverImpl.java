/*
 * Turns schema operations on the DdlUtils model into SQL for a roll-up executor, and can also
 * produce the inverse SQL for a rollback executor. Each create, drop and copy wraps its target in
 * a ModelChange and passes it to exec. exec builds SQL for the change against the model using the
 * platform's SQL builder. When a rollback executor is set and the change is revertable,
 * deriveRollbackChange maps it to its inverse, whose SQL goes to the rollback executor. Source
 * deployment skips SQL building and records no rollback, and grants format plain GRANT/REVOKE
 * text.
 */
package com.dralelor.migration.script;

import com.dralelor.migration.ddl.AddSynonymChange;
import com.dralelor.migration.ddl.AddViewChange;
import com.dralelor.migration.ddl.CopyTableChange;
import com.dralelor.migration.ddl.DDLSource;
import com.dralelor.migration.ddl.DDLUtils;
import com.dralelor.migration.ddl.DropSourceChange;
import com.dralelor.migration.ddl.DropSynonymChange;
import com.dralelor.migration.ddl.DropViewChange;
import com.dralelor.migration.ddl.PlatformEx;
import com.dralelor.migration.ddl.Privilege;
import com.dralelor.migration.ddl.SQLSource;
import com.dralelor.migration.ddl.SqlBuilderEx;
import com.dralelor.migration.ddl.Synonym;
import com.dralelor.migration.ddl.View;

import java.io.IOException;
import java.text.MessageFormat;

import org.apache.ddlutils.alteration.AddColumnChange;
import org.apache.ddlutils.alteration.AddForeignKeyChange;
import org.apache.ddlutils.alteration.AddIndexChange;
import org.apache.ddlutils.alteration.AddTableChange;
import org.apache.ddlutils.alteration.ModelChange;
import org.apache.ddlutils.alteration.RemoveColumnChange;
import org.apache.ddlutils.alteration.RemoveForeignKeyChange;
import org.apache.ddlutils.alteration.RemoveIndexChange;
import org.apache.ddlutils.alteration.RemoveTableChange;
import org.apache.ddlutils.model.Column;
import org.apache.ddlutils.model.Database;
import org.apache.ddlutils.model.ForeignKey;
import org.apache.ddlutils.model.Index;
import org.apache.ddlutils.model.Table;

/**
 * Implementation of DB DDL. We use the platform based SQL builder
 * and optionally record the matching rollback statements.
 */
public class DDLDriverImpl extends DDLDriver
{
	/**
	 * MessageFormat patterns where {0} is the privilege, {1} the object and {2} the grantee; grant
	 * fills both patterns from the same argument array.
	 */
	private final static String GRANT_PRIVILEGE = "GRANT {0} ON {1} TO {2}";
	private final static String REVOKE_PRIVILEGE = "REVOKE {0} ON {1} FROM {2}" ;

	private final PlatformEx platform = new PlatformEx();
	/**
	 * rollBack may be null, in which case exec and grant record no inverse statements.
	 */
	private final DDLExecutor rollUp, rollBack;
	private final Database model;

	/**
	 * Roll-up only: passes a null rollback executor, so no rollback SQL is produced.
	 */
	public DDLDriverImpl( Database model, DDLExecutor rollUp )
	{
		this(model, rollUp, null);
	}

	public DDLDriverImpl( Database model, DDLExecutor rollUp, DDLExecutor rollBack )
	{
		this.rollUp = rollUp;
		this.rollBack = rollBack;
		this.model = model;
	}

	@Override
	public void create( Table t )
	{
		exec(new AddTableChange(t));
	}

	@Override
	public void create( View t, boolean replace)
	{
		exec(new AddViewChange(t, replace));
	}

	@Override
	public void create( Synonym t )
	{
		exec(new AddSynonymChange(t));
	}

	@Override
	public void create( Table t, Column c )
	{
		// Null neighbour columns plus setAtEnd(true) place the new column after the table's
		// existing ones.
		AddColumnChange chg = new AddColumnChange(t, c,  null, null);
		chg.setAtEnd(true);
		exec(chg);
	}

	@Override
	public void create( Table t, ForeignKey fk )
	{
		exec(new AddForeignKeyChange(t, fk));
	}

	@Override
	public void deploy( SQLSource s )
	{
		// The source text goes straight to the executor's deploy without SQL building, so no
		// rollback statement is recorded; an IOException here becomes a MigrationScriptException.
		try {
			rollUp.deploy( s.getSource());
		} catch ( IOException e ) {
			throw new MigrationScriptException(e);
		}
	}

	@Override
	public void deploy( DDLSource s )
	{
		try {
			rollUp.deploy( s.getSource());
		} catch ( IOException e ) {
			throw new MigrationScriptException(e);
		}
	}
	@Override
	public void drop( Table t, Column c )
	{
		exec(new RemoveColumnChange(t, c));
	}

	@Override
	public void create( Table t, Index c )
	{
		exec(new AddIndexChange(t, c));
	}

	@Override
	public void drop( Table t, Index c )
	{
		exec(new RemoveIndexChange(t, c));
	}

	@Override
	public void drop( Table t )
	{
		// Passed as non-revertable, so no rollback SQL is built for a dropped table, view or
		// synonym.
		exec(new RemoveTableChange(t), false);
	}

	@Override
	public void drop( View t )
	{
		exec(new DropViewChange(t), false);
	}

	@Override
	public void drop( Synonym t )
	{
		exec(new DropSynonymChange(t), false);
	}

	/**
	 * Like the other drops this one is not revertable, as deriveRollbackChange has no case for
	 * DropSourceChange.
	 */
	@Override
	public void drop( SQLSource s )
	{
		exec(new DropSourceChange( s ), false);
	}

	@Override
	public void copy( Table from, Table to )
	{
		exec(new CopyTableChange( from, to ));
	}

	private void exec(ModelChange chg)
	{
		exec(chg, true);
	}

	/**
	 * The roll-up SQL runs first, so if building or executing it fails, no rollback statement is
	 * recorded for this change.
	 */
	private void exec(ModelChange chg, boolean revertable)
	{

		try {
			rollUp.exec( SqlBuilderEx.buildSQL( platform.getSqlBuilder(), model, chg ));
			if ( null != rollBack && revertable )
			{
				// The inverse SQL is built against a deep copy of the model rather than the shared
				// instance; the rollback executor decides how it is ordered, e.g. InMemExecutor in
				// rollback mode puts each new statement first.
				rollBack.exec( SqlBuilderEx.buildSQL( platform.getSqlBuilder(), DDLUtils.deepCopy( model ), deriveRollbackChange( chg )));
			}
		}
		catch ( IOException e )
		{
			throw new MigrationScriptException(e);
		}
	}

	/**
	 * Maps a forward change to the change that undoes it: each add becomes the matching remove or
	 * drop of the same object, and a copy becomes removal of the destination table. Any other
	 * change type, including removals, throws MigrationScriptException.
	 */
	private static ModelChange deriveRollbackChange( ModelChange chg )
	{
		if ( chg instanceof AddTableChange )
		{
			return new RemoveTableChange(((AddTableChange) chg).getNewTable());
		}
		if ( chg instanceof AddViewChange)
		{
			return new DropViewChange(((AddViewChange) chg).getView());
		}
		if ( chg instanceof AddColumnChange )
		{
			return new RemoveColumnChange(((AddColumnChange) chg).getChangedTable(), ((AddColumnChange) chg).getNewColumn());
		}
		if ( chg instanceof AddIndexChange )
		{
			return new RemoveIndexChange(((AddIndexChange) chg).getChangedTable(), ((AddIndexChange) chg).getNewIndex());
		}
		if ( chg instanceof AddForeignKeyChange )
		{
			return new RemoveForeignKeyChange(((AddForeignKeyChange) chg).getChangedTable(), ((AddForeignKeyChange) chg).getNewForeignKey());
		}
		if ( chg instanceof AddSynonymChange )
		{
			return new DropSynonymChange(((AddSynonymChange) chg).getSynonym());
		}
		if (chg instanceof CopyTableChange)
		{
			return new RemoveTableChange(((CopyTableChange)chg).getDest());
		}
		throw new MigrationScriptException("Not supported rollback for change " + chg);
	}

	@Override public void grant(Privilege p)
	{
		// Only the first entry of getPrivilege() is used; e.g. SELECT on ORDERS for APP gives
		// GRANT SELECT ON ORDERS TO APP and, with a rollback executor, REVOKE SELECT ON ORDERS
		// FROM APP.
		final Object[] params = new Object[] {p.getPrivilege()[0], p.getObject(), p.getUser()};
		rollUp.exec( MessageFormat.format(GRANT_PRIVILEGE, params ));
		if (null != rollBack) {

			rollBack.exec( MessageFormat.format(REVOKE_PRIVILEGE, params));
		}
	}
}
