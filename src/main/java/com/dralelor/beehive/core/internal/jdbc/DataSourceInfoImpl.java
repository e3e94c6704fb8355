package com.dralelor.beehive.core.internal.jdbc;

/**
 * DataSourceInfo contains all relevant DataSource properties.
 * Use to construct DataSource instances.
 */
public class DataSourceInfoImpl implements DataSourceInfo
{
    private String databaseName;
    private String dataSourceName;
    private String dataSourceDescription;
    private String dataSourceFactory;
    private String jndiSpecifiers;
    private String driverType;
    private String networkProtocol;
    private String password;
    private int    portNumber;
    private String serverName;
    private String user;
    private String url;
    private int    minDBConnCacheLimit;
    private int    maxDBConnCacheLimit;
    private String persistenceDBType;
    private int    persistenceDBMinConns;
    private int    persistenceDBMaxConns;
    private int    persistenceDBMaxBatchWriteBufferSize;
    private boolean persistenceDBLobColType;
    private int    persistenceIdleTimeout;
    /**
     * Optional tablespace names start as empty strings, so their getters return "" rather than
     * null even if never set.
     */
    private String indexTablespaceName     = "";
    private String userTablespaceName      = "";
    private String tempTablespaceName      = "";
    
    /**
     * Configuration file property. Set the name of the data source.
     * 
     * @param name the name of the data source
     */    
    public void setDataSourceName(String name)
    {
        // Required string properties reject null or blank input and store the trimmed value, e.g.
        // "  ds1 " becomes "ds1".
        if (name == null || name.trim().length() == 0)
            throw new IllegalArgumentException("No valid data source name specified.");
        dataSourceName = name.trim();
    }
    
    /**
     * @return the data source name.
     */
    public String getDataSourceName() { return dataSourceName; }
    
    /**
     * Configuration file property. Set the name of the application specific 
     * database. Do not use this property to set the name of the shared database.
     * 
     * @param name the name of the application specific database
     */    
    public void setDatabaseName(String name)
    {
        // The message includes dataSourceName, so it reads meaningfully only if the data source
        // name was set first; otherwise it shows 'null'.
        if (name == null || name.trim().length() == 0)
            throw new IllegalArgumentException("No valid database name specified. " +
                                               "for DataSource instance '" + dataSourceName + "'.");
        databaseName = name.trim();
    }
    
    /**
     * @return the name of the application specific database.
     */
    public String getDatabaseName() { return databaseName; }
    
    /**
     * Configuration file property. Set a description for this DataSource object.
     * 
     * @param desc the descrition of this DataSource object
     */    
    public void setDescription(String desc)
    {
        // Optional properties map null or blank input to "" instead of throwing.
        if (desc == null || desc.trim().length() == 0)
            dataSourceDescription = "";
        else
            dataSourceDescription = desc.trim();
    }
    
    /**
     * @return the data source description.
     */
    public String getDescription() { return dataSourceDescription; }
    
    /**
     * Configuration file property.
     * 
     * @param className specifies the class name of a data source factory. 
     */    
    public void setDataSourceFactory(String className)
    {
        if (className == null || className.trim().length() == 0)
            throw new IllegalArgumentException("No valid data source factory class specified " + 
                                               "for DataSource instance '" + dataSourceName + "'.");        
        dataSourceFactory = className.trim();
    }
    
    /**
     * @return the name of the data source factory.
     */
    public String getDataSourceFactory() { return dataSourceFactory; }
    
    /**
     * Configuration file property.
     * 
     * @param jndiSpecifers JNDI names for the binding, where multiple names 
     * are separated by colons.
     */    
    public void setJNDISpecifiers(String jndiSpecifers)
    {
        if (jndiSpecifers == null || jndiSpecifers.trim().length() == 0)
            throw new IllegalArgumentException("No valid JNDI bindings specified " + 
                                               "the DataSource instance '" +
                                               dataSourceName + "' should be bound to.");        
        jndiSpecifiers = jndiSpecifers.trim();
    }
    
    /**
     * @return JNDI names for the binding, where multiple names 
     * are separated by colons.
     */     
    public String getJNDISpecifiers() { return jndiSpecifiers; }
    
    /**
     * Configuration file property.
     * 
     * @param type the JDBC driver type.
     */    
    public void setDriverType(String type)
    {
        if (type == null || type.trim().length() == 0)
            throw new IllegalArgumentException("No valid driver type specified for " + 
                                               "DataSource instance'" + dataSourceName + "'.");        
        driverType = type.trim();
    }
    
    /**
     * @return the driver type used to create this DataSource object.
     */
    public String getDriverType() { return driverType; }
    
    /**
     * Configuration file property.
     * 
     * @param protocol valid network protocol. 
     */    
    public void setNetworkProtocol(String protocol)
    {
        if (protocol == null || protocol.trim().length() == 0)
            throw new IllegalArgumentException("No valid network protocol specified for " + 
                                               "DataSource instance'" + dataSourceName + "'.");        
        networkProtocol = protocol.trim();
    }
    
    /**
     * @return the network protoocol used to create this DataSource object.
     */
    public String getNetworkProtocol() { return networkProtocol; }

    /**
     * Configuration file property.
     * 
     * @param dbUser valid database user 
     */    
    public void setUser(String dbUser)
    {
        if (dbUser == null || dbUser.trim().length() == 0)
            throw new IllegalArgumentException("No valid database user account specified for " + 
                                               "DataSource instance'" + dataSourceName + "'.");        
        user = dbUser.trim();
    }
    
    /**
     * @return the database user name used to create this DataSource object.
     */
    public String getUser() { return user; }
    
    /**
     * Configuration file property.
     * 
     * @param pwd valid password 
     */    
    public void setPassword(String pwd)
    {
        // A password made only of spaces is rejected, and surrounding whitespace is trimmed from
        // any accepted password.
        if (pwd == null || pwd.trim().length() == 0)
            throw new IllegalArgumentException("No valid database password specified for " + 
                                               "DataSource instance'" + dataSourceName + "'.");        
        password = pwd.trim();
    }
    
    /**
     * @return the password used to create this DataSource object.
     */
    public String getPassword() { return password; }
    
    /**
     * Configuration file property.
     * 
     * @param port valid network port 
     */    
    public void setPort(int port)
    {
        // The port is stored as given, without a range check.
        portNumber = port;        
    }
    
    /**
     * @return the port number used to create this DataSource object.
     */
    public int getPort() { return portNumber; }
    
    /**
     * Configuration file property.
     * 
     * @param serverName valid server name 
     */    
    public void setServerName(String serverName)
    {
        if (serverName == null || serverName.trim().length() == 0)
            throw new IllegalArgumentException("No valid database server name specified for " + 
                                               "DataSource instance'" + dataSourceName + "'.");        
        this.serverName = serverName.trim();
    }
    
    /**
     * @return the database server name used to create this DataSource object.
     */
    public String getServerName() { return serverName; }
    
    /**
     * Optional: null or blank becomes "", but until setURL is called getURL returns null.
     */
    public void setURL(String url) {
       if (url == null || url.trim().length() == 0)
          this.url = "";
       else
          this.url = url.trim();
    }
   
    public String getURL() { return url; }

    /**
     * Returns a provider dependent connect string
     * @return the connect string
     */
    public String getConnectString()
    {
        // Builds "user/password@serverName", e.g. "scott/pw@db1". If user was never set, the
        // StringBuilder constructor throws NullPointerException; null password or server name
        // append as "null".
        StringBuilder connectString = new StringBuilder(user);
        connectString.append('/').append(password);
        connectString.append('@').append(serverName);
        return connectString.toString();
    }
    
    /**
     * The connection limits are stored without checking that the minimum does not exceed the
     * maximum.
     */
    public void setMinDBConnCacheLimit(int minConns) { minDBConnCacheLimit = minConns; }
    
    public int getMinDBConnCacheLimit() { return minDBConnCacheLimit; }
    
    public void setMaxDBConnCacheLimit(int maxConns) { maxDBConnCacheLimit = maxConns; }
    
    public int getMaxDBConnCacheLimit() { return maxDBConnCacheLimit; }
    
    
    public void setPersistenceDBType(String type) 
    { 
       if (type == null || type.trim().length() == 0)
         persistenceDBType = "";
       else
         persistenceDBType = type.trim(); 
    }
    
    public String getPersistenceDBType() { return persistenceDBType; }

    public void setPersistenceMinDBConns(int minConns) { persistenceDBMinConns = minConns; }
    
    public int getPersistenceMinDBConns() { return persistenceDBMinConns; }

    public void setPersistenceMaxDBConns(int maxConns) { persistenceDBMaxConns = maxConns; }
    
    public int getPersistenceMaxDBConns() { return persistenceDBMaxConns; }
   
    public void setPersistenceDBMaxBatchWriteBufferSize(int bufferSize) { persistenceDBMaxBatchWriteBufferSize = bufferSize; }
    
    public int getPersistenceDBMaxBatchWriteBufferSize() { return persistenceDBMaxBatchWriteBufferSize; }
        
    public void setPersistenceDBLobColType(boolean useBlob) { persistenceDBLobColType = useBlob; }
    
    public boolean getPersistenceDBLobColType() { return persistenceDBLobColType; }
        
    /**
     * The value is in minutes.
     */
    public void setPersistenceIdleTimeout(int minutes) { persistenceIdleTimeout = minutes; }

    public int getPersistenceIdleTimeout() { return persistenceIdleTimeout; }

    public void setIndexTablespaceName (String name) 
    { 
        if (name == null || name.trim().length() == 0)
            indexTablespaceName = "";
        else
            indexTablespaceName = name.trim();       
    }
    
    public String getIndexTablespaceName () { return indexTablespaceName; }
    
    public void setUserTablespaceName (String name) 
    { 
        if (name == null || name.trim().length() == 0)
            userTablespaceName = "";
        else
            userTablespaceName = name.trim();         
    }
    
    public String getUserTablespaceName () { return userTablespaceName; }
    
    public void setTempTablespaceName (String name) 
    { 
        if (name == null || name.trim().length() == 0)
            tempTablespaceName = "";
        else
            tempTablespaceName = name.trim();       
    }   
    /**
     * This is the temp tablespace getter despite its name; it matches the interface method
     * declared with the same spelling.
     */
    public String setTempTaplespaceName () { return tempTablespaceName; } 
    
}
