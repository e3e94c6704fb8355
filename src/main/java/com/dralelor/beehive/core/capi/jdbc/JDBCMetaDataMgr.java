package com.dralelor.beehive.core.capi.jdbc;

import com.dralelor.beehive.core.capi.common.Manager;

import java.io.OutputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * JDBC metadata manager, which is requested via the RegistryMgr with key
 * {@value #REGISTRY_NAME}.
 * 
 */
public interface JDBCMetaDataMgr
    extends Manager
{
    /**
     * The registered name of this JDBC metadata manager.
     */
    public static final String REGISTRY_NAME = "JDBCMetaDataMgr";

    /**
     * Indicates, that DB commands should be executed directly via JDBC.
     */
    public static final int	OUTPUT_TARGET_DIRECT_EXECUTION	= 1;
    
    /**
     * Indicates, that a script containing the DB commands should be written
     * to a given output stream. The output stream is either specific to the
     * request before the execution of the schema synchronization is started
     * or a common directory on the application server.
     */
    public static final int OUTPUT_TARGET_OUTPUT_STREAM			= 2;

    /**
     * Returns names of all columns of the given table, or <code>null</code>. The
     * name are returned in order of their definition.
     * 
     * This method should not be used directly, as some initialization has to be done
     * before information can be retrieved.
     * 
     * @param con
     *            JDBC Connection object
     * @param tableName
     *            name of the table, or <code>null</code>, if the table cannot
     *            be found within this schema.
     * @return names of the columns of a table
     * @throws SQLException
     */
    public List<String> getColumnNames( Connection con, String tableName )
        throws SQLException;

    /**
     * Returns names of all columns of the primary key of the given table, or <code>null</code>. The
     * name are returned in order of their definition.
     * 
     * This method should not be used directly, as some initialization has to be done
     * before information can be retrieved.
     * 
     * @param con
     *            JDBC Connection object
     * @param tableName
     *            name of the table, or <code>null</code>, if the table cannot
     *            be found within this schema.
     * @return names of the columns of the primary key
     * @throws SQLException
     */
    public List<String> getPrimaryKey( Connection con, String tableName )
        throws SQLException;
    
    /**
     * Will initialize the constraint map which holds constraints of all 
     * tables of the persistency layer.
     * 
     * @param connection	Connection which should be used to obtain the 
     * 						constraints map.
     * 
     */
    public void initializeAllConstraints( Connection connection );
    
    /**
     * Returns a <code>Map</code>, which holds as key the index names of
     * the indexes belonging to the given table. 
     * 
     * @return <code>Map</code> providing access to all <code>Index</code> 
     * 			objects of the given table.
     * 
     */
    public Map<String, ? extends Index> getIndexesOfTable( Connection con, String tableName );
    
    /**
     * Initialize the index map which holds indexes of all tables of
     * the persistency layer.
     */
    public void initializeAllIndexes( Connection con );
    
    /** 
     * Compiles all invalid DB objects.
     */
    public boolean compileInvalidDBObjects();
    
    /**
     * Compiles all DB objects found in the DB schema.
     */
    public boolean compileDBSchema();
    
    /**
     * Renames a database table.
     * 
     * @param con Connection to use.
     * @param tableName	Name of the table to rename.
     * @param newTableName	New name for the table.
     * @throws SQLException
     */
    public void renameTable( Connection con, String tableName, String newTableName ) 
    	throws SQLException;
    
    /**
     * Drops a database table.
     * 
     * @param con Connection to use.
     * @param tableName	Name of the table to drop.
     * @throws SQLException
     */
    public void dropTable( Connection con, String tableName ) throws SQLException;
    
    /**
     * Drops a database view.
     * 
     * @param con Connection to use.
     * @param viewName	Name of the view to drop.
     * @throws SQLException
     */
    public void dropView( Connection con, String viewName ) throws SQLException;
    
    /**
     * Drops a synonym.
     * 
     * @param con Connection to use.
     * @param synonymName	Name of the synonym to drop.
     * @throws SQLException
     */
    public void dropSynonym( Connection con, String synonymName ) throws SQLException;
    
    /**
     * Returns the table name behind a synonym or <code>null</code>, 
     * if the synonym doesn't exist.
     * 
     * @param con Connection to use.
     * @param synonymName	Name of the synonym.
     */
    public String getTableNameForSynonym( Connection con, String synonymName );
    
    /**
     * Creates a synonym for a table.
     * 
     * @param con Connection to use.
     * @param tableName	Name of the table which this synonym should point to.
     * @param synonymName	Name of the synonym.
     */
    public void createSynonymForTable( Connection con, String tableName, String synonymName )
    	throws SQLException;
    
    /**
     * Copy the structure of a table excluding any data.
     * 
     * @param con Connection to use.
     * @param sourceTableName	Name of the table to copy.
     * @param targetTableName	Name of the created table.
     * @throws SQLException
     */
    public void copyTableStructure( Connection con, String sourceTableName, String targetTableName ) 
    	throws SQLException;
    
    /**
     * Copy the structure of a lob table excluding any data.
     * 
     * @param con Connection to use.
     * @param sourceTableName	Name of the table to copy.
     * @param targetTableName	Name of the created table.
     * @throws SQLException
     */
    public void copyLobStructure( Connection con, String sourceTableName, String targetTableName ) 
    	throws SQLException;

    /**
     * Allows to set an output stream. This is mainly used, if only generating
     * code for a set of commands. The output stream should be closed and
     * then opened again in a new request, if this command script should be later
     * executed.
     * 
     * @param os	OutputStream which should be used.
     */
    public void setOutputStream( OutputStream os );
    
    /**
     * returns the output stream, which was stored before or <code>null</code>
     * if no output stream is stored.
     * 
     * @return the output stream, which was stored before or <code>null</code>.
     */
    public OutputStream getOutputStream();

    /**
     * Resets the whole instance.
     */
    public void reset();
}
