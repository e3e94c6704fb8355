/*
 * Command that adds columns and indexes to existing tables. It refuses any foreign-key definition
 * when the command is constructed.
 */
package com.dralelor.migration.script;

import org.apache.ddlutils.model.Table;

public class CreateTableElementCmd extends CreateTableElementCmdBase
{
    public CreateTableElementCmd( Table[] t, Integer build )
    {
        super( t, build, "<create-table-element>" );
    }

    public CreateTableElementCmd( Table[] t )
    {
        this( t, null );
    }

    /**
     * @see {@link CreateTableElementCmdBase#validate(Table)}
     */
    @Override
    protected void validate( Table t )
    {
        // Rejecting foreign keys here keeps the base createFKs, which throws
        // UnsupportedOperationException whenever a table has foreign keys, from being reached at
        // exec time.
        if( 0 != t.getForeignKeyCount() )
            throw new MigrationScriptException( "create-table-element must not contain foreign key definitions" );

        super.validate( t );
    }
}
