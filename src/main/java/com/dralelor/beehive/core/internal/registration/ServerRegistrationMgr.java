package com.dralelor.beehive.core.internal.registration;

import com.dralelor.beehive.core.internal.common.CoreManager;

import java.util.Iterator;
import java.util.List;

/**
 * Interface for the server registration manager. This manager allows to access
 * single servers within the node cluster.
 */
public interface ServerRegistrationMgr extends CoreManager  {

    /**
     * Name used to register the server registration manager.
     */
    public static final String REGISTRY_NAME = "ServerRegistrationMgr";

    /**
     * Sets the local server information.
     * 
     * @param info
     *            server information
     */
    public void setLocalServerInfo(ServerInformation info);

    /**
     * Get the local server information
     * @return the local server information
     */
    public ServerInformation getLocalServerInfo();

    /**
     * Returns the URL of the local server's request handler, where the back office is reached.
     *
     * @return protocol, host, port and path of the local server, or null if it is not set
     */
    public String getAdminServerURL();

    /**
     * Establish connections necessary for sending registration events (i.e.
     * registerServer and unregisterServer messages) to other servers.
     */
    public void connect();
    
    /**
     * Disconnect servers from the cluster, so that they will not receive server
     * registration messages (i.e. registerServer and unregisterServer messages)
     * from other members of the cluster.
     */
    public void disconnect();
    
    /**
     * Register server information. This event will notify all listeners.
     *
     * @param info server information 
     */
    public void registerServer(ServerInformation info);

    /**
     * Unregister given server information within the server registration
     * manager and notify all listeners about this event.
     * 
     * @param info server information 
     */
    public void unregisterServer(ServerInformation info);

    /**
     * Creates a iterator to loop through all registered server informations
     * @return iterator over all server information
     */
    public Iterator createServerInfoIterator();
    
    /**
     * Creates a iterator to loop through set of all registered server informations which fulfill
     * the given condition.
     * @param status set status to check
     * @return iterator over filtered server information
     */
    public Iterator createServerInfoIteratorForCondition(String status);

    /**
     * Allows apps to query for a list of expired servers and perform required clean-up operations.
     * @return a list of expired server information objects
     */
    public List<ServerInformation> getExpiredServerInfos();
}
