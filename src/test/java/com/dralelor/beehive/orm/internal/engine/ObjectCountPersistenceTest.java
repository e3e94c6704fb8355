/*
 * Checks the unit-of-work rules on ObjectCountPO rows in the same in-memory H2 database used by
 * DomainPersistenceTest. Setup configures JDBC, inits and starts the engine, and recreates the
 * table once. Each test starts from an empty table and cache, does its work in one or more
 * ORMRunnable contexts with the current transaction, and then counts rows with plain SQL. Objects
 * are created by key through the helper, so table state and cached objects are the only things
 * shared between steps.
 */
package com.dralelor.beehive.orm.internal.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.dralelor.beehive.core.capi.util.TransactionHelper;
import com.dralelor.beehive.core.internal.database.ObjectCountPO;
import com.dralelor.beehive.core.internal.database.ObjectCountPOKey;
import com.dralelor.beehive.orm.capi.common.ORMException;
import com.dralelor.beehive.orm.capi.common.ORMObjectFactory;
import com.dralelor.beehive.orm.capi.common.ORMObjectReference;
import com.dralelor.beehive.orm.capi.description.ClassDescription;
import com.dralelor.beehive.orm.capi.engine.ORMEngine;
import com.dralelor.beehive.orm.capi.engine.ORMInternalException;
import com.dralelor.beehive.orm.capi.transaction.ORMRunnable;
import com.dralelor.beehive.orm.capi.transaction.Transaction;
import com.dralelor.beehive.orm.internal.mapping.ClassMapping;

/**
 * The unit-of-work rules (rollback, discard at context end, duplicate and secondary keys, nested
 * units, references across contexts) on object counts (ObjectCountPO, table ObjectCount) through the
 * engine's default factory, on an H2 database in Oracle mode.
 */
public class ObjectCountPersistenceTest
{
    private static ORMEngine engine;
    /**
     * Static factory used by every test and by the create helper.
     */
    private static ORMObjectFactory<ObjectCountPO, ObjectCountPOKey> factory;

    @BeforeClass
    public static void setUpEngine()
    {
        configure();
        engine = ORMEngine.getInstance();
        engine.init();
        // Unlike the domain test, the engine is also started here after init.
        engine.start();
        factory = engine.getFactory(ObjectCountPO.class);
        createTable(factory.getClassDescription());
    }

    @Before
    public void emptyTable() throws Exception
    {
        // Rows and cached objects are both cleared, so no test sees objects left by another one.
        execute("DELETE FROM ObjectCount");
        engine.getCacheManager().clearCache();
    }

    private static ObjectCountPO create(String name, int count)
    {
        // The object name is the primary key, so a second create with the same name is a duplicate
        // key.
        ObjectCountPO po = factory.createObject(new ObjectCountPOKey(name));
        po.setObjectCount(Integer.valueOf(count));
        return po;
    }

    @Test
    public void rollbackLeavesNoRowAndRestoresValues() throws Exception
    {
        ORMRunnable.run(new Runnable()
        {
            @Override
            public void run()
            {
                Transaction tx = engine.getTransactionManager().getCurrentTransaction();
                tx.begin();
                create("OrderPO", 1);
                tx.commit();

                tx.begin();
                ObjectCountPO order = factory.getObjectByPrimaryKey(new ObjectCountPOKey("OrderPO"));
                order.setObjectCount(Integer.valueOf(99));
                create("BasketPO", 2);
                // store() flushes the changed count and the new row, so both objects are visible
                // before rollback.
                tx.store();
                assertEquals(2, factory.getAllObjects().size());
                tx.rollback();
                // Rollback resets the loaded object's in-memory value to the committed 1, not only
                // the database row.
                assertEquals(Integer.valueOf(1), order.getObjectCount());
                assertNull(factory.getObjectByPrimaryKey(new ObjectCountPOKey("BasketPO")));
            }
        });
        assertEquals(0, count("SELECT COUNT(*) FROM ObjectCount WHERE objectName='BasketPO'"));
        // The committed count stays 1 in the database, so the change to 99 never reached it.
        assertEquals(1, count("SELECT objectCount FROM ObjectCount WHERE objectName='OrderPO'"));
    }

    @Test
    public void uncommittedWorkIsDiscardedWhenTheContextEnds() throws Exception
    {
        ORMRunnable.run(new Runnable()
        {
            @Override
            public void run()
            {
                engine.getTransactionManager().getCurrentTransaction().begin();
                create("LostPO", 1);
                // The row is stored but never committed; ending the context throws it away, so the
                // table is empty afterwards.
                engine.getTransactionManager().getCurrentTransaction().store();
            }
        });
        assertEquals(0, count("SELECT COUNT(*) FROM ObjectCount"));
    }

    @Test
    public void duplicateKeyFailsAtStore() throws Exception
    {
        ORMRunnable.run(new Runnable()
        {
            @Override
            public void run()
            {
                Transaction tx = engine.getTransactionManager().getCurrentTransaction();
                tx.begin();
                create("SitePO", 1);
                tx.commit();
            }
        });
        // The cache is cleared between the two contexts, so the second create of SitePO meets the
        // committed row only at store time.
        engine.getCacheManager().clearCache();
        ORMRunnable.run(new Runnable()
        {
            @Override
            public void run()
            {
                Transaction tx = engine.getTransactionManager().getCurrentTransaction();
                tx.begin();
                create("SitePO", 2);
                try
                {
                    tx.store();
                    fail("duplicate key stored");
                }
                catch (ORMException expected)
                {
                    // After the failed store the transaction is marked rollback-only and then
                    // rolled back, never committed.
                    tx.markRollbackOnly();
                }
                assertTrue(tx.isRollbackOnly());
                tx.rollback();
            }
        });
        // The first committed count of 1 remains; the duplicate's 2 was not written.
        assertEquals(1, count("SELECT objectCount FROM ObjectCount WHERE objectName='SitePO'"));
    }

    @Test
    public void secondaryKeyIsNullWhenMissingAndFailsWhenNotUnique() throws Exception
    {
        ORMRunnable.run(new Runnable()
        {
            @Override
            public void run()
            {
                create("APO", 5);
                create("BPO", 5);
                // No row has count 6, so the lookup gives null rather than throwing.
                assertNull(factory.getObjectBySecondaryKey("objectCount=?", new Object[] { Integer.valueOf(6) }));
                try
                {
                    // Both objects have count 5, and a secondary key that matches two rows throws
                    // instead of picking one.
                    factory.getObjectBySecondaryKey("objectCount=?", new Object[] { Integer.valueOf(5) });
                    fail("two rows matched a secondary key");
                }
                catch (ORMInternalException expected)
                {
                    // not unique
                }
            }
        });
    }

    @Test
    public void failedInnerUnitRollsBackTheOuterTransaction() throws Exception
    {
        ORMRunnable.run(new Runnable()
        {
            @Override
            public void run()
            {
                TransactionHelper outer = new TransactionHelper();
                outer.beginTransaction();
                create("OuterPO", 1);
                TransactionHelper inner = new TransactionHelper();
                // The inner helper sees the outer's running transaction as external, so its
                // rollback acts on that shared transaction.
                assertTrue(inner.isExternalTransaction());
                inner.beginTransaction();
                create("InnerPO", 2);
                inner.rollbackTransaction();
                try
                {
                    // After the inner rollback, committing the outer transaction must fail with
                    // ORMException.
                    outer.commitTransaction();
                    fail("a rollback-only transaction was committed");
                }
                catch (ORMException expected)
                {
                    // rolled back
                }
            }
        });
        // Neither the outer nor the inner row was written.
        assertEquals(0, count("SELECT COUNT(*) FROM ObjectCount"));
    }

    @Test
    public void referenceFollowsTheObjectAcrossContexts() throws Exception
    {
        // The reference is held outside all contexts and resolved again inside each one.
        final ORMObjectReference<ObjectCountPO> ref = new ORMObjectReference<ObjectCountPO>();
        ORMRunnable.run(new Runnable()
        {
            @Override
            public void run()
            {
                Transaction tx = engine.getTransactionManager().getCurrentTransaction();
                tx.begin();
                ref.set(create("JobPO", 1));
                tx.commit();
            }
        });
        ORMRunnable.run(new Runnable()
        {
            @Override
            public void run()
            {
                Transaction tx = engine.getTransactionManager().getCurrentTransaction();
                tx.begin();
                // The count is changed through a fresh lookup in a second context, not through the
                // reference.
                factory.getObjectByPrimaryKey(new ObjectCountPOKey("JobPO")).setObjectCount(Integer.valueOf(2));
                tx.commit();
            }
        });
        ORMRunnable.run(new Runnable()
        {
            @Override
            public void run()
            {
                ObjectCountPO po = ref.get();
                // The reference resolves to an object that already shows the value committed by
                // the other context.
                assertEquals(Integer.valueOf(2), po.getObjectCount());
                // Within one context the reference and the primary-key lookup give the same
                // instance.
                assertSame(po, factory.getObjectByPrimaryKey(new ObjectCountPOKey("JobPO")));
                Transaction tx = engine.getTransactionManager().getCurrentTransaction();
                tx.begin();
                po.remove();
                tx.commit();
            }
        });
        ORMRunnable.run(new Runnable()
        {
            @Override
            public void run()
            {
                // After the committed remove, the reference resolves to null.
                assertNull(ref.get());
            }
        });
    }

    @Test
    public void tableIsNamedAfterTheAnnotation()
    {
        ClassDescription cd = factory.getClassDescription();
        // The table name comes from the class description, not from the class name.
        assertEquals("ObjectCount", cd.getTableName());
        // The test expects null from validateDatabaseConnection when the configured database can
        // be reached.
        assertNull(engine.getJDBCManager().validateDatabaseConnection());
    }

    private static void configure()
    {
        // The same in-memory URL and user as DomainPersistenceTest, so both work in one database
        // when they run in the same JVM.
        System.setProperty("dralelor.jdbc.url", "jdbc:h2:mem:ormtest;MODE=Oracle;DB_CLOSE_DELAY=-1");
        System.setProperty("dralelor.jdbc.user", "dral_s01");
        System.setProperty("dralelor.jdbc.password", "");
    }

    private static void createTable(ClassDescription cd)
    {
        ORMEngine engine = ORMEngine.getInstance();
        ClassMapping mapping = engine.getMappingManager().getClassMapping(cd);
        // Drops before creating, so a table left by an earlier run is replaced.
        engine.getQueryManager().executeDropTableQuery(mapping.getTableDescription(), cd.getDatabaseName(), cd.getStorageGroup());
        engine.getQueryManager().executeCreateTableQuery(mapping.getTableDescription(), cd);
    }

    private static void execute(String sql) throws SQLException
    {
        try (Connection con = ORMEngine.getInstance().getJDBCManager().getDataSource().getConnection();
            Statement stmt = con.createStatement())
        {
            stmt.executeUpdate(sql);
        }
    }

    private static int count(String sql) throws SQLException
    {
        try (Connection con = ORMEngine.getInstance().getJDBCManager().getDataSource().getConnection();
            Statement stmt = con.createStatement();
            ResultSet rs = stmt.executeQuery(sql))
        {
            // Returns the first column of the first row, or -1 when there is none.
            return rs.next() ? rs.getInt(1) : -1;
        }
    }
}
