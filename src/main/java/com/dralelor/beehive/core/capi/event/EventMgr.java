package com.dralelor.beehive.core.capi.event;

import com.dralelor.beehive.core.internal.common.CoreManager;

import java.io.IOException;
import java.io.Serializable;

/**
 * Service to receive and distribute events to other servers.
 * 
 */

public interface EventMgr extends CoreManager
{
    /** Name in the registry. */
    String REGISTRY_NAME = "EventMgr";

    /**
     * Registered listeners are invoked in case of an event of the respective type.
     */
    void registerEventHandler(EventHandler p_handler, String p_eventType);

    /**
     * De-registers a specific listener.
     */
    void unregisterEventHandler(EventHandler p_handler, String p_eventType);
    
    /**
     * Broads a new event on all systems.
     */
    
    void distributeEvent(Serializable p_event, String p_eventType) throws IOException;
    
    /**
     * Receive the specified event of the specified type.
     */
    
    void receiveEvent(Serializable p_event, String p_eventType) throws IOException;
    
    /**
     * Returns a long value to provide a incremented count of the total number of events that have been received.
     * 
     */
    long getTotalReceiveCount();
    
    /**
     * Returns a long value to provide a incremented count of the total number of events that have been distributed.
     * 
     */
    long getTotalSentCount();
    
    /**
     * Returns a long value to provide a  incremented count of the total number of events that have been declined due to 
     * errors in the distribute event transmission. Event may be lost in this scenario.
     * 
     */
    long getTotalSentErrorCount();
}
