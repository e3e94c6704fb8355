package com.dralelor.beehive.core.dbinit.preparer.staging;

import com.dralelor.beehive.core.capi.domain.LegacyUtils;
import com.dralelor.beehive.core.capi.jdbc.JDBCMetaDataMgr;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.staging.StagingEntityMgr;
import com.dralelor.beehive.core.capi.staging.StagingTable;
import com.dralelor.beehive.core.capi.staging.process.BasicStagingProcessor;
import com.dralelor.beehive.core.capi.staging.process.DatabaseStagingProcessor;
import com.dralelor.beehive.core.capi.staging.process.InitializationException;
import com.dralelor.beehive.core.capi.staging.process.PropertyStagingProcessorFactory;
import com.dralelor.beehive.core.capi.staging.process.StagingProcessorDecorator;
import com.dralelor.beehive.core.capi.staging.process.StagingProcessorFactory;
import com.dralelor.beehive.core.internal.cartridge.ForeignKey;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Prepare the complete staging environment.
 */
public class StagingEnvironmentPreparer extends StagingPreparer
{
    private StagingProcessorFactory factory = null;
    
    @Override
    protected boolean prepareStaging()
    {
        Connection con = null;
        try
        {
            factory = new PropertyStagingProcessorFactory();
            con = getStagingMgr().getDBConnection();
            JDBCMetaDataMgr metaDataMgr = (JDBCMetaDataMgr) NamingMgr.getInstance().lookupManager(
                "JDBCMetaDataMgr" );
            // Constraint and index metadata are loaded before any table is renamed, so they
            // describe the schema as it was before preparation.
            metaDataMgr.initializeAllConstraints( con );
            metaDataMgr.initializeAllIndexes( con );

            // Tables are prepared in foreign key order so that a referenced table is normally
            // handled before the tables that point to it.
            List<StagingTable> tables = createSortedTableIterator( getStagingEntityMgr().getStagingTables() );
            if ( tables == null )
            {
                return false;
            }
            for ( StagingTable table : tables )
            {
                // a table that stands as its synonym already was prepared by an earlier database init
                if ( metaDataMgr.getTableNameForSynonym( con, table.getTableName() ) != null )
                {
                    continue;
                }
                StagingTablePreparer preparer = createStagingTablePreparer( table );
                if ( table.isDomainSpecific() )
                {
                    preparer.setDomainSpecific( true );

                    // use the table's domain id column name if it is set
                    preparer.setColDomainID( LegacyUtils.safeGet(table.getColumnNameOfDomainID()) );

                    // retrieve ForeignKey of this table
                    ForeignKey foreignKey = table.getForeignKey();

                    if ( foreignKey != null )
                    {
                        // set the ForeignKey object and the primary key of the
                        // referenced table
                        preparer.setForeignKey( foreignKey );
                        // The referenced table's primary key is read from the connection while
                        // that table still answers to its plain name or synonym.
                        preparer.setFkTargetPrimaryKey( metaDataMgr.getPrimaryKey(con, foreignKey.getTargetTableName()));
                    }
                }
                preparer.prepareTableEnvironment( con );
            }
            // The schema is compiled once after all tables, since renames, synonyms and views can
            // leave dependent objects invalid.
            metaDataMgr.compileDBSchema();
        }
        catch ( SQLException ex )
        {
            Logger.log( LogScope.ERROR, "core", this, "ISH-CORE-1541", ex );
            return false;
        }
        catch ( InitializationException ex )
        {
            Logger.log( LogScope.ERROR, "core", this, "core.Exception", ex );
            return false;
        }
        finally
        {
            // The connection is closed on every path; a failure while closing is only logged and
            // does not change the result.
            try
            {
                if ( con != null )
                {
                    con.close();
                }
            }
            catch ( SQLException ex )
            {
                Logger.log( LogScope.ERROR, "core", this, "ISH-CORE-1543", ex );
            }
        }

        return true;
    }

    /**
     * Creates a list of the staging tables. The tables are sorted by the
     * foreign key constraints.
     * 
     * @return the sorted tables, or null if sorting failed
     */
    private List<StagingTable> createSortedTableIterator( Collection<? extends StagingTable> unsortedTables )
    {
        StagingEntityMgr entityMgr = (StagingEntityMgr) NamingMgr.getInstance().lookupManager(
            "StagingEntityMgr" );

        List<StagingTable> sortedTables = new ArrayList<StagingTable>();
        try
        {
            for ( StagingTable table : unsortedTables )
            {
                // A table already added as a referenced table of an earlier entry is not added
                // twice.
                if ( sortedTables.contains( table ) )
                {
                    continue;
                }

                ForeignKey foreignKey = entityMgr.getForeignKey( table );

                if ( foreignKey != null )
                {
                    // The target name is upper-cased before lookup, so the lookup matches
                    // upper-case stored table names.
                    StagingTable refTable = stagingEntityMgr
                        .getStagingTableByTableName( (foreignKey.getTargetTableName()).toUpperCase() );
                    if ( refTable == null )
                    {
                        Logger.log( LogScope.WARN, "core", this, "ISH-CORE-2484", foreignKey
                            .getTargetTableName(), table.getTableName() );
                        // A table whose referenced table is unknown is added without ordering.
                        sortedTables.add( table );
                        continue;
                    }

                    // Only one level of reference is resolved: the referenced table goes in
                    // directly before this one, but its own references are not followed.
                    if ( !sortedTables.contains( refTable ) && unsortedTables.contains( refTable ) )
                    {
                        sortedTables.add( refTable );
                    }
                    else if ( unsortedTables.contains( refTable ) == false )
                    {
                        Logger.log( LogScope.WARN, "core", this, "ISH-CORE-1544", refTable.getTableName(), table
                            .getTableName() );
                    }
                }

                sortedTables.add( table );
            }
        }
        catch ( Exception ex )
        {
            Logger.log( LogScope.ERROR, "core", this, "ISH-CORE-1545", ex );
            // Any failure while sorting yields null, so prepareStaging reports the failure.
            return null;
        }

        return sortedTables;
    }

    /**
     * Creates an instance of {@link StagingTablePreparer} that is appropriate
     * for the specified table.
     * 
     * @param table
     *            The table for which the preparer instance is requested.
     * @return The preparer instance.
     * @throws InitializationException
     *             If the staging processor cannot be created.
     */
    private StagingTablePreparer createStagingTablePreparer( StagingTable table ) throws InitializationException
    {
        Logger.log( LogScope.DEBUG, "core", this, "core.StdInfo1", "Table: " + table.getTableName() );
        Logger.log( LogScope.DEBUG, "core", this, "core.StdInfo1", "StagingGroup: "
            + table.getStagingGroup().getName() );
        Logger.log( LogScope.DEBUG, "core", this, "core.StdInfo1", "Processor: "
            + LegacyUtils.safeGet(table.getStagingGroup().getStagingProcessor()) );

        String processorName = LegacyUtils.safeGet(table.getStagingGroup().getStagingProcessor());
        
        // unwrap decorators to reach the underlying database staging processor
        BasicStagingProcessor processor = factory.createStagingProcessor(processorName);
        // Decorators may be nested, so they are unwrapped until a non-decorator remains; that
        // processor is then cast to DatabaseStagingProcessor.
        while(processor instanceof StagingProcessorDecorator)
        {
            processor = ((StagingProcessorDecorator)processor).getStagingProcessor();
        }
        return ((DatabaseStagingProcessor)processor).getStagingTablePreparer(table);
    }
}
