/*
 * Migration command that has the execution context's table backup manager back up a single table.
 */
package com.dralelor.migration.script;

public class BackupTableCmd extends DDLCmd
{
    private final String tableName;

    public BackupTableCmd( String tn, Integer build )
    {
        super( build );
        // The name is upper-cased once, at construction, so exec always passes the upper-case
        // form, e.g. "orders" becomes "ORDERS".
        this.tableName = tn.toUpperCase();
    }

    public BackupTableCmd( String tn )
    {
        this( tn, null );
    }

    /**
     * @see {@link DDLCmd#exec(DDLExecCtx)}
     */
    @Override
    public void exec( DDLExecCtx ctx )
    {
        ctx.tableBackupMgr().backupTable( tableName );
    }
}
