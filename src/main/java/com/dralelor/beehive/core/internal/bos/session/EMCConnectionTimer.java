/*
 * Runs a daemon thread that wakes once a minute and deletes every entry in the shared map of
 * session ID to expiry time whose expiry lies before the current time. checkSessions can also be
 * called directly for an immediate sweep.
 */
package com.dralelor.beehive.core.internal.bos.session;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The <code>EMCConnectionTimer</code> class represents a timer that
 * periodically removes expired eMC sessions.
 */
class EMCConnectionTimer extends Thread {

	private Hashtable emcSessions;
	
	public EMCConnectionTimer(Hashtable emcSessions) {
		this.emcSessions = emcSessions;
		setName("EMCConnectionTimer" + String.valueOf(hashCode()));
		// Daemon, so the endless loop does not keep the JVM running once other threads finish.
		setDaemon(true);
	}

	public void run() {
		while(true) {
			try {
				Thread.sleep(60000);
				checkSessions();
			} catch (InterruptedException ie) {
			}
		}
	}
	
	public void checkSessions() {
	  // removing expired sessions
		long now = System.currentTimeMillis();
		synchronized (emcSessions) {
			// The Hashtable key Enumeration is not fail-fast, so removing entries inside this loop
			// does not throw.
			for(Enumeration it = emcSessions.keys(); it.hasMoreElements(); ) {
				String id = (String) it.nextElement();
				Long expires = (Long) emcSessions.get(id);
				// An entry stored as 0 always counts as expired, since the current time is larger.
				if (expires.longValue() < now) {
					emcSessions.remove(id);
				}
			}
		}
	}

}
