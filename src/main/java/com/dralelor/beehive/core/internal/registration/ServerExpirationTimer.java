package com.dralelor.beehive.core.internal.registration;

/**
 * Internal helper class to implement the expiration of stale registrations.
 */
public class ServerExpirationTimer implements Runnable {

    private ServerRegistrationMgrImpl registrationMgr;
    
    /**
     * Constuctor for the Expiration Timer.
     * @param registrationMgr the server registration manager
     */
    public ServerExpirationTimer(ServerRegistrationMgrImpl registrationMgr) {
        this.registrationMgr = registrationMgr;
    }

    /**
     * Internal run method. The expiration timer implements the {@link Runnable} interface.
     * @see Runnable
     */
    public void run() {
        // Each run only delegates to the manager, so scheduling and any error handling belong to
        // whoever runs this task.
        registrationMgr.expireServers();
    }

}
