package com.dralelor.beehive.core.internal.cartridge;

import com.dralelor.beehive.core.internal.environment.ServerEnvironment;

import java.io.Serializable;

/**
 * Event used to notify the nodes of a cluster of
 * a cartridge activation.
 */
public class CartridgeEvent implements Serializable {
    
    private static final long serialVersionUID = -4929585294971415621L;

    /**
     * Activation event type
     */
    static final String TYPE_ACTIVATION = "activation";

    /**
     * Receivers compare this with TYPE_ACTIVATION.
     */
    private String type;

    /**
     * The sender's host name, taken when the event is built so receivers can tell local events
     * from remote ones.
     */
    private String hostname;

    /**
     * Constructor
     * @param type	the event type
     */
    CartridgeEvent(String type)
    {
        this.type = type;
        this.hostname = getCurrentHostName();
    }
    
    /**
     * Indicates if this event was sent and received on the current server.
     * @return true if the hostname and this server are the same
     */
    boolean isLocalEvent()
    {
        return getCurrentHostName().equals(hostname);
    }
    
    private String getCurrentHostName()
    {
        return ServerEnvironment.getInstance().getHostName();
    }
}
