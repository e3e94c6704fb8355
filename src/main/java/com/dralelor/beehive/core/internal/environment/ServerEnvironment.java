package com.dralelor.beehive.core.internal.environment;

import com.dralelor.beehive.core.capi.cache.CacheListenerException;
import com.dralelor.beehive.core.capi.cartridge.CartridgeMgr;
import com.dralelor.beehive.core.capi.cartridge.ShutdownListener;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.environment.LifecycleListenerException;
import com.dralelor.beehive.core.capi.environment.ORMMgr;
import com.dralelor.beehive.core.capi.environment.PropertyMgr;
import com.dralelor.beehive.core.capi.event.EventHandler;
import com.dralelor.beehive.core.capi.file.FileUtils;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.preference.InstanceType;
import com.dralelor.beehive.core.capi.request.SessionMgr;
import com.dralelor.beehive.core.capi.staging.StagingConstants;
import com.dralelor.beehive.core.capi.template.TemplateMgr;
import com.dralelor.beehive.core.capi.util.ExceptionUtil;
import com.dralelor.beehive.core.capi.util.UUIDMgr;
import com.dralelor.beehive.core.dbinit.capi.DBInit;
import com.dralelor.beehive.core.internal.audit.AuditMgrImpl;
import com.dralelor.beehive.core.internal.cache.CacheEvent;
import com.dralelor.beehive.core.internal.cartridge.CartridgeEvent;
import com.dralelor.beehive.core.internal.cartridge.CartridgeMgrImpl;
import com.dralelor.beehive.core.internal.common.CoreManagerImpl;
import com.dralelor.beehive.core.internal.crypt.EncryptionMgrImpl;
import com.dralelor.beehive.core.internal.database.ObjectCountMgr;
import com.dralelor.beehive.core.internal.database.ObjectCountUpdateEvent;
import com.dralelor.beehive.core.internal.domain.meta.MetaDataMgrImpl;
import com.dralelor.beehive.core.internal.event.EventMgrImpl;
import com.dralelor.beehive.core.internal.job.JobMgrImpl;
import com.dralelor.beehive.core.internal.localization.LocaleInformationPO;
import com.dralelor.beehive.core.internal.localization.LocaleMgrImpl;
import com.dralelor.beehive.core.internal.locking.ProcessMgrImpl;
import com.dralelor.beehive.core.internal.lockmanager.LockMgrImpl;
import com.dralelor.beehive.core.internal.log.SystemLogSettingsHelper;
import com.dralelor.beehive.core.internal.log4j.CustomLogConfigEventHandler;
import com.dralelor.beehive.core.internal.log4j.CustomLogConfigHandler;
import com.dralelor.beehive.core.internal.log4j.CustomLogConfigHelper;
import com.dralelor.beehive.core.internal.log4j.FatalErrorMailDaemon;
import com.dralelor.beehive.core.internal.log4j.LogConfigPO;
import com.dralelor.beehive.core.internal.migration.MigrationMonitorHelper;
import com.dralelor.beehive.core.internal.naming.NamingMgrImpl;
import com.dralelor.beehive.core.internal.performance.PerformanceMgrImpl;
import com.dralelor.beehive.core.internal.pipeline.PipeletClassLoader;
import com.dralelor.beehive.core.internal.pipeline.Pipeline;
import com.dralelor.beehive.core.internal.pipeline.PipelineMgr;
import com.dralelor.beehive.core.internal.pipeline.PipelineMgrImpl;
import com.dralelor.beehive.core.internal.pipeline.PipelineProcessorImpl;
import com.dralelor.beehive.core.internal.registration.ServerInformation;
import com.dralelor.beehive.core.internal.registration.ServerRegistrationMgrImpl;
import com.dralelor.beehive.core.internal.replication.ReplicationProcessMgrImpl;
import com.dralelor.beehive.core.internal.request.SessionMgrImpl;
import com.dralelor.beehive.core.internal.scripting2.StandardEnvCallBack;
import com.dralelor.beehive.core.internal.scripting2.StandardNamespace;
import com.dralelor.beehive.core.internal.ssl.HttpClientSSLProtocolSocketFactory;
import com.dralelor.beehive.core.internal.staging.SwitchDirectoryEvent;
import com.dralelor.beehive.core.internal.staging.process.StagingProcessMgrImpl;
import com.dralelor.beehive.core.internal.template.TemplateMgrImpl;
import com.dralelor.beehive.core.rapi.pipeline.DPipeletSetIdentifier;
import com.dralelor.beehive.core.rapi.pipeline.DPipelineInfo;
import com.dralelor.beehive.core.rapi.pipeline.DPipelineSetIdentifier;
import com.dralelor.beehive.core.rapi.staging.TargetSystemMgrImpl;
import com.dralelor.beehive.orm.capi.common.ORMException;
import com.dralelor.beehive.orm.capi.description.ClassDescription;
import com.dralelor.beehive.orm.capi.engine.ORMEngine;
import com.dralelor.beehive.orm.capi.transaction.ORMRunnable;
import com.dralelor.core.script.capi.Engine;
import com.dralelor.core.script.internal.module.AbstractModuleFileSystem;
import com.dralelor.kernel.ActivityUtils;
import com.dralelor.kernel.Clock;
import com.dralelor.kernel.Kernel;
import com.dralelor.kernel.logging.Log4jConfiguration;
import com.dralelor.kernel.logging.logger.EcomLoggerLevels;
import com.dralelor.kernel.quota.ObjectQuotaController;
import com.dralelor.kernel.quota.QuotaReportAggregator;
import com.dralelor.kernel.spring.Beans;
import com.dralelor.kernel.util.Tuple;
import com.dralelor.kernel.version.VersionSelectionMgr;
import com.dralelor.kernel.version.VersionSelectionProvider;
import com.dralelor.migration.atomic.MigrationAppConfig;
import com.dralelor.migration.atomic.MigrationContext;
import com.dralelor.migration.atomic.MigrationProcess;
import com.google.common.collect.Sets;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.ServletContext;

import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Level;

/**
 * Singleton implementation.
 * 
 * This class is the root central place from where all server level information can be retrieved. This class is also
 * responsible for the server lifecycle hooks "onInitHook", "onStartupHook", "onReadyHook", "onPreShutdownHook" and
 * "onShutdownHook", from which the managers' own lifecycle hooks are triggered.
 * 
 */
public class ServerEnvironment implements EventHandler
{

    private final String CACHE_CHANNEL = "cache";

    private final String STAGING_CHANNEL = "staging";

    private final String CARTRIDGE_CHANNEL = "cartridge";

    public static final String OBJECT_COUNT_CHANNEL = "objectCountChange";

    private static final String JOB_SERVER_APPSRV_ID = "5";

    private InstanceType serverInstanceType;
    private String realmID;
    private Boolean internalInstance;

    /** singleton instance */
    private static ServerEnvironment instance = null;

    private ServerInformation serverInfo = null;

    private final Date startDate;

    private final String serverName;

    private String serverStatus;

    private String processID = null;

    private String clusterID = null;

    private boolean dbInitMode = false;

    private boolean ready = false;

    /** theStandardServletContext */
    private ServletContext standardServletContext = null;

    /** the CustomServletContext */
    private ServletContext customServletContext = null;

    /** caches the last migration date after server startup */
    private Date lastMigrationDate = null;

    /** flag to indicate if we have checked the last migration date at server startup. */
    private boolean lastMigrationChecked = false;

    /**
     * Caches all ShutdownListeners.
     */
    private final Set<ShutdownListener> shutdownListeners = new LinkedHashSet<ShutdownListener>();

    /**
     * Caches site-specific attribute lookup setting.
     */
    Boolean ssaLookupEnabled;

    static Boolean multiCurrencyEnabled;

    private final Features features;

    /**
     * The private constructor which prevents explicit instantiation. During the construction the server name, process
     * ID, dbinit mode, instance type and features are set up and a shutdown hook is registered which is triggered if
     * the JVM stops.
     * 
     */
    private ServerEnvironment()
    {
        // do not override a configured log4j configuration
        System.setProperty("log4j.defaultInitOverride", "true");

        PropertyMgr propertyMgr = PropertyMgr.getInstance();

        this.startDate = new Date();
        this.processID = UUIDMgr.getInstance().createUUIDString();
        // add it to the properties for access from log4j XML
        propertyMgr.setProperty("DW_PROCESS_ID", this.processID);
        this.serverName = getProperty("DW_SERVERNAME");
        // parsed from system properties
        this.dbInitMode = System.getProperty("dbInitMode", "false").equalsIgnoreCase("true");
        // The instance type is resolved eagerly here, which requires the ORM engine's JDBC user
        // property at construction time.
        this.serverInstanceType = getInstanceType(); // cache current schema type

        this.features = new Features(propertyMgr.getProperties());

        // prepare the shutdown hook
        Runtime.getRuntime().addShutdownHook(new Thread("ShutdownHook")
        {

            public void run()
            {
                shutdown();
            }
        });
    }

    /**
     * Returns the singleton of the [ServerEnvironment].
     * 
     * @return the singleton instance of the [ServerEnvironment]
     */
    public static ServerEnvironment getInstance()
    {
        // This lazy creation is not synchronized, so two threads calling it concurrently before
        // the first instance exists could each construct one.
        if (instance == null)
        {
            instance = new ServerEnvironment();
        }
        return instance;
    }

    // -----------------------------
    // server environment information operations
    // -----------------------------

    /**
     * Returns the property with the given name from the environment.<b> The property is resolved from the underlying
     * [PropertyMgr] instance.<b> If no property is found <code>null</code> is returned.
     * 
     * @param aName
     *            the name of the property to resolve. Not <code>null</code>.
     * 
     * @return string value of the property; <code>null</code> if not found.
     */
    public String getProperty(String aName)
    {
        return PropertyMgr.getInstance().getProperty(aName);
    }

    /**
     * Returns the property with the given name from the environment.
     * 
     * @param aName
     *            the name of the property to resolve. Not <code>null</code>.
     * @param aDefaultValue
     *            the default value that should be returned, when the property is not found.
     * 
     * @return the property value associated with the given <code>key</code>. If not found returns
     *         <code>aDefaultValue</code>.
     */
    public String getProperty(String aName, String aDefaultValue)
    {
        return PropertyMgr.getInstance().getProperty(aName, aDefaultValue);
    }

    /**
     * Returns the integer property with the given name from the environment.
     * <p>
     * If the property cannot be resolved as an integer, <code>aDefaultValue</code> is returned.
     * 
     * @param aName
     *            the name of the property to resolve. Not <code>null</code>.
     * @param aDefaultValue
     *            the default value that should be returned
     * @return the property value associated with the given <code>key</code>. If not found or not an integer returns
     *         <code>aDefaultValue</code>.
     */
    public int getPropertyInt(String aName, int aDefaultValue)
    {
        try
        {
            // The default is passed as a string so that a missing property parses back to
            // aDefaultValue. A value that is present but not numeric is caught below.
            return Integer.parseInt(getProperty(aName, Integer.toString(aDefaultValue)));
        }
        catch (NumberFormatException e) // NOSONAR
        { // numbers out of range also produce NumberFormatException
            return aDefaultValue;
        }
    }

    /**
     * Sets the property with the given name.
     * 
     * @param aKey
     *            The name of the property. Not <code>null</code>.
     * @param aValue
     *            The value of the property. Not <code>null</code>.
     */
    public void setProperty(String aKey, String aValue)
    {
        PropertyMgr.getInstance().setProperty(aKey, aValue);
    }

    /**
     * Returns the server environment properties.
     * 
     * @return the properties of the environment.
     */
    public Properties getProperties()
    {
        return PropertyMgr.getInstance().getProperties();
    }

    // ------------------------------------
    // server information operations
    // ------------------------------------

    /**
     * Returns the server start date.
     * 
     * @return the start date of the server environment.
     */
    public Date getStartDate()
    {
        return this.startDate;
    }

    /**
     * Retrieves the NAME of the server from the properties.
     * 
     * @return the NAME of the server (DW_SERVERNAME)
     */
    public String getServerName()
    {
        return this.serverName;
    }

    /**
     * Returns the hostname of the server and the appserver ID from system properties. This is the Tomcat instance name
     * with the Tomcat instance ID appended, if any.
     * 
     * @return the hostname of the server
     */
    public String getHostName()
    {
        StringBuilder result = new StringBuilder(30);
        result.append(System.getProperty("dralelor.tomcat.hostname", "localhost"));
        // The appserver ID is appended only when it is set, for example "host1" with appsrv.id "2"
        // gives "host1-2".
        if (!getAppserverID().isEmpty())
        {
            result.append("-").append(getAppserverID());
        }
        return result.toString();
    }

    /**
     * Returns the local hostname of the machine with the appserver ID added.
     *
     * @return the local hostname of the server.
     */
    public String getLocalHostName()
    {
        StringBuilder result = new StringBuilder(30);
        try
        {
            result.append(InetAddress.getLocalHost().getHostName());
        }
        catch (UnknownHostException ex)
        {
            result.append("localhost");
        }
        if (!getAppserverID().isEmpty())
        {
            result.append("-").append(getAppserverID());
        }
        return result.toString();
    }

    /**
     * Returns the configured appserver ID.
     *
     * @return the appserver ID or an empty string.
     */
    public String getAppserverID()
    {
        return System.getProperty("appsrv.id", "");
    }

    /**
     * Returns hostname the server should use, when it needs to provide its internet domain name to clients that call it.
     * This is the hostname that URLs pointing to the server use when accessing them. The hostname is retrieved from
     * property <code>dralelor.WebServer.fqdn</code>. It is possible that this property is not set. In this case
     * this method returns <code>null</code>
     * @return the internet domain name of the server or <code>null</code> if not set.
     */
    public String getInstanceHostName()
    {
        String hostName = PropertyMgr.getInstance().getProperty("dralelor.WebServer.fqdn");
        // The property is not set or cannot be resolved, return null
        if (hostName == null || hostName.startsWith("${")) {
            return null;
        }
        else {
            return hostName;
        }
    }

    /**
     * Returns the identifier string representing the process ID for this instance.
     * This string is a random generated string by the runtime.
     * 
     * @return the process ID as identifier string.
     */
    public String getProcessID()
    {
        return this.processID;
    }

    /**
     * The per-application instance identifier. It is constructed from
     * [clusterID], [host], [port] components as follows
     * {clusterID}:{host}:{port}
     *
     * @return per-app instance {id}
     */
    public String getAppInstanceId()
    {
        StringBuilder instanceId = new StringBuilder();
        String separator = ":";

        instanceId.append(getInstance().getClusterID() + separator);
        instanceId.append(getInstance().getHost() + separator);
        instanceId.append(getInstance().getPort());
        return instanceId.toString();
    }

    /**
     * Returns the cluster id. If the cluster id file in the shared data folder doesn't exist yet, it is created and a
     * newly generated UUID is written to it. Otherwise the cluster id is read from this file.
     * 
     * @return the identifier string representing the cluster ID of this instance.
     *         This string is read from a file or newly created if the underlying file doesn't
     *         exists.
     */
    public String getClusterID()
    {

        // The ID is resolved once per process and cached. The first server to create the shared
        // file writes a fresh UUID into it, and every other server reads that same value.
        if (this.clusterID == null)
        {
            File clusterIDFile = FileUtils.getFileFromShareDataAsFile("CLUSTERID_PROP_FILE_ENTITY");
            if (!clusterIDFile.exists())
            {
                try
                {
                    // createNewFile is atomic. If two servers race, only one writes a UUID, and
                    // the loser falls through to the read below.
                    if (clusterIDFile.createNewFile())
                    {
                        this.clusterID = UUIDMgr.getInstance().createUUIDString();
                        PrintWriter out = null;
                        try
                        {
                            out = new PrintWriter(new FileWriter(clusterIDFile));
                            out.print(this.clusterID);
                        }
                        catch (IOException io)
                        {
                            Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1",
                                            "Could not write cluster ID.");
                            Logger.log(LogScope.ERROR, "core", this, "core.Exception", io);
                        }
                        finally
                        {
                            if (out != null)
                            {
                                out.flush();
                                out.close();
                            }
                        }
                    }
                }
                catch (IOException ex) // NOSONAR
                { }
            }

            // if the cluster id is still null, try to read it from the file
            if (this.clusterID == null)
            {
                BufferedReader in = null;
                try
                {
                    in = new BufferedReader(new FileReader(clusterIDFile));
                    // A file that another server has just created but not yet written may still be
                    // empty. readLine then returns null, the ID stays uncached, and it is resolved
                    // again on the next call.
                    this.clusterID = in.readLine();
                }
                catch (IOException io)
                {
                    this.clusterID = null;
                    Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1",
                                    "Could not read cluster ID.");
                    Logger.log(LogScope.ERROR, "core", this, "core.Exception", io);
                }
                finally
                {
                    if (in != null)
                    {
                        try
                        {
                            in.close();
                        }
                        catch (IOException io) // NOSONAR
                        {
                            // Nothing to do here
                        }
                    }
                }
            }
        }

        // The property is refreshed on every call, including when the cluster ID is null.
        PropertyMgr.getInstance().setProperty("dralelor.ClusterID", this.clusterID);
        return this.clusterID;
    }

    /**
     * Retrieves the IP address of the server.
     * 
     * @return the IP address or 127.0.0.1 if not configured.
     */
    public String getHost()
    {
        return System.getProperty("dralelor.tomcat.ip", "127.0.0.1");
    }

    /**
     * Retrieves the port number of the server.
     * 
     * @return the port number of the server.
     */
    public int getPort()
    {
        // This throws NumberFormatException if the port property is not numeric. It returns -1
        // when the property is unset.
        return Integer.parseInt(System.getProperty("dralelor.tomcat.port", "-1"));
    }

    /**
     * Retrieves the user under which the server process is running.
     * 
     * @return the user name of the server process.
     */
    public String getUser()
    {
        return System.getProperty("user.name");
    }

    /**
     * Retrieves the host's operating system name, version and architecture.
     * 
     * @return OS information as string.
     */
    public String getOS()
    {
        return System.getProperty("os.name") + " " + System.getProperty("os.version") + " " + System.getProperty("os.arch");
    }

    /**
     * Returns the server information for the application server as [ServerInformation].
     * 
     * @return the server information object.
     */
    public ServerInformation getServerInfo()
    {
        // The snapshot is built once. Later status changes go through setStatus, but the other
        // fields such as host and port stay as they were at first call.
        if (this.serverInfo == null)
        {
            // create the server information instance for the first time
            this.serverInfo = new ServerInformation(getProcessID(), getServerName(), getAppserverID(), "http", getHost(),
                            getPort(), "/servlet/Beehive", getUser(), InstallationRegistryHelper.getServerVersion(), -1,
                            -1, getServerStatus(), getOS(), getStartDate(), new Hashtable(), isJobsAllowed());
        }
        return this.serverInfo;
    }

    /**
     * Sets the server status. For example: started, running, shutdown etc.
     * 
     * @param status
     *            the status information for the server.
     */
    public void setServerStatus(String status)
    {

        // In dbinit mode neither the local status nor the registration is updated, so
        // getServerStatus stays null.
        if (!this.dbInitMode)
        {
            this.serverStatus = status;

            // we get the server information object to update it und store it. Here we use the getter to trigger the
            // creation of the ServerInformation instance.
            ServerInformation info = getServerInfo();
            info.setStatus(status);
            // update the server status
            ServerRegistrationMgrImpl.getInstance().setLocalServerInfo(info);
        }
    }

    /**
     * Returns the current server status as last set via {@link #setServerStatus(String)}.
     * 
     */
    public String getServerStatus()
    {
        // return the local variable without the overhead of creating a transient server
        // information object
        return serverStatus;
    }

    /**
     * Returns true, if the server is running in dbinit mode.
     * 
     * @return true if running in dbinit mode; otherwise false.
     */
    public boolean isDBInitMode()
    {

        return this.dbInitMode;
    }

    /**
     * Returns the current value of the [ServletContext] which is also known as the "ROOT" context.
     * 
     * @return the ServletContext instance; can be <code>null</code>
     */
    public ServletContext getStandardServletContext()
    {
        return this.standardServletContext;
    }

    /**
     * Returns the current value of the [ServletContext] which is also known as the "CUSTOM" context.
     * 
     * @return the ServletContext instance; can be <code>null</code>
     */
    public ServletContext getCustomServletContext()
    {
        return this.customServletContext;
    }

    /**
     * Sets the current value of the servlet context to the input parameter.
     * 
     * @param rootServletContext
     *            the servlet context to set; can be <code>null</code>.
     * @param custServletContext
     *            the servlet context to set; can be <code>null</code>.
     */
    public void setServletContexts(ServletContext rootServletContext, ServletContext custServletContext)
    {
        this.standardServletContext = rootServletContext;
        this.customServletContext = custServletContext;
        if (this.standardServletContext == null)
            Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1", "ROOT context is null.");
        if (this.customServletContext == null)
            Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1", "CUSTOM context is null.");
    }

    /**
     * Checks the schema the system is running on in detecting the "user name" (schema) the database connection is using.
     * <ul>
     * <li>In case the length of the schema name is 8 characters and it ends with "_STG",
     * InstanceType.STAGING is returned.</li>
     * <li>In case the length of the schema name is 8 characters and it ends with "_DEV",
     * InstanceType.DEVELOPMENT is returned.</li>
     * <li>In case the length of the schema name is 8 characters and it ends with "_PRD",
     * InstanceType.PRODUCTION is returned.</li>
     * <li>For all others InstanceType.SANDBOX is returned.</li>
     * </ul>
     * 
     * @return Whether it is staging, development, production or sandbox
     */
    public InstanceType getInstanceType()
    {
        String schema;

        if (serverInstanceType == null)
        {
            // This throws NullPointerException if the JDBC user property is absent. The
            // constructor calls this method, so the ORM engine must already be configured before
            // the singleton is created.
            schema = ORMEngine.getInstance().getProperty("dralelor.jdbc.user");
            // if the length of the schema name is 8 characters
            if (schema.length() == 8)
            {
                // For an 8-character schema, characters 4 to 7 are the suffix. For example
                // "ABCD_STG" gives "_STG" and the type STAGING. Any other length or suffix leaves
                // the type null and falls through to SANDBOX.
                schema = schema.substring(4, 8);
                if (schema.equalsIgnoreCase("_STG"))
                {
                    serverInstanceType = InstanceType.STAGING;
                }
                else if (schema.equalsIgnoreCase("_DEV"))
                {
                    serverInstanceType = InstanceType.DEVELOPMENT;
                }
                else if (schema.equalsIgnoreCase("_PRD"))
                {
                    serverInstanceType = InstanceType.PRODUCTION;
                }
            }
            if (serverInstanceType == null)
            {
                // Otherwise Schema is sandbox
                serverInstanceType = InstanceType.SANDBOX;
            }
        }
        return serverInstanceType;
    }

    public Date getLastMigrationDate()
    {
        // A separate flag is used because a null migration date is a valid cached result and must
        // not trigger another lookup.
        if (!this.lastMigrationChecked)
        {
            MigrationMonitorHelper helper = new MigrationMonitorHelper();
            this.lastMigrationDate = helper.getLastMigrationDate();
            this.lastMigrationChecked = true;
        }
        return this.lastMigrationDate;
    }

    /**
     * Checks for cloud box and returns true if it's a cloud box, false,if not.
     */
    public Boolean isCloudBox()
    {
        String schema = ORMEngine.getInstance().getProperty("dralelor.jdbc.user");
        // This compares against a single fixed schema name and throws if the JDBC user property is
        // absent.
        if (schema.equalsIgnoreCase("CLBX_S01")) // NOSONAR
            return true;

        return false;

    }

    public void test_setInstanceType(InstanceType newInstanceType)
    {
        serverInstanceType = newInstanceType;

        // Propagate the new instance type to the session manager.
        SessionMgrImpl sessionMgr = (SessionMgrImpl) NamingMgr.getInstance().lookupManager("SessionMgr");
        sessionMgr.test_setInstanceType(newInstanceType);
    }

    public String getRealmID()
    {

        if (realmID == null)

        {

            String schema = ORMEngine.getInstance().getProperty("dralelor.jdbc.user");

            // If the length of the schema name is 8 characters
            // Example: PPPP_S01 where PPPP is the realm ID and S01 is the schema

            if (schema.length() == 8)

            {
                // The first four characters are the realm, for example "ABCD_S01" gives "ABCD".
                // For any other length the realm stays null, and it is looked up again on every
                // call.
                realmID = schema.substring(0, 4);
            }
        }

        return realmID;

    }

    public void test_setRealmID(String realmID)
    {
        this.realmID = realmID;
    }

    /**
     * The value of the property "DW_INTERNAL".
     * False unless set to "true".
     */
    public boolean isInternalInstance()
    {
        // The value is cached on first use, so later changes to DW_INTERNAL are not seen.
        if (internalInstance == null)
        {
            String schema = getProperty("DW_INTERNAL");

            if (schema != null && schema.equalsIgnoreCase("true"))
            {
                internalInstance = true;
            }
            else
            {
                internalInstance = false;
            }
        }

        return internalInstance;
    }

    /**
     * Tells whether the server is ready to handle requests. This method will return <code>false</code> as long as
     * <code>setReady(true)</code> was not called and onReadyHook has not finished.
     * 
     * @return true if the server is in ready state.
     */
    public boolean isReady()
    {
        return this.ready;
    }

    /**
     * Sets the "isReady" flag this class has to the specified new value.
     * 
     * @param newValue
     *            new flag value.
     */
    public void setReady(boolean newValue)
    {
        this.ready = newValue;
    }

    // life cycle events

    public void onInitHook(Properties theProperties) throws LifecycleListenerException
    {
        // This must be set before the servlet container reads it, which is why it comes first in
        // the init hook.
        System.setProperty("org.apache.catalina.STRICT_SERVLET_COMPLIANCE", "true");

        // Set the default log level to INFO for internal instances, WARN otherwise.
        EcomLoggerLevels.setInstanceDefault(isInternalInstance() ? Level.INFO : Level.WARN);

        // Install the log4j configuration.
        Log4jConfiguration.install();

        Logger.onInitHook();
        Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1",
                        "ServerEnvironment onInitHook starts.");
        PropertyMgr.getInstance().printProperties();
        Properties properties = getProperties();
        boolean startupLoggingEnabled = Boolean.valueOf(
                        properties.getProperty("dralelor.log.startupLoggingEnabled", "false"))
                        .booleanValue();
        if (startupLoggingEnabled)
        {
            // change log level in log4j settings
            SystemLogSettingsHelper helper = new SystemLogSettingsHelper();
            helper.enabledSystemLogs();
        }
        CartridgeMgrImpl.getInstance().onInitHook(properties);
        Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1",
                        "ServerEnvironment onInitHook ends.");
    }

    public void kernelServicesStart() throws LifecycleListenerException
    {
        NamingMgrImpl.getInstance();
        CartridgeMgrImpl.getInstance().onStartupHook();
        // ORMMgr is started right here to allow the loading of the ORM descriptors
        ((ORMMgrImpl) NamingMgr.getInstance().lookupManager("ORMMgr")).onStartupHook();
        // ----------------------------------
        // bootstrap the kernel
        // ----------------------------------
        // CAUTION: Look into the implementation of .bootstrapApp() to see what's started when!
        Set<String> apps = Sets.newLinkedHashSet();
        // The set is a LinkedHashSet, so "server" always bootstraps first, features follow in
        // configured order, and duplicates are dropped.
        apps.add("server");
        apps.addAll(features.getFeatures());
        // "oms" implies "moce", which is added after all other features.
        if (apps.contains("oms"))
        {
            // OMS Extension feature
            apps.add("moce");
        }
        Kernel.bootstrapApp(apps.toArray(new String[apps.size()]));
        ActivityUtils.enterSystemThread("bootstrap");
    }

    private void startQuotaReportAggregator()
    {
        String channelId = "quotaSynch";
        QuotaReportAggregator.SyncChannel channel = new QuotaReportAggregator.SyncChannel()
        {
            QuotaReportAggregator.ReceiveCallback cb;
            EventHandler eh = new EventHandler()
            {
                public void handleEvent(Serializable event, String channel) throws IOException
                {
                    // Other event types on this channel are ignored. The callback is set in
                    // listen(), which registers the handler only afterwards, so cb is never null
                    // when an event arrives.
                    if((event instanceof QuotaReportAggregator.QuotaSyncMsg))
                    {
                        cb.received((QuotaReportAggregator.QuotaSyncMsg) event);
                    }
                }
            };

            @Override
            public void listen(QuotaReportAggregator.ReceiveCallback receiver)
            {
                this.cb = receiver;
                EventMgrImpl.getInstance().registerEventHandler(eh, channelId);
            }

            @Override
            public void send(QuotaReportAggregator.QuotaSyncMsg msg)
            {
                try
                {
                    EventMgrImpl.getInstance().distributeEvent(msg, channelId);
                }
                catch (Exception e)
                {
                    Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1", e, e.getMessage()); 
                }
            }

            @Override
            public void stop()
            {
                EventMgrImpl.getInstance().unregisterEventHandler(eh, channelId);
            }
        };
        QuotaReportAggregator qra = Beans.getBean(QuotaReportAggregator.class);
        qra.start(getInstance().getAppInstanceId(), channel);
    }

    public void onStartupHook() throws LifecycleListenerException
    {
        Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1",
                        "ServerEnvironment onStartupHook starts.");

        // start the ORM engine internals here first
        ORMEngine engine = ORMEngine.getInstance();
        try
        {
            // The ORM engine must be initialized before kernelServicesStart, which starts the ORM
            // manager. A failure here aborts startup.
            engine.init();
        }
        catch (ORMException ex)
        {
            throw new LifecycleListenerException("Error initializing ORM subsystem. Reason: " + ex.getMessage());
        }

        // before we do anything, provide kernel services
        kernelServicesStart();

        // Migration management: before anything else, we run the migration
        // process, albeit only on internal instances.
        if (!isDBInitMode() && isInternalInstance())
        {
            // Obtain MigrationContext and enter it.
            MigrationContext ctx =
                            MigrationAppConfig.createAppContext().getBean(MigrationContext.class);
            ctx.enter();

            try
            {
                // Instantiate a MigrationProcess
                MigrationProcess m = ctx.newStartupMigration(ctx.newTarget());

                // Run the process.
                m.migrate();
            }
            finally
            {
                // Leave context again
                ctx.exit();
            }
        }

        // The managers started below require an ORM context. The finally block always leaves it.
        ORMRunnable.enter();
        try
        {
            // This runs before any manager starts, so an incompatible database aborts startup
            // without side effects.
            checkVersionInformation(dbInitMode);

            // the initialization sequence is important

            LockMgrImpl.getInstance().onStartupHook();
            JobMgrImpl.getInstance().onStartupHook();
            SessionMgrImpl.getInstance().onStartupHook();

            // initialize script engine
            Engine sengine = Kernel.getInstance().getBean(Engine.class);
            sengine.setDefaultNamespace(new StandardNamespace());
            sengine.setDefaultEnvironmentCallback(new StandardEnvCallBack());
            sengine.setModuleFileSystem(new AbstractModuleFileSystem()
            {

                @Override
                protected File root()
                {
                    return CartridgeMgrImpl.getInstance().getActiveVersionDirectory();
                }
            });

            // engine script timeout
            int timeout = 30000;
            String timeoutStr = getProperty("dralelor.script.timeout");
            if ( timeoutStr != null )
            {
                timeout = Integer.parseInt(timeoutStr);
            }
            sengine.setDefaultTimeout(timeout);
            // enable engine script optimization
            boolean optimize = true;
            String optimizeStr = getProperty("dralelor.script.optimize");
            if ( optimizeStr != null )
            {
                // Any value other than "true", ignoring case, disables optimization.
                optimize = Boolean.parseBoolean(optimizeStr);
            }
            sengine.setOptimize(optimize);
            // adjust engine script cache size, values up to 0 are ignored
            int cacheSize =
                            Integer.valueOf(getProperty("dralelor.script.maxCacheSize",
                                                        "0").trim());
            if ( cacheSize > 0 )
            {
                sengine.setMaxCacheSize(cacheSize);
            }
            // default SF web reference read timeout, null is ignored
            int maxSFTimeout = 0;
            String maxSFTimeoutStr = getProperty("dralelor.script.webReference.maxSFTimeout");
            if ( maxSFTimeoutStr != null )
            {
                maxSFTimeout = Integer.parseInt(maxSFTimeoutStr);
            }
            // default job web reference read timeout, null is ignored
            int maxJobTimeout = 0;
            String maxJobTimeoutStr = getProperty("dralelor.script.webReference.maxJobTimeout");
            if ( maxJobTimeoutStr != null )
            {
                maxJobTimeout = Integer.parseInt(maxJobTimeoutStr);

            }
            sengine.getWebReferenceFactory().setDefaultWebReferenceReadTimeouts(maxSFTimeout, maxJobTimeout);

            // Set the default timeout values for creating a connection to a web service.
            int connectionTimeout = 0;
            String connectionTimeoutStr = getProperty("dralelor.script.webReference.connectionTimeout");
            if (connectionTimeoutStr != null)
            {
                connectionTimeout = Integer.parseInt(connectionTimeoutStr);
            }
            int minConnectionTimeout = 0;
            String minConnectionTimeoutStr = getProperty("dralelor.script.webReference.minConnectionTimeout");
            if (minConnectionTimeoutStr != null)
            {
                minConnectionTimeout = Integer.parseInt(minConnectionTimeoutStr);
            }
            int maxConnectionTimeout = 0;
            String maxConnectionTimeoutStr = getProperty("dralelor.script.webReference.maxConnectionTimeout");
            if (maxConnectionTimeoutStr != null)
            {
                maxConnectionTimeout = Integer.parseInt(maxConnectionTimeoutStr);
            }
            sengine.getWebReferenceFactory().setDefaultWebReferenceConnectionTimeouts(connectionTimeout,
                            minConnectionTimeout, maxConnectionTimeout);

            MetaDataMgrImpl.getInstance().onStartupHook();
            ((EventMgrImpl) EventMgrImpl.getInstance()).onStartupHook();

            // Audit Manager is started as late as possible.
            if (!isDBInitMode())
            {
                Kernel kernel = Kernel.getInstance();
                if (kernel != null)
                {
                    // Initialize the number of QuotaObjects ever created in each quota object class.
                    ObjectQuotaController oqController = (ObjectQuotaController) kernel.getBean("kernel.objectQuotaController");
                    if (oqController != null)
                    {
                        List<Tuple<String, Integer>> objectList = oqController.getObjectQuotaClassNames();
                        ObjectCountMgr objectCountMgr = ObjectCountMgr.getInstance();
                        objectCountMgr.setQuotaObjectClassNames(objectList);
                        objectCountMgr.onStartupHook();
                    }
                }

                AuditMgrImpl.getInstance().onStartupHook();
            }
        }
        finally
        {
            ORMRunnable.exit();
        }

        // This runs after the ORM context is left and needs getAppInstanceId, which resolves the
        // cluster ID file.
        startQuotaReportAggregator();

        Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1",
                        "ServerEnvironment onStartupHook ends.");
    }

    public void onReadyHook() throws LifecycleListenerException
    {
        Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1",
                        "ServerEnvironment onReadyHook starts.");

        if (!this.dbInitMode)
        {
            VersionSelectionProvider provider = new VersionSelectionProviderImpl();
            VersionSelectionMgr mgr = Kernel.getInstance().getBean(VersionSelectionMgr.class);
            mgr.initVersionSelectionProvider(provider);

            ((CoreManagerImpl) PipelineMgrImpl.getInstance()).onReadyHook();
            CartridgeMgrImpl.getInstance().onReadyHook();
            // A preload failure is only logged, so the server still becomes ready with a cold
            // cache.
            try
            {
                onPreloadCacheHook();
            }
            catch (CacheListenerException cex)
            {
                Logger.log(LogScope.ERROR, "core", this, "core.Exception", cex);
            }
        }

        // register cache event handlers
        EventMgrImpl.getInstance().registerEventHandler(this, this.CACHE_CHANNEL);

        // Register staging event handlers
        EventMgrImpl.getInstance().registerEventHandler(this, this.STAGING_CHANNEL);

        // Register cartridge event handlers
        EventMgrImpl.getInstance().registerEventHandler(this, this.CARTRIDGE_CHANNEL);

        // register log scope change handler
        EventMgrImpl.getInstance().registerEventHandler(new SystemLogSettingsHelper(), "logScopeChange");

        // Register custom log settings event handlers
        if (!this.dbInitMode)
        {
            CustomLogConfigHandler configHandler = new CustomLogConfigHandler(getInstanceType());
            CustomLogConfigEventHandler eventHandler = new CustomLogConfigEventHandler(configHandler);
            EventMgrImpl.getInstance().registerEventHandler(eventHandler, "CustomLog");

            // initially read the current config from the DB so that we start with a correct set of log files
            LogConfigPO configuration = CustomLogConfigHelper.getLogConfig();
            if (configuration != null)
            {
                configHandler.apply(configuration);
            }
        }

        // register object count change event handler
        EventMgrImpl.getInstance().registerEventHandler(this, OBJECT_COUNT_CHANNEL);

        // register pipeline session event handler
        EventMgrImpl.getInstance().registerEventHandler(SessionMgrImpl.getInstance(),
                        "SessionMgr");
        // run pipelines configured as ServerStart pipelines
        if (!this.dbInitMode)
        {
            Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1",
                            "Executing configured ServerStart Pipelines...");

            ((PipelineProcessorImpl) PipelineProcessorImpl.getInstance()).executeServerStartPipelines();

            ((TargetSystemMgrImpl) TargetSystemMgrImpl.getInstance()).onReadyHook();

        }

        ServerRegistrationMgrImpl.getInstance().onReadyHook();

        // set the session manager to Logger
        if (!this.dbInitMode)
        {
            SessionMgr sessionMgr = (SessionMgr) NamingMgr.getInstance().lookupManager("SessionMgr");
            Logger.setSessionMgr(sessionMgr);

            FatalErrorMailDaemon.getInstance();
        }

        // preload pipelets and pipelines in onReadyHook, not onStartupHook
        if (!this.dbInitMode)
        {
            preloadPipelets();
            preloadPipelines();

            LockMgrImpl.getInstance().onReadyHook();

            ((JobMgrImpl) JobMgrImpl.getInstance()).onReadyHook();
            ((EncryptionMgrImpl) EncryptionMgrImpl.getInstance()).initialize();

            try
            {
                ((TemplateMgrImpl) getTemplateMgr()).onReadyHook();
            }
            catch (Exception ex) // NOSONAR
            {
                Logger.log(LogScope.ERROR, "core", this, "ISH-CORE-747", ex);
            }

            ((StagingProcessMgrImpl) StagingProcessMgrImpl.getInstance()).onReadyHook();
            ((ReplicationProcessMgrImpl) ReplicationProcessMgrImpl.getInstance()).onReadyHook();

            ((ProcessMgrImpl) ProcessMgrImpl.getInstance()).onReadyHook();

            // Register the https protocol for the Apache commons http client, using a custom
            // SSL socket factory.
            Protocol https = new Protocol("https", new HttpClientSSLProtocolSocketFactory(), 443);
            Protocol.registerProtocol("https", https);

            // Register the socket factories used by Axis-based web reference clients.
            System.setProperty("axis.socketFactory",
                            "com.dralelor.beehive.core.internal.socket.WebServiceSocketFactory");
            // Do the same for the SSL version.
            System.setProperty("axis.socketSecureFactory",
                            "com.dralelor.beehive.core.internal.ssl.WebServiceSSLSocketFactory");
        }

        final boolean isJobOnly = isJobOnly();
        if (isJobOnly)
        {
            System.out.println("***** Starting Job-Only Server"); 
            Logger.log(LogScope.WARN, "core", this, "Starting Job-Only Server.");
        }
        
        // set the current status
        setServerStatus(isJobOnly ? "handling jobs" : "running");

        // After this the JVM shutdown hook will run the full shutdown sequence.
        this.ready = true;

        // continue a pending re-encryption, if there is work to do
        if (!this.dbInitMode)
        {
            ((EncryptionMgrImpl) EncryptionMgrImpl.getInstance()).checkReencryptionContinueRequirered();
        }

        // indicate clearly on stdout that the system is ready.
        System.out.println();
        System.out.println("**************************************************\n"); 
        System.out.println("**********  Server Core Up and Running  **********\n"); 
        System.out.println("**************************************************\n"); 
        Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1",
                        "ServerEnvironment onReadyHook ends.");

        // Server started for Migration - we shutdown now
        if (System.getProperty("startupMigration") != null)
        {
            new Thread(new ShutdownRunnable()).start();
        }
    }

    public boolean isJobOnly()
    {
        // An explicit "true" or "false" wins. Otherwise appserver ID "5" marks the job server. Any
        // other value, such as "TRUE", counts as unset because the comparison is case-sensitive.
        if ("true".equals(getProperty("dralelor.server.jobonly")))
            return true;
        else if ("false".equals(getProperty("dralelor.server.jobonly")))
            return false;
        else if (JOB_SERVER_APPSRV_ID.equals(System.getProperty("appsrv.id")))
            return true;
        else
            return false;
    }

    public boolean isJobsAllowed()
    {
        // Job-only servers always allow jobs. Other servers allow them unless
        // dralelor.job.enabled is exactly "false".
        if (isJobOnly())
            return true;
        else
            return !"false".equals(getProperty("dralelor.job.enabled"));
    }

    public void onPreloadCacheHook() throws CacheListenerException
    {
        Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1",
                        "ServerEnvironment onPreloadCacheHook starts.");

        CartridgeMgrImpl.getInstance().onPreloadCacheHook();

        Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1",
                        "ServerEnvironment onPreloadCacheHook ends.");
    }

    public void preloadPipelines()
    {

        // Preload mode is reset at the end of this method, but not if an exception escapes, which
        // would leave the class loader in preload mode.
        PipeletClassLoader.setPreloadMode(true); // NOSONAR - yes, we really need the literal true

        CartridgeMgr cartMgr = CartridgeMgrImpl.getInstance();
        DomainMgr domainMgr = (DomainMgr) NamingMgr.getInstance().lookupManager("DomainMgr");
        PipelineMgr pipeMgr = PipelineMgrImpl.getInstance();
        String property = getProperty("dralelor.pipelines.PreloadFromCartridges", "").trim();

        // The list is separated by whitespace. "all" selects every cartridge, and an empty
        // property preloads nothing.
        StringTokenizer tokenizer = new StringTokenizer(property);
        HashSet cartridges = new HashSet();
        while (tokenizer.hasMoreTokens())
        {
            cartridges.add(tokenizer.nextToken());
        }

        if (cartridges.size() > 0)
        {
            Iterator it = cartMgr.getCartridgeNames().iterator();
            while (it.hasNext())
            {

                String cartName = (String) it.next();

                if (cartridges.contains("all") || cartridges.contains(cartName))
                {
                    DPipelineSetIdentifier psid = new DPipelineSetIdentifier();
                    psid.setId(cartName);
                    DPipelineInfo[] pipelines = pipeMgr.getPipelineInfos(psid, null);

                    if (pipelines.length > 0)
                    {
                        Domain systemDomain = domainMgr.getSystemDomain();
                        int loadedPipelines = preloadExecutablePipelines(systemDomain, cartName, pipelines);
                        Logger.log(LogScope.DEBUG, "core", this, "core.Info", "Preloaded " + loadedPipelines + " out of " + pipelines.length + " pipelines for cartridge "
                                        + cartName);
                    }
                }
            }
        }

        PipeletClassLoader.setPreloadMode(false); // NOSONAR - yes, we really need the literal false
    }

    public void preloadPipelets()
    {

        CartridgeMgr cartMgr = CartridgeMgrImpl.getInstance();
        PipelineMgr pipeMgr = PipelineMgrImpl.getInstance();

        String property = getProperty("dralelor.pipelets.PreloadFromCartridges", "").trim();

        StringTokenizer tokenizer = new StringTokenizer(property);
        HashSet cartridges = new HashSet();
        while (tokenizer.hasMoreTokens())
        {
            cartridges.add(tokenizer.nextToken());
        }

        if (cartridges.size() > 0)
        {
            Iterator it = cartMgr.getCartridgeNames().iterator();
            while (it.hasNext())
            {

                String cartName = (String) it.next();

                if (cartridges.contains("all") || cartridges.contains(cartName))
                {
                    DPipeletSetIdentifier psid = new DPipeletSetIdentifier();
                    psid.setId(cartName);
                    // Fetching the pipelet names is what loads them. Only the count is used.
                    int pipeletCount = pipeMgr.getPipeletNames(psid).size();

                    Logger.log(LogScope.DEBUG, "core", this, "core.Info", "Preloaded " + pipeletCount + " pipelets for cartridge " + cartName);
                }
            }
        }
    }

    private int preloadExecutablePipelines(Domain domain, String cartName, DPipelineInfo[] pipelines)
    {

        int loadedPipelines = 0;

        for (int idx = 0; idx < pipelines.length; idx++)
        {
            try
            {
                // Each pipeline failure is logged and skipped, so one bad pipeline does not stop
                // preloading of the rest. Only executable pipelines are counted.
                Pipeline pipeline = getPipelineMgr().lookupPipeline(domain, cartName, pipelines[idx].getPipelineIdentifier().getPipelineName());
                if (pipeline != null && pipeline.getExecutable())
                    loadedPipelines++;
            }
            catch (Exception ex)
            {
                Logger.log(LogScope.ERROR, "core", this, "core.Exception", "Error preloading pipelines." + ex); 
            }
        }
        return loadedPipelines;
    }

    public void onPreloadCacheHook(String aType, String[] theAffectedEntityBeans) throws CacheListenerException
    {
        Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1",
                        "ServerEnvironment onPreloadCacheHook starts.");

        CartridgeMgrImpl.getInstance().onPreloadCacheHook(aType, theAffectedEntityBeans);

        Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1",
                        "ServerEnvironment onPreloadCacheHook ends.");
    }

    public void onFlushCacheHook() throws CacheListenerException
    {
        onFlushCacheHook("initCache", null);
    }

    public void onFlushCacheHook(String aType, String[] theAffectedEntityBeans) throws CacheListenerException
    {
        Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1",
                        "ServerEnvironment onFlushCacheHook starts.");

        // notify all listeners that have registered CacheListeners
        // to flush there caches.
        CartridgeMgrImpl.getInstance().onFlushCacheHook();

        ORMEngine engine = ORMEngine.getInstance();

        boolean localeCacheClearingRequired = false;

        // theAffectedEntityBeans may not be null to perform object-based invalidation.
        // An empty array is treated as null here as well.
        if (theAffectedEntityBeans == null || theAffectedEntityBeans.length == 0)
        {

            engine.getCacheManager().clearCache();

            localeCacheClearingRequired = true;

        }
        else
        {

            // collect the classes to invalidate the relation cache with
            Set<ClassDescription> affectedClasses = new HashSet<ClassDescription>();

            for (String cls : theAffectedEntityBeans)
            {

                ClassDescription cd = engine.getDescriptionManager().getClassDescription(cls);

                // One unknown class name discards the selective path and clears everything.
                if (null == cd)
                {
                    Logger.log(LogScope.WARN, "core", this, "core.StdInfo1",
                                    "Cannot resolve class name {" + cls
                                                    + "} to descriptor. Dropping the whole ORM cache."); 

                    // the affectedClasses collection is filled with at least one
                    // invalid class, throw it away to force a complete cache invalidation
                    affectedClasses = null;
                    localeCacheClearingRequired = true;
                    break;
                }

                affectedClasses.add(cd);

                // Changes to locale information also require the locale manager's own cache to be
                // cleared.
                if (LocaleInformationPO.class.getName().equals(cd.getPersistentClassName()))
                {
                    localeCacheClearingRequired = true;
                }
            }

            if (null != affectedClasses)
            {

                // force even invalidation of referenced caches
                engine.getCacheManager().invalidateCache(affectedClasses, true);

            }
            else
            {
                // if we have affected classed, but not a complete description for them,
                // we fall back into the drop the whole cache mode
                engine.getCacheManager().clearCache();

            }
        }

        if (localeCacheClearingRequired)
        {
            // if something has changed in the Locales, the locale cache must be cleared again
            LocaleMgrImpl.getInstance().clearCache();
        }

        // optionally flush the session dictionaries as well
        boolean flushSessionDictionaries = Boolean.valueOf(getProperty("dralelor.cache.flushSessionDictionaries", "false"));
        // Session dictionaries are flushed only when the property is set. A failure is logged and
        // does not interrupt cache handling.
        if (flushSessionDictionaries)
        {
            try
            {
                // notify the SessionMgr to flush all Session Dictionaries on all Sessions
                ((SessionMgr) NamingMgr.getInstance().lookupManager("SessionMgr")).flushAllSessionDictionaries();
            }
            catch (Exception e)
            { // NOSONAR - we don't want to die here
              // so catch any exception
                Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1",
                                "Could not flash all All Session Dictionaries.");
            }
        }

        Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1",
                        "ServerEnvironment onFlushCacheHook ends.");
    }

    public void onPreShutdownHook() throws LifecycleListenerException
    {
        // set the current status to "stopping"
        setServerStatus("stopping");

        Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1",
                        "ServerEnvironment onPreShutdownHook starts.");

        // we have to set the state to not ready
        this.ready = false;
        // disconnect the Logger from the session manager
        Logger.setSessionMgr(null);

        // delegate the onPreShutdown Hook to the cartridge manager
        CartridgeMgrImpl.getInstance().onPreShutdownHook();

        Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1",
                        "ServerEnvironment onPreShutdownHook ends.");
    }

    public void onShutdownHook() throws LifecycleListenerException
    {
        // set the current status to "stopped"
        setServerStatus("stopped");

        Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1",
                        "ServerEnvironment.onShutdownHook starts.");

        // Shut down any registered listeners first, in reverse order of registration
        List<ShutdownListener> listeners = new ArrayList<ShutdownListener>(this.shutdownListeners);
        Collections.reverse(listeners);
        for (ShutdownListener listener : listeners)
        {
            listener.onShutdown();
        }

        // Shut down the replication process if this is not a DBInit instance.
        if (!this.dbInitMode)
        {
            ((ReplicationProcessMgrImpl) ReplicationProcessMgrImpl.getInstance()).onShutdownHook();
        }

        JobMgrImpl.getInstance().onShutdownHook();
        PerformanceMgrImpl.getInstance().onShutdownHook();
        CartridgeMgrImpl.getInstance().onShutdownHook();
        ServerRegistrationMgrImpl.getInstance().onShutdownHook();

        ((EventMgrImpl) EventMgrImpl.getInstance()).onShutdownHook();

        LockMgrImpl.getInstance().onShutdownHook();

        // the persistence layer is shut down after the managers above
        ORMMgr mgr = (ORMMgr) NamingMgr.getInstance().lookupManager("ORMMgr");
        ((ORMMgrImpl) mgr).onShutdownHook();

        Clock.getInstance().onShutdownHook();

        Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1",
                        "ServerEnvironment.onShutdownHook ends.");

        // Explicitly shutdown the kernel.
        Kernel.getInstance().shutdown();

        // This must be the VERY LAST THING!
        Logger.onShutdownHook();
    }

    /**
     * Checks the version information of the server instance against the installed database schema. The startup is
     * aborted if the database is on a lower version than this server instance, or on a higher version with a different
     * year release. A higher database version with the same year release only causes a warning.
     * 
     * @param dbInitMode
     *            whether the server runs in dbinit mode; then a missing database version is allowed
     * @throws LifecycleListenerException
     *             if the versions are missing or incompatible
     */
    private void checkVersionInformation(final boolean dbInitMode) throws LifecycleListenerException
    {
        ExtendedVersionInformation server = InstallationRegistryHelper.getServerVersion();
        if (server == null)
            throw new LifecycleListenerException("Error retrieving server version information!"); 

        ExtendedVersionInformation schema = InstallationRegistryHelper.getSchemaVersion();
        // Outside dbinit mode a missing schema version is fatal, because the compatibility check
        // below cannot run without it.
        if (schema == null && !dbInitMode)
            throw new LifecycleListenerException("Error retrieving database version information!"); 

        // In dbinit mode a missing schema version is expected because the schema is about to be
        // deployed, so the remaining comparison is skipped.
        if (schema == null && dbInitMode)
        {
            System.out.println("INFO: Deploying server version " + server.toString() + "."); 
            return;
        }

        Logger.log(LogScope.SYSEVENT, "core", this, "core.StdInfo1",
                        "Starting server version " + server.toString());

        // Same year release and hotfix starts normally. Otherwise a lower database version aborts,
        // a higher one with another year release aborts, and a higher one in the same year release
        // only prints a warning. The hotfix is compared with ==, so it has to be a primitive
        // number for this test to mean equality.
        if (schema.getYearRelease().equals(server.getYearRelease()) && schema.getHotfix() == server.getHotfix())
            System.out.println("INFO: Starting server version " + server.toString());
        else
        {
            if (schema.compareTo(server) < 0)
            {
                throw new LifecycleListenerException("Unable to start server version " + server.toString()
                                + " on lower database version " + schema.toString());
            }
            else
            {
                if (!schema.getYearRelease().equals(server.getYearRelease()))
                {
                    throw new LifecycleListenerException("Unable to start server version " + server.toString()
                                    + " on higher database version " + schema.toString());
                }
                else
                {
                    System.out.println("WARNING: Starting server version " + server.toString()
                                    + " on higher database version " + schema.toString());
                }
            }
        }
    }

    public boolean onDBInit(DBInit aDBInit, CartridgeMgr aCartridgeMgr, List<String> aCartridgeList)
    {
        return aCartridgeMgr.onDBInit(aDBInit, aCartridgeList);
    }

    /**
     * Implementation of method "handleEvent" of the EventHandler interface. Handles cache, directory switch,
     * cartridge and object count events.
     * 
     * @param anEvent
     *            The NotificationEvent.
     * 
     * @throws NullPointerException
     *             if the NotificationEvent-parameter is null
     */
    public void handleEvent(Serializable anEvent, String channel)
    {

        if (anEvent == null)
        {
            // Null is rejected explicitly. Unknown event types are ignored.
            throw new NullPointerException("NotificationEvent is null."); 
        }
        if (anEvent instanceof CacheEvent)
        {
            CacheEvent ev = (CacheEvent) anEvent;
            try
            {
                if (ev.isTriggeredByStaging())
                    Logger.log(StagingConstants.LOG_SCOPE, "core", this, "ISH-CORE-2914");
                // The flush runs before the preload so the cache is refilled from fresh data. A
                // failure is logged and the event is dropped.
                onFlushCacheHook(ev.getType(), ev.getAffectedEntityBeans());
                onPreloadCacheHook(ev.getType(), ev.getAffectedEntityBeans());
            }
            catch (Exception ex)
            {
                Logger.log(LogScope.ERROR, "core", this, "core.Exception", ex);
                return;
            }
        }
        else if (anEvent instanceof SwitchDirectoryEvent)
        {
            Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1",
                            "Reread new numbered directories.");
            FileUtils.refresh();
        }
        else if (anEvent instanceof CartridgeEvent)
        {
            Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1",
                            "Reread new numbered directories.");
            CartridgeMgrImpl.getInstance().onActivateVersionHook((CartridgeEvent) anEvent);
        }
        else if (anEvent instanceof ObjectCountUpdateEvent)
        {
            Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1",
                            "Reread current object counts.");
            ObjectCountMgr.getInstance().handleObjectCountUpdateEvent();
        }

    }

    private TemplateMgr getTemplateMgr()
    {
        return (TemplateMgr) NamingMgr.getInstance().lookupManager("TemplateMgr");
    }

    private PipelineMgr getPipelineMgr()
    {
        return (PipelineMgr) NamingMgr.getInstance().lookupManager("PipelineMgr");
    }

    /**
     * Perform full startup. Returns a boolean for success to let the calling program decide
     * whether and how to proceed. The ORM context is entered before onReadyHook and left
     * again at the end.
     * 
     * 
     * @return true on success; false on failure.
     */
    public synchronized boolean startup()
    {
        // Startup runs only once. A second call after success returns true without doing anything.
        // After a failure, ready is still false and a later call runs every hook again.
        if (!isReady())
        {
            try
            {
                onInitHook(null);
                onStartupHook();
                // The ORM context is entered only for onReadyHook. The finally block exits it even
                // if an earlier hook failed before it was entered.
                ORMEngine.getInstance().getContextManager().enter();
                onReadyHook();
            }
            catch (Throwable ex)
            {
                String msg = ex.getMessage();
                StringBuilder errorText = new StringBuilder("ERROR: Server startup failed. ");

                // on some rare cases, there is no exception message available
                // in this case, we at least print the stack trace
                if (!StringUtils.isEmpty(msg))
                    errorText.append("Message: " + msg + "\n");
                errorText.append("Trace: " + ExceptionUtil.getStacktrace(ex));
                System.err.println(errorText.toString());

                // The logger is shut down on failure, so the caller cannot log through it
                // afterwards.
                Logger.onShutdownHook();
                return false;
            }
            finally
            {
                ORMEngine.getInstance().getContextManager().exit();
            }

            return true;
        }

        return true;
    }

    /**
     * Perform a full shutdown sequence if the server is ready. The ORM context is entered for
     * onShutdownHook and left again at the end.
     */
    public synchronized void shutdown()
    {
        // Shutdown runs only from the ready state. Because onPreShutdownHook clears ready, a
        // second call does nothing.
        if (isReady())
        {
            try
            {
                onPreShutdownHook();
                ORMEngine.getInstance().getContextManager().enter();
                onShutdownHook();
            }
            catch (Exception ex)
            {
                System.err.println("Error during server shutdown:"); 
                ex.printStackTrace();
            }
            finally
            {
                ORMEngine.getInstance().getContextManager().exit();
            }
        }
    }

    /**
     * Registers a ShutdownListener to be called when the server is shutting down.
     * Listeners are executed in the reverse order of registration, which approximates a last-created,
     * first-killed strategy.
     *
     * @param listener The listener to register.
     */
    public void registerShutdownListener(ShutdownListener listener)
    {
        // The set keeps insertion order and ignores duplicates, so a listener registered twice
        // runs once, in its first position.
        this.shutdownListeners.add(listener);
    }

    /**
     * Returns a boolean value indicating whether site-specific attribute lookup is enabled or not. 
     */
    public boolean isSiteSpecificAttributeLookupEnabled()
    {
        if (this.ssaLookupEnabled == null)
        {
            // The default is true. The value is cached on first use and later property changes are
            // not seen.
            this.ssaLookupEnabled = Boolean.valueOf(PropertyMgr.getInstance().getProperty("dralelor.SiteSpecificAttributeLookup.enabled",
                                                                                          "true"));
        }
        return ssaLookupEnabled;
    }

    /**
     * Sets the value returned by {@link #isSiteSpecificAttributeLookupEnabled()} for test purposes.
     */
    public void test_setSiteSpecificAttributeLookupEnabled(Boolean testSSALookupEnabled)
    {
        this.ssaLookupEnabled = testSSALookupEnabled;
    }

    public Features getFeatures()
    {
        return features;
    }

    /**
     * Returns a boolean value indicating whether system supports multiple currencies or not
     */
    public static boolean isMultiCurrencyEnabled()
    {
        // The static cache is unsynchronized, but concurrent first calls all compute the same
        // value.
        if (multiCurrencyEnabled == null)
        {
            multiCurrencyEnabled = getInstance().getFeatures().
                isEnabled("mc");
        }
        return multiCurrencyEnabled;
    }

    /**
     * Sets the value returned by {@link #isMultiCurrencyEnabled()} for test purposes.
     */
    public static void test_setMultipleCurrencyEnabled(Boolean testmultiCurrencyEnabled)
    {
        multiCurrencyEnabled = testmultiCurrencyEnabled;
    }
}
