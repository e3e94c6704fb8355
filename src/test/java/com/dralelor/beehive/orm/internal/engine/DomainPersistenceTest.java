/*
 * Runs domain objects through the ORM engine against an in-memory H2 database. Setup points the
 * engine at that database, builds the factory, and recreates the domain table and the table behind
 * the attributeValues relation. Each test works inside ORMRunnable contexts, where begin() starts
 * the current transaction and commit or rollback ends it. The tests then check rows with plain SQL
 * through the engine's data source. The last test deploys the core jar and checks which classes
 * have table mappings.
 */
package com.dralelor.beehive.orm.internal.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;

import org.junit.BeforeClass;
import org.junit.Test;

import com.dralelor.beehive.core.capi.domain.PersistentObjectPO;
import com.dralelor.beehive.core.internal.domain.DomainPO;
import com.dralelor.beehive.core.internal.domain.DomainPOFactory;
import com.dralelor.beehive.core.internal.preference.PreferencePO;
import com.dralelor.beehive.orm.capi.deployment.DeploymentUtils;
import com.dralelor.beehive.orm.capi.description.ClassDescription;
import com.dralelor.beehive.orm.capi.engine.ORMEngine;
import com.dralelor.beehive.orm.capi.transaction.ORMRunnable;
import com.dralelor.beehive.orm.capi.transaction.Transaction;
import com.dralelor.beehive.orm.internal.mapping.ClassMapping;

/**
 * Domains (DomainPO, table DOMAIN, with its generated attribute-value table DOMAIN_AV) through
 * their factory: create, find, update, remove, roll back, and the site/sub-site relation; and the
 * deployment of the core cartridge's classes that database init maps to tables.
 */
public class DomainPersistenceTest
{
    /**
     * Shared by all tests and set once in setUpEngine, so the tests depend on the tables it
     * creates.
     */
    private static ORMEngine engine;
    private static DomainPOFactory domains;

    @BeforeClass
    public static void setUpEngine()
    {
        // IS_HOME is kept when already set; otherwise it points to a "home" directory under the
        // working directory.
        if (System.getProperty("IS_HOME") == null)
        {
            System.setProperty("IS_HOME", new File("home").getAbsolutePath());
        }
        // H2 keeps a named in-memory database for the whole JVM with DB_CLOSE_DELAY=-1, so rows
        // survive between connections; ObjectCountPersistenceTest uses the same database name.
        System.setProperty("dralelor.jdbc.url", "jdbc:h2:mem:ormtest;MODE=Oracle;DB_CLOSE_DELAY=-1");
        System.setProperty("dralelor.jdbc.user", "dral_s01");
        System.setProperty("dralelor.jdbc.password", "");
        engine = ORMEngine.getInstance();
        engine.init();
        domains = engine.getFactory(DomainPO.class);
        ClassDescription cd = domains.getClassDescription();
        // The relation's target description is recreated too, because domains are stored with
        // their attribute-value rows.
        createTable(cd);
        createTable(cd.getRelationDescription("attributeValues").getTargetDescription());
    }

    private static void createTable(ClassDescription cd)
    {
        // Drops the mapped table first, so a table left by an earlier run in the same database is
        // replaced before it is created again.
        ClassMapping mapping = engine.getMappingManager().getClassMapping(cd);
        engine.getQueryManager().executeDropTableQuery(mapping.getTableDescription(), cd.getDatabaseName(), cd.getStorageGroup());
        engine.getQueryManager().executeCreateTableQuery(mapping.getTableDescription(), cd);
    }

    private static int count(String sql) throws SQLException
    {
        try (Connection con = engine.getJDBCManager().getDataSource().getConnection();
            Statement stmt = con.createStatement();
            ResultSet rs = stmt.executeQuery(sql))
        {
            // Returns the first column of the first row, or -1 when the query returns no row.
            return rs.next() ? rs.getInt(1) : -1;
        }
    }

    private static Transaction begin()
    {
        // Starts the transaction the manager reports as current and returns it, so the caller can
        // commit or roll back that same object.
        Transaction tx = engine.getTransactionManager().getCurrentTransaction();
        tx.begin();
        return tx;
    }

    @Test
    public void siteWithSubSiteIsStoredFoundUpdatedAndRemoved() throws Exception
    {
        ORMRunnable.run(new Runnable()
        {
            @Override
            public void run()
            {
                Transaction tx = begin();
                // The first argument becomes the UUID and the second the domainid column, so both
                // rows share domainid 'siteA', which the count below relies on.
                DomainPO site = domains.create("siteA", "siteA", 2);
                DomainPO sub = domains.create("siteA-sub", "siteA", 2);
                site.addToSubSites(sub);
                tx.commit();
            }
        });
        // Both the site and its sub-site were written by the one commit.
        assertEquals(2, count("SELECT COUNT(*) FROM DOMAIN WHERE domainid='siteA'"));

        ORMRunnable.run(new Runnable()
        {
            @Override
            public void run()
            {
                // A new context loads the site from the database, not from the first context's
                // objects.
                DomainPO site = domains.getObjectByPrimaryKey("siteA");
                assertNotNull(site.getCreationDate());
                Collection<DomainPO> subs = site.getSubSitesPO();
                assertEquals(1, subs.size());
                DomainPO sub = subs.iterator().next();
                // Within a context the parent relation resolves to the very instance loaded by
                // primary key.
                assertSame(site, sub.getParentSitePO());
                // The parentSiteID column is filled by addToSubSites, so the one child is found by
                // its parent's id.
                assertSame(sub, domains.getObjectBySecondaryKey("parentSiteID=?", new Object[] { "siteA" }));
                assertEquals(2, domains.getObjectsBySQLWhere("domainID=? ORDER BY UUID", new Object[] { "siteA" }).size());

                Transaction tx = begin();
                sub.setStatus(Integer.valueOf(4));
                tx.commit();
                // One committed change to a loaded row raises its oca to 1.
                assertEquals(1, sub.getOca());

                tx = begin();
                // The sub-site is detached from its parent before it is removed by primary key in
                // the same transaction.
                site.removeFromSubSites(sub);
                domains.remove("siteA-sub");
                tx.commit();
            }
        });
        // Only the sub-site row is gone; the parent row stays.
        assertEquals(0, count("SELECT COUNT(*) FROM DOMAIN WHERE UUID='siteA-sub'"));
        assertEquals(1, count("SELECT COUNT(*) FROM DOMAIN WHERE UUID='siteA'"));
    }

    @Test
    public void rolledBackDomainLeavesNoRow() throws Exception
    {
        ORMRunnable.run(new Runnable()
        {
            @Override
            public void run()
            {
                Transaction tx = begin();
                domains.create("siteB", "siteB", 2);
                // store() writes the new row inside the open transaction, so the SQL lookup that
                // follows sees it before rollback.
                tx.store();
                assertNotNull(domains.getObjectBySQLWhere("UUID=?", new Object[] { "siteB" }));
                tx.rollback();
                // After rollback the object is no longer found by key in the same context.
                assertNull(domains.getObjectByPrimaryKey("siteB"));
            }
        });
        assertEquals(0, count("SELECT COUNT(*) FROM DOMAIN WHERE UUID='siteB'"));
    }

    @Test
    public void coreDeploymentMapsThePersistentClassesForDatabaseInit()
    {
        // Deploying the core jar registers mappings for its persistent classes.
        DeploymentUtils.deploy(new String[] { "core.jar" });
        ClassMapping preference = engine.getMappingManager().getClassMappingForTable("PREFERENCE");
        assertEquals(PreferencePO.class, preference.getClassDescription().getPersistentClass());
        ClassMapping domainValues = engine.getMappingManager().getClassMappingForTable("DOMAIN_AV");
        // The DOMAIN_AV mapping carries the same description instance the domain factory uses as
        // the relation target.
        assertSame(domains.getClassDescription().getRelationDescription("attributeValues").getTargetDescription(),
            domainValues.getClassDescription());
        // PersistentObjectPO has a class description but no table mapping.
        assertNull(engine.getMappingManager().getClassMapping(engine.getDescriptionManager()
            .getClassDescription(PersistentObjectPO.class.getName())));
    }
}
