/*
 * Sets up the ORM engine on an in-memory H2 database in Oracle mode, creates the ObjectCount and
 * RESOURCELOCK tables, and makes the transaction's commit fail with a pending duplicate row. It
 * then expects LockDaoImpl.deleteAllLocks to throw DaoException rather than return normally. The
 * JDBC system properties must be set before init and start, because the engine is a shared
 * singleton that reads them there.
 */
package com.dralelor.beehive.core.internal.lockmanager.dao;

import static org.junit.Assert.fail;

import com.dralelor.beehive.core.internal.database.ObjectCountPO;
import com.dralelor.beehive.core.internal.database.ObjectCountPOKey;
import com.dralelor.beehive.orm.capi.common.ORMObjectFactory;
import com.dralelor.beehive.orm.capi.engine.ORMEngine;
import com.dralelor.beehive.orm.capi.transaction.ORMCallable;
import com.dralelor.beehive.orm.internal.mapping.ClassMapping;

import java.sql.Statement;

import org.junit.Test;

/**
 * The lock table operations on an H2 database in Oracle mode.
 */
public class LockDaoImplTest
{
    @Test
    public void failedCommitIsNotReportedAsSuccess() throws Exception
    {
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its last connection closes,
        // so the created tables stay for later connections.
        System.setProperty("dralelor.jdbc.url", "jdbc:h2:mem:lockdaotest;MODE=Oracle;DB_CLOSE_DELAY=-1");
        System.setProperty("dralelor.jdbc.user", "dral_s01");
        System.setProperty("dralelor.jdbc.password", "");
        ORMEngine engine = ORMEngine.getInstance();
        engine.init();
        engine.start();
        ORMObjectFactory<ObjectCountPO, ObjectCountPOKey> factory = engine.getFactory(ObjectCountPO.class);
        ClassMapping mapping = engine.getMappingManager().getClassMapping(factory.getClassDescription());
        // Creates the ObjectCount table from the engine's own mapping of ObjectCountPO, so its
        // columns match what the factory writes.
        engine.getQueryManager().executeCreateTableQuery(mapping.getTableDescription(), factory.getClassDescription());
        ORMCallable.call(() -> {
            try (Statement stmt = engine.getJDBCManager().getCurrentConnection().createStatement())
            {
                stmt.execute("CREATE TABLE RESOURCELOCK (LOCKID VARCHAR(256))");
                // This row is inserted through plain SQL in the current transaction, and the
                // factory object below uses the same key "SitePO".
                stmt.execute("INSERT INTO ObjectCount (objectName, objectCount) VALUES ('SitePO', 1)");
            }
            // a pending duplicate row makes the commit of the lock transaction fail
            factory.createObject(new ObjectCountPOKey("SitePO")).setObjectCount(Integer.valueOf(2));
            try
            {
                new LockDaoImpl().deleteAllLocks();
                fail("a failed commit was reported as success");
            }
            catch (DaoException expected)
            {
                // expected
            }
            // ORMCallable needs a result, and the test has none to return.
            return null;
        });
    }
}
