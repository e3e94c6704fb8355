/*
 * Starts and stops the server environment together with the web application's lifecycle. On
 * initialization, it logs the real paths of the /custom and root contexts and publishes the
 * connector's port, IP and hostname as system properties. It then hands both contexts to the
 * ServerEnvironment singleton and starts it. The properties are set before setServletContexts and
 * startup, so code run by startup can read them. Shutdown goes through the same singleton, and any
 * error is logged rather than thrown.
 */
package com.dralelor.beehive.core.internal.environment;

import com.dralelor.core.activity.Activity;
import com.dralelor.core.activity.ActivityReference;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Set;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.JMException;
import javax.management.ObjectName;
import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class ApplicationContextListener implements ServletContextListener {

    /* (non-Javadoc)
     * @see javax.servlet.ServletContextListener#contextInitialized(javax.servlet.ServletContextEvent)
     */
    @Override
    public void contextInitialized(ServletContextEvent sce) {

        // Declared outside the try so the success message after the finally block can reach it.
        ServletContext currentServletContext = null;
        try {
            currentServletContext = sce.getServletContext();
            // getContext looks up another web application in the same container by its context
            // path; the custom one is fetched and logged first, then the root.
            ServletContext customContext = currentServletContext.getContext("/custom");
            logContextPath(customContext);
            ServletContext rootContext = currentServletContext.getContext("/");
            logContextPath(rootContext);

            ServerEnvironment serverEnv = ServerEnvironment.getInstance();

            setSystemProperties();

            serverEnv.setServletContexts(rootContext, customContext);

            // On failure the listener runs its own shutdown path and then exits with status 1;
            // System.exit does not return normally, so neither the finally block nor the success
            // message runs on that path.
            if (!serverEnv.startup()) {
                contextDestroyed(sce);
                System.exit(1);
            }

        } finally {
            // RELEASE ACTIVITY REFERENCES
            Activity activity = new ActivityReference().getActivity();
            // Exits whatever activity ActivityReference reports, both after normal completion and
            // when the try throws; when it reports none, nothing is done.
            if (activity != null) {
                activity.exit();
            }
        }

        // Reached only when the try completed without an exception and startup succeeded.
        if (currentServletContext != null) {
            currentServletContext.log("Dralelor Suite (root and custom context) successfully started.");
        }
    }

    /* (non-Javadoc)
     * @see javax.servlet.ServletContextListener#contextDestroyed(javax.servlet.ServletContextEvent)
     */
    @Override
    public void contextDestroyed(ServletContextEvent sce) {
        // Catching Throwable keeps any shutdown error, even an Error, from escaping the container
        // callback; ServletContext.log records it with its stack trace instead.
        try {
            ServerEnvironment serverEnv = ServerEnvironment.getInstance();
            serverEnv.shutdown();
            sce.getServletContext().log("Dralelor Suite successfully stopped.");
        }
        catch (Throwable t) {
            sce.getServletContext().log("Error stopping Dralelor Suite: ", t);
        }
    }

    /**
     * Logs the real path of the given context.
     * @param context The ServletContext you want to check.
     */
    private void logContextPath(ServletContext context) {
        // When getRealPath returns null, StringBuilder appends the text null, so the message is
        // still logged.
        String sPath = context.getRealPath("");
        StringBuilder msgBuff = new StringBuilder(50);
        msgBuff.append("ApplicationContextListener.contextInitialized() -> ")
            .append("Path = ")
            .append(sPath)
            .append(".");
        context.log(msgBuff.toString());
    }

    /**
     * Sets the port, ip and hostname of the Tomcat instance as system properties.
     */
    private void setSystemProperties(){
        // These defaults are published when no single connector is found or a lookup fails: port
        // -1, hostname localhost, IP 127.0.0.1.
        int port = -1;
        String hostname = "localhost";
        String ip = "127.0.0.1";
        try {
            MBeanServer mserver = null;
            // Reuses the first MBean server already registered in this JVM and creates one only
            // when none exists.
            if (MBeanServerFactory.findMBeanServer(null).size() > 0) {
                mserver = MBeanServerFactory.findMBeanServer(null).get(0);
            }
            else {
                mserver = MBeanServerFactory.createMBeanServer();
            }

            // the domain is the engine's name; the address key is there only when the connector is bound to one
            ObjectName name = new ObjectName("*:type=Connector,*");
            // The pattern matches names in any domain whose type key is Connector; only an exact
            // single match is used, so zero or several connectors leave all three defaults.
            Set<ObjectName> objNameSet = mserver.queryNames(name, null);
            if (objNameSet != null && objNameSet.size() == 1) {
                ObjectName objName = objNameSet.iterator().next();
                // the port it listens on (the name's port key is "auto-..." for a free port)
                port = (Integer)mserver.getAttribute(objName, "localPort");
                String addressName = objName.getKeyProperty("address");
                // Without an address key, hostname and IP keep their local defaults while the port
                // is still taken from the connector.
                if (addressName != null) {
                    //remove "/" in address
                    addressName = addressName.substring(3);
                    //get host address
                    InetAddress address = InetAddress.getByName(addressName);
                    hostname = address.getHostName();
                    ip = address.getHostAddress();
                }
            }
        }
        catch (UnknownHostException ex) {
        }
        catch (JMException ex) {
        }

        // Written after both catch blocks, so a caught failure still publishes what was gathered:
        // if the host lookup throws after the port was read, the real port is published with
        // localhost and 127.0.0.1.
        System.getProperties().setProperty("dralelor.tomcat.port", Integer.toString(port));
        System.getProperties().setProperty("dralelor.tomcat.ip", ip);
        System.getProperties().setProperty("dralelor.tomcat.hostname", hostname);
    }
}
