/*
 * Runnable scheduled by the registration manager at the registration interval; each run asks it to
 * broadcast the local registration.
 */
package com.dralelor.beehive.core.internal.registration;

public class ServerRegistrationTimer implements Runnable {

    public ServerRegistrationTimer(ServerRegistrationMgrImpl registrationMgr) {
        this.registrationMgr = registrationMgr;
    }

    public void run() {
        registrationMgr.connect();
    }

    private ServerRegistrationMgrImpl registrationMgr;

}
