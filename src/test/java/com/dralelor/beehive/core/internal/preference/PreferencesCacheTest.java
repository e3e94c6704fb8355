/*
 * Checks that PreferencesCache.getValue lets a PreferenceNotFoundException thrown by its loader
 * reach the caller as that same type and with its message unchanged. The ORM engine is initialized
 * on an in-memory H2 database, and an engine context is entered for the call and exited in
 * finally.
 */
package com.dralelor.beehive.core.internal.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Proxy;

import org.junit.Test;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.preference.InstanceType;
import com.dralelor.beehive.core.capi.preference.PreferenceNotFoundException;
import com.dralelor.beehive.orm.capi.engine.ORMEngine;

/**
 * The preference cache hands the loader's exception to the caller as itself: the callers of the preference
 * manager catch PreferenceNotFoundException (a preference without a definition) and go on.
 */
public class PreferencesCacheTest
{
    @Test
    public void loadersPreferenceExceptionReachesTheCallerUnwrapped()
    {
        // Uses the "home" folder of the working directory as IS_HOME only when none is set.
        if (System.getProperty("IS_HOME") == null)
        {
            System.setProperty("IS_HOME", new File("home").getAbsolutePath());
        }
        System.setProperty("dralelor.jdbc.url", "jdbc:h2:mem:preferencescache;MODE=Oracle;DB_CLOSE_DELAY=-1");
        System.setProperty("dralelor.jdbc.user", "dral_s01");
        System.setProperty("dralelor.jdbc.password", "");
        ORMEngine engine = ORMEngine.getInstance();
        engine.init();
        engine.getContextManager().enter();
        try
        {
            // The proxy answers every Domain method with the same string, enough for the cache to
            // key the value by domain.
            Domain site = (Domain)Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Domain.class },
                (proxy, method, args) -> "site-uuid");
            try
            {
                // The loader always throws, so no value can be cached or returned and the call
                // must end in the exception.
                new PreferencesCache().getValue("SiteTimeZone", site, InstanceType.SANDBOX, String.class, () -> {
                    throw new PreferenceNotFoundException("No preference definition named 'SiteTimeZone'");
                });
                fail("the loader's exception is not thrown");
            }
            catch (PreferenceNotFoundException expected)
            {
                // The unchanged message shows the exception was not wrapped in another one.
                assertEquals("No preference definition named 'SiteTimeZone'", expected.getMessage());
            }
        }
        finally
        {
            engine.getContextManager().exit();
        }
    }
}
