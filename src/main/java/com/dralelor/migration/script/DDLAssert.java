/*
 * Static helpers used by the DDL commands. They check whether tables, views, synonyms, columns and
 * indexes exist by name in a model. They compare definitions case-insensitively through DDLUtils.
 * Each failed assertion throws InvalidSchemaStateException with the given message.
 */
package com.dralelor.migration.script;

import com.dralelor.migration.ddl.DDLUtils;
import com.dralelor.migration.ddl.Synonym;
import com.dralelor.migration.ddl.View;

import org.apache.ddlutils.model.Column;
import org.apache.ddlutils.model.Database;
import org.apache.ddlutils.model.Index;
import org.apache.ddlutils.model.Table;

public class DDLAssert
{
    public static boolean exists( Database db, Table t )
    {
        return null != DDLUtils.findTable( db, t.getName() );
    }

    public static boolean exists( Database db, View t )
    {
        return null != DDLUtils.findTable( db, t.getName() );
    }

    public static boolean exists( Database db, Synonym t )
    {
        // A synonym is found by its synonym name rather than by a table name.
        return null != DDLUtils.findTable( db, t.getSynonym() );
    }

    public static boolean exists( Database db, Table t, Column c )
    {
        return null != DDLUtils.findColumn( db, t.getName(), c.getName() );
    }

    public static boolean equivalent( Table c1, Table c2 )
    {
        return DDLUtils.equalsIgnoreCase( c1, c2 );
    }

    public static boolean equivalent( Column c1, Column c2 )
    {
        return DDLUtils.equalsIgnoreCase( c1, c2 );
    }

    public static boolean equivalent( Index c1, Index c2 )
    {
        return DDLUtils.equalsIgnoreCase( c1, c2 );
    }

    public static boolean exists( Database db, Table t, Index c )
    {
        return null != DDLUtils.findIndex( db, t.getName(), c.getName() );
    }

    public static void assertTrue( String message, boolean condition )
    {
        if( !condition )
            throw new InvalidSchemaStateException( message );
    }

    public static void assertFalse( String message, boolean condition )
    {
        // Fails when the condition is true, which is the reverse of assertTrue.
        if( condition )
            throw new InvalidSchemaStateException( message );
    }

    public static void fail( String message )
    {
        throw new InvalidSchemaStateException( message );
    }
}
