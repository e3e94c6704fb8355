/*
 * Runs a migration on one transaction. enter locks naming, opens a connection with auto-commit off
 * and swaps the ORM engine's JDBC manager for a SafeJDBCMgr on that connection. exit unlocks,
 * rolls back whatever was not committed, closes the connection and puts the saved manager back.
 * Targets created in between share that connection, and the callback handed to processes starts
 * the ORM engine and server services once before data steps.
 */
package com.dralelor.migration.atomic;

import com.dralelor.beehive.core.capi.environment.LifecycleListenerException;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.internal.domain.meta.MetaDataMgrImpl;
import com.dralelor.beehive.core.internal.environment.ExtendedVersionInformation;
import com.dralelor.beehive.core.internal.environment.ServerEnvironment;
import com.dralelor.beehive.orm.capi.engine.ORMEngine;
import com.dralelor.beehive.orm.internal.engine.ORMEngineImpl;
import com.dralelor.beehive.orm.internal.jdbc.JDBCManagerImpl;
import com.dralelor.migration.common.AtomicMigrationException;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.apache.commons.dbutils.DbUtils;

public class MigrationContextImpl implements MigrationContext {

    private Connection jdbcConnection;
    /**
     * The JDBC manager in use before enter, restored by exit.
     */
    private JDBCManagerImpl backup;
    private final DataSource dataSource;
    private final MigrationTargetFactory targetFactory;

    public MigrationContextImpl(DataSource ds, MigrationTargetFactory targetFactory) {
        this.dataSource = ds;
        this.targetFactory = targetFactory;
    }

    @Override
    public void enter() {
        try {
            NamingMgr.lock(true);
            jdbcConnection = dataSource.getConnection();
            // Auto-commit is off so work is kept only when a target commits, and the rollback in
            // exit discards the rest.
            jdbcConnection.setAutoCommit(false);

            ORMEngineImpl orm = (ORMEngineImpl) ORMEngine.getInstance();
            backup = orm.getJDBCManagerImpl();
            orm.setJDBCManagerImpl(new SafeJDBCMgr(orm, jdbcConnection));
        } catch (SQLException e) {
            throw new AtomicMigrationException("Failed to intialize migration context", e);
        }
    }

    @Override
    public void exit() {
        NamingMgr.lock(false);
        DbUtils.rollbackAndCloseQuietly(jdbcConnection);
        ((ORMEngineImpl) ORMEngine.getInstance()).setJDBCManagerImpl(backup);
    }

    @Override
    public MigrationTarget newTarget() {
        return newTarget(jdbcConnection);
    }

    @Override
    public MigrationTarget newTestTarget(boolean dryRun, final boolean failBeforeDMLCommit) {

        // A dry run gives the target a SafeConnection wrapped around the same connection instead
        // of the raw one.
        final MigrationTarget wr = newTarget(dryRun ? new SafeConnection(jdbcConnection) : jdbcConnection);
        return new MigrationTargetWrapper(wr) {
            @Override public void setSchemaVersion(ExtendedVersionInformation v) {
                // The test target throws just as the schema version would be written, so tests can
                // force a failure at that point.
                if(failBeforeDMLCommit)  {
                    throw new AtomicMigrationException("Test failure: provoked by failBeforeDMLCommit flag set");
                }
                super.setSchemaVersion(v);
            }

        };
    }

    private MigrationTarget newTarget(Connection con) {
        return targetFactory.newTarget(con);
    }

    @Override
    public MigrationProcess newStartupMigration(MigrationTarget target) {
        return new StartupMigrationProcess(target);
    }

    @Override
    public MigrationProcess newAtomicMigration(MigrationTarget target) {
        // Atomic and incremental processes differ only in the last flag, false here and true in
        // newIncrementalMigration, and both aim at the target's code version.
        return new AtomicMigrationProcess(target, target.getCodeVersion(), new GMPCallback(), false);
    }

    @Override
    public MigrationProcess newIncrementalMigration(MigrationTarget target) {
        return new AtomicMigrationProcess(target, target.getCodeVersion(), new GMPCallback(), true);
    }

    /**
     * Returns the open connection, which is null before enter.
     */
    public Connection __getConnection() {
        return jdbcConnection;
    }

    /**
     * Static, so the start in preData runs at most once per loaded class, across all contexts.
     */
    static boolean initialized = false;

    class GMPCallback implements AtomicMigrationProcess.Callback {

        @Override
        public void preSchema() {
        }

        @Override
        public void preData() {
            // Naming is unlocked before data steps even when the start below is skipped.
            NamingMgr.lock(false);
            if (initialized) return;
            initialized = true;
            ORMEngineImpl orm = (ORMEngineImpl) ORMEngine.getInstance();
            // The ORM engine is initialised on this context's connection through SafeJDBCMgr.
            orm.init(new SafeJDBCMgr(orm, jdbcConnection));
            ServerEnvironment serverEnv = ServerEnvironment.getInstance();
            try {
                serverEnv.onInitHook(null);
                serverEnv.kernelServicesStart();
            } catch (LifecycleListenerException e) {
                throw new AtomicMigrationException("Failed to intialize migration context", e);
            }
            MetaDataMgrImpl.getInstance().onStartupHook();
        }
    }
}
