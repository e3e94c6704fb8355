package com.dralelor.beehive.core.dbinit.capi;

import com.dralelor.beehive.core.capi.cartridge.Cartridge;
import com.dralelor.beehive.core.capi.file.FileUtils;
import com.dralelor.beehive.core.capi.jdbc.JDBCDataSourceMgr;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.staging.StagingNamingUtil;
import com.dralelor.beehive.core.internal.cartridge.CartridgeMgrImpl;
import com.dralelor.beehive.core.internal.environment.ExtendedVersionInformation;
import com.dralelor.beehive.core.internal.environment.InstallationRegistryHelper;
import com.dralelor.beehive.core.internal.environment.ServerEnvironment;
import com.dralelor.beehive.core.internal.jdbc.DataSourceInfo;
import com.dralelor.beehive.core.internal.migration.UpdateDatabaseSourcesHelper;
import com.dralelor.beehive.foundation.util.ConHashMap;
import com.dralelor.beehive.orm.capi.annotation.DatabaseName;
import com.dralelor.beehive.orm.capi.common.ORMException;
import com.dralelor.beehive.orm.capi.description.ClassDescription;
import com.dralelor.beehive.orm.capi.description.TableDescription;
import com.dralelor.beehive.orm.capi.engine.ORMEngine;
import com.dralelor.beehive.orm.capi.jdbc.JDBCManager;
import com.dralelor.beehive.orm.capi.transaction.ORMCallable;
import com.dralelor.beehive.orm.capi.transaction.ORMRunnable;
import com.dralelor.beehive.orm.capi.transaction.Transaction;
import com.dralelor.beehive.orm.internal.mapping.ClassMapping;
import com.dralelor.kernel.logging.Log4jConfiguration;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.concurrent.Callable;

import javax.sql.DataSource;

/**
 * The DBInit tool.
 */
public class DBInit
{
	/**
	 * The property prefix.
	 */
	private static final String PROPERTY_PREFIX = "Class";

	/**
	 * Oracle error code - table or view does not exist
	 */
	private static final int ORA_ERR_TABLE_DOES_NOT_EXIST = 942;
	
	/**
	 * Oracle error code - ORA-01434: private synonym to be dropped does not exist
	 */
    private static final int ORA_ERR_SYNONYM_DOES_NOT_EXIST = 1434;
    
    /**
     * Oracle error code - ORA-04080: trigger 'string' does not exist
     */
    private static final int ORA_ERR_TRIGGER_DOES_NOT_EXIST = 4080;

    /**
     * Stored procedure used during the database manipulation.
     */
    public static final String INDEX_SPLITTING_STORED_PROC_NAME = "sp_indexRecreateForTablespace";

    /**
     * Stored procedure used during the database manipulation.
     */
    public static final String DUPLICATE_STAGING_INDEXES_PROC_NAME = "staging.duplicate_indexes";
    
    /**
     * Stored procedure used during the database manipulation.
     */
    public static final String DUPLICATE_STAGING_CONSTRAINTS_PROC_NAME = "staging.duplicate_constraints";
    
    /**
     * Stored procedure used during the database manipulation.
     */
    public static final String CONFIGURE_LOB_COLUMNS_PROC_NAME = "staging.configure_lob_columns";
    
    /**
     * Stored procedure used during the database manipulation.
     */
    public static final String UNINSTALL_STAGING = "migration.uninstall_staging";
    
    /**
     * The table type cache.
     */
    private static ConHashMap tableTypeCache = new ConHashMap(1000);

    /**
     * The sorted properties map.
     */
    private static TreeMap<Integer, String> propertiesMap = new TreeMap<Integer, String>();

    /**
     * Cartridges collection.
     */
    private final List<String> cartridgeNames = new ArrayList<String>();
   
    /**
     * Fully qualified name of the statistics preparer class
     * which is executed at the end of all the prepares.
     */
    private static final String STATISTIC_PREPARER_CLASS = 
        "com.dralelor.beehive.core.dbinit.preparer.database.DatabaseStatisticsPreparer";
    
    /**
     * Parameter of the statistic preparer.
     */
    private static final String STATISTIC_PREPARER_PARAMS = 
        "com.dralelor.data.kernel.data.database.Statistics";

    /**
     * If true, then needs to gather table statistics.
     * The table statistic gather preparer is executed at the end
     * if there was no statistic preparer executed.
     * If there is one, then this would be set to false by executing
     * this preparer.
     */
    private boolean gatherTableStats = true;

    /**
     * If true, then recreates the tables.
     */
    private boolean cleanDB = false;

    private boolean preprocessing = false;

    private boolean postprocessing = false;
    
    private String postprocessingconfig;
    
    /**
     * If true, then we have to stop the execution.
     */
    private boolean stopExecution = false;

	/**
	 * If true, then the shoutdown is already done.
	 */
	private boolean shutdownAlreadyDone = false;

    /**
     * The current preparer interactor (if exists).
     */
	private final DBInitInteractor interactor = null;

    /**
     * Main routine.
     * 
     * @param args
     *            The application arguments.
     */
    public static void main(String[] args)
    {
        // execute DB Init
        System.setProperty("dbInitMode", "true");
        System.setProperty("server.name", "dbinit");        
        String hostName = "localhost";
        try
        {
            // The local host name is used when it can be found, and the value stays "localhost"
            // when the host cannot be resolved.
            InetAddress localAddress = InetAddress.getLocalHost();
            hostName = localAddress.getHostName();
        }
        // if an exception then fallback to using localhost
        catch (UnknownHostException uhe)
        {
        }
        System.getProperties().setProperty("dralelor.tomcat.hostname", hostName );
        DBInit dbinit = new DBInit();
        if (dbinit.init(args))
        {
            // The process exits with run()'s code: 0 for success and 1 for any failure. If init
            // fails, main returns without calling System.exit.
            System.exit(dbinit.run());
        }
    }

    /**
     * Initializes datamigration.
     * 
     * @param args
     *            The application arguments.
     * @return True if all is initialized succesfully. False otherwise.
     */
    public boolean init(String[] args)
    {
        // A lone "-?" prints the usage text without parsing. A run with no arguments passes
        // parsing here and is rejected later in run() because no target is set.
        if ((args.length == 1 && args[0].equalsIgnoreCase("-?")) || !parseCommandLine(args))
        {
            error("Usage: java com.dralelor.beehive.tools.dbinit.DBInit [-t<Cartridge name>] [-r] [-e] [-o]\n"
                + " -t -> adds a preparer target\n -r -> recreate db tables before use\n -e -> preprocessing (uninstall staging)\n -o -> postprocessing (install staging)\n", "ISH-CORE-1427");
            return false;
        }
        return true;
    }

    /**
     * @return true if the execution stopped, false otherwise.
     */
    private boolean checkExecutionStop()
    {
        if (stopExecution)
        {
            shutdown();
        }
        return stopExecution;
    }

    /**
     * Starts datamigration.
     * 
     * @return 0 if the execution was successfull, non zero otherwise.
     */
    private int run()
    {
        // install Log4j (needed for custom preparers)
        Log4jConfiguration.install();

        if (cartridgeNames.isEmpty())
        {
            String errMsg = "No target defined (cartridge to prepare)!";
            error(errMsg, "ISH-CORE-1418");
            if (interactor != null)
            {
                interactor.onDBInitSystemError(errMsg, null);
            }
            shutdown();
            return 1;
        }

        try
        {
            // startup and initialize the server env
            ServerEnvironment serverEnv = ServerEnvironment.getInstance();
            serverEnv.onInitHook(null);
            serverEnv.onStartupHook();
            // A stop requested during startup ends the run with 1. The finally block still shuts
            // the environment down.
            if (stopExecution)
            {
                return 1;
            }
            serverEnv.onReadyHook();
            if (stopExecution)
            {
                return 1;
            }

            CartridgeMgrImpl cartMgr = CartridgeMgrImpl.getInstance();

            // print out cartridges from cartridge collection
            if (cartridgeNames.contains("all"))
            {
                cartridgeNames.clear();
                cartridgeNames.addAll(cartMgr.getDBInitCartridgeNames());
                int iSize = cartridgeNames.size();
                for (int i = 0; i < iSize; i++)
                {
                    debug("added preparer target '" + cartridgeNames.get(i) + "'");
                }
            }

            // switch write transations to immediate mode
            System.setProperty("dralelor.db.transactionMode", "writeImmediate");

            if (stopExecution)
            {
                return 1;
            }
            
            // calculate cartridge total count
            if (interactor != null)
            {
                interactor.setCartridgesTotalCount(cartridgeNames.size());
            }

            boolean success = true;

            if (cleanDB || preprocessing )
            {
                System.out.println("DBINIT preprocessing.");
            }
            // -r rebuilds the tables of every mapped bean before any preparer runs, no matter
            // which cartridges are targets.
            if (cleanDB)
            {
                // This loop only checks that each cartridge can be found and logs the ones that
                // are missing. It has no other effect on the rebuild.
                for (String cartName : cartMgr.getCartridgeNames())
                {
                    Cartridge cartridge = cartMgr.getCartridge(cartName);
                    if (cartridge == null)
                    {
                        Logger.log(LogScope.ERROR, "dbinit", this, "ISH-CORE-1740", cartName);
                        continue;
                    }

                    List<String> beans = cartridge.getORMClasses();
                    if (beans != null && beans.size() != 0)
                    {
                    }
                }

                String line = " > Creating tables for catridge all cartridges";
                System.out.print(line);

                long start = System.currentTimeMillis();
                success = recreateBeanTables();
                long stop = System.currentTimeMillis();

                int idx = line.length();
                // Spaces pad the line to a width of 93 characters so that the OK or FAIL status
                // lines up.
                for (; idx < (93); ++idx)
                {
                    System.out.print(' ');
                }
                System.out.println((success ? "OK" : "FAIL") + " [" + Long.toString(stop - start) + " ms].");

                // clear the table cache map to free up memory
                tableTypeCache.clear();
            }
            
            // if there is any failed prepare, stop the execution
            if (!success)
            {
                System.out.println("DBINIT canceled.");
                return 1;
            }
            
            // With -e, staging is uninstalled before the sources are updated and before any
            // preparer runs.
            if(preprocessing){
            	executeStoredProcedure(UNINSTALL_STAGING, null);
            }
            
            // update sources
            UpdateDatabaseSourcesHelper dbSourcesHelper = new UpdateDatabaseSourcesHelper();
            
            long start = System.currentTimeMillis();
            String display = dbSourcesHelper.getClass().getName();
            System.out.print(" > " + display);
            
            // migrate runs only after cleanup has succeeded. A failure in either step ends the run
            // with 1 before any cartridge is prepared.
            boolean wasSuccessful = dbSourcesHelper.cleanup();
            if (wasSuccessful) {
            	wasSuccessful = dbSourcesHelper.migrate();
            }
            
            long stop = System.currentTimeMillis();

            for (int i = display.length(); i < 90; ++i)
            {
                System.out.print(' ');
            }
            System.out.println((wasSuccessful ? "OK" : "FAIL") + " [" + Long.toString(stop - start) + " ms].");
            if (wasSuccessful == false) {
            	return 1;
            }
            // allow server env to call dbinit preparables
            success = serverEnv.onDBInit(this, cartMgr, cartridgeNames);
            if (success == false)
            {
                System.out.println("DBINIT canceled.");
                return 1;
            }

            if (!stopExecution)
            {
                // execute table statistics gather if needed
                if (gatherTableStats) {
                    ORMRunnable.run(new Runnable() {                   
                        public void run()
                        {
                            // executes statistics preparer with the right class and parameter.
                            List<String> properties = Arrays.asList(new String[]{STATISTIC_PREPARER_CLASS + " " + STATISTIC_PREPARER_PARAMS});
                            executePreparers(properties.iterator());                    
                        }
                    });                
                }                

                // Postprocessing runs after all cartridge preparers and after the statistics step.
                if (postprocessing) {
                    Integer result = ORMCallable.call(new Callable<Integer>() {

                        public Integer call() throws Exception
                        {
                            Iterator<String> stagingPreparer = createPreparerListForPostProcessing();
                            if (stagingPreparer == null) {
                                System.out.println("No postprocessing options found.");
                                System.out.println("DBINIT canceled.");
                                return new Integer(1);
                            }
                            
                            boolean result = executePreparers(stagingPreparer);
                            if (result == false)
                            {
                                System.out.println("DBINIT canceled.");
                                return new Integer(1);
                            }                        
                            
                            // execute database manipulation                              
                            
                            // get tablespace name of the indexes in the database
                            String tablespaceName = "";
                            JDBCDataSourceMgr mgr = (JDBCDataSourceMgr)NamingMgr.getInstance().lookupManager("JDBCDataSourceMgr");
                            DataSourceInfo dsinfo = mgr.getDataSourceInfo();
                            if (dsinfo == null) 
                            {
                            	error("No data source found.", "ISH-CORE-1419");
                            }
                            else 
                            {
                            	tablespaceName = dsinfo.getIndexTablespaceName().trim();
                            }
                                                  
                            // stored procedure for repair the staging objects 
                            executeStoredProcedure(DUPLICATE_STAGING_CONSTRAINTS_PROC_NAME, null); 
                            
                            // stored procedure for splitting indexes of tables
                            if (tablespaceName.equals(""))
                            	executeStoredProcedure(INDEX_SPLITTING_STORED_PROC_NAME, ""); 
                            else 
                               	executeStoredProcedure(INDEX_SPLITTING_STORED_PROC_NAME, "'" + tablespaceName + "'");
                               
                            // stored procedure for repair the staging objects - on indexes
                            executeStoredProcedure(DUPLICATE_STAGING_INDEXES_PROC_NAME, null);      
                            
                            // stored procedure for repair the staging tables that contains CLOB/BLOB columns
                            executeStoredProcedure(CONFIGURE_LOB_COLUMNS_PROC_NAME, null);
                            
                            return new Integer(0);
                        }                
                    });                
                    // A non-zero result from the postprocessing callable is returned as the exit
                    // code, so the schema version is not updated.
                    if (result.intValue() != 0) return result;
                }
            }

            // update schema version number
            updateSchemaVersionNumber(InstallationRegistryHelper.getServerVersion());
        
            System.out.println("DBINIT succeeded.");           
        }
        catch (Throwable ex)
        {
            exception(ex, "ISH-CORE-1429");
            if (interactor != null)
            {
                interactor.onDBInitSystemError(null, ex);
            }
            return 1;
        }
        finally
        {
            shutdown();
        }
        return 0;
    }

    /**
     * Shutdowns the system env.
     */
    private void shutdown()
    {
    	// This guard makes shutdown run only once, even though it can be reached from the
    	// execution-stop checks, early returns and the finally block in run().
    	if (shutdownAlreadyDone == false)
    	{
	        ServerEnvironment serverEnv = ServerEnvironment.getInstance();
	        if (serverEnv.isReady())
	        {
	            try
	            {
	                serverEnv.onPreShutdownHook();
	                // The ORM context is entered before the shutdown hook and always exited in
	                // finally, because the shutdown hook may need an active context.
	                ORMEngine.getInstance().getContextManager().enter();
	                serverEnv.onShutdownHook();
	            }
	            catch (Exception e)
	            {
	                exception(e, "ISH-CORE-1637");
	            }
	            finally
	            {
	                ORMEngine.getInstance().getContextManager().exit();
	            }
	        }
	        else
	        {
	            // If the environment never became ready, only logging is shut down.
	            Logger.onShutdownHook();
	        }
	        shutdownAlreadyDone = true;
    	}
    }

    /**
     * Prepares a single cartridge.
     * 
     * @param aCartridge
     *            The cartridge to prepare.
     * @return True if prepared successful, false otherwise.
     */
    public boolean prepareCartridge(Cartridge aCartridge)
    {
        if (checkExecutionStop())
        {
            return false;
        }
        
        // get the property file
        File propFile = getDBinitPropertyFile(aCartridge);
        // A cartridge without a dbinit properties file counts as success.
        if (propFile == null)
        {
            return true;
        }

		System.out.println("DBINIT '" + aCartridge.getName() + "' [" + propFile.getPath() + "].");

        // get iterator from preparers collection
        Iterator<String> properties = createPropertiesIterator(propFile);
        // A file with no usable entries also counts as success.
        if (!properties.hasNext())
        {
            return true;
        }

        // calculate preparer total count
        int prepCnt = propertiesMap.size();
        if (interactor != null)
        {
            interactor.setPreparerTotalCount(prepCnt);
            interactor.setCartridgeLabelText(aCartridge.getName());
        }

        // execute preparers
        boolean result = executePreparers(properties);

        // after cartridge prepare, suggest to GC and finalzie clean up
        System.gc();
        System.runFinalization();       

        return result;
    }       

    /**
     * Parses the command line arguments.
     * 
     * @param args
     *            The command line arguments.
     * @return True, if the arguments are right, false otherwise.
     */
    private boolean parseCommandLine(String[] args)
    {
        boolean result = true;
        // Parsing stops at the first unknown argument, and init then prints the usage text. Target
        // names are lower-cased, and "-t" with nothing after it adds an empty name.
        for (int i = 0; result && i < args.length; ++i)
        {

            if (args[i].toLowerCase().startsWith("-t"))
            {
                // cartridge target
                cartridgeNames.add(args[i].substring(2).toLowerCase());
                debug("added preparer target '" + cartridgeNames.get(cartridgeNames.size() - 1) + "'");
            }
            else if (args[i].equalsIgnoreCase("-r"))
            {
                // enable DB cleaning
                cleanDB = true;
            }
            else if (args[i].equalsIgnoreCase("-e"))
            {
                preprocessing = true;
            }
            else if (args[i].equalsIgnoreCase("-o"))
            {
                // run postprocessing enable
                postprocessing = true;
            }
            else if (args[i].startsWith("-p"))
            {
            	postprocessingconfig = args[i].substring(2);
            }
            else
            {
                result = false;
            }
        }

        return result;
    }

    /**
     * Creates an iterator over preparer classes loaded from property file.
     * Version based conditions are filtered out from the iterator.
     * 
     * @param propFile
     *            The properties file to load preparers from.
     * @return iterator over preparer classes.
     */
    private Iterator<String> createPropertiesIterator(File propFile)
    {
        // clearing out static properties map
        propertiesMap.clear();
        // This iterator is taken from the map after it was cleared. It is returned as an empty
        // result when the file cannot yield any entries.
        Iterator<String> emptyIterator = propertiesMap.values().iterator();

        // load the properties
        debug("Loading " + propFile.getPath());
        Properties props = new Properties();
        try
        {
            FileInputStream propStream = new FileInputStream(propFile);
            props.load(propStream);
            propStream.close();
        }
        catch (IOException ioex)
        {
            exception(ioex, "ISH-CORE-1430");
        }
        // A read failure is only logged. The still-empty Properties then takes this branch, so an
        // unreadable file counts as having no preparers.
        if (props.isEmpty())
        {
            warning("Empty properties.", "ISH-CORE-1441");
            return emptyIterator;
        }
        ExtendedVersionInformation schemaVersion = InstallationRegistryHelper.getSchemaVersion();
        for (Object o : props.keySet())
        {
            String key = (String)o;
            // check the property key prefix
            if (!key.startsWith(PROPERTY_PREFIX))
            {
                warning("Unknown entry '" + key + "' (should start with '" + PROPERTY_PREFIX + "')", "ISH-CORE-1442");
                continue;
            }
            // check the property key
            String remainder = key.substring(PROPERTY_PREFIX.length());
            String versionStr = null;
            String numberStr = null;
            // The key after "Class" is split at its first dot. "Class12.[7.1]" gives the number
            // "12" and the version text "[7.1]". "Class12" gives the number only.
            int index = remainder.indexOf(".");
            if (index != -1)
            {
                numberStr = remainder.substring(0, index).trim();
                versionStr = remainder.substring(index + 1).trim();
            }
            else
            {
                numberStr = remainder.trim();
            }
            Integer keynumber = null;
            try
            {
                keynumber = new Integer(numberStr);
                // Numbers must be 1 or higher. Zero, negative numbers and text that does not parse
                // make the entry get skipped with a warning, and the rest of the file is still
                // read.
                if (keynumber.intValue() <= 0)
                {
                    warning(
                            "Wrong number format at entry '" + key + "', number should greater than zero.",
                            "ISH-CORE-1443");
                    continue;
                }
            }
            catch (NumberFormatException nfex)
            {
                warning("Wrong number format at entry '" + key + "'", "ISH-CORE-1444");
                continue;
            }
            // check the version
            ExtendedVersionInformation preparerVersion = null;
            if (versionStr != null && versionStr.startsWith("[") && versionStr.endsWith("]"))
            {
                preparerVersion =
                    ExtendedVersionInformation.parse(versionStr.substring(1, versionStr.length() - 1));
            }
            // ignore the enty if schema version is newer than the preparer's
            if (preparerVersion != null && schemaVersion.compareTo(preparerVersion) != -1)
            {
                continue;
            }

            // other fields are not used for now...

            // add property value to list
            propertiesMap.put(keynumber, props.getProperty(key));
        }
        if (propertiesMap.isEmpty())
        {
            warning("Empty properties.", "ISH-CORE-1445");
        }

        // free up property temp object
        props.clear();

        return propertiesMap.values().iterator();
    }

    /**
     * Creates table type cache which is handy for the repeated drop of a
     * specified table.
     * 
     * @param stmt
     *            The statement to execute on the current connection.
     */
    private void createTableTypeCache(Statement stmt)
    {
        if (stmt == null)
        {
            return;
        }

        // mapping tables
        String objectType = null;
        String objectName = null;
        StringBuilder query = new StringBuilder();
        ResultSet rs = null;
        try
        {
            query.append("SELECT object_name, object_type FROM user_objects ");
            // Names starting with DR$ or BIN$ are left out of the cache, so dropObject never
            // touches them. Only tables, views and synonyms are cached, because only those types
            // can be dropped there.
            query.append("WHERE (object_name not like 'DR$%' AND object_name not like 'BIN$%' AND ");
            query.append("object_type IN ('TABLE', 'VIEW', 'SYNONYM'))");
            rs = stmt.executeQuery(query.toString());
            while (rs.next())
            {
                objectName = rs.getString("OBJECT_NAME");
                objectType = rs.getString("OBJECT_TYPE");
                if (objectName != null && objectType != null)
                {
                    // The check uses the name as returned, while the put uses the upper-cased
                    // name. If names that differ only in case exist, only the first one seen is
                    // kept.
                    if (!tableTypeCache.containsKey(objectName))
                    {
                    	// always capitalized
                    	// cannot tell if it is a case sensitive db installation
                        tableTypeCache.put(objectName.toUpperCase(), objectType.toUpperCase());
                    }
                }
            }
        }
        catch (SQLException sqlEx)
        {
            exception(sqlEx, "ISH-CORE-1431");
            return;
        }
        finally
        {
            try
            {
                if (rs != null)
                {
                    rs.close();
                    rs = null;
                }
            }
            catch (SQLException sqlex)
            {
                exception(sqlex, "ISH-CORE-1434");
            }
        }
    }

    /**
     * Drops and/or creates the beans' tables belongs to this cartridge.
     * 
     * @return True if everything is ok, false otherwise.
     */
    private boolean recreateBeanTables()
    {
        Connection con = null;
        Statement stmt = null;

        // do it for each of the storage groups
        for (String storageGroup : ORMEngine.getInstance().getDataSourceManager().getDataSources().keySet())
        {
            DatabaseName databaseName =
                DatabaseName.getDatabaseNameForStorageGroup(
                        storageGroup, ORMEngine.getInstance().getProperties());
            // H2 storage groups are skipped because the drop logic relies on the Oracle
            // user_objects view and Oracle error codes.
            if (databaseName == DatabaseName.H2)
            {
                continue;
            }

            try
            {
                // get the database connection for this storage group
                con = ORMEngine.getInstance().getJDBCManager().getCurrentConnection(storageGroup);
                stmt = con.createStatement();

                // The cache is filled once per storage group before the drops, so each bean needs
                // only a map lookup instead of a query. Entries build up across storage groups
                // until run() clears the cache.
                createTableTypeCache(stmt);

                // drop all tables
                for (ClassDescription cd : ORMEngine.getInstance().getDescriptionManager()
                        .getClassDescriptions())
                {
                    ClassMapping mapping =
                        ORMEngine.getInstance().getMappingManager().getClassMapping(cd);

                    // drop/create table as needed
                    if (recreateBean(stmt, cd, mapping, storageGroup) == false)
                    {
                        // The first bean that fails stops the rebuild for all storage groups. Any
                        // storage group that was not reached yet keeps its old tables.
                        return false;
                    }
                }
                
            }
            catch (SQLException sqlex)
            {
                exception(sqlex, "ISH-CORE-1432");
                return false;
            }
            catch (Exception ex)
            {
                exception(ex, "ISH-CORE-1433");
                return false;
            }
            finally
            {
                try
                {
                    if (stmt != null)
                    {
                        stmt.close();
                        stmt = null;
                    }
                }
                catch (SQLException sqlex)
                {
                    exception(sqlex, "ISH-CORE-1434");
                }

                try
                {
                    if (con != null)
                    {
                        con.close();
                        con = null;
                    }
                }
                catch (SQLException sqlex)
                {
                    exception(sqlex, "ISH-CORE-1434");
                }
            }
        }
        return true;
    }

    /**
     * Recreates the tables and their related synonym objects if exists.
     * 
     * @param stmt
     *            The statement to execute on the current connection.
     * @param cd
     *            The description for the bean.
     * @param mapping
     *            The ClassMapping object for the bean.
     * @param storageGroup
     *            The storage group that the passed in beans/classes should be
     *            created in.
     * 
     * @return True, if recreation was ok, false otherwise.
     */
    private boolean recreateBean(Statement stmt, ClassDescription cd, ClassMapping mapping,
        String storageGroup)
    {
        String beanName = cd.getPersistentClassName();
        if (mapping == null)
        {
            return true;
        }

        TableDescription td = mapping.getTableDescription();
        String tableName = td.getTableName().trim();
        
        if (tableName.length() == 0)
        {
            error("Table name is empty on bean '" + beanName + "', ignore it.", "ISH-CORE-1421");
            return false;
        }
        else if (tableName.length() > 30)
        {
            error("Table name '" + tableName + "' is longer than 30 characters on bean '" + beanName
                    + "', ignore it.", "ISH-CORE-1422");
            return false;
        }

        tableName = tableName.toUpperCase();
        
        try
        {
            // Without a statement, dropping is left to the ORM query manager. With one, the cached
            // object type decides which DROP statements are issued.
            if (stmt == null)
            {
                // only drop if has a table in DB
                ORMEngine.getInstance().getQueryManager()
                        .executeDropTableQuery(td, cd.getDatabaseName(), storageGroup);
            }
            else
            {
                // only drop if has a table in DB
                dropObject(stmt, tableName);
            }

            // Abstract beans have their old table dropped but get no new one.
            if (!cd.isAbstract())
            {
                ORMEngine.getInstance().getQueryManager().executeCreateTableQuery(td, cd);
            }
        }
        catch (ORMException ex)
        {
            error(
                    "Table '" + tableName + "' could not be created." + " Cause: " + ex.getMessage(),
                    "ISH-CORE-1422", ex);
                    
            return false;                    
        }
        return true;
    }

    /**
     * Drops a database object. The name and the type of the object is obtained
     * from the table_type_cache.
     * 
     * @param stmt
     *            The statement to execute on the current connection.
     * @param tableName
     *            The name of the table to drop.
     */
    private void dropObject(Statement stmt, String tableName)
    {
        try
        {
            // Lookup is by the upper-cased table name to match how the cache stores its keys. A
            // name that is not in the cache means nothing gets dropped.
            String objectType = (String)tableTypeCache.get(tableName);
            if (objectType == null)
            {
                // no such object in database
                return;
            }

            if (objectType.equals("TABLE"))
            {
                // drop the table
                executeQuery(stmt, "DROP TABLE " + tableName + " PURGE");
            }
            else if (objectType.equals("VIEW"))
            {
                // drop the view
                executeQuery(stmt, "DROP VIEW " + tableName);
            }
            else if (objectType.equals("SYNONYM"))
            {
                // drop the synonym
                executeQuery(stmt, "DROP VIEW " + StagingNamingUtil.getViewName(tableName));
                executeQuery(stmt, "DROP TABLE " + StagingNamingUtil.getTableName(tableName, "$1") + " PURGE");
                executeQuery(stmt, "DROP TABLE " + StagingNamingUtil.getTableName(tableName, "$2") + " PURGE");
                executeQuery(stmt, "DROP SYNONYM " + StagingNamingUtil.getLiveSynonymName(tableName));
            }
            else
            {
                // never happen in theory
                error("Unknown type '" + objectType + "' of table '" + tableName + "'.",
                        "ISH-CORE-1423");
            }
        }
        catch (SQLException sqlEx)
        {
            exception(sqlEx, "ISH-CORE-1428");
        }
    }

    /**
     * Executes a stored procedure.
     * 
     * @param storedProcedureName
     *            The name of the stored procedure to execute.
     * @param procArgument
     *            the argument to be passed to the called procedure
     * @throws SQLException
     *             If a database error occurs.
     */
    private void executeStoredProcedure(String storedProcedureName, String procArgument)
        throws SQLException
    {
        long start = System.currentTimeMillis();
        Statement stmt = null;
        String line = " > ";
        try
        {
            JDBCManager jMgr = ORMEngine.getInstance().getJDBCManager();
            Connection con = jMgr.getCurrentConnection();
            stmt = con.createStatement();
            // A null or empty argument calls the procedure with empty parentheses. Any other
            // argument is put into the PL/SQL block exactly as given, so callers must quote string
            // literals themselves.
            if (!(procArgument == null || procArgument.equals("")))
            {
                debug("Executing stored procedure " + storedProcedureName + "(" + procArgument + ") ...");
                line += "Executing stored procedure '" + storedProcedureName + "(" + procArgument + ")'";
                System.out.print(line);
                stmt.execute("begin " + storedProcedureName + "(" + procArgument + "); end;");
            }
            else
            {
                debug("Executing stored procedure " + storedProcedureName + "() ...");
                line += "Executing stored procedure '" + storedProcedureName + "()'";
                System.out.print(line);
                stmt.execute("begin " + storedProcedureName + "(); end;");
            }
            long stop = System.currentTimeMillis();
            int idx = line.length();
            for (; idx < (93); ++idx)
            {
                System.out.print(' ');
            }
            System.out.println("OK [" + Long.toString(stop - start) + " ms].");
        }
        catch (SQLException exc)
        {
            error(
                    "Exception during execution of stored procedure " + storedProcedureName + " : "
                            + exc.getMessage(), "ISH-CORE-1424");
            System.out.println("\nException during execution of stored procedure " 
                + storedProcedureName + " : " + exc.getMessage());
            throw exc;
        }
        finally
        {
            if (stmt != null)
            {
                try
                {
                    stmt.close();
                }
                catch (SQLException ex)
                {
                }
            }
        }
    }

    /**
     * Executes a SQL query.
     * 
     * @param stmt
     *            The statement to execute the query with.
     * @param query
     *            The SQL executable query.
     * @throws SQLException
     *             If a database error occurs.
     */
    private void executeQuery(Statement stmt, String query) throws SQLException
    {
        try
        {
            stmt.execute(query);
        }
        catch (SQLException sqlEx)
        {
            // don't care if the table, view, synonym or trigger does not exist
            if (sqlEx.getErrorCode() != ORA_ERR_TABLE_DOES_NOT_EXIST &&
            	sqlEx.getErrorCode() != ORA_ERR_SYNONYM_DOES_NOT_EXIST &&
            	sqlEx.getErrorCode() != ORA_ERR_TRIGGER_DOES_NOT_EXIST)
            {
                throw sqlEx;
            }
        }
    }

    /**
     * Exescute preparers specified from the given preparer class names
     * iterator.
     * 
     * @param properties
     *            Iterator over preparer class names to be executed.
     * @return True if the execution is successful, false otherwise.
     */
    private boolean executePreparers(Iterator<String> properties)
    {
        Transaction tx;
        Preparable prep;
        String className;
        String preparer;
        boolean result = true;
        int i, numParams;
        boolean prepResult;

        // get current transaction
        tx = ORMEngine.getInstance().getTransactionManager().getCurrentTransaction();

        while (properties.hasNext())
        {
            // check to see if execution is stopped before this
            // preparer is prepared
            if (checkExecutionStop())
            {
                return false;
            }

            preparer = properties.next();

            // tokenize the preparer values
            StringTokenizer tok = new StringTokenizer(preparer);
            // Blank values produce no tokens and are skipped. Otherwise the first
            // whitespace-separated token is the class name and the remaining tokens are passed as
            // parameters, so a single parameter cannot contain spaces.
            if (tok.countTokens() == 0)
            {
                continue;
            }
            // class name is the first
            className = tok.nextToken();
            // parameters come afterwards
            numParams = tok.countTokens();
            String[] params = new String[numParams];
            for (i = 0; i < numParams; i++)
            {
                params[i] = tok.nextToken();
            }

            // instantiate a new preparable
            prep = instantiatePreparable(className);
            if (prep == null)
            {
                String errMsg = "Cannot instantiate preparer: " + className;
                error(errMsg, "ISH-CORE-1426");

                if (interactor != null)
                {
                    interactor.onDBInitSystemError(errMsg, null);
                }

                // If we can't instantiate, then all hope is lost.
                stopExecution = true;
                continue;
            }

            debug(createProcClassString(prep, params));
            try
            {
                long start = System.currentTimeMillis();
                prep.setParameters(params);

                String display = prep.getDisplayName();
                System.out.print(" > " + display);
                if (prep.checkParameters() == false)
                {
                    int idx = display.length();
                    for (; idx < (90); ++idx)
                    {
                        System.out.print(' ');
                    }
                    System.out.println("FAIL [Init Failure]");
                    result = false;
                }
                else
                {
                    // The surrounding transaction is begun, committed or rolled back here only for
                    // preparers that ask for an implicit transaction. All other preparers manage
                    // their own.
                    if (prep.useImplicitTransaction())
                    {
                        tx.begin();
                    }

                    prepResult = prep.prepare(interactor);

                    // The non-short-circuit & keeps the result false once any preparer has failed,
                    // while later preparers still run. Only a stop request ends the loop early.
                    result = result & prepResult;

                    if (prepResult == true)
                    {
                        if (prep.useImplicitTransaction())
                        {
                            tx.commit();
                        }
                    }
                    else
                    {
                        if (prep.useImplicitTransaction())
                        {
                            tx.rollback();
                        }
                    }

                    long stop = System.currentTimeMillis();
                    int idx = display.length();
                    for (; idx < (90); ++idx)
                    {
                        System.out.print(' ');
                    }
                    System.out.println((prepResult ? "OK" : "FAIL") + " [" + Long.toString(stop - start) + " ms].");
                    debug("Elapsed time for " + display + ": " + Long.toString(stop - start) + " ms.");

                    // if the statistics gather preparer was executed,
                    // then no need to execute it again at the end of the
                    // preparers.
                    if (className
                        .equals("com.dralelor.beehive.core.dbinit.preparer.database.DatabaseStatisticsPreparer"))
                    {
                        gatherTableStats = false;
                    }
                }
            }
            catch (Throwable throwable)
            {
                exception(throwable, "ISH-CORE-1436");
                try
                {
                    // After an unexpected throwable, the implicit transaction is rolled back. A
                    // failure during that rollback is only logged, so the original error stays the
                    // one reported.
                    if (prep.useImplicitTransaction())
                    {
                        tx.rollback();
                    }
                }
                catch (Throwable thr)
                {
                    exception(thr, "ISH-CORE-1436");
                }

                if (interactor != null)
                {
                    interactor.onDBInitSystemError(null, throwable);
                }

                // Any throwable from a preparer stops all further preparers. The stop takes effect
                // at the top of the next turn of the loop or at the final check.
                stopExecution = true;
                continue;
            }
        }

        // after preparers are prepared, stop execution may occur.
        if (checkExecutionStop())
        {
            return false;
        }

        return result;
    }

    /**
     * Instantiates a new instance of the preparable.
     * 
     * @param aClassName
     *            The class name which to instantiate.
     * @return The Preparable instance of the class name, null if
     *         instantiation is failed.
     */
    private Preparable instantiatePreparable(String aClassName)
    {
        Preparable preparable = null;

        try
        {
            // Every failure returns null, which the caller treats as a reason to stop. A class
            // that is not a Preparable fails the cast and is handled the same way.
            preparable = (Preparable)Class.forName(aClassName).newInstance();
        }
        catch (ClassNotFoundException cnfex)
        {
            exception(cnfex, "ISH-CORE-1437");
        }
        catch (ClassCastException ccex)
        {
            exception(ccex, "ISH-CORE-1438");
        }
        catch (InstantiationException iex)
        {
            exception(iex, "ISH-CORE-1439");
        }
        catch (IllegalAccessException iaex)
        {
            exception(iaex, "ISH-CORE-1440");
        }
        return preparable;
    }

    /**
     * Creates and returns a string containing the preparer class full name and
     * its parameters.
     * 
     * @param prep
     *            The preparer instance.
     * @param params
     *            The preparer's parameters.
     * @return The description of the next proc class which will be executed
     *         next.
     */
    private String createProcClassString(Preparable prep, String[] params)
    {
        StringBuilder logBuffer = new StringBuilder("Processing class ");
        logBuffer.append(prep.getClass().getName());
        logBuffer.append(" [");
        for (int i = 0; i < params.length; i++)
        {
            logBuffer.append(params[i]);
            if (i < params.length - 1)
            {
                logBuffer.append(", ");
            }
        }
        logBuffer.append("]");
        return logBuffer.toString();
    }

    /**
     * Prints out the memory usage of the current running JVM.
     * 
     * @param label
     *            This string is included into the string printed to the
     *            console.
     */
    @SuppressWarnings("unused")
    private void printMemoryUsage(String label)
    {
        final Runtime runtime = Runtime.getRuntime();

        final long total = runtime.totalMemory() / 1024L;
        final long free = runtime.freeMemory() / 1024L;
        final long used = total - free;

        // The kilobyte values are split into thousands with zero-padding. For example, 12345 kB
        // prints as 12'345 and 12005 kB prints as 12'005.
        final long usedHigh = used / 1000L;
        final long usedLow = used % 1000L;
        final long freeHigh = free / 1000L;
        final long freeLow = free % 1000L;

        StringBuilder buffer = new StringBuilder();

        buffer.append("memory usage (");
        buffer.append(label);
        buffer.append("): ");
        buffer.append(Long.toString(usedHigh));
        buffer.append("'");
        if (usedLow < 10)
        {
            buffer.append("00");
        }
        else if (usedLow < 100)
        {
            buffer.append("0");
        }
        buffer.append(Long.toString(usedLow));
        buffer.append(" kBytes are used, ");
        buffer.append(Long.toString(freeHigh));
        buffer.append("'");
        if (freeLow < 10)
        {
            buffer.append("00");
        }
        else if (freeLow < 100)
        {
            buffer.append("0");
        }
        buffer.append(Long.toString(freeLow));
        buffer.append(" kBytes are free.");
        debug(buffer.toString());
    }

    /**
     * Logs a debug message.
     * 
     * @param message
     *            The message to log.
     */
    private void debug(String message)
    {
        Logger.logDebug("dbinit", this, message);
    }

    /**
     * Logs a warning message.
     * 
     * @param message
     *            The warning message to log.
     * @param aMessageCode
     *            The resource bundle message code.
     */
    private void warning(String message, String aMessageCode)
    {
        Logger.log(LogScope.WARN, "dbinit", this, aMessageCode, message);
    }

    /**
     * Logs an error message.
     * 
     * @param message
     *            The error message to log.
     * @param aMessageCode
     *            The resource bundle message code.
     */
    private void error(String message, String aMessageCode)
    {
        Logger.log(LogScope.ERROR, "dbinit", this, aMessageCode, message);
    }

    /**
     * Logs an error with exception message.
     * 
     * @param message
     *            The error message to log.
     * @param aMessageCode
     *            The resource bundle message code.
     * @param th
     *            The exception which cannot be thrown and needs to be logged.
     */
    private void error(String message, String aMessageCode, Throwable th)
    {
        Logger.log(LogScope.ERROR, "dbinit", this, aMessageCode, th, message);
    }

    /**
     * Logs a thrown exception.
     * 
     * @param ex
     *            The exception which cannot be thrown and needs to be logged.
     * @param aMessageCode
     *            The resource bundle message code.
     */
    private void exception(Throwable ex, String aMessageCode)
    {
        Logger.log(LogScope.ERROR, "dbinit", this, aMessageCode, ex);
    }

    /**
     * Replaces schema version number in the version table.
     * 
     * @param version
     *            The version string to replace.
     */
    private void updateSchemaVersionNumber(ExtendedVersionInformation version)
    {
        if (version == null)
        {
            return;
        }

        // The schema version is written only when a version is known and a data source exists.
        // Otherwise the step is skipped without a message.
        JDBCDataSourceMgr mgr = (JDBCDataSourceMgr)NamingMgr.getInstance().lookupManager("JDBCDataSourceMgr");
        DataSource ds = mgr.getDataSource();
        if (ds == null)
        {
            return;
        }

        Connection con = null;
        try
        {
            con = ds.getConnection();
            Statement stmt = con.createStatement();

            // delete version
            stmt.executeUpdate("delete from version where scope='schema'");

            // insert version
            stmt.executeUpdate("insert into version values ('schema',NULL," + 
                version.getYear() + "," + version.getRelease() + "," + 
                version.getHotfix() + "," + version.getBuild() + ")");

            con.commit();
        }
        catch (SQLException e)
        {
            throw new RuntimeException(e);
        }
        finally
        {
            if (con != null)
            {
                try
                {
                    con.close();
                }
                catch (Exception ex)
                {
                }
            }
        }
    }
    
    /**
     * Returns the property file of the cartridge by searching several
     * property files in a defined order.
     * If no property file found returns null.
     * @param cartridge The cartridge object.
     * @return the property file of the cartridge .
     */
    private File getDBinitPropertyFile(Cartridge cartridge)
    {
        // Files are searched in this order: the instance-specific file in release, the plain file
        // in release, then the same two names in cartridge. The first regular file found wins. If
        // none is found, the cartridge is treated as prepared successfully.
        String instanceType = ServerEnvironment.getInstance().getInstanceType().toString().toLowerCase();
        File propFile = new File (cartridge.getCartridgeDirectory() + File.separator + "release" + File.separator + "dbinit-" + instanceType + ".properties");
        if (propFile.exists() && propFile.isFile())
        {
            return propFile;
        }
        propFile = new File (cartridge.getCartridgeDirectory() + File.separator + "release" + File.separator + "dbinit.properties");
        if (propFile.exists() && propFile.isFile())
        {
            return propFile;
        }
        propFile = new File (cartridge.getCartridgeDirectory() + File.separator + "cartridge" + File.separator + "dbinit-" + instanceType + ".properties");
        if (propFile.exists() && propFile.isFile())
        {
            return propFile;
        }
        propFile = new File (cartridge.getCartridgeDirectory() + File.separator + "cartridge" + File.separator + "dbinit.properties");
        if (propFile.exists() && propFile.isFile())
        {
            return propFile;
        }
        return null;
    }

    /**
     * Creates an iterator over preparer classes loaded from property file.
     * This iterator contains the class names on which DB Init needs to be
     * run at the end.
     * 
     * @return iterator over preparer classes, 
     *                  or null if no post processing option is requested or
     *                  no valid properties found.
     */
    private Iterator<String> createPreparerListForPostProcessing()
    {
        // get the property file.
        File propFile = getPostprocessingPropertyFile();
        if (propFile == null) return null;
        
        // get iterator from preparers collection
        Iterator<String> properties = createPropertiesIterator(propFile);
        // Null is returned both when no file exists and when the file has no usable entries. The
        // caller treats both cases as a failure of postprocessing.
        if (!properties.hasNext()) return null;
        
        return properties;
    }
    
    /**
     * Returns the property file of the postprocessing by searching several
     * property files in a defined order.
     * If no property file found returns null.
     * 
     * @return the property file of the postprocessing.
     */
    private File getPostprocessingPropertyFile()
    {
        String instanceType = ServerEnvironment.getInstance().getInstanceType().toString().toLowerCase();
        // The -p option replaces only the base name. For example, "-pfoo" looks for
        // foo-<instancetype>.properties and then foo.properties in the deployment directory.
        String postprocessingconfigFile = postprocessingconfig != null ? postprocessingconfig : "postprocessingconfig";
        File propFile = new File (FileUtils.getDirectoryFromSystemAsString("TOOLS_DIR_ENTITY") + File.separator + "deployment" + File.separator + postprocessingconfigFile +  "-" + instanceType + ".properties");
        if (propFile.exists() && propFile.isFile())
        {
            System.out.println("DBINIT postprocessing [" + propFile.getPath() + "]");
            return propFile;
        }
        propFile = new File (FileUtils.getDirectoryFromSystemAsString("TOOLS_DIR_ENTITY") + File.separator + "deployment" + File.separator + postprocessingconfigFile + ".properties");
        if (propFile.exists() && propFile.isFile())
        {
            System.out.println("DBINIT postprocessing [" + propFile.getPath() + "]");
            return propFile;
        }
        return null;
    }
}
