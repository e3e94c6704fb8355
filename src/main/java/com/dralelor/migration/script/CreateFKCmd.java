/*
 * Migration command that adds named foreign keys to existing tables. It accepts only foreign-key
 * definitions at construction. It registers a DROP CONSTRAINT rollback statement before each
 * creation, and turns a failed creation into a warning rather than an error.
 */
package com.dralelor.migration.script;

import com.dralelor.kernel.logging.KernelLogger;
import com.dralelor.migration.common.DbErrorException;

import org.apache.ddlutils.model.ForeignKey;
import org.apache.ddlutils.model.Table;
import org.apache.log4j.Logger;

public class CreateFKCmd extends CreateTableElementCmdBase
{
    private final Logger log = KernelLogger.getMigrationLog( this.getClass() );

    public CreateFKCmd( Table[] t, Integer build )
    {
        super( t, build, "<create-fk>" );
    }

    public CreateFKCmd( Table[] t )
    {
        this( t, null );
    }

    /**
     * @see {@link CreateTableElementCmdBase#validate(Table)}
     */
    @Override
    protected void validate( Table t )
    {
        // A create-fk table definition must carry no columns and no indexes; anything else is
        // rejected before the command exists.
        if( 0 != t.getColumnCount() || 0 != t.getIndexCount() )
            throw new MigrationScriptException( "create-fk must define foreign keys only" );

        for( ForeignKey fk : t.getForeignKeys() )
        {
            // A name is required because the rollback statement drops the constraint by name.
            if( null == fk.getName() )
                throw new MigrationScriptException( "foreign key name must be provided" );
        }

        super.validate( t );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void createFKs( DDLExecCtx ctx, Table table )
    {
        // The foreign key is created against the table as held in the current model, not against
        // the script's partial definition.
        Table modelT = ctx.model().findTable( table.getName() );

        for( ForeignKey fk : table.getForeignKeys() )
        {
            log.info( "Creating " + fk + " on table " + table.getName() + "..." );
            // Pending rollback state is committed before the DROP statement is pushed. That way, a
            // pop after a failure removes only this key's statement.
            ctx.rollbackMgr().commit();
            ctx.rollbackMgr().pushRollbackStatement( "ALTER TABLE " + table.getName() + " DROP CONSTRAINT " + fk.getName() );

            try
            {
                ctx.ddlDriver().create( modelT, fk );
            }
            catch( DbErrorException e )
            {
                // A failed key is reported to the context as a warning, and the loop carries on
                // with the next key instead of aborting the command.
                log.warn( "Failed to create " + fk, e );
                ctx.warn( "Failed to create [" + fk + "]. " + e.getMessage() );

                // the FK was not created, so its rollback statement is discarded.

                ctx.rollbackMgr().pop();
                // Committing after the pop records the rollback state without the discarded
                // statement.
                ctx.rollbackMgr().commit();
            }
        }
    }
}
