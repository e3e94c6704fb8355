/*
 * Builds a Spring context from cfgRpc and cfgSessionStorage with an empty configuration. It checks
 * that the session and redirect storage beans are the KVS implementations. It then saves a cookie
 * list and reads it back by its token. serverHome must run first because the storage setup needs
 * IS_HOME.
 */
package com.dralelor.beehive.core.internal.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dralelor.beehive.core.internal.request.SharedSessionServlet;
import com.dralelor.core.rpc.cfgRpc;
import com.dralelor.core.transport.data.Records;
import com.dralelor.dg.session.protocol.CookieListTO;
import com.dralelor.kernel.Configuration;
import com.dralelor.session.store.KVSSessionRedirectStorage;
import com.dralelor.session.store.KVSSessionStorage;

import java.io.File;
import java.util.HashMap;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * cfgSessionStorage with the data grid channel: sessions and shared session redirects go to the
 * data grid's stores.
 */
public class cfgSessionStorageTest
{
    @BeforeClass
    public static void serverHome()
    {
        // the session storage looks up the currency manager, which needs the server's home tree
        if (System.getProperty("IS_HOME") == null)
        {
            // Set only when absent, so a home passed in from outside the test takes precedence.
            System.setProperty("IS_HOME", new File("home").getAbsolutePath());
        }
    }

    @Test
    public void byDefaultSessionsAndRedirectsUseTheDataGrid() throws Exception
    {
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext())
        {
            // Each lookup goes to an empty map, so every key is unset and the storage
            // configuration falls back to its defaults.
            context.registerBean(Configuration.class, () -> new Configuration(new HashMap<String, String>()::get));
            context.register(cfgRpc.class, cfgSessionStorage.class);
            context.refresh();

            SessionStorage sessions = context.getBean(SessionStorage.class);
            SharedSessionServlet.SessionRedirectStorage redirects = context.getBean(SharedSessionServlet.SessionRedirectStorage.class);

            assertTrue(sessions instanceof KVSSessionStorage);
            assertTrue(redirects instanceof KVSSessionRedirectStorage);
            // The same token is both stored and used as the lookup key, so a match shows the round
            // trip through the store.
            redirects.saveCookies(Records.newRecord(CookieListTO.class).setToken("1==ab"));
            assertEquals("1==ab", redirects.getCookies("1==ab").getToken());
        }
    }
}
