package com.dralelor.beehive.core.internal.environment;

import java.io.File;

import org.apache.catalina.Context;
import org.apache.catalina.LifecycleException;
import org.apache.catalina.startup.Tomcat;

/**
 * Starts the server as a servlet web application in an embedded Tomcat: the application context at "/"
 * (doc root IS_HOME/system/webapps/ROOT, whose WEB-INF/web.xml registers ApplicationContextListener, the
 * servlets and the filters) and the "/custom" context (doc root IS_HOME/localdata/webapps/custom).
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
        File root = new File(home, "system/webapps/ROOT");
        File custom = new File(home, "localdata/webapps/custom");
        custom.mkdirs();

        Tomcat tomcat = new Tomcat();
        tomcat.setBaseDir(new File(home, "localdata/tomcat").getPath());
        tomcat.setPort(port);
        tomcat.getConnector();
        Context customContext = tomcat.addWebapp("/custom", custom.getPath());
        customContext.setCrossContext(true);
        Context appContext = tomcat.addWebapp("", root.getPath());
        appContext.setCrossContext(true);
        tomcat.start();
        return tomcat;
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
