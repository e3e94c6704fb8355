package com.dralelor.component.foundation.pipelet.database;

import com.dralelor.beehive.core.capi.common.FinderException;
import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.LegacyUtils;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.staging.StagingEntityMgr;
import com.dralelor.beehive.core.capi.staging.StagingNamingUtil;
import com.dralelor.beehive.core.capi.staging.StagingTable;
import com.dralelor.beehive.orm.capi.engine.ORMEngine;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Analyzes a database table. The name of the table to be analyzed is either passed via
 * the input parameter (dictionary member with the name ITL) or via the pipeline configuration.
 * If both are defined the value set to input parameter has precedence.
 * For staging enabled tables the live table name is analyzed. The statistics are gathered
 * for all indexed columns, cascading to the indexes of the table.
 */
public class AnalyzeTable extends Pipelet
{
    /**
     * Name of the table to be analyzed as pipeline dictionary member name (ITL) 
     */
    public static final String DN_TABLE_NAME = "TableName";

    /**
     * Name of the optional controller input parameter; it is not evaluated.
     */
    public static final String DN_CONTROLLER = "Controller";
    
    
    /**
     * Name of the table to be analyzed as cartridge configuration value (PIPELET)
     */
    public static final String CN_TABLE_NAME = "TableName";

    /**
     * A machine name of a table which has to be analyzed, read from the cartridge pipeline configuration
     */
    private String cfg_tableName = "";

    /**
     * {@inheritDoc}
     * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#init()
     */
    public void init()
    {
        // This may be null when not configured; execute then relies on the dictionary value.
        this.cfg_tableName = (String) getConfiguration().get( CN_TABLE_NAME );
    }

    /**
     * {@inheritDoc}
     * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#execute(com.dralelor.beehive.core.capi.pipeline.PipelineDictionary)
     */
    public int execute( final PipelineDictionary dict ) throws PipeletExecutionException, SystemException
    {
        // A dictionary value, even an empty string, takes precedence; the configured name is used
        // only when the input is null. An empty input therefore does not fall back and fails the
        // check below.
        final String inputParamTableName = (String)dict.get( DN_TABLE_NAME );
        String sTableName = inputParamTableName;
        
        
        if( sTableName == null )
        {
            // otherwise fallback to configuration
            sTableName = cfg_tableName;
        }
        
        // sanity: table name must be set
        if( ( sTableName == null ) || ( sTableName.trim().length() == 0 ) )
        {
            // A blank name from either source ends here with an exception, not PIPELET_ERROR.
            throw new PipeletExecutionException( "Mandatory attribute '" + CN_TABLE_NAME + "' not found." );
        }

        final StagingEntityMgr stagingMgr = (StagingEntityMgr) NamingMgr.getInstance().lookupManager( "StagingEntityMgr" );
        // the table may not be staging enabled, so this lookup may return null
        final StagingTable olaTable = stagingMgr.getStagingTableByTableName( sTableName );
        // For a staging-enabled table, the live table name (base name plus the live suffix) is
        // analyzed instead of the given name.
        if( null != olaTable )
        {
            // use the live table suffix from the staging definition
            sTableName = StagingNamingUtil.getTableName( sTableName, LegacyUtils.safeGet( olaTable.getLiveTableNameSuffix() ) );
        }
        
        // create the analyse statement
        PreparedStatement statement = null;
        try
        {
            final StringBuilder stmt = new StringBuilder( 256 );

            // This uses the current ORM connection and does not close it; only the statement is
            // closed in finally.
            final Connection con = ORMEngine.getInstance().getJDBCManager().getCurrentConnection();
            
            // The connection's user name serves as the schema owner, so the table must belong to
            // the connecting user.
            final String user = con.getMetaData().getUserName();

            stmt.append( "begin " );
            stmt.append( "DBMS_STATS.GATHER_TABLE_STATS(" );
            // Owner and table are bound as parameters rather than concatenated into the PL/SQL.
            // UPPER applies only to the owner, so the table name is passed exactly as given.
            stmt.append( "UPPER(?), ?" );
            // Statistics are gathered only for indexed columns, and cascade => TRUE also gathers
            // index statistics.
            stmt.append( ", method_opt => 'for all indexed columns', cascade => TRUE);" );
            stmt.append( " end;" );

            final String sql = stmt.toString();
            
            // prepare the statement
            statement = con.prepareStatement( sql );
            statement.setString( 1, user );
            statement.setString( 2, sTableName );

            // execute the statement
            statement.execute();
            Logger.log( LogScope.DEBUG, "core", this, "core.Debug", "Successfully analyzed table \'" + sTableName + "\'. Statement: \'" + sql + "\'" );
        }
        catch ( SystemException ex )
        {
            // Database and system failures are logged and routed to the error connector, so the
            // pipeline can continue.
            Logger.log( LogScope.ERROR, "core", this, "core.Error", "Error analyzing table '" + sTableName + "'. Reason: " + ex.getMessage() );
            return PIPELET_ERROR;
        }
        catch ( SQLException ex )
        {
            Logger.log( LogScope.ERROR, "core", this, "core.Error", "Error analyzing table '" + sTableName + "'. Reason: " + ex.getMessage() );
            return PIPELET_ERROR;
        }
        catch ( FinderException ex )
        {
            // A FinderException is rethrown, wrapped, instead of returning PIPELET_ERROR.
            throw new PipeletExecutionException( "Nested was: ", ex );            
        }
        finally
        {
            if( statement != null )
            {
                // Close failures are swallowed so they cannot mask the result or an exception from
                // the try block.
                try { statement.close(); } catch ( SQLException ex ) {}
            }     
        }

        return PIPELET_NEXT;
    }
}
