package com.dralelor.beehive.core.internal.registration;

import java.io.Serializable;

/**
 * A ServerRegistrationEvent is sent as an external system event within the
 * Commerce platform.
 * <p>
 * The ServerRegistrationEvent object is created and used internally by the
 * nodes (servers).
 */
public class ServerRegistrationEvent implements Serializable {
    private static final long serialVersionUID = 1946412097L;

    /**
     * Registration type value defining registration of a ServerInformation instance
     */
    public static final int REGISTER_SERVER = 1;
    
    /**
     * Registration type value defining unregistration of a ServerInformation instance
     */
    public static final int UNREGISTER_SERVER = 2;
    
    /**
     * Only REGISTER_SERVER and REGISTER_SERVER's counterpart UNREGISTER_SERVER are defined, but
     * the constructor accepts and stores any int without checking.
     */
    private int type;
    private ServerInformation info;
    
    /**
     * Constructor
     * 
     * @param info the ServerInformation object
     * @param type the type of the event
     */
    public ServerRegistrationEvent(ServerInformation info, int type) {
        // The ServerInformation is sent as part of this event, so its last connect time, being
        // transient, does not reach the receiver.
        this.info = info;
        this.type = type;
    }
    
    /**
     * Returns the ServerInformation instance the event
     * refers to.
     * @return ServerInformation instance
     */
    public ServerInformation getServerInfo() {
        return info;
    }

    /**
     * Returns the type of server registration event, either REGISTER_SERVER or
     * UNREGISTER_SERVER.
     * @return type
     * 
     * @see ServerRegistrationEvent#REGISTER_SERVER
     * @see ServerRegistrationEvent#UNREGISTER_SERVER
     */
    public int getType() {
        return type;
    }
}
