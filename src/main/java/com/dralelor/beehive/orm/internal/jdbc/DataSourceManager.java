package com.dralelor.beehive.orm.internal.jdbc;

import java.sql.SQLException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import javax.sql.DataSource;

import org.apache.commons.dbcp2.BasicDataSource;
import org.h2.jdbcx.JdbcConnectionPool;

import com.dralelor.beehive.orm.capi.annotation.DatabaseName;
import com.dralelor.beehive.orm.capi.common.ORMException;

/**
 * The data sources of the storage groups. The default group is configured by dralelor.jdbc.url,
 * .user and .password; further groups are named in dralelor.jdbc.storageGroups (blank separated)
 * and configured by dralelor.jdbc.&lt;group&gt;.url, .user and .password. H2 URLs get H2's
 * connection pool, other URLs (the driver registered for them) a DBCP pool; the pools hold at most
 * .maxConnections connections (default 200).
 */
public class DataSourceManager
{
    /**
     * Insertion order keeps the default group first, then the groups in property order. close()
     * goes through them in that order.
     */
    private final Map<String, DataSource> dataSources = new LinkedHashMap<String, DataSource>();

    /**
     * Opens the data sources from the engine properties.
     *
     * @param properties the engine properties
     * @throws ORMException if the URL of a storage group is missing
     */
    public DataSourceManager(Properties properties)
    {
        // The default group is always created, so a missing dralelor.jdbc.url fails the whole
        // construction.
        dataSources.put(DatabaseName.DEFAULT_STORAGE_GROUP, create(properties, "dralelor.jdbc."));
        String groups = properties.getProperty("dralelor.jdbc.storageGroups");
        if (groups != null)
        {
            // Trimming first avoids an empty leading token. The length check covers a blank
            // property, since "".split gives one empty string. A repeated name replaces the
            // earlier entry.
            for (String group : groups.trim().split("\\s+"))
            {
                if (group.length() > 0)
                {
                    // For group "archive" this reads dralelor.jdbc.archive.url, .user, .password
                    // and .maxConnections.
                    dataSources.put(group, create(properties, "dralelor.jdbc." + group + "."));
                }
            }
        }
    }

    private static DataSource create(Properties properties, String prefix)
    {
        String url = properties.getProperty(prefix + "url");
        if (url == null || url.trim().length() == 0)
        {
            throw new ORMException("The property " + prefix + "url is not set");
        }
        // A remaining ${...} means a placeholder was not resolved. It fails here instead of being
        // handed to the driver.
        if (url.contains("${"))
        {
            throw new ORMException("The property " + prefix + "url names an unset system property: " + url);
        }
        // A missing user or password becomes the empty string.
        String user = properties.getProperty(prefix + "user", "");
        String password = properties.getProperty(prefix + "password", "");
        // A maxConnections value that is not a number throws NumberFormatException.
        int maxConnections = Integer.parseInt(properties.getProperty(prefix + "maxConnections", "200"));
        if (url.startsWith("jdbc:h2:"))
        {
            JdbcConnectionPool pool = JdbcConnectionPool.create(url, user, password);
            pool.setMaxConnections(maxConnections);
            return pool;
        }
        // BasicDataSource opens no connection until the first getConnection, so a wrong URL or
        // driver only fails then.
        BasicDataSource pool = new BasicDataSource();
        pool.setUrl(url);
        pool.setUsername(user);
        pool.setPassword(password);
        pool.setMaxTotal(maxConnections);
        return pool;
    }

    /**
     * @return the data sources keyed by storage group
     */
    public Map<String, DataSource> getDataSources()
    {
        // Read-only view backed by the live map.
        return Collections.unmodifiableMap(dataSources);
    }

    /**
     * Returns the data source of a storage group.
     *
     * @param storageGroup the storage group
     * @return the data source
     * @throws ORMException for an unknown storage group
     */
    public DataSource getDataSource(String storageGroup)
    {
        // A null group means the default group, which always exists, so null never reaches the
        // exception.
        DataSource ds = dataSources.get(storageGroup == null ? DatabaseName.DEFAULT_STORAGE_GROUP : storageGroup);
        if (ds == null)
        {
            throw new ORMException("Unknown storage group " + storageGroup);
        }
        return ds;
    }

    /**
     * Closes the connection pools.
     */
    public void close()
    {
        for (DataSource ds : dataSources.values())
        {
            // Only the two pool kinds created above are closed. dispose() closes the H2 pool.
            if (ds instanceof JdbcConnectionPool)
            {
                ((JdbcConnectionPool) ds).dispose();
            }
            else if (ds instanceof BasicDataSource)
            {
                try
                {
                    ((BasicDataSource) ds).close();
                }
                catch (SQLException ex)
                {
                    throw new ORMException("Closing the connection pool failed: " + ex.getMessage());
                }
            }
        }
    }
}
