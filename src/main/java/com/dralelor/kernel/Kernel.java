package com.dralelor.kernel;

import com.dralelor.core.activity.Activity;
import com.dralelor.core.activity.ActivityType;
import com.dralelor.kernel.logging.KernelLogger;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.beans.factory.NoUniqueBeanDefinitionException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * The kernel of the server: one Spring application context built from the apps the server runs.
 * <p>
 * An app is an ID ("server", or a feature such as "moce" or "oms") that stands for a list of
 * Spring configuration classes. The classpath resources {@value #APPS_RESOURCE} (one in each
 * classpath entry that has one) map each ID to its classes (comma separated, loaded by name);
 * where two name the same ID, the first on the classpath wins. {@link #bootstrapApp(String...)} registers the
 * classes of all given apps, in the given order, into one context and starts it, which creates
 * all singleton beans. An ID without an entry is logged and skipped.
 */
public final class Kernel
{
    /** Classpath resource that maps app IDs to configuration classes. */
    public static final String APPS_RESOURCE = "com/dralelor/kernel/apps.properties";

    private static final Logger LOG = KernelLogger.getKernelLogger(Kernel.class);

    /**
     * Volatile, so getInstance sees a fully built kernel without the lock. Writes happen under the
     * Kernel.class monitor, which both bootstrapApp and shutdown hold.
     */
    private static volatile Kernel instance;

    private final AnnotationConfigApplicationContext context;
    private final List<String> apps;

    private Kernel(AnnotationConfigApplicationContext context, List<String> apps)
    {
        this.context = context;
        this.apps = apps;
    }

    /**
     * Builds and starts the kernel from the given apps. The first app is usually "server".
     *
     * @param apps the IDs of the apps
     * @return the started kernel, also answered by {@link #getInstance()} from now on
     * @throws IllegalStateException if the kernel was already started and not shut down
     * @throws IllegalArgumentException if an app names a class that cannot be loaded, or no app
     *             has configuration classes
     */
    public static synchronized Kernel bootstrapApp(String... apps)
    {
        // Only one kernel runs at a time. A second bootstrap fails instead of replacing it.
        if (instance != null)
        {
            throw new IllegalStateException("The kernel is already running the apps " + instance.apps);
        }
        // The definitions are read again on every bootstrap.
        Properties appClasses = loadAppDefinitions();
        List<Class<?>> configurations = new ArrayList<Class<?>>();
        List<String> started = new ArrayList<String>();
        for (String app : apps)
        {
            String classNames = appClasses.getProperty(app);
            // A skipped app is also left out of the started list and the context's display name.
            if (classNames == null)
            {
                LOG.warn("App '" + app + "' has no configuration in " + APPS_RESOURCE + "; it is not started.");
                continue;
            }
            for (String className : classNames.split(","))
            {
                String name = className.trim();
                // Empty pieces are skipped, so "a,,b" or a trailing comma is allowed.
                if (name.isEmpty())
                {
                    continue;
                }
                try
                {
                    // Initialization is true, so static initializers run here, with Kernel's class
                    // loader, before any bean exists.
                    Class<?> configuration = Class.forName(name, true, Kernel.class.getClassLoader());
                    // A class named by two apps is registered once, at its first position.
                    // Registration otherwise follows the app order.
                    if (!configurations.contains(configuration))
                    {
                        configurations.add(configuration);
                    }
                }
                catch (ClassNotFoundException e)
                {
                    // One class that cannot be loaded aborts the whole bootstrap before any
                    // context is created.
                    throw new IllegalArgumentException("Configuration class " + name + " of app '" + app
                                    + "' not found", e);
                }
            }
            started.add(app);
        }
        // If no app has any class, the bootstrap fails instead of starting an empty context.
        if (configurations.isEmpty())
        {
            throw new IllegalArgumentException("None of the apps " + java.util.Arrays.asList(apps) + " has a configuration");
        }

        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
        context.setDisplayName("kernel " + started);
        context.register(configurations.toArray(new Class<?>[configurations.size()]));
        try
        {
            // Refresh creates all singletons. On failure the context is closed to destroy the
            // beans already created, and instance stays null, so bootstrap can be tried again.
            context.refresh();
        }
        catch (RuntimeException e)
        {
            context.close();
            throw e;
        }
        // The instance is set only after a successful refresh, so getInstance never answers a
        // half-started kernel.
        instance = new Kernel(context, Collections.unmodifiableList(started));
        LOG.info("Kernel started with apps " + started + " (" + context.getBeanDefinitionCount() + " beans)");
        return instance;
    }

    private static Properties loadAppDefinitions()
    {
        Properties properties = new Properties();
        Enumeration<URL> resources;
        try
        {
            // There is one URL per classpath entry that has the resource, in the class loader's
            // search order.
            resources = Kernel.class.getClassLoader().getResources(APPS_RESOURCE);
        }
        catch (IOException e)
        {
            throw new IllegalStateException("Cannot look up " + APPS_RESOURCE, e);
        }
        // A missing resource is a setup error, not an empty list of apps.
        if (!resources.hasMoreElements())
        {
            throw new IllegalStateException("Classpath resource " + APPS_RESOURCE + " not found");
        }
        while (resources.hasMoreElements())
        {
            URL url = resources.nextElement();
            Properties apps = new Properties();
            try (InputStream in = url.openStream())
            {
                apps.load(in);
            }
            catch (IOException e)
            {
                throw new IllegalStateException("Cannot read " + url, e);
            }
            for (String app : apps.stringPropertyNames())
            {
                // The first file on the classpath wins for an ID. Within one file, Properties.load
                // keeps the last duplicate key.
                if (!properties.containsKey(app))
                {
                    properties.setProperty(app, apps.getProperty(app));
                }
            }
        }
        return properties;
    }

    /**
     * @return the running kernel, or null before {@link #bootstrapApp(String...)} and after
     *         {@link #shutdown()}
     */
    public static Kernel getInstance()
    {
        return instance;
    }

    /**
     * @return the kernel's Spring application context
     */
    public ApplicationContext getApplicationContext()
    {
        return this.context;
    }

    /**
     * @param type the type of the bean
     * @param <T> the type of the bean
     * @return the one bean of that type, or null if there is none
     * @throws NoUniqueBeanDefinitionException if there are several
     */
    public <T> T getBean(Class<T> type)
    {
        try
        {
            return this.context.getBean(type);
        }
        catch (NoUniqueBeanDefinitionException e)
        {
            throw e;
        }
        catch (NoSuchBeanDefinitionException e)
        {
            return null;
        }
    }

    /**
     * @param name the name of the bean
     * @return the bean of that name, or null if there is none
     */
    public Object getBean(String name)
    {
        try
        {
            return this.context.getBean(name);
        }
        catch (NoSuchBeanDefinitionException e)
        {
            return null;
        }
    }

    /**
     * Injects the kernel's beans into the annotated fields and methods (for example
     * {@code @Autowired}) of an object that Spring did not create, such as a servlet.
     *
     * @param object the object
     */
    public void autowire(Object object)
    {
        // The object's annotated points are filled, but the object is not registered as a bean.
        this.context.getAutowireCapableBeanFactory().autowireBean(object);
    }

    /**
     * Answers the activity of the calling thread. A thread that has none (such as a request thread
     * of the servlet container) enters a system activity, which its user then gives a type and
     * the context of its work.
     *
     * @return the activity of the calling thread, never null
     */
    public Activity getCurrentActivity()
    {
        Activity activity = Activity.current();
        if (activity == null)
        {
            // The activity entered here is not exited here. The calling thread owns it, and it is
            // named after the thread.
            activity = Activity.enter(ActivityType.SYSTEM, Thread.currentThread().getName());
        }
        return activity;
    }

    /**
     * Stops the kernel: closes the application context, which destroys its beans. Afterwards
     * {@link #getInstance()} answers null and the kernel may be started again.
     */
    public void shutdown()
    {
        synchronized (Kernel.class)
        {
            // The instance is cleared only if it is still this kernel, so shutting down an older
            // kernel never drops a newer one.
            if (instance == this)
            {
                instance = null;
            }
        }
        // The context is closed after the lock is released, so bootstrapApp may already start a
        // new kernel while these beans are destroyed.
        this.context.close();
        LOG.info("Kernel with apps " + this.apps + " shut down");
    }
}
