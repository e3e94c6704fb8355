package com.dralelor.beehive.core.internal.jdbc;

/**
 * DataSourceInfo contains all relevant DataSource properties.
 * Used use to construct DataSource instances.
 * 
 */
public interface DataSourceInfo
{
   /**
     * Sets the name of the data source.
     * 
     * @param name the name of the data source
     */    
    public void setDataSourceName(String name);
    
    /**
     * @return the name of the data source
     */
    public String getDataSourceName();
        
     /**
      * Sets the name of the application specific database. Do not use this 
      * property to set the name of the shared database.
      * 
      * @param name the name of the application specific database
      */    
    public void setDatabaseName(String name);
    
    /**
     * @return the name of the application specific database.
     */
    public String getDatabaseName();
        
    /**
     * Sets a description for this DataSource object.
     * 
     * @param desc the descrition of this DataSource object
     */    
    public void setDescription(String desc);
    
    /**
     * @return the data source description.
     */
    public String getDescription();
        
    /**
     * @param className specifies the class name of a data source factory. 
     */    
    public void setDataSourceFactory(String className); 
    
    /**
     * @return the name of the data source factory.
     */
    public String getDataSourceFactory();
        
    /**
     * @param jndiSpecifer JNDI names for the binding, where multiple names 
     * are separated by colons.
     */    
    public void setJNDISpecifiers(String jndiSpecifer); 
    
    /**
     * @return JNDI names for the binding, where multiple names 
     * are separated by colons.
     */     
    public String getJNDISpecifiers();
    
    /**
     * @param type the JDBC driver type.
     */    
    public void setDriverType(String type) ;
    
    /**
     * @return the driver type used to create this DataSource object.
     */
    public String getDriverType();
        
    /**
     * @param prot valid network protocol. 
     */    
    public void setNetworkProtocol(String prot);
    
    /**
     * @return the network protoocol used to create this DataSource object.
     */
    public String getNetworkProtocol();

    /**
     * @param dbUser valid database user 
     */    
    public void setUser(String dbUser);
    
    /**
     * @return the database user name used to create this DataSource object.
     */
    public String getUser();
        
    /**
     * @param pwd valid password 
     */    
    public void setPassword(String pwd);
    
    /**
     * @return the password used to create this DataSource object.
     */
    public String getPassword();
        
    /**
     * @param port valid network port 
     */    
    public void setPort(int port);
    
    /**
     * @return the port number used to create this DataSource object.
     */
    public int getPort();
        
    /**
     * @param serverName valid server name 
     */    
    public void setServerName(String serverName);
    
    /**
     * @return the database server name used to create this DataSource object.
     */
    public String getServerName();
    
    /**
     * Stores the JDBC URL for this data source; see the implementation for how null and blank
     * values are handled.
     */
    public void setURL(String URL);
   
    /**
     * Returns the stored JDBC URL.
     */
    public String getURL();

    /**
     * Returns a provider dependent connect string
     * @return the connect string
     */
    public String getConnectString();
        
    /**
     * Sets the lower bound of the JDBC connection cache; implementations may store the value
     * without validation.
     */
    public void setMinDBConnCacheLimit(int minimumNumberDBConns);
    
    public int getMinDBConnCacheLimit();
    
    /**
     * Sets the upper bound of the JDBC connection cache; no relation to the minimum is enforced
     * here.
     */
    public void setMaxDBConnCacheLimit(int maximumNumberDBConns);
    
    public int getMaxDBConnCacheLimit();
        
    /**
     * Sets the database type used by the persistence layer.
     */
    public void setPersistenceDBType(String type);
    
    public String getPersistenceDBType();

    /**
     * @param minNumberDBConns
     */
    public void setPersistenceMinDBConns(int minNumberDBConns);
    
    /**
     * Returns the minimum number of persistence connections.
     */
    public int getPersistenceMinDBConns();

    /**
     * @param maxNumberDBConns
     */
    public void setPersistenceMaxDBConns(int maxNumberDBConns);
    
    /**
     * Returns the maximum number of persistence connections.
     */
    public int getPersistenceMaxDBConns();
   
    /**
     * @param bufferSize
     */
    public void setPersistenceDBMaxBatchWriteBufferSize(int bufferSize);
    
    /**
     * Returns the maximum size of the batch write buffer.
     */
    public int getPersistenceDBMaxBatchWriteBufferSize();
        
    /**
     * @param useBlob
     */
    public void setPersistenceDBLobColType(boolean useBlob);
    
    /**
     * Returns true when LOB columns are to be typed as BLOB, going by the setter's parameter name.
     */
    public boolean getPersistenceDBLobColType();
        
    /**
     * The timeout is given in minutes, not milliseconds.
     */
    public void setPersistenceIdleTimeout(int minutes);

    public int getPersistenceIdleTimeout();

    /**
     * Tablespace names are optional; see the implementation for blank handling.
     */
    public void setIndexTablespaceName (String name) ;
    
    public String getIndexTablespaceName ();
    
    public void setUserTablespaceName (String name) ;
    
    public String getUserTablespaceName ();
    
    public void setTempTablespaceName (String name) ;
    
    /**
     * Despite its "set" prefix and spelling, this is the getter for the temp tablespace name;
     * renaming it changes the interface for every implementor and caller.
     */
    public String setTempTaplespaceName (); 
   
}
