package com.dralelor.beehive.core.capi.jdbc;

import java.sql.Connection;

/**
 * The JDBC connection listener interface, which is notified about opened
 * JDBC connections and asked to clean them up.
 */
public interface JDBCConnectionListener
{

    /**
     * Gets called whenever an internal JDBC connection was opened. The call
     * occurrs before start of the transaction.
     * @param connection The open JDBC connection.
     */
    void jdbcConnectionOpened( Connection connection );

    /**
     * Gets called with the JDBC connection to clean up. The
     * <code>cleanUpJDBCConnection(.)</code> method was either called by the
     * platform internal on a successful commit or successful rollback of the
     * current transaction. If the commit or rollback failed, or a
     * system transaction was running, or a transaction error occurred put
     * the open flag and the connection is not handed back to this method.
     * 
     * <p>
     * Attention: If the connection listener was not registered before the 
     * connection was opened, the cleanUpJDBCConnection(.) method gets no
     * connection instance, so no clean up can be done. In that moment the
     * involved JDBC connection is not closed before the end of the current
     * request, but not during transaction lifecycle (i.e. no addfinished
     * call from JTA Transaction Manager possible).<br>
     * The cleanup is necessary if the service uses any stateful resource or
     * resource locks in conjunction with connections.
     * </p>
     * 
     * <p>
     * Attention: If the cleanUpJDBCConnection(.) method is called in the Synchronization#beforeCompletion()
     * method the connection has not yet been closed.
     * </p> 
     * @param connection Free the JDBC connection and release all transaction
     * relevant resources.
     */
    void cleanUpJDBCConnection( Connection connection );
}
