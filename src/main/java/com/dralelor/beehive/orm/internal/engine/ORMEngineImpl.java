/*
 * Builds and holds the ORM subsystems: the constructor loads the properties once and wires each
 * manager to this engine, init() opens the data sources, and stop() closes them and empties the
 * shared cache. Until init() runs, and again after stop(), getDataSourceManager() throws and
 * getDeploymentManager() returns null, while start() calls init() itself when needed. Factories of
 * persistent classes are created lazily, one per class description, and kept for the engine's
 * lifetime.
 */
package com.dralelor.beehive.orm.internal.engine;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

import com.dralelor.beehive.orm.capi.common.DatabaseSizeManager;
import com.dralelor.beehive.orm.capi.common.ORMException;
import com.dralelor.beehive.orm.capi.common.ORMObject;
import com.dralelor.beehive.orm.capi.common.ORMObjectFactory;
import com.dralelor.beehive.orm.capi.common.PersistenceManager;
import com.dralelor.beehive.orm.capi.deployment.DeploymentManager;
import com.dralelor.beehive.orm.capi.description.ClassDescription;
import com.dralelor.beehive.orm.capi.description.DescriptionManager;
import com.dralelor.beehive.orm.capi.engine.ORMEngine;
import com.dralelor.beehive.orm.capi.jdbc.JDBCManager;
import com.dralelor.beehive.orm.capi.transaction.ORMContext;
import com.dralelor.beehive.orm.capi.transaction.Transaction;
import com.dralelor.beehive.orm.capi.transaction.TransactionManager;
import com.dralelor.beehive.orm.internal.common.DatabaseSizeManagerImpl;
import com.dralelor.beehive.orm.internal.jdbc.DataSourceManager;
import com.dralelor.beehive.orm.internal.jdbc.JDBCManagerImpl;
import com.dralelor.beehive.orm.internal.mapping.MappingManager;
import com.dralelor.beehive.orm.internal.transaction.ContextManager;
import com.dralelor.beehive.orm.internal.transaction.TransactionManagerImpl;

/**
 * The engine. Its properties are read at creation from the file named by the system property
 * "dralelor.orm.properties", else the "dralelor.jdbc." settings of the server's cluster settings
 * (IS_HOME/{systemsettings,sharedata,localdata}/config/cluster/*.properties, the later folder
 * winning); system properties starting with "dralelor.jdbc." override them, and "${name}" in a value is
 * replaced by the system property of that name (e.g. ${IS_HOME}); a value naming an unset property
 * stays as it is. init() opens the data sources.
 */
public class ORMEngineImpl extends ORMEngine
{
    private static final Logger LOG = Logger.getLogger(ORMEngineImpl.class);

    /**
     * Loaded once in the constructor; getProperties() hands out this same object, so changes made
     * through it are seen by getProperty() and every holder of it.
     */
    private final Properties properties;
    private final DescriptionManager descriptionManager;
    private final MappingManager mappingManager;
    private final PersistenceManagerImpl persistenceManager;
    private final TransactionManagerImpl transactionManager;
    private final ContextManager contextManager;
    /**
     * Both getCacheManager() and getSharedCache() return this one instance, which also carries the
     * object counts.
     */
    private final CacheManager cacheManager = new CacheManager();
    private final ChangeTracker changeTracker = new ChangeTracker();
    private final Auditor auditor = new Auditor();
    private final QueryManager queryManager;
    private final QuotaAdapter quotaAdapter;
    private final DatabaseSizeManagerImpl databaseSizeManager;
    private final DeploymentManagerImpl deploymentManager;
    /**
     * Filled lazily by getFactory(ClassDescription) under a lock on this map; entries are never
     * removed, stop() included.
     */
    private final Map<ClassDescription, ORMObjectFactory<?, ?>> factories = new ConcurrentHashMap<ClassDescription, ORMObjectFactory<?, ?>>();
    /**
     * Volatile because setJDBCManagerImpl and init(JDBCManagerImpl) can swap it while other
     * threads read it.
     */
    private volatile JDBCManagerImpl jdbcManager;
    /**
     * Null before init() and after stop(); getDataSourceManager() turns that into an ORMException.
     */
    private volatile DataSourceManager dataSourceManager;
    private volatile boolean initialized;
    private volatile boolean started;
    private volatile boolean auditing;

    /**
     * Creates the engine with its configuration.
     */
    public ORMEngineImpl()
    {
        // Must come first, because the description manager is built from these properties.
        this.properties = loadProperties();
        this.descriptionManager = new DescriptionManager(properties);
        this.mappingManager = new MappingManager(descriptionManager);
        this.persistenceManager = new PersistenceManagerImpl(this);
        this.transactionManager = new TransactionManagerImpl(this);
        this.contextManager = new ContextManager(this);
        this.queryManager = new QueryManager(this);
        this.quotaAdapter = new QuotaAdapter(this);
        this.databaseSizeManager = new DatabaseSizeManagerImpl(this);
        this.deploymentManager = new DeploymentManagerImpl(this);
        // Exists from construction on, independent of init(); init(JDBCManagerImpl) and
        // setJDBCManagerImpl replace it.
        this.jdbcManager = new JDBCManagerImpl(this);
    }

    private static Properties loadProperties()
    {
        Properties props = new Properties();
        String file = System.getProperty("dralelor.orm.properties");
        try
        {
            // When the system property names a file, the cluster settings are not read at all.
            if (file != null)
            {
                try (InputStream in = new FileInputStream(file))
                {
                    // Every key of the file is kept, not only the "dralelor.jdbc." ones.
                    props.load(in);
                }
            }
            else
            {
                // Folders are read in this order and setProperty overwrites, so a key set in both
                // systemsettings and localdata ends with the localdata value.
                for (String dir : new String[] { "systemsettings", "sharedata", "localdata" })
                {
                    File[] files = new File(System.getProperty("IS_HOME"), dir + "/config/cluster").listFiles();
                    // listFiles returns null for a missing folder, which is read as an empty
                    // folder rather than an error.
                    for (File settings : files == null ? new File[0] : files)
                    {
                        if (settings.getName().endsWith(".properties"))
                        {
                            Properties cluster = new Properties();
                            try (InputStream in = new FileInputStream(settings))
                            {
                                cluster.load(in);
                            }
                            for (String name : cluster.stringPropertyNames())
                            {
                                if (name.startsWith("dralelor.jdbc."))
                                {
                                    props.setProperty(name, cluster.getProperty(name));
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (IOException ex)
        {
            // Any unreadable file aborts the engine's construction.
            throw new ORMException("Cannot read the ORM properties: " + ex.getMessage(), ex);
        }
        // Applied after both sources, so these override a given file as well as the cluster
        // settings.
        for (String name : System.getProperties().stringPropertyNames())
        {
            if (name.startsWith("dralelor.jdbc."))
            {
                props.setProperty(name, System.getProperty(name));
            }
        }
        // Resolution runs last, so values taken from system properties are resolved too.
        for (String name : props.stringPropertyNames())
        {
            String resolved = resolve(props.getProperty(name));
            // Null means a reference could not be resolved, and the raw value is kept. Example:
            // "${IS_HOME}/db" becomes "h/db" when IS_HOME is "h", and stays "${IS_HOME}/db" when
            // IS_HOME is unset.
            if (resolved != null)
            {
                props.setProperty(name, resolved);
            }
        }
        return props;
    }

    /**
     * Replaces the ${name} references of a value by system properties (or environment variables).
     *
     * @return the resolved value, or null when a referenced name is not set
     */
    private static String resolve(String value)
    {
        StringBuilder buf = new StringBuilder();
        int pos = 0;
        int start;
        // Scanning always continues in the original value, so references inside a replacement are
        // not expanded again.
        while ((start = value.indexOf("${", pos)) >= 0)
        {
            int end = value.indexOf('}', start);
            if (end < 0)
            {
                // An unclosed "${" ends the scan, and the rest of the value is appended literally.
                break;
            }
            // Copies the plain text between the previous reference and this one.
            buf.append(value, pos, start);
            String name = value.substring(start + 2, end);
            // A system property wins over an environment variable of the same name.
            String replacement = System.getProperty(name);
            if (replacement == null)
            {
                replacement = System.getenv(name);
            }
            if (replacement == null)
            {
                // One unset name discards the whole value, even if other references in it
                // resolved.
                return null;
            }
            buf.append(replacement);
            // Skips past the closing brace; for "a${X}b" with X = "1", pos moves to the "b" and
            // the result is "a1b".
            pos = end + 1;
        }
        buf.append(value.substring(pos));
        return buf.toString();
    }

    @Override
    public synchronized void init()
    {
        // Synchronized and guarded, so repeated or concurrent calls create only one data source
        // manager.
        if (initialized)
        {
            return;
        }
        dataSourceManager = new DataSourceManager(properties);
        initialized = true;
        LOG.info("ORM engine initialized for " + properties.getProperty("dralelor.jdbc.url"));
    }

    /**
     * Initializes the engine with a given JDBC manager.
     *
     * @param manager the JDBC manager
     */
    public synchronized void init(JDBCManagerImpl manager)
    {
        // Because init() returns early when already initialized, calling this on a running engine
        // only swaps the JDBC manager.
        init();
        this.jdbcManager = manager;
    }

    @Override
    public synchronized void start()
    {
        // Lets start() be called without an explicit init().
        if (!initialized)
        {
            init();
        }
        started = true;
    }

    @Override
    public synchronized void stop()
    {
        // Clearing initialized lets a later start() build a fresh data source manager from the
        // same properties.
        started = false;
        if (dataSourceManager != null)
        {
            dataSourceManager.close();
            dataSourceManager = null;
        }
        initialized = false;
        // The next start begins with an empty shared cache, so cached rows are read again from the
        // database.
        cacheManager.clearCache();
    }

    /**
     * @return whether start() was called and stop() not since
     */
    public boolean isStarted()
    {
        return started;
    }

    @Override
    public TransactionManager getTransactionManager()
    {
        return transactionManager;
    }

    @Override
    public PersistenceManager getPersistenceManager()
    {
        return persistenceManager;
    }

    /**
     * @return the persistence manager implementation
     */
    public PersistenceManagerImpl getPersistenceManagerImpl()
    {
        return persistenceManager;
    }

    @Override
    public JDBCManager getJDBCManager()
    {
        return jdbcManager;
    }

    /**
     * @return the JDBC manager implementation
     */
    public JDBCManagerImpl getJDBCManagerImpl()
    {
        return jdbcManager;
    }

    /**
     * Replaces the JDBC manager (e.g. by one on a fixed connection during migration).
     *
     * @param manager the JDBC manager
     */
    public void setJDBCManagerImpl(JDBCManagerImpl manager)
    {
        this.jdbcManager = manager;
    }

    @Override
    public DescriptionManager getDescriptionManager()
    {
        return descriptionManager;
    }

    @Override
    public MappingManager getMappingManager()
    {
        return mappingManager;
    }

    @Override
    public ORMContext getCurrentContext()
    {
        return contextManager.getCurrentContext();
    }

    @Override
    public Transaction getCurrentTransaction()
    {
        return transactionManager.getCurrentTransaction();
    }

    @Override
    public DeploymentManager getDeploymentManager()
    {
        // Callers must handle null here until init() runs and after stop().
        return initialized ? deploymentManager : null;
    }

    @Override
    public DatabaseSizeManager getDatabaseSizeManager()
    {
        return databaseSizeManager;
    }

    @Override
    public ContextManager getContextManager()
    {
        return contextManager;
    }

    @Override
    public CacheManager getCacheManager()
    {
        return cacheManager;
    }

    /**
     * @return the shared cache (with the object counts)
     */
    public CacheManager getSharedCache()
    {
        return cacheManager;
    }

    /**
     * @return the object quota checks
     */
    public QuotaAdapter getQuotaAdapter()
    {
        return quotaAdapter;
    }

    @Override
    public ChangeTracker getChangeTracker()
    {
        return changeTracker;
    }

    @Override
    public Auditor getAuditor()
    {
        return auditor;
    }

    @Override
    public QueryManager getQueryManager()
    {
        return queryManager;
    }

    @Override
    public DataSourceManager getDataSourceManager()
    {
        // The volatile field is read once, so a stop() between the check and the return cannot
        // hand back null.
        DataSourceManager dsm = dataSourceManager;
        if (dsm == null)
        {
            throw new ORMException("The ORM engine is not initialized");
        }
        return dsm;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends ORMObject, F extends ORMObjectFactory<T, ?>> F getFactory(Class<T> persistentClass)
    {
        // The cast is unchecked: F is whatever the caller asks for, and a mismatch only fails
        // where the result is used.
        return (F) getFactory(descriptionManager.getClassDescription(persistentClass));
    }

    @Override
    public ORMObjectFactory<?, ?> getFactory(String className)
    {
        ClassDescription cd = descriptionManager.getClassDescription(className);
        // An unknown class name yields null instead of an exception.
        return cd == null ? null : getFactory(cd);
    }

    /**
     * Returns the factory of a class description, creating it on first use.
     *
     * @param cd the class
     * @return the factory
     */
    public ORMObjectFactory<?, ?> getFactory(ClassDescription cd)
    {
        // Lock-free read first; the second lookup under the lock keeps two threads from creating
        // two factories for one description.
        ORMObjectFactory<?, ?> factory = factories.get(cd);
        if (factory == null)
        {
            synchronized (factories)
            {
                factory = factories.get(cd);
                if (factory == null)
                {
                    try
                    {
                        // The factory class needs a no-argument constructor, which may be
                        // non-public because of setAccessible.
                        java.lang.reflect.Constructor<?> c = cd.getFactoryClass().getDeclaredConstructor();
                        c.setAccessible(true);
                        factory = (ORMObjectFactory<?, ?>) c.newInstance();
                    }
                    catch (ReflectiveOperationException ex)
                    {
                        throw new ORMException("Cannot create the factory " + cd.getFactoryClass().getName() + ": " + ex, ex);
                    }
                    // The factory is initialized before it is put in the map, so lock-free readers
                    // never see an uninitialized one; if ormInit throws, nothing is stored and the
                    // next call tries again.
                    factory.ormInit(this, cd);
                    factories.put(cd, factory);
                }
            }
        }
        return factory;
    }

    @Override
    public String getProperty(String name)
    {
        return properties.getProperty(name);
    }

    @Override
    public Properties getProperties()
    {
        return properties;
    }

    @Override
    public void setAuditing(boolean auditing)
    {
        // Volatile, so a change is seen by threads that call isAuditing() afterwards.
        this.auditing = auditing;
    }

    /**
     * @return whether audited classes are audited
     */
    public boolean isAuditing()
    {
        return auditing;
    }
}
