/*
 * Tests the kernel's life cycle. bootstrapApp builds the one kernel instance from named app
 * configurations, and beans can be looked up by type and by name or autowired into outside
 * objects. A second bootstrap and an app with no known configuration are refused, and the current
 * activity is entered once per thread. tearDown shuts down any kernel still running, so each test
 * starts with none.
 */
package com.dralelor.kernel;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.dralelor.component.foundation.internal.health.OMSHealthSensor;
import com.dralelor.core.activity.Activity;
import com.dralelor.oms.client.health.HealthReportProtocol;

import org.junit.After;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class KernelTest
{
    static class Servlet
    {
        @Autowired
        HealthReportProtocol protocol;
    }

    @After
    public void tearDown()
    {
        Kernel kernel = Kernel.getInstance();
        if (kernel != null)
        {
            kernel.shutdown();
        }
    }

    @Test
    public void bootstrapBuildsContextFromAppConfigurations()
    {
        Kernel kernel = Kernel.bootstrapApp("kerneltest", "nosuchfeature");

        assertSame(kernel, Kernel.getInstance());
        OMSHealthSensor sensor = kernel.getBean(OMSHealthSensor.class);
        assertNotNull(sensor);
        assertSame(sensor, kernel.getApplicationContext().getBean("omsHealthSensor"));
        // Unknown names and unknown types both give null rather than an exception.
        assertNull(kernel.getBean("noSuchBean"));
        assertNull(kernel.getBean(KernelTest.class));

        Servlet servlet = new Servlet();
        kernel.autowire(servlet);
        assertSame(kernel.getBean(HealthReportProtocol.class), servlet.protocol);

        kernel.shutdown();
        assertNull(Kernel.getInstance());
    }

    @Test
    public void secondBootstrapAndUnknownConfigurationAreRefused()
    {
        Kernel.bootstrapApp("kerneltest");
        try
        {
            // A second bootstrap while a kernel runs is expected to throw IllegalStateException.
            Kernel.bootstrapApp("kerneltest");
            fail("second bootstrap");
        }
        catch (IllegalStateException expected)
        {
            // the running kernel stays
        }
        // The running kernel is shut down first, or the next call would hit the second-bootstrap
        // refusal instead of the missing configuration.
        Kernel.getInstance().shutdown();
        try
        {
            Kernel.bootstrapApp("nosuchfeature");
            fail("no configuration");
        }
        catch (IllegalArgumentException expected)
        {
            // A failed bootstrap leaves no kernel instance behind.
            assertNull(Kernel.getInstance());
        }
    }

    @Test
    public void currentActivityIsEnteredOnceOnAThreadWithoutOne() throws Exception
    {
        final Kernel kernel = Kernel.bootstrapApp("kerneltest");
        // An array passes the results out of the thread; join makes them visible to the test
        // thread.
        final Activity[] seen = new Activity[2];
        Thread thread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                seen[0] = kernel.getCurrentActivity();
                // A second call on the same thread must return the same activity, not enter a new
                // one.
                seen[1] = kernel.getCurrentActivity();
                // Exited so that the thread doesn't end with the activity still entered.
                seen[0].exit();
            }
        });
        thread.start();
        thread.join(5000);

        assertNotNull(seen[0]);
        assertSame(seen[0], seen[1]);
    }
}
