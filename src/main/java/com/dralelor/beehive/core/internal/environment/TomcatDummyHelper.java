package com.dralelor.beehive.core.internal.environment;

import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Helper creating Tomcat's DummyRequest and DummyResponse objects. The instances are created through the MBean
 * server using Tomcat's common class loader, so there is no compile time dependency on the Tomcat classes.
 */
public class TomcatDummyHelper {

	private static MBeanServer mBeanServer = null;

	private static Object newInstance(String className) {

		// Lazy initialization without synchronization; concurrent first calls may both look up or
		// create a server.
		if (mBeanServer == null) {

			// An existing MBean server is reused, first one found; a new one is created only when
			// none exists.
			if (MBeanServerFactory.findMBeanServer(null).size() > 0) {
				mBeanServer = MBeanServerFactory.findMBeanServer(null).get(0);
			} else {
				mBeanServer = MBeanServerFactory.createMBeanServer();
			}

		}

		try {

			// Instantiation goes through the class loader registered under this name, so the
			// Tomcat classes need not be on this code's classpath.
			ObjectName objectName = new ObjectName("Catalina:type=ServerClassLoader,name=common");

			return mBeanServer.instantiate(className, objectName);

		} catch (Exception ex) {

			Logger.log(LogScope.ERROR, "core", TomcatDummyHelper.class, "core.StdInfo1", "TomcatDummyHelper: Couldn't instaniate '"
					+ className + "'.");

			Logger.log(LogScope.ERROR, "core", TomcatDummyHelper.class, "core.Exception", ex);

			// Callers receive null when the class cannot be instantiated, for example when no such
			// loader is registered.
			return null;
		}
	}

	public static HttpServletRequest createDummyRequest() {
		return (HttpServletRequest) newInstance("org.apache.catalina.core.DummyRequest");
	}

	public static HttpServletResponse createDummyResponse() {
		return (HttpServletResponse) newInstance("org.apache.catalina.core.DummyResponse");
	}
}
