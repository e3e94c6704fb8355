/*
 * Boots the "server" app against an in-memory H2 database. It checks that the kernel's context
 * offers the core domain manager singleton both by type and by bean name, and that shutdown clears
 * the kernel instance and closes its context. The ORM engine is set up once for the class, before
 * any kernel boots.
 */
package com.dralelor.kernel;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.internal.domain.DomainMgrImpl;
import com.dralelor.beehive.orm.capi.engine.ORMEngine;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * The "server" app as the server's start boots it: the core cartridge's managers are beans of the
 * kernel's context, and the kernel's shutdown closes it.
 */
public class KernelServerAppTest
{
    @BeforeClass
    public static void setUpEngine()
    {
        // H2 runs in Oracle mode, and DB_CLOSE_DELAY=-1 keeps the in-memory database alive after
        // its last connection closes, so the engine and the kernel see the same data.
        System.setProperty("dralelor.jdbc.url", "jdbc:h2:mem:kernelserver;MODE=Oracle;DB_CLOSE_DELAY=-1");
        System.setProperty("dralelor.jdbc.user", "dral_s01");
        System.setProperty("dralelor.jdbc.password", "");
        // The properties are set first so that they are in place when init runs.
        ORMEngine.getInstance().init();
    }

    @Test
    public void serverAppPublishesCoreManagersAndShutdownClosesIt()
    {
        Kernel kernel = Kernel.bootstrapApp("server", "moce");
        // The context is held here so its state can still be checked after shutdown clears the
        // kernel instance.
        ConfigurableApplicationContext context = (ConfigurableApplicationContext) kernel.getApplicationContext();

        assertSame(DomainMgrImpl.getInstance(), kernel.getBean(DomainMgr.class));
        assertSame(kernel.getBean(DomainMgr.class), kernel.getBean("domainMgr"));

        Kernel.getInstance().shutdown();
        assertNull(Kernel.getInstance());
        assertFalse(context.isActive());
    }
}
