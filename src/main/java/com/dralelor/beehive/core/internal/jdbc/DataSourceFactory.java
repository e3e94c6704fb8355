package com.dralelor.beehive.core.internal.jdbc;

import javax.sql.DataSource;

/**
 * DataSourceFactory encapsulates the code that constructs DataSource object
 * instances.
 * <P>
 * DataSource objects are the connection objects needed to access a 
 * database instance. For this we need information about how to connect
 * to the database, which is passed in as a DataSourceInfo.
 */
public interface DataSourceFactory
{
    /**
     * Constructs a DataSource from the given connection information.
     */    
    public DataSource createDataSource(DataSourceInfo info);

}
