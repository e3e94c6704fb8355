/*
 * Migration command that creates tables, handling names ending in "$" as staging tables. A staging
 * table expands into a primary table, a secondary table, a synonym and a source view, followed by
 * select grants. Before anything is created, indexes listed in the schema metadata are merged into
 * every table definition. Each creation first looks the object up in the current model: an
 * equivalent object that already exists is skipped with a warning, while a conflicting one raises
 * InvalidSchemaStateException.
 */
package com.dralelor.migration.script;

import com.dralelor.beehive.core.internal.migration.IndexDefinition;
import com.dralelor.kernel.logging.KernelLogger;
import com.dralelor.migration.ddl.DDLUtils;
import com.dralelor.migration.ddl.DwIndex;
import com.dralelor.migration.ddl.Privilege;
import com.dralelor.migration.ddl.Synonym;
import com.dralelor.migration.ddl.View;

import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;
import org.apache.ddlutils.model.Table;
import org.apache.log4j.Logger;
import org.apache.log4j.NDC;

class CreateTableCmd extends DDLCmd
{
    private final Logger log = KernelLogger.getMigrationLog( this.getClass() );

    final Table[] tables;

    public CreateTableCmd( Table[] t, Integer build )
    {
        super( build );
        this.tables = t;
    }

    public CreateTableCmd( Table[] t )
    {
        this( t, null );
    }

    /**
     * @see {@link DDLCmd#exec(DDLExecCtx)}
     */
    @Override
    public void exec( DDLExecCtx ctx )
    {
        for( Table table : tables )
        {
            // Metadata indexes are looked up by the name without a trailing "$", e.g. "ORDERS$"
            // uses the entry for "ORDERS". This loop finishes for all tables before any is
            // created.
            for( IndexDefinition id : ctx.schemaMetadata().getIndexes( StringUtils.removeEnd( table.getName(), "$" ) ) )
                table.addIndex( new DwIndex( id ) );
        }

        for( Table table : tables )
        {
            log.info( "<create-table> - " + table );
            // Indents the log lines written while this table is created.
            NDC.push( "    " );

            if( table.getName().endsWith( "$" ) )
                create( ctx, StagingTableContext.createFor( table, ctx.model(), ctx.schemaMetadata() ) );
            else
                create( ctx, table );

            NDC.pop();
        }
    }

    private void create( DDLExecCtx ctx, Table t )
    {
        Table existing = DDLUtils.findTable( ctx.model(), t.getName() );

        if( null != existing )
        {
            // The existing table must match case-insensitively, via DDLUtils.equalsIgnoreCase;
            // otherwise creation stops with InvalidSchemaStateException.
            DDLAssert.assertTrue( "Table with different structure but same name already exists:" + t,
                            DDLAssert.equivalent( t, existing ) );

            log.warn( "Table " + t + " with the same structure already exists in the database. Skip creation." );
        }
        else
        {
            ctx.ddlDriver().create( t );
        }
    }

    private void create( DDLExecCtx ctx, Synonym t )
    {
        // A synonym is looked up by its synonym name, and any existing object with that name must
        // itself be a synonym.
        Table existing = DDLUtils.findTable( ctx.model(), t.getSynonym() );

        if( null != existing )
        {
            DDLAssert.assertTrue( "Existing db object is not a synonym:" + t, DDLUtils.isSynonym( existing ) );
            log.warn( "Synonym " + t + " already exists in the database. Skip creation." );
        }
        else
        {
            ctx.ddlDriver().create( t );
        }
    }

    private void create( DDLExecCtx ctx, View t )
    {
        Table existing = DDLUtils.findTable( ctx.model(), t.getName() );

        if( null != existing )
        {
            DDLAssert.assertTrue( "Existing db object is not a view:" + t, DDLUtils.isView( existing ) );
            log.warn( "View " + t + " already exists in the database. Skip creation." );
        }
        else
        {
            // The force flag is false because this path creates a view only when no object of that
            // name exists.
            ctx.ddlDriver().create( t, false );
        }
    }

    /**
     * Creation order is primary table, secondary table, synonym, source view, then grants; each
     * step skips an object that already exists.
     */
    private void create( DDLExecCtx ctx, StagingTableContext si )
    {
        create( ctx, si.getPrimary() );
        create( ctx, si.getSecondary() );
        create( ctx, si.getSynonym() );
        create( ctx, si.getSourceView() );
        grantPrivilege( ctx, si );
    }

    private void grantPrivilege( DDLExecCtx ctx, StagingTableContext si )
    {
        // Grants are issued only when the schema metadata marks the schema as staging.
        if( !ctx.schemaMetadata().isStaging() )
            return;

        for( String user : Arrays.asList( ctx.schemaMetadata().getPrdSchema(), ctx.schemaMetadata().getDevSchema() ) )
        {
            // The production and development schemas each get select on the primary table, the
            // secondary table and the source view. If a grant fails, the remaining grants for that
            // user are skipped and only a warning is logged; the next user is still tried.
            try
            {
                ctx.ddlDriver().grant( Privilege.selectOn( si.getPrimary().getName(), user ) );
                ctx.ddlDriver().grant( Privilege.selectOn( si.getSecondary().getName(), user ) );
                ctx.ddlDriver().grant( Privilege.selectOn( si.getSourceView().getName(), user ) );
            }
            catch( Exception ex )
            {
                log.warn( "* Unable to grant permissions to user '" + user + "'." );
            }
        }
    }
}
