/*
 * Base for DDL migration commands. It narrows the generic execution context to a DDL context and
 * checks the length of table, column, index and foreign-key names against the limits reported by
 * PlatformEx.
 */
package com.dralelor.migration.script;

import com.dralelor.migration.ddl.PlatformEx;

import org.apache.commons.lang3.StringUtils;
import org.apache.ddlutils.PlatformInfo;
import org.apache.ddlutils.model.Column;
import org.apache.ddlutils.model.ForeignKey;
import org.apache.ddlutils.model.Index;
import org.apache.ddlutils.model.Table;

public abstract class DDLCmd extends MigrationCmd
{
    private final PlatformEx platform = new PlatformEx();

    public DDLCmd( Integer build )
    {
        super( build );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void exec( DMLExecCtx ctx )
    {
        // The context is cast without a check, so a context that is not a DDLExecCtx fails with
        // ClassCastException.
        exec( (DDLExecCtx)ctx );
    }

    public abstract void exec( DDLExecCtx ctx );

    protected void validate( Table t )
    {
        PlatformInfo pi = platform.getPlatformInfo();

        // Names ending in "$" are exempt from the table-name limit, because they are expanded into
        // other objects. StringUtils.length counts a null name as 0, so a null name passes every
        // length check.
        if( !t.getName().endsWith( "$" ) && StringUtils.length( t.getName() ) > pi.getMaxTableNameLength() )
            throw new MigrationScriptException( "Table name [" + t.getName() + "] exceedes maximum length of "
                            + pi.getMaxTableNameLength() );

        for( Column c : t.getColumns() )
        {
            if( StringUtils.length( c.getName() ) > pi.getMaxColumnNameLength() )
                throw new MigrationScriptException( "Column name [" + c.getName() + "] exceedes maximum length of "
                                + pi.getMaxColumnNameLength() );
        }

        for( Index i : t.getIndices() )
        {
            // Index names are checked against the constraint-name limit, while foreign keys use
            // their own limit below.
            if( StringUtils.length( i.getName() ) > pi.getMaxConstraintNameLength() )
                throw new MigrationScriptException( "Index name [" + i.getName() + "] exceedes maximum length of "
                                + pi.getMaxConstraintNameLength() );
        }

        for( ForeignKey i : t.getForeignKeys() )
        {
            if( StringUtils.length( i.getName() ) > pi.getMaxForeignKeyNameLength() )
                throw new MigrationScriptException( "FK name [" + i.getName() + "] exceedes maximum length of "
                                + pi.getMaxForeignKeyNameLength() );
        }
    }
}
