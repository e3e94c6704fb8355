package com.dralelor.beehive.core.internal.migration;

import com.dralelor.beehive.core.capi.jdbc.JDBCUtils;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.internal.environment.ExtendedVersionInformation;
import com.dralelor.beehive.core.internal.environment.VersionAccessorJDBC;
import com.dralelor.beehive.orm.capi.engine.ORMEngine;
import com.dralelor.beehive.orm.capi.transaction.ORMRunnable;
import com.dralelor.beehive.orm.capi.transaction.Transaction;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Tries to lock the <code>version</code> table row with <code>scope</code> 'schema'.
 * 
 */
public class MigrationLockThread extends Thread {

    /** The version to write on successful migration. */
    private final ExtendedVersionInformation serverVersion;

    /** <code>true</code> means the lock is treated as acquired without locking the row. */
    private final boolean isInternal;

    /** SQL which tries to select and lock row at one time. */
    private static final String SELECT_FOR_UPDATE = "SELECT * FROM version where scope='schema' FOR UPDATE";

    /** Database connection used to get the semaphore lock. */
    private Connection connection;

    /**
     * Constructor, <code>daemon</code> set to <code>true</code>.
     * 
     * @param isInternal
     *            flag indicating that the lock is treated as acquired
     *            without locking the version row
     * @param serverVersion
     *            The version information.
     */
    public MigrationLockThread(final boolean isInternal, final ExtendedVersionInformation serverVersion) {
        setName("MigrationLockThread");
        setDaemon(true);
        this.isInternal = isInternal;
        this.serverVersion = serverVersion;
    }

    // transaction with lock
    private Transaction txn = null;

    // true means lock has been obtained
    private volatile boolean lockAquired = false;

    // true means migration process finished and lock should be released
    private volatile boolean doReleaseLock = false;

    // true if error occured while trying to get table lock
    private volatile boolean errorOccured = false;

    // true if lock has been released
    private volatile boolean lockReleased = false;

    // indicates success of the migration process
    private volatile MigrationStatus status = MigrationStatus.UNKNOWN;

    /**
     * Runs a loop and locks the version row in the database. The lock is held until another thread calls
     * {@link #releaseLock(MigrationStatus)}.
     * 
     * @see java.lang.Thread#run()
     */
    @Override
    public void run() {
        // The row lock lives in the transaction opened on this thread and is held until
        // doReleaseLock is set.
        ORMRunnable.run(new Runnable() {
            @Override
            public void run() {
                // flag lock as being aquired
                if (isInternal) {
                    lockAquired = true;

                    // if a thread waits for the lock we need to notify it
                    synchronized (MigrationLockThread.this) {
                        MigrationLockThread.this.notify();
                    }
                }
                if (connection == null) {
                    // getDatabaseConnection may return null, which makes the SELECT fail.
                    connection = getDatabaseConnection();
                }
                txn = ORMEngine.getInstance().getTransactionManager().getCurrentTransaction();
                txn.begin();
                while (!lockAquired) {
                    // try to get transaction lock
                    int numAffectedRows = 0;

                    try {
                        // FOR UPDATE blocks or fails while another server holds the row; exactly
                        // one locked row counts as success.
                        numAffectedRows = JDBCUtils.execute(connection, SELECT_FOR_UPDATE);

                        // exactly one row must be locked
                        if (numAffectedRows != 1) {
                            unableToAcquireLock(null);
                        } else {
                            // flag lock as being aquired
                            lockAquired = true;

                            // if a thread waits for the lock we need to notify
                            // it
                            synchronized (MigrationLockThread.this) {
                                MigrationLockThread.this.notify();
                            }
                        }
                    } catch (SQLException ex) {
                        // error code 54 is retried, any other error aborts
                        int errorCode = ex.getErrorCode();
                        // Error 54 is treated as busy and retried after the sleep; any other code
                        // aborts by throwing from unableToAcquireLock.
                        if (errorCode != 54) {
                            unableToAcquireLock(ex);
                        }
                    }
                    // sleep - do not spin too much
                    try {
                        // The thread sleeps 10 seconds even after a successful lock, which delays
                        // the loop exit.
                        Thread.sleep(10000);
                    } catch (InterruptedException ex) {
                        // continue;
                    }
                }

                // This polls every second for releaseLock; the volatile flags make the status set
                // before doReleaseLock visible.
                while (!doReleaseLock) {
                    try {
                        // sleep - do not spin too much
                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {
                        // continue;
                    }
                }

                // release the lock: roll back unless the migration succeeded
                try {
                    // Only UNKNOWN and FAILURE roll back; any other status writes the version and
                    // commits, which also releases the row lock.
                    switch (status) {
                        case UNKNOWN:
                        case FAILURE:
                            txn.rollback();
                            break;
                        default:
                            // on success, update the version information
                            updateDatabaseVersion(connection);
                            txn.commit();
                            break;
                    }
                } catch (Exception ex) {
                    errorOccured = true;
                    throw new RuntimeException(ex);
                } finally {
                    // lockReleased is set even when commit or rollback failed, so callers must
                    // check hasErrorOccured as well.
                    lockReleased = true;

                    txn.close();
                }

                // wake up waiting threads
                synchronized (MigrationLockThread.this) {
                    MigrationLockThread.this.notify();
                }
            }
        });
    }

    /** Case: I was not able to get exclusive access to the version row.
     * @param ex                  Exception that was caught.
     */
    private void unableToAcquireLock(Throwable ex) {
        // Rolls back, closes the transaction and connection, then always throws, which ends run.
        txn.rollback();
        txn.close();
        if (connection != null) {
            try {
                connection.close();
            } catch (Exception ignored) {
            }
        }
        errorOccured = true;
        if (ex != null) {
            throw new RuntimeException("Error while getting DB lock", ex);
        }
        throw new RuntimeException("Error while getting DB lock. Version table has no single row to lock.");
    }

    /**
     * Returns <code>true</code> if a lock on the <code>version</code> table 
     * row with <code>scope</code> 'schema' has been obtained, otherwise 
     * <code>false</code>.
     * 
     * @return  <code>true</code> if a lock on the <code>version</code> table 
     *          row with <code>scope</code> 'schema' has been obtained, otherwise 
     *          <code>false</code>
     */
    public boolean isLockAquired() {
        return lockAquired;
    }

    /**
     * Returns <code>true</code> if the lock on the <code>version</code> table row
     * with <code>scope</code> 'schema' has been released, otherwise <code>false</code>
     * 
     * @return <code>true</code> if the lock on the <code>version</code> table row
     *         with <code>scope</code> 'schema' has been released, otherwise <code>false</code>
     */
    public boolean isLockReleased() {
        return lockReleased;
    }

    /**
     * Indicates that the lock should be released.
     * @param status          Indicates result of the migration process.
     */
    public void releaseLock(MigrationStatus status) {
        // The status is written before the flag so that the run loop reads the final status once
        // it sees the flag.
        this.status = status;
        doReleaseLock = true;
    }

    /**
     * Returns <code>true</code> if an error occured while obtaining the <code>version</code> table lock,
     * otherwise <code>false</code>.
     * 
     * @return <code>true</code> if an error occured while obtaining the <code>version</code> table lock,
     *         otherwise <code>false</code>.
     */
    public boolean hasErrorOccured() {
        return errorOccured;
    }

    /** Updates the information about the version being running now.
     * @param connection           Database connection.
     * @return                     true if the version could be updated.
     */
    private boolean updateDatabaseVersion(Connection connection) {
        // Without a version the update is skipped, and the commit still goes ahead.
        if (serverVersion == null) {
            return false;
        }

        try {
            VersionAccessorJDBC accessor = new VersionAccessorJDBC(connection, "schema");
            // The version update runs on the locking connection, so it becomes part of the same
            // commit.
            return accessor.update(this.serverVersion);

        } catch (SQLException ex) {
            throw new RuntimeException("Error while updating the database version", ex);
        }
    }

    /**
     * Gets a valid and open JDBC connection.  
     * @return Connection to the database.
     */
    private Connection getDatabaseConnection() {
        Connection connection = null;

        // The loop retries every second only after SQL errors; an unusable connection returns null
        // at once.
        while (connection == null) {
            try {
                // get JDBC connection
                connection = ORMEngine.getInstance().getJDBCManager().getCurrentConnection();
                if ((connection == null) || connection.isClosed() || connection.isReadOnly()) {
                    Logger.log(LogScope.ERROR, "migration", MigrationLockThread.class, "ISH-CORE-2663");
                    return null;
                }

                // disable auto commit
                connection.setAutoCommit(false);
            } catch (SQLException ex) {
                // connection is not valid - retry
                Logger.log(LogScope.ERROR, "migration", MigrationLockThread.class, "ISH-CORE-2607", ex.getMessage());
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ignored) {
                }
            }
        }

        return connection;
    }
}
