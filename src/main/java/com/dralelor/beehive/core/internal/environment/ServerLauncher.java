package com.dralelor.beehive.core.internal.environment;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.management.loading.MLet;

import com.dralelor.beehive.core.dbinit.capi.DBInit;
import com.dralelor.beehive.orm.capi.engine.ORMEngine;
import com.dralelor.core.tenant.TenantIdHolder;

import org.apache.catalina.Context;
import org.apache.catalina.Lifecycle;
import org.apache.catalina.LifecycleEvent;
import org.apache.catalina.LifecycleException;
import org.apache.catalina.startup.ContextConfig;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.scan.StandardJarScanner;

/**
 * Starts the server as a servlet web application in an embedded Tomcat: the application context at "/on"
 * (doc root IS_HOME/system/webapps/app, whose WEB-INF/web.xml registers ApplicationContextListener, the
 * servlets and the filters), the root context "/" (doc root IS_HOME/system/webapps/ROOT, where the compiled
 * templates of system cartridges go) and "/custom" (doc root IS_HOME/localdata/webapps/custom).
 * <p>
 * Settings (system properties): <code>dralelor.http.port</code> (default 8080), <code>IS_HOME</code> (default
 * <code>home</code> in the working directory), <code>dralelor.tenant.id</code> (default the database user).
 */
public class ServerLauncher
{
    /**
     * The system property that names the HTTP port.
     */
    public static final String PORT_PROPERTY = "dralelor.http.port";

    /**
     * The path of the application context: public storefront URLs are /on/dralelor.store/...
     */
    public static final String APP_PATH = "/on";

    /**
     * Starts Tomcat on the given port with the server's contexts.
     *
     * @param port the HTTP port, 0 for any free one
     * @return the started Tomcat
     * @throws LifecycleException if Tomcat does not start
     * @throws IOException if the database init cannot be run
     * @throws InterruptedException if the wait for the database init is interrupted
     * @throws JMException if the common class loader cannot be registered
     */
    public static Tomcat start(int port) throws LifecycleException, IOException, InterruptedException, JMException
    {
        // Registered before any context exists, so the loader's MBean is in place when the host
        // creates its dummy request and response.
        registerCommonClassLoader();
        File home = new File(System.getProperty("IS_HOME", "home")).getAbsoluteFile();
        // Written back so that later readers of IS_HOME get the absolute path, whatever the
        // working directory is.
        System.setProperty("IS_HOME", home.getPath());
        // DW_HOME defaults to the same home; an explicit setting is kept.
        if (System.getProperty("DW_HOME") == null)
        {
            System.setProperty("DW_HOME", home.getPath());
        }
        // The tenant id must be set before initDatabaseIfNew, which passes it on to the DBInit
        // JVM.
        if (new TenantIdHolder().getTenantId() == null)
        {
            // the tenant this instance runs for is its database schema (realm and instance, e.g. dral_s01)
            System.setProperty(TenantIdHolder.TENANT_ID_PROPERTY, ORMEngine.getInstance().getProperty("dralelor.jdbc.user"));
        }
        // Blocks until the database init has finished, so no context starts on a database without
        // a schema.
        initDatabaseIfNew(home);
        File app = new File(home, "system/webapps/app");
        File root = new File(home, "system/webapps/ROOT");
        File custom = new File(home, "localdata/webapps/custom");
        // Only ROOT and custom are created here; the app directory must already hold its
        // WEB-INF/web.xml.
        root.mkdirs();
        custom.mkdirs();

        Tomcat tomcat = new Tomcat();
        // Tomcat's work and temp files go below localdata/tomcat, not into the doc roots.
        tomcat.setBaseDir(new File(home, "localdata/tomcat").getPath());
        tomcat.setPort(port);
        // a GET query is decoded in the encoding DetectCharsetFilter sets (_ie=...), as a form body is
        tomcat.getConnector().setUseBodyEncodingForURI(true);
        // "/" and "/custom" run before the application context starts, whose listener looks them up
        addContext(tomcat, "", root);
        addContext(tomcat, "/custom", custom);
        tomcat.start();
        // Added to an already started host, this context starts at once, after "/" and "/custom"
        // are up.
        addContext(tomcat, APP_PATH, app);
        return tomcat;
    }

    /**
     * Registers the class loader of the server's classes as MBean Catalina:type=ServerClassLoader,name=common, as
     * the standalone host does, in the MBean server TomcatDummyHelper finds: it creates the host's dummy request and
     * response through that loader.
     */
    private static void registerCommonClassLoader() throws JMException
    {
        ObjectName name = new ObjectName("Catalina:type=ServerClassLoader,name=common");
        // The first MBean server known to MBeanServerFactory is used; the platform server is used
        // only when there is none.
        MBeanServer server = MBeanServerFactory.findMBeanServer(null).isEmpty()
            ? ManagementFactory.getPlatformMBeanServer() : MBeanServerFactory.findMBeanServer(null).get(0);
        // The check lets start run twice in one JVM without a failing second registration.
        if (!server.isRegistered(name))
        {
            // The MLet has no URLs of its own, so every class comes through its parent, the loader
            // of this class.
            server.registerMBean(new MLet(new URL[0], ServerLauncher.class.getClassLoader()), name);
        }
    }

    /**
     * Runs the program's database init (DBInit -tall -r: the ORM tables, the preparers, the schema version) in a
     * JVM of its own when the database has no schema version yet.
     */
    private static void initDatabaseIfNew(File home) throws IOException, InterruptedException
    {
        ORMEngine engine = ORMEngine.getInstance();
        try (Connection con = DriverManager.getConnection(engine.getProperty("dralelor.jdbc.url"),
            engine.getProperty("dralelor.jdbc.user"), engine.getProperty("dralelor.jdbc.password")))
        {
            try (PreparedStatement stmt = con.prepareStatement("select count(*) from version where scope = ?"))
            {
                stmt.setString(1, "schema");
                try (ResultSet rs = stmt.executeQuery())
                {
                    // A row for scope "schema" means the database is initialized and the init is
                    // skipped.
                    if (rs.next() && rs.getInt(1) > 0)
                    {
                        return;
                    }
                }
            }
            catch (SQLException e)
            {
                // The query also fails when the table is missing; the metadata decides which case
                // this is, by the upper-case name.
                try (ResultSet tables = con.getMetaData().getTables(null, con.getSchema(), "VERSION", null))
                {
                    if (tables.next())
                    {
                        // The table exists, so the failure is real and goes to the outer catch.
                        throw e;
                    }
                }
                // no VERSION table: a new database, which the database init creates
            }
        }
        catch (SQLException e)
        {
            // the database cannot be reached or read (connection, password): the init must not run on it
            throw new IllegalStateException("The database's schema version cannot be read: " + e.getMessage(), e);
        }
        // DBInit runs on the same Java installation and class path as this JVM.
        String java = new File(System.getProperty("java.home"), "bin/java").getPath();
        Process dbinit = new ProcessBuilder(java, "-DIS_HOME=" + home.getPath(), "-D" + TenantIdHolder.TENANT_ID_PROPERTY
            + "=" + new TenantIdHolder().getTenantId(), "-cp", System.getProperty("java.class.path"), DBInit.class.getName(),
            "-tall", "-r").inheritIO().start();
        // A non-zero exit stops start before Tomcat is created.
        if (dbinit.waitFor() != 0)
        {
            throw new IllegalStateException("The database init failed.");
        }
    }

    /**
     * Adds a web application context that may reach the others.
     */
    private static void addContext(Tomcat tomcat, String path, File docBase)
    {
        tomcat.addWebapp(tomcat.getHost(), path, docBase.getPath(), new ContextConfig()
        {
            @Override
            public void lifecycleEvent(LifecycleEvent event)
            {
                // These settings are made before the context starts and before super handles the
                // event, so the configuration that follows sees them.
                if (Lifecycle.BEFORE_START_EVENT.equals(event.getType()))
                {
                    Context context = (Context)event.getLifecycle();
                    // Cross context lets ServletContext.getContext reach the other two contexts.
                    context.setCrossContext(true);
                    // no tag libraries on the class path: skip scanning its jars
                    ((StandardJarScanner)context.getJarScanner()).setScanClassPath(false);
                }
                // Every event still reaches ContextConfig, so web.xml is processed as usual.
                super.lifecycleEvent(event);
            }
        });
    }

    /**
     * Starts the server and waits until the JVM is stopped.
     *
     * @param args not used
     * @throws Exception if Tomcat does not start
     */
    public static void main(String[] args) throws Exception
    {
        // Integer.getInteger falls back to 8080 when the property is missing or not a number.
        final Tomcat tomcat = start(Integer.getInteger(PORT_PROPERTY, 8080));
        // The hook stops Tomcat when the JVM exits, for example on Ctrl-C.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try
            {
                tomcat.stop();
                tomcat.destroy();
            }
            catch (LifecycleException e)
            {
                e.printStackTrace();
            }
        }));
        // Keeps the main thread alive until the server is stopped.
        tomcat.getServer().await();
    }
}
