package com.dralelor.beehive.orm.capi.engine;

import java.util.Properties;

import com.dralelor.beehive.orm.capi.common.DatabaseSizeManager;
import com.dralelor.beehive.orm.capi.common.ORMObject;
import com.dralelor.beehive.orm.capi.common.ORMObjectFactory;
import com.dralelor.beehive.orm.capi.common.PersistenceManager;
import com.dralelor.beehive.orm.capi.deployment.DeploymentManager;
import com.dralelor.beehive.orm.capi.description.DescriptionManager;
import com.dralelor.beehive.orm.capi.jdbc.JDBCManager;
import com.dralelor.beehive.orm.capi.transaction.ORMContext;
import com.dralelor.beehive.orm.capi.transaction.Transaction;
import com.dralelor.beehive.orm.capi.transaction.TransactionManager;
import com.dralelor.beehive.orm.internal.engine.Auditor;
import com.dralelor.beehive.orm.internal.engine.CacheManager;
import com.dralelor.beehive.orm.internal.engine.ChangeTracker;
import com.dralelor.beehive.orm.internal.engine.ORMEngineImpl;
import com.dralelor.beehive.orm.internal.engine.QueryManager;
import com.dralelor.beehive.orm.internal.jdbc.DataSourceManager;
import com.dralelor.beehive.orm.internal.mapping.MappingManager;
import com.dralelor.beehive.orm.internal.transaction.ContextManager;

/**
 * The ORM engine: configuration (the dralelor.jdbc.* properties), the data sources, the deployed
 * class descriptions and factories, and the per-thread contexts with their transactions.
 */
public abstract class ORMEngine
{
    /**
     * The single engine of this process. It is created lazily by getInstance and never reset here,
     * so it lives as long as the class is loaded.
     */
    private static ORMEngine instance;

    /**
     * Returns the engine of this process, creating it (with its configuration) on first use.
     *
     * @return the engine
     */
    public static synchronized ORMEngine getInstance()
    {
        // The method is synchronized so that threads racing on the first call create at most one
        // engine. Every call takes the class lock, including calls after the engine exists.
        if (instance == null)
        {
            // The concrete engine is always ORMEngineImpl. Creating it does not call init or start
            // here, so callers still have to run that lifecycle themselves.
            instance = new ORMEngineImpl();
        }
        return instance;
    }

    /**
     * Opens the data sources; called once at server start.
     *
     * @throws ORMException if the configuration is incomplete
     */
    public abstract void init();

    /**
     * Starts the engine after init.
     */
    public abstract void start();

    /**
     * Stops the engine and closes the data sources.
     */
    public abstract void stop();

    /**
     * @return the transaction manager
     */
    public abstract TransactionManager getTransactionManager();

    /**
     * @return the persistence manager
     */
    public abstract PersistenceManager getPersistenceManager();

    /**
     * @return the JDBC manager
     */
    public abstract JDBCManager getJDBCManager();

    /**
     * @return the description manager
     */
    public abstract DescriptionManager getDescriptionManager();

    /**
     * @return the mapping of classes to tables
     */
    public abstract MappingManager getMappingManager();

    /**
     * @return the ORM context of the current thread, or null when none was entered
     */
    public abstract ORMContext getCurrentContext();

    /**
     * @return the transaction of the current context
     */
    public abstract Transaction getCurrentTransaction();

    /**
     * @return the deployment manager, or null while the engine is not initialized
     */
    public abstract DeploymentManager getDeploymentManager();

    /**
     * @return the database size manager
     */
    public abstract DatabaseSizeManager getDatabaseSizeManager();

    /**
     * @return the context manager (enter and exit of per-thread contexts)
     */
    public abstract ContextManager getContextManager();

    /**
     * @return the shared cache manager
     */
    public abstract CacheManager getCacheManager();

    /**
     * @return the change tracker
     */
    public abstract ChangeTracker getChangeTracker();

    /**
     * @return the auditor
     */
    public abstract Auditor getAuditor();

    /**
     * @return the query manager (table DDL)
     */
    public abstract QueryManager getQueryManager();

    /**
     * @return the data source manager (one data source per storage group)
     */
    public abstract DataSourceManager getDataSourceManager();

    /**
     * Returns the factory of a persistent class, deploying the class on first use.
     *
     * @param persistentClass the class
     * @param <T> the class
     * @param <F> the factory class
     * @return the factory
     */
    public abstract <T extends ORMObject, F extends ORMObjectFactory<T, ?>> F getFactory(Class<T> persistentClass);

    /**
     * Returns the factory of a persistent class by name.
     *
     * @param className the fully qualified class name
     * @return the factory, or null when there is no such persistent class
     */
    public abstract ORMObjectFactory<?, ?> getFactory(String className);

    /**
     * Returns an engine property.
     *
     * @param name the property name, e.g. "dralelor.jdbc.user"
     * @return the value, or null
     */
    public abstract String getProperty(String name);

    /**
     * @return the engine properties
     */
    public abstract Properties getProperties();

    /**
     * Switches auditing of audited classes on or off.
     *
     * @param auditing whether changes are audited
     */
    public abstract void setAuditing(boolean auditing);
}
