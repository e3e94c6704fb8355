/*
 * Declares the DDL operations the migration commands run against a database: create and drop for
 * tables, views, synonyms, columns and indexes, plus creating foreign keys, deploying scripts,
 * copying tables and granting privileges. Two final methods combine the single operations into
 * creating and dropping a whole staging table set. The static factory builds the JDBC-backed
 * implementation. DbErrorException must be unchecked, because the final methods call the throwing
 * operations without declaring it; CreateFKCmd catches it to turn a failure into a warning.
 */
package com.dralelor.migration.script;

import com.dralelor.migration.common.DbErrorException;
import com.dralelor.migration.ddl.DDLSource;
import com.dralelor.migration.ddl.Privilege;
import com.dralelor.migration.ddl.SQLSource;
import com.dralelor.migration.ddl.Synonym;
import com.dralelor.migration.ddl.View;

import java.sql.Connection;

import org.apache.ddlutils.model.Column;
import org.apache.ddlutils.model.Database;
import org.apache.ddlutils.model.ForeignKey;
import org.apache.ddlutils.model.Index;
import org.apache.ddlutils.model.Table;

/**
 * <code>DDLDriver</code> implements a wrapper for core DDL operations.
 * <p>
 */
public abstract class DDLDriver
{
    public abstract void create( Table table ) throws DbErrorException;

    public abstract void drop( Table table ) throws DbErrorException;

    public abstract void create( View t, boolean force ) throws DbErrorException;

    public abstract void drop( View t ) throws DbErrorException;

    public abstract void create( Synonym t ) throws DbErrorException;

    public abstract void drop( Synonym t ) throws DbErrorException;

    public abstract void deploy( SQLSource script ) throws DbErrorException;

    public abstract void drop( SQLSource script ) throws DbErrorException;

    public abstract void deploy( DDLSource script ) throws DbErrorException;

    public abstract void create( Table table, Column column ) throws DbErrorException;

    public abstract void drop( Table table, Column column ) throws DbErrorException;

    public abstract void create( Table table, Index index ) throws DbErrorException;

    public abstract void drop( Table table, Index index ) throws DbErrorException;

    public abstract void create( Table table, ForeignKey foreignKey ) throws DbErrorException;

    public abstract void copy( Table source, Table target ) throws DbErrorException;

    public abstract void grant( Privilege privilege ) throws DbErrorException;

    /**
     * The tables are created first, then the synonym, then the source view, which is created
     * without force.
     */
    public final void create( StagingTableContext si )
    {
        create( si.getPrimary() );
        create( si.getSecondary() );
        create( si.getSynonym() );
        create( si.getSourceView(), false );
    }

    /**
     * Objects are dropped in the reverse of the creation order, view first and primary table last.
     */
    public final void drop( StagingTableContext si )
    {
        drop( si.getSourceView() );
        drop( si.getSynonym() );
        drop( si.getSecondary() );
        drop( si.getPrimary() );
    }

    /**
     * Creates a new {@link DDLDriver} given the specified connection.
     */
    static public DDLDriver create( Connection con, Database db, boolean ignoreErrors )
    {
        // The ignoreErrors flag is passed to the JDBC executor together with the connection, while
        // the model goes to the driver implementation.
        return new DDLDriverImpl( db, new JdbcDDLExecutor( con, ignoreErrors ) );
    }
}
