/*
 * Creates a redirect URL through the ORM factory on an in-memory H2 database in Oracle mode,
 * passing no status code, and expects 301.
 */
package com.dralelor.beehive.core.internal.redirect;

import static org.junit.Assert.assertEquals;

import com.dralelor.beehive.orm.capi.engine.ORMEngine;
import com.dralelor.beehive.orm.capi.transaction.ORMCallable;

import org.junit.Test;

/**
 * Redirect URLs as the ORM engine creates them, on an H2 database in Oracle mode.
 */
public class RedirectUrlPOTest
{
    @Test
    public void redirectCreatedWithoutStatusCodeRedirectsPermanently() throws Exception
    {
        // The database name differs from the lock test's, so their schemas and data do not meet.
        System.setProperty("dralelor.jdbc.url", "jdbc:h2:mem:redirecttest;MODE=Oracle;DB_CLOSE_DELAY=-1");
        System.setProperty("dralelor.jdbc.user", "dral_s01");
        System.setProperty("dralelor.jdbc.password", "");
        ORMEngine.getInstance().init();
        ORMEngine.getInstance().start();
        // ORMCallable.call returns the lambda's value, here the new object's status code.
        int statusCode = ORMCallable.call(() -> {
            RedirectUrlPOFactory factory = ORMEngine.getInstance().getFactory(RedirectUrlPO.class);
            return factory.create("redirect", "domain").getStatusCode();
        });
        assertEquals(301, statusCode);
    }
}
