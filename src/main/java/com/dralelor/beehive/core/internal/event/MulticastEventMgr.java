package com.dralelor.beehive.core.internal.event;

import com.dralelor.beehive.core.capi.common.ManagerImpl;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;

import java.io.IOException;
import java.net.DatagramPacket;
import java.util.Hashtable;

/**
 * Manages and distributes server events within a cluster. The distribution channel is identified by
 * unique multicast addresses used in the handlers. An event however is something that should be processed by
 * every node within a cluster.
 */
public class MulticastEventMgr extends ManagerImpl {
    public static final String REGISTRY_NAME = "MulticastEventMgr";

    /*
     * Singleton infrastructure elements.
     * Prevent object instantiation. Use factory method getInstance().
     */
    private static MulticastEventMgr instance = null;

    static {
        instance = new MulticastEventMgr();
    }

    /*
     * Instance attributes and methods.
     */

    private Hashtable eventHandlers = null;
    /**
     * Both tables are keyed by MulticastConfiguration instance, with one handler and one
     * distributor per configuration. Registering again replaces the earlier entry.
     */
    private Hashtable eventDistributors = null;

    /** Prevent object instantiation. */
    private MulticastEventMgr() {
        eventHandlers = new Hashtable();
        eventDistributors = new Hashtable();
    }

    /**
     * @return singleton instance
     */
    public static synchronized MulticastEventMgr getInstance() {
        return instance;
    }

    /**
     * Registers a new event handler.
     *
     * @param aHandler the event handler
     */
    public void registerEventHandler(MulticastConfiguration config, MulticastEventHandler aHandler) {
        // Hashtable rejects a null key or value with NullPointerException.
        eventHandlers.put(config, aHandler);
    }

    /**
     * Unregisters an event handler.
     *
     * @param config the configuration the handler was registered for
     */
    public void unregisterEventHandler(MulticastConfiguration config) {
        eventHandlers.remove(config);
    }

    /**
     * Registers a new event distributor.
     *
     * @param aDist the event distributor
     */
    public void registerEventDistributor(MulticastConfiguration config, MulticastDistributor aDist) {
        eventDistributors.put(config, aDist);
    }

    /**
     * Unregisters an event distributor.
     *
     * @param config the configuration the distributor was registered for
     */
    public void unregisterEventDistributor(MulticastConfiguration config) {
        eventDistributors.remove(config);
    }

    /**
     * Called from the listener, whenever a data packet arrives.
     */
    public void receiveData(final MulticastConfiguration config, final DatagramPacket data) {
        // Packets for a configuration without a handler, as after MulticastEventAdapter.stop, are
        // dropped without a log.
        final MulticastEventHandler handler =
            (MulticastEventHandler) eventHandlers.get(config);
        if (handler != null) {
            handler.receiveData(data);
        }
    }

    /** Sends a data packet using the distributor registered for the configuration. */
    public void sendData(final MulticastConfiguration config, final DatagramPacket data) {
        try {
            // With no distributor registered, the packet is dropped silently.
            final MulticastDistributor dist = (MulticastDistributor) eventDistributors.get(config);
            if (dist != null) {
                dist.distributeEvent(data);
            }
        }
        catch (final IOException ex) {
            // Logged at debug level only and not rethrown, so callers never see send failures.
            Logger.log(LogScope.DEBUG, "core", this, "core.Exception", ex);
        }
    }
}
