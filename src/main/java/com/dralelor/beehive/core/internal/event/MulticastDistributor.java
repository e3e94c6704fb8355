package com.dralelor.beehive.core.internal.event;

import com.dralelor.beehive.orm.internal.util.ORMMulticastSocketWithFloodControl;

import java.io.IOException;
import java.net.DatagramPacket;

/**
 * Distributes events to all server nodes within a cluster.
 * The distribution channel is identified by unique multicast addresses used in the handlers.
 */
public class MulticastDistributor {

    private MulticastConfiguration config;
    private ORMMulticastSocketWithFloodControl socket;

    public MulticastDistributor(MulticastConfiguration cfg) throws IOException {
        if (cfg == null) {
            throw new IllegalArgumentException("Multicast config is null.");
        }
        this.config = cfg;
        init();
    }

    private void init() throws IOException {
        // Bound to the configured port. Each packet carries its own destination group and port.
        socket = new ORMMulticastSocketWithFloodControl(config.getPort());
        if (config.getOutgoingInterface() != null) {
            socket.setInterface(config.getOutgoingInterface());
        }
        // -1 means unset and keeps the socket default. A TTL of 0 is applied.
        if (config.getTTL() >= 0) {
            socket.setTimeToLive(config.getTTL());
        }
    }

    /**
     * Exceptions propagate; MulticastEventMgr.sendData catches and logs them.
     */
    public void distributeEvent(DatagramPacket data) throws IOException {
        socket.send(data);
    }
}
