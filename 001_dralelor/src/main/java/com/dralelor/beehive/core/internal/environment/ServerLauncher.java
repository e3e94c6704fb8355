package com.dralelor.beehive.core.internal.environment;

import java.io.File;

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
 * <code>home</code> in the working directory).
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
     */
    public static Tomcat start(int port) throws LifecycleException
    {
        File home = new File(System.getProperty("IS_HOME", "home")).getAbsoluteFile();
        System.setProperty("IS_HOME", home.getPath());
        if (System.getProperty("DW_HOME") == null)
        {
            System.setProperty("DW_HOME", home.getPath());
        }
        File app = new File(home, "system/webapps/app");
        File root = new File(home, "system/webapps/ROOT");
        File custom = new File(home, "localdata/webapps/custom");
        root.mkdirs();
        custom.mkdirs();

        Tomcat tomcat = new Tomcat();
        tomcat.setBaseDir(new File(home, "localdata/tomcat").getPath());
        tomcat.setPort(port);
        tomcat.getConnector();
        // "/" and "/custom" run before the application context starts, whose listener looks them up
        addContext(tomcat, "", root);
        addContext(tomcat, "/custom", custom);
        tomcat.start();
        addContext(tomcat, APP_PATH, app);
        return tomcat;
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
                if (Lifecycle.BEFORE_START_EVENT.equals(event.getType()))
                {
                    Context context = (Context)event.getLifecycle();
                    context.setCrossContext(true);
                    // no tag libraries on the class path: skip scanning its jars
                    ((StandardJarScanner)context.getJarScanner()).setScanClassPath(false);
                }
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
        final Tomcat tomcat = start(Integer.getInteger(PORT_PROPERTY, 8080));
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
        tomcat.getServer().await();
    }
}
