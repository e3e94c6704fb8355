package com.dralelor.beehive.core.dbinit.preparer.staging;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.jdbc.Index;
import com.dralelor.beehive.core.capi.jdbc.JDBCMetaDataMgr;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.staging.StagingConstants;
import com.dralelor.beehive.core.capi.staging.StagingEntityMgr;
import com.dralelor.beehive.core.capi.staging.StagingNamingUtil;
import com.dralelor.beehive.core.capi.staging.StagingTable;
import com.dralelor.beehive.core.internal.cartridge.ForeignKey;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.List;

/**
 * Turns a plain table into the staging layout of two physical tables "$1" and "$2", a synonym with
 * the table's plain name, and a source view, and can undo it.
 */
public class StagingTablePreparer
{

    private static final String DOMAINID = "DOMAINID";

    private String name = null;

    /** Flag indicating whether the staging table is domain-specific. */
    private boolean isDomainSpecific = false;

    /** Name of the domain ID column. */
    private String colDomainID = DOMAINID;

    /** The ForeignKey for the referenced table */
    private ForeignKey foreignKey = null;

    /** The primary key of the referenced table. */
    private List<String> fkTargetPrimaryKey = null;

    /** A list of column names of this table. */
    private List<String> columnNames = null;

    /** The meta data manager for accessing JDBC meta data. */
    private JDBCMetaDataMgr metaDataMgr = null;

    /** The staging entity manager for accessing the persistent entities. */
    private StagingEntityMgr entityMgr = null;

    public StagingTablePreparer( StagingTable table )
    {
        this.name = table.getTableName();

        this.metaDataMgr = (JDBCMetaDataMgr) NamingMgr.getInstance().lookupManager( "JDBCMetaDataMgr" );
        this.entityMgr = (StagingEntityMgr) NamingMgr.getInstance().lookupManager( "StagingEntityMgr" );

    }

    public String getColDomainID()
    {
        return colDomainID;
    }

    public List<String> getFkTargetPrimaryKey()
    {
        return fkTargetPrimaryKey;
    }

    /**
     * @return the foreignKey
     */
    public ForeignKey getForeignKey()
    {
        return foreignKey;
    }

    /**
     * @return <code>true</code> if the staging table is domain-specific.
     */
    public boolean isDomainSpecific()
    {
        return isDomainSpecific;
    }

    /**
     * @param domainID
     *            the colDomainID to set
     */
    public void setColDomainID( String domainID )
    {
        // Null or empty falls back to "DOMAINID", so the column name is never empty.
        if ( domainID == null || domainID.length() == 0 )
        {
            this.colDomainID = DOMAINID;
        }
        else
        {
            this.colDomainID = domainID;
        }
    }

    /**
     * @param fkTargetPrimaryKey
     *            the fkTargetPrimaryKey to set
     */
    public void setFkTargetPrimaryKey( List<String> fkTargetPrimaryKey )
    {
        this.fkTargetPrimaryKey = fkTargetPrimaryKey;
    }

    /**
     * @param foreignKey
     *            the foreignKey to set
     */
    public void setForeignKey( ForeignKey foreignKey )
    {
        this.foreignKey = foreignKey;
    }

    /**
     * @param isDomainSpecific
     *            the isDomainSpecific to set
     */
    public void setDomainSpecific( boolean isDomainSpecific )
    {
        this.isDomainSpecific = isDomainSpecific;
    }


    /**
     * Removes the staging environment of the table in the specified database.
     * 
     * @param con
     *            The connection to the database where the table and its staging
     *            environment is located.
     * @throws SQLException
     * @throws SystemException
     */
    public void removeTableEnvironment( Connection con ) throws SQLException, SystemException
    {
        Logger.log( StagingConstants.LOG_SCOPE, "core", this, "ISH-CORE-2190", name );

        // The synonym's target has to be read before the synonym is dropped below; afterwards it
        // can no longer be resolved.
        String liveTableName = metaDataMgr.getTableNameForSynonym( con, name );

        this.columnNames = metaDataMgr.getColumnNames( con, name );

        // drop the synonym, the source view and all helper tables
        metaDataMgr.dropSynonym( con, name );
        metaDataMgr.dropView( con, StagingNamingUtil.getViewName( name ) );

        if ( liveTableName != null )
        {
            // The table the synonym pointed to gets the plain name back, and the other helper
            // table is dropped.
            metaDataMgr.renameTable( con, liveTableName, name );
            if ( liveTableName.endsWith( "$1" ) )
            {
                metaDataMgr.dropTable( con, StagingNamingUtil.getTableName( name, "$2" ) );
            }
            else
            {
                metaDataMgr.dropTable( con, StagingNamingUtil.getTableName( name, "$1" ) );
            }

            // rename the indices
            restoreIndexNames( con, liveTableName );
        }
        else
        {
            // Without a synonym target, both helper tables are dropped.
            metaDataMgr.dropTable( con, StagingNamingUtil.getTableName( name, "$1" ) );
            metaDataMgr.dropTable( con, StagingNamingUtil.getTableName( name, "$2" ) );
        }

        Logger.log( StagingConstants.LOG_SCOPE, "core", this, "ISH-CORE-2188", name );
    }

    /**
     * Prepares the staging environment of the table in the specified database.
     * 
     * @param con
     *            The connection to the database.
     * @throws SQLException
     *             If problems occur working with the database.
     */
    public void prepareTableEnvironment( Connection con ) throws SQLException
    {
        Logger.log( StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2191", name );

        String tableName1 = StagingNamingUtil.getTableName( name, "$1" );
        String tableName2 = StagingNamingUtil.getTableName( name, "$2" );

        // get the column information and store them internally
        columnNames = metaDataMgr.getColumnNames( con, name );

        // create a helper table that has the same structure as the
        // original/source table
        metaDataMgr.copyTableStructure( con, name, tableName2 );
        metaDataMgr.copyLobStructure( con, name, tableName2 );

        // rename the source table
        metaDataMgr.renameTable( con, name, tableName1 );

        // create a synonym for the table's simple name that references the
        // helper table
        metaDataMgr.createSynonymForTable( con, name, tableName1 );

        // Create the views that hide the private columns of the table
        createSourceView( con );

        Logger.log( StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-1568", name );
    }


    /**
     * The method tests if the name of the indexes of the specified table has a
     * suffix '$1' or '$2' and removes this suffix restoring the original name.
     * 
     * @param con
     *            The database connection.
     * @param srcTableName
     *            The table in which the indexes are located.
     */
    public void restoreIndexNames( Connection con, String srcTableName )
    {
        Collection<? extends Index> indexes = metaDataMgr.getIndexesOfTable( con, srcTableName ).values();

        for ( Index index : indexes )
        {
            // clears the '$1' or '$2' of the index name if exists
            int nameIndex = index.getName().indexOf( "$1" );
            if ( nameIndex < 0 )
            {
                nameIndex = index.getName().indexOf( "$2" );
            }
            if ( nameIndex < 0 )
            {
                continue;
            }
            StringBuilder newName = new StringBuilder( index.getName() );
            newName.replace( nameIndex, nameIndex + 2, "" );

            // tries to rename the indexes
            StringBuilder buf = new StringBuilder();
            buf.append( "ALTER INDEX " ).append( index.getName() ).append( " RENAME TO " ).append( newName );
            try
            {
                executeUpdate( con, buf.toString() );
            }
            catch ( SQLException ex )
            {
                // A failed rename is logged and the loop continues with the other indexes.
                Logger.log( LogScope.ERROR, "core", this, "ISH-CORE-2193", ex, index.getName(), newName );
            }
        }
    }


    // Generates the source view for a raw database table.
    private void createSourceView( Connection con ) throws SQLException
    {
        // a domain specific table with a foreign key gets a view that takes
        // the domain from the referenced table
        if ( isDomainSpecific && foreignKey != null )
        {
            Logger.log( StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-1569", name );
            // remove the domain id column at first
            columnNames.remove( colDomainID );
            createView( con, StagingNamingUtil.getViewName( name ), name, columnNames, foreignKey );
        }
        else
        {
            createView( con, StagingNamingUtil.getViewName( name ), name );
        }

    }

    /**
     * Creates a view on the specified tables that selects the public columns of
     * the original table.
     * 
     * @param con
     *            The connection to the database where the table and the view is
     *            located.
     * @param srcTableName
     *            The name of the table on which the view is created.
     * @param viewName
     *            The name of the view that is created.
     * @param columnNames
     *            List of all public columns.
     * @param foreignKey
     *            The foreign key of the raw table.
     * @throws SQLException
     */
    private void createView( Connection con, String viewName, String srcTableName, List<String> columnNames,
        ForeignKey foreignKey ) throws SQLException
    {
        String viewSQL = null;
        try
        {
            // A referenced table not known as a staging table raises a RuntimeException, which is
            // not caught here and ends the whole preparation.
            StagingTable targetTable = entityMgr.getStagingTableByTableName( foreignKey.getTargetTableName() );

            if ( targetTable != null )
            {
                // There is already an staging table that is responsible for the
                // referenced table.
                viewSQL = entityMgr.createViewStatement( viewName, srcTableName, columnNames, foreignKey, targetTable
                    .getColumnNameOfDomainID() );
                executeUpdate( con, viewSQL );
            }
            else
            {
                // There is no staging table for the table referenced by the
                // indicated foreign key.
                throw new RuntimeException( "Referenced table is not prepared by staging framework." );
            }
        }
        catch ( SQLException ex )
        {
            Logger.log( StagingConstants.LOG_SCOPE, "staging", this, "core.StdInfo1", "[SQL-ERROR] " + viewSQL );
            Logger.log( StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-1558", ex, ex, srcTableName,
                foreignKey.getTargetTableName() );
            // SQLException is rethrown after logging the statement, so the caller still sees the
            // failure.
            throw ex;
        }
        catch ( SystemException ex )
        {
            Logger.log( StagingConstants.LOG_SCOPE, "staging", this, "core.Exception", ex );
            throw new IllegalStateException( "Staging source views of table " + name + " could not be created." );
        }
    }

    /**
     * Creates a view on the specified tables that selects the public columns of
     * the original table.
     * 
     * @param con
     *            The connection to the database where the table and the view is
     *            located.
     * @param srcTableName
     *            The name of the table on which the view is created.
     * @param viewName
     *            The name of the view that is created.
     * @throws SQLException
     */
    private void createView( Connection con, String viewName, String srcTableName ) throws SQLException
    {
        try
        {
            executeUpdate( con, entityMgr.createViewStatement( viewName, srcTableName ) );
        }
        catch ( SQLException ex )
        {
            Logger.log( StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-1563", ex, ex, srcTableName );
            throw ex;
        }
    }

    private void executeUpdate( Connection con, String sql ) throws SQLException
    {
        Statement stmt = null;
        try
        {
            Logger.logDebug( "staging", this, sql );
            stmt = con.createStatement();
            stmt.execute( sql );
        }
        finally
        {
            if ( stmt != null )
            {
                try
                {
                    stmt.close();
                }
                catch ( SQLException ex )
                {
                }
            }
        }
    }
}
