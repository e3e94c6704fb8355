package com.dralelor.beehive.core.internal.registration;

import com.dralelor.beehive.core.internal.environment.ExtendedVersionInformation;
import com.google.common.primitives.Booleans;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Hashtable;

/**
 * A ServerInformation instance contains contains all informationen about
 * a single server in the setup. A server can either be a single
 * server or a group of servers which is addressed by the Business Manager.
 * <p>
 * The ServerInformation object is created and used internally by the
 * runtime.
 */
public class ServerInformation implements Serializable {

    /**
     * Transient, so the last connect time is lost on serialization and is null on the receiving
     * side until it is set again; it is also left out of equals and hashCode.
     */
    private transient Long lastConnect;

    private static final long serialVersionUID = 1946412097L;
    
    /**
     * Internal server ID.
     */
    private final String serverID;
    
    /**
     * Name of the server which is displayed in the Business Manager.
     */
    private final String name;
    
    /**
     * The AppServer ID is used for SSO.
     */
    private final String appserverID;

    /**
     * Transport protocol which can be used to access the server.
     * The protocol is used to access the Commerce API over the given transport
     * protocol such as HTTP or HTTPS.
     */
    private final String protocol;

    /**
     * Server name which can be used to access the Commerce API over the specified
     * transport protocol.
     */
    private final String host;

    /**
     * Port which can be used to access the Commerce API over the specified
     * transport protocol.
     */
    private final int port;
    
    /**
     * Server path which is needed to access the Commerce API, if any.
     */
    private final String path;
    
    /**
     * The extended version information instance for the registered server.
     */
    private final ExtendedVersionInformation versionInformation;
    
    /**
     * LoadFactor of the registered server.
     */
    private final int loadFactor;
    
    /**
     * Maximun number of threads in parallel on the server.
     */
    private final int maxThreadNumber;

    /**
     * Current status of the server.
     */    
    private String status;
    
    /**
     * Date and time when the server was set online for the first time. 
     */
    private final Date startDate;
    
    /**
     * OS information for the registered server.
     */
    private final String os;

    /**
     * User name under which the registered server runs.
     */
    private final String user;

    /**
     * Hastable where additional initialization parameters are or can be stored.
     */
    private final Hashtable parameters;
    
    /**
     * Flag to define if the server is allowed to run jobs
     */
    private final boolean jobsAllowed;

    /**
     * Constructor.
     * All informations about a server are stored within the internal data
     * structure of the ServerInformation instance.
     *
     * @param serverID internal server ID
     * @param name server name
     * @param appserverID appserver ID used for SSO
     * @param protocol transport protocol
     * @param host server host name
     * @param port port number
     * @param path URL path
     * @param user user name under which the server is running
     * @param versionInformation the extended version information instance
     * @param loadFactor load factor of the server
     * @param maxThreadNumber maximum number of threads
     * @param status the status of the server
     * @param os operating system on the server
     * @param startDate date when the server was registered for the first time
     * @param parameters additional init parameters
     * @param jobsAllowed flag if jobs are allowed on the server
     */
    public ServerInformation(String serverID,
                             String name,
                             String appserverID,
                             String protocol,
                             String host,
                             int port,
                             String path,
                             String user,
                             ExtendedVersionInformation versionInformation,
                             int loadFactor,
                             int maxThreadNumber,
                             String status,
                             String os,
                             Date startDate,
                             Hashtable parameters,
                             boolean jobsAllowed) {

        this.serverID           = serverID;
        this.name               = name;
        this.appserverID        = appserverID;
        this.protocol           = protocol;
        this.host               = host;
        this.port               = port;
        this.path               = path;
        this.user               = user;
        this.versionInformation = versionInformation;
        this.loadFactor         = loadFactor;
        this.maxThreadNumber    = maxThreadNumber;
        this.status             = status;
        this.os                 = os;
        this.startDate          = startDate;
        this.parameters         = parameters;
        this.jobsAllowed        = jobsAllowed;
    }
        
    /**
     * Returns the internal server ID of the registered server.
     * This ID is not shown to the user within the Business Manager.
     * It is only used internally.
     *
     * @return server ID
     */
    public String getServerID() {
        return serverID;
    }

    /**
     * Returns the user defined name of the server.
     * The name is shown to the user in the Business Manager.
     *
     * @return name of the server
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the app server ID for the server. The app server ID is used for
     * Commerce SSO.
     *
     * @return app server ID of the server
     */
    public String getAppserverID() {
        return appserverID;
    }
    
    /**
     * Returns the transport protocol used to access the Commerce API on the
     * server. Typical values are "http" and "https".
     *
     * @return protocol of the server
     */
    public String getProtocol() {
        return protocol;
    }
    
    /**
     * Returns the host name or IP address used to access the server which offers
     * the Commerce API.
     *
     * @return server address which is used to access the Commerce API
     */
    public String getHost() {
        return host;
    }
    
    /**
     * Returns the host name of the server, or the host as given if it cannot be resolved.
     *
     * @return host name of the server offering the Commerce API
     */
    public String getHostName() {
        InetAddress hostAddress;
        
        try {
            // A host given as an IP address is resolved back to a name where possible; resolution
            // may block on a DNS lookup.
            hostAddress = InetAddress.getByName(host);
        } catch (UnknownHostException e) {
            // An unresolvable host is returned unchanged instead of failing.
            return host;
        }
            
        return hostAddress.getHostName();
    }

    /**
     * Returns the port used to access the Commerce API on the server.
     *
     * @return server port which is used to access the Commerce API
     */
    public int getPort() {
        return port;
    }

    /**
     * Returns the server path which is needed to access the Commerce API
     * on the specified host and port.
     *
     * @return server path which is needed to access the Commerce API
     */
    public String getPath() {
        return path;
    }
    
    /**
     * Returns the extended version information instance for the server.
     *
     * @return the extended version information instance for the server
     */
    public ExtendedVersionInformation getExtendedVersionInformation() {
        return versionInformation;
    }

    /**
     * Returns the startup date of the server.
     *
     * @return the date of the first creation of the server
     */
    public Date getStartDate() {
        return startDate;
    }

    /**
     * Returns load factor for the server.
     *
     * @return the load factor of the server.
     */
    public int getLoadFactor() {
        return loadFactor;
    }

    /**
     * Returns the maximum number of threads the server can handle in parallel.
     *
     * @return maximum number of threads the server can handle
     */
    public int getMaxThreadNumber() {
        return maxThreadNumber;
    }

    /**
     * Returns additional parameters for the server which can be retrieved
     * from the Hashtable.
     * @return Hashtable to retrieve additional parameters
     */
    public Hashtable getParameters() {
        return parameters;
    }

    /**
     * Set server status. The method is used by the runtime
     * internally to set the status of a server.
     * @param status the new server status
     */
    public void setStatus( String status ) {
        this.status = status;
    }
    
    /**
     * Returns current status of the server.
     * @return current status of the server
     */
    public String getStatus() {
        return status;
    }

    /**
     * Returns a string containing the OS information of a server
     * @return the OS information string
     */
    public String getOS() {
        return os;
    }

    /**
     * Returns the name of the user account under which the server is currently running.
     * @return the name of the user account under which the server is running
     */
    public String getUser() {
        return user;
    }

    /**
     * Get last connect timestamp of the server.
     * Used internally by the runtime to detect offline server.
     * @return last connect timestamp
     */
    public Long getLastConnect() {
        return lastConnect;
    }

    /**
     * Sets the last connect timestamp of the server.
     * Used internally by the runtime to detect offline server.
     * @param lastConnect last connect timestamp
     */
    public void setLastConnect(Long lastConnect) {
        this.lastConnect = lastConnect;
    }

    
    /**
     * Flag to check if the server is allowed to run jobs or not.
     * @return true if it is allowed to run jobs on the server, or false
     *      when the orchestration should ignore this server when running jobs
     */
    public boolean isJobsAllowed() {
        return jobsAllowed;
    }

        
    /** 
     * ServerInformation objects will be compared to each other.
     * Two ServerInformation objects are equal when all informations stored
     * within their internal data structures are equal.
     */
    public boolean equals(Object anObject) {
        if (anObject instanceof ServerInformation) {
            ServerInformation info = (ServerInformation)anObject;
            // Every field except the OS, parameters and last connect time takes part in the
            // comparison.
            return equals(serverID, info.getServerID()) &&
                   equals(name, info.getName()) &&
                   equals(appserverID, info.getAppserverID()) &&
                   equals(protocol, info.getProtocol()) &&
                   equals(host, info.getHost()) &&
                   port == info.getPort() &&
                   equals(path, info.getPath()) &&
                   equals(versionInformation.toString(), info.getExtendedVersionInformation().toString()) &&
                   loadFactor == info.getLoadFactor() &&
                   maxThreadNumber == info.getMaxThreadNumber() &&
                   equals(status, info.getStatus()) &&
                   equals(user, info.getUser()) &&
                   startDate.equals(info.getStartDate()) &&
                   Booleans.compare(jobsAllowed, info.isJobsAllowed() ) == 0;
        }
        return false;
    }
    
    /**
     * For the built ServerInformation object, a hash code will be returned.
     * @return hash code
     */
    public int hashCode() {
        // The hash is a plain sum of the field hashes, with a fixed constant per field when that
        // field is null, for example a null name adds 23.
        int hash = 0;
        hash += serverID   == null ? 12 : serverID.hashCode();
        hash += name != null ? name.hashCode() : 23;
        hash += appserverID != null ? appserverID.hashCode() : 34;
        hash += protocol != null ? protocol.hashCode() : 45;
        hash += host != null ? host.hashCode() : 56;
        hash += path != null ? path.hashCode() : 67;
        // The version information is hashed by its own hashCode, although equals compares it by
        // its string form.
        hash += versionInformation != null ? versionInformation.hashCode() : 78;
        hash += status != null ? status.hashCode() : 89;
        hash += user != null ? user.hashCode() : 99;
        // The start date is not added, so servers that differ only in start date share a hash
        // code, which equals still permits.
        hash += maxThreadNumber;
        hash += loadFactor;
        hash += port;
        hash += jobsAllowed ? 1 : 0;
        return hash;
    }

    private boolean equals(String a, String b) {
        // Two nulls count as equal, while null and a non-null value do not.
        return ( a != null && a.equals(b) ) || ( a == null && b == null );
    }
}
