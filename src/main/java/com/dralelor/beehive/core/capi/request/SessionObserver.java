package com.dralelor.beehive.core.capi.request;

import java.io.Serializable;

/**
 * A session observer can observe the callback method {@link SessionObserver#sessionTerminated(Session)} for every
 * session event. If an object has been registered by {@link Session#registerObserver(SessionObserver observer)} or
 * {@link SessionMgr#registerObserver(SessionObserver observer)} the method will be automatically called if a session
 * has been terminated.
 *
 * @see com.dralelor.beehive.core.capi.request.Session
 * @see com.dralelor.beehive.core.capi.request.SessionMgr
 */
public interface SessionObserver extends Serializable {
    /**
     * Callback for termination events.
     *
     * @param aSession the terminated session object
     */
    void sessionTerminated( Session aSession );
}
