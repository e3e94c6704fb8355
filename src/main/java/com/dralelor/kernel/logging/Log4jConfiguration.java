package com.dralelor.kernel.logging;

import com.dralelor.kernel.logging.logger.EcomLoggerLevels;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.xml.DOMConfigurator;

/**
 * Installs the log4j 1.2 configuration of the server.
 * <p>
 * The configuration is the classpath resource {@value #DEFAULT_CONFIGURATION}, unless the system
 * property "log4j.configuration" names another one (a URL or a classpath resource). XML files are
 * read by the DOM configurator, other files as properties. Before reading, the system property
 * {@value #LOG_DIR_PROPERTY} is set to the log directory if it is not set already, so that the
 * configuration can name its files with "${dralelor.log.dir}": the directory is
 * IS_HOME/sharedata/log when IS_HOME is set, otherwise "log" in the working directory.
 * <p>
 * After reading, the {@link MemoryLogStore} and the {@link FatalLogStore} are added to the root
 * logger, and the levels of {@link EcomLoggerLevels} are applied again over the configured ones.
 */
public final class Log4jConfiguration
{
    /** The configuration that ships with the server. */
    public static final String DEFAULT_CONFIGURATION = "resources/log4j/log4j.xml";

    /** System property with the log directory. */
    public static final String LOG_DIR_PROPERTY = "dralelor.log.dir";

    private Log4jConfiguration()
    {
    }

    /**
     * Installs the configuration named by "log4j.configuration", or the default one.
     *
     * @throws IllegalStateException if the configuration cannot be found
     */
    public static void install()
    {
        String name = System.getProperty("log4j.configuration");
        URL url = null;
        // A blank or whitespace-only property counts as unset, so the default configuration is
        // used.
        if (name != null && !name.trim().isEmpty())
        {
            url = toURL(name.trim());
        }
        // A name that is not a URL, a classpath resource or an existing file also falls back to
        // the default. Only a missing default throws.
        if (url == null)
        {
            url = Log4jConfiguration.class.getClassLoader().getResource(DEFAULT_CONFIGURATION);
        }
        if (url == null)
        {
            // If a name was given, the message names it even though the default was looked up
            // last.
            throw new IllegalStateException("log4j configuration " + (name != null ? name : DEFAULT_CONFIGURATION) + " not found");
        }
        install(url);
    }

    /**
     * Installs the given configuration in place of the current one.
     *
     * @param url the configuration
     */
    public static synchronized void install(URL url)
    {
        // The directory must exist and the property must be set before the configurator runs. File
        // appenders open their files while configuring, and "${dralelor.log.dir}" is resolved from
        // system properties. If the directory cannot be created, only a message is printed and
        // configuring goes on.
        File logDirectory = getLogDirectory();
        if (!logDirectory.isDirectory() && !logDirectory.mkdirs())
        {
            System.err.println("log4j: cannot create the log directory " + logDirectory);
        }
        // The reset removes every appender, including the two stores added below. That is why they
        // are added again after each configure.
        LogManager.resetConfiguration();
        // Only the URL path is checked, so a query after "log4j.xml" still selects the DOM
        // configurator.
        if (url.getPath().endsWith(".xml"))
        {
            DOMConfigurator.configure(url);
        }
        else
        {
            PropertyConfigurator.configure(url);
        }
        Logger root = LogManager.getRootLogger();
        root.addAppender(MemoryLogStore.getInstance());
        root.addAppender(FatalLogStore.getInstance());
        // This runs after configuring, so the overrides win over levels named in the configuration
        // file.
        EcomLoggerLevels.apply();
        KernelLogger.getKernelLogger(Log4jConfiguration.class).info("log4j configuration installed from " + url);
    }

    /**
     * @return the log directory; sets the system property {@value #LOG_DIR_PROPERTY} if it is not set
     */
    public static synchronized File getLogDirectory()
    {
        String dir = System.getProperty(LOG_DIR_PROPERTY);
        if (dir == null || dir.trim().isEmpty())
        {
            String home = System.getProperty("IS_HOME");
            File file = home != null ? new File(new File(home, "sharedata"), "log") : new File("log");
            dir = file.getAbsolutePath();
            System.setProperty(LOG_DIR_PROPERTY, dir);
        }
        return new File(dir);
    }

    /**
     * The name is tried in this order: URL syntax, then classpath resource, then file path. Null
     * means none of them matched.
     */
    private static URL toURL(String name)
    {
        try
        {
            return new URL(name);
        }
        catch (MalformedURLException e)
        {
            URL resource = Log4jConfiguration.class.getClassLoader().getResource(name);
            if (resource != null)
            {
                return resource;
            }
            File file = new File(name);
            try
            {
                return file.isFile() ? file.toURI().toURL() : null;
            }
            catch (MalformedURLException e1)
            {
                return null;
            }
        }
    }
}
