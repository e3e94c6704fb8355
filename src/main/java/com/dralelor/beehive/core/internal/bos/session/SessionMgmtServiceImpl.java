/*
 * Keeps, per eMC session ID, the time at which that session expires, in a static map shared with
 * one sweeping timer thread. setTimeout sets the current session's inactivity interval and stores
 * now plus the timeout as its expiry. closeSession marks the session expired and sweeps at once.
 * The constructor must run before either method, since it creates the map and starts the timer.
 */
package com.dralelor.beehive.core.internal.bos.session;

import com.dralelor.beehive.core.bos.util.CoreServiceImpl;
import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.request.Session;
import com.dralelor.beehive.core.capi.request.SessionMgr;

import java.util.Hashtable;

/**
 * The <code>SessionMgmtServiceImpl</code> class represents the default
 * implementation of the session management service.
 */
public class SessionMgmtServiceImpl extends CoreServiceImpl implements SessionMgmtService {
	
	private static Hashtable emcSessions;
	private static EMCConnectionTimer timer;

	public void closeSession() throws SystemException {
		Session session = ((SessionMgr) NamingMgr.getInstance().lookupManager("SessionMgr")).getCurrentSession();
		Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1", "Closing eMC connection: " + session.getSessionID());
		synchronized (emcSessions) {
		  // Expiry 0 is below any current time, so the sweep on the next line removes this entry
		  // now rather than within the next minute.
		  emcSessions.put(session.getSessionID(), new Long(0));
	  }
		timer.checkSessions();
	}

	public void setTimeout(int timeout) throws SystemException {
		Session session = ((SessionMgr) NamingMgr.getInstance().lookupManager("SessionMgr")).getCurrentSession();
		if (session == null) {
			return;
		}
		session.setMaxInactiveInterval(timeout);
		if (!checkConnection(session, timeout)) {
			throw new SystemException("No license!");
		}
	}

	private boolean checkConnection(Session emcSession, int timeout) {
		long now = System.currentTimeMillis();
		String sessionID = emcSession.getSessionID();
		// Example: now 1000 and timeout 500 give expiry 1500. A repeated call for the same ID
		// replaces the earlier expiry.
		emcSessions.put(sessionID, new Long(now + timeout));
		return true;
	}
	
	public SessionMgmtServiceImpl() {
		// Only the first instance creates the map and starts the timer; later instances reuse
		// both.
		if (emcSessions == null) {
			emcSessions = new Hashtable();
			timer = new EMCConnectionTimer(emcSessions);
			timer.start();
		}
	}

}
