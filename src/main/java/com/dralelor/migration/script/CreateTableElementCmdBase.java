/*
 * Shared base for commands that extend existing tables. It validates the table definitions at
 * construction, then at exec adds new columns, indexes and foreign keys in that order. Staging
 * tables, whose names end in "$", are altered through their primary and secondary tables, and
 * their source view is re-created when columns are added. Existing elements with the same
 * definition are skipped with a warning, while conflicting ones raise InvalidSchemaStateException.
 * Subclasses choose which elements are allowed by overriding validate and createFKs.
 */
package com.dralelor.migration.script;

import com.dralelor.kernel.logging.KernelLogger;
import com.dralelor.migration.ddl.DDLUtils;
import com.dralelor.migration.ddl.View;

import java.util.HashSet;
import java.util.Set;

import org.apache.ddlutils.model.Column;
import org.apache.ddlutils.model.Index;
import org.apache.ddlutils.model.IndexColumn;
import org.apache.ddlutils.model.Table;
import org.apache.log4j.Logger;
import org.apache.log4j.NDC;

public abstract class CreateTableElementCmdBase extends DDLCmd
{
    private final Logger log = KernelLogger.getMigrationLog( CreateTableElementCmd.class );

    protected final Table[] tables;
    private final String commandName;

    public CreateTableElementCmdBase( Table[] t, Integer build, String commandName )
    {
        super( build );

        // validate runs before the fields are assigned and during the subclass constructor, so an
        // override must not rely on subclass instance fields.
        for( Table i : t )
            validate( i );

        this.tables = t;
        this.commandName = commandName;
    }

    /**
     * Extend properties of the existing tables with the provided ones.
     * 
     * @see {@link DDLCmd#exec(DDLExecCtx)}
     */

    @Override
    public void exec( DDLExecCtx ctx )
    {
        for( Table table : tables )
        {
            log.info( commandName + " - " + table );
            NDC.push( "    " );

            if( table.getName().toLowerCase().endsWith( "$" ) )
                alterStagingTable( ctx, StagingTableContext.createFor( table, ctx.model(), ctx.schemaMetadata() ) );
            else
                alterTable( ctx, table );

            NDC.pop();
        }
    }

    private void alterTable( DDLExecCtx ctx, Table table )
    {
        // The table must already exist. Columns are added before indexes so that an index can
        // refer to a column created by the same command.
        DDLAssert.assertTrue( "Table to alter must exist:" + table, DDLAssert.exists( ctx.model(), table ) );
        createColumns( ctx, table );
        createIndexes( ctx, table );
        createFKs( ctx, table );
    }

    private void alterStagingTable( DDLExecCtx ctx, StagingTableContext si )
    {
        alterTable( ctx, si.getPrimary() );
        alterTable( ctx, si.getSecondary() );

        // The source view is re-created with force=true only when the source definition adds
        // columns; it must already exist.
        if( si.getSource().getColumnCount() > 0 )
        {
            View v = si.getSourceView();
            DDLAssert.assertTrue( "View to alter must exist:" + v, DDLAssert.exists( ctx.model(), v ) );
            ctx.ddlDriver().create( v, true );
        }
    }

    protected void createColumns( DDLExecCtx ctx, Table table )
    {
        Table modelT = ctx.model().findTable( table.getName() );

        for( Column c : table.getColumns() )
        {
            // New columns must be nullable and must not be part of the primary key, because they
            // are added to tables that may already hold rows.
            DDLAssert.assertFalse( "Attempt to create not nullable column: " + c, c.isRequired() );
            DDLAssert.assertFalse( "Attempt to create PK column: " + c, c.isPrimaryKey() );

            // A column already present is skipped only if it matches case-insensitively; a
            // different specification under the same name fails the command.
            Column existing = DDLUtils.findColumn( ctx.model(), table.getName(), c.getName() );

            if( existing == null )
            {
                ctx.ddlDriver().create( modelT, c );
            }
            else
            {
                if( !DDLAssert.equivalent( existing, c ) )
                {
                    DDLAssert.fail( "Unable to create column." + c
                                    + ". Column with the same name but different specification already exists in table "
                                    + table.getName() + "." + existing );
                }
                else
                {
                    log.warn( "Same column already exists in table " + table.getName() + ". Skip createColumn " + c );
                }
            }
        }
    }

    protected void createIndexes( DDLExecCtx ctx, Table table )
    {
        // Collects the column names defined in this command's table definition, including ones
        // that already existed and were skipped. The set is case-sensitive.
        Set<String> newColumnNames = new HashSet<String>();

        for( Column c : table.getColumns() )
            newColumnNames.add( c.getName() );

        Table modelT = ctx.model().findTable( table.getName() );

        for( Index index : table.getIndices() )
        {
            Index existing = DDLUtils.findIndex( ctx.model(), table.getName(), index.getName() );

            if( existing == null )
            {
                if( index.isUnique() )
                {
                    // For example, a command that defines column A and a unique index on (A, B)
                    // fails on B, because B is not among the command's columns.
                    for( IndexColumn indexColumn : index.getColumns() )
                    {
                        String columnName = indexColumn.getName();
                        // a new unique index may only cover columns added by this command
                        DDLAssert.assertTrue( "Attempt to create unique index " + index
                                        + " on previously existing column " + columnName,
                                        newColumnNames.contains( columnName ) );
                    }
                }

                ctx.ddlDriver().create( modelT, index );
            }
            else
            {
                // An index already present with the same name must match case-insensitively, or
                // the command fails; otherwise it is skipped.
                if( !DDLAssert.equivalent( existing, index ) )
                {
                    DDLAssert.fail( "Unable to create index " + index
                                    + ". Index with the same name but different specification already exists in table "
                                    + table.getName() + "." + existing );
                }
                else
                {
                    log.warn( "Same index already exists in table " + table.getName() + ". Skip createIndex " + index );
                }
            }
        }
    }

    protected void createFKs( DDLExecCtx ctx, Table table )
    {
        // The default refuses foreign keys; CreateFKCmd overrides this to create them.
        if( 0 != table.getForeignKeyCount() )
            throw new UnsupportedOperationException();
    }
}
