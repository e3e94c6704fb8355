/*
 * Forwards user login status changes to registered LoginStatusObserver instances. The single
 * shared instance registers itself with the SessionMgr when an observer is first registered. When
 * a session terminates, every observer gets notifyLogout for that session's user.
 * notifyUserChanged sends each observer a logout for the old user, then a login for the new one.
 * Observers are kept in registration order and are never removed.
 */
package com.dralelor.beehive.core.internal.user;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.request.Session;
import com.dralelor.beehive.core.capi.request.SessionMgr;
import com.dralelor.beehive.core.capi.request.SessionObserver;
import com.dralelor.beehive.core.capi.user.LoginStatusObserver;
import com.dralelor.beehive.core.capi.user.User;

import java.util.Vector;

/**
 * <p>Utility class that holds all observers registered interested to receive
 * information about user login status change.<br>
 *
 */
public class LoginStatusCarrier implements SessionObserver
{
    private static final long serialVersionUID = 1946412097L;

    private static final transient LoginStatusCarrier instance = new LoginStatusCarrier();
    /**
     * Null means the carrier is not yet registered with the session manager, so session
     * terminations are not reported to observers.
     */
    private static transient SessionMgr sessionMgr = null;

    private final Vector observers = new Vector();

    /**
     * Avoid multi instances
     */
    protected LoginStatusCarrier()
    {
    }


    /**
     * Return the instance of this class
     *
     * @return  LoginStatusCarrier
     */
    public static LoginStatusCarrier getInstance()
    {
        return instance;
    }


    /**
     * Register the interest to receive the user login status notification
     *
     * @param  observer  one {@link com.dralelor.beehive.core.capi.user.LoginStatusObserver}
     */
    public synchronized void registerObserver(LoginStatusObserver observer)
    {
        // On a SystemException the field is reset to null so the next registerObserver retries;
        // the observer is still added either way.
        if (sessionMgr == null)
        {
            try
            {
                sessionMgr = (SessionMgr) NamingMgr.getInstance().lookupManager("SessionMgr");
                sessionMgr.registerObserver(instance);
            }
            catch (SystemException rex)
            {
                sessionMgr = null;
            }
        }
        observers.add(observer);
    }


    public void sessionTerminated(Session aSession)
    {
        User user = aSession.getUser();

        // Observers are called in registration order, each receiving the user held by the
        // terminating session.
        for (int i = 0; i < observers.size(); i++)
        {
            LoginStatusObserver observer = (LoginStatusObserver) observers.get(i);
            observer.notifyLogout(user);
        }
    }


    public void notifyUserChanged (User newUser, User oldUser)
    {

        // Each observer gets its logout for oldUser before its login for newUser, before the next
        // observer is called.
        for (int i = 0; i < observers.size(); i++)
        {
            LoginStatusObserver observer = (LoginStatusObserver) observers.get(i);
            observer.notifyLogout(oldUser);
            observer.notifyLogin(newUser);
        }

    }



    // --- Debug utility ---------------------------------------------------------

    private void debug(String message)
    {
        Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1", "<LoginStatusCarrier> " + message);
    }
}
