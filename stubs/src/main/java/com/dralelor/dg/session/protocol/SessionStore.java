// Stand-in for the data grid's session store client: the protocol, and (nested) the in-process
// store that keeps the sessions in this process's memory, served through HttpRpcClientChannel.
package com.dralelor.dg.session.protocol;

import com.dralelor.core.transport.io.Decoder;
import com.dralelor.core.transport.io.Encoder;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps sessions by session ID and domain ID.
 */
public interface SessionStore
{
    /**
     * Returns the stored session, or null when none is stored or its removal time (epoch
     * milliseconds, 0 for none) has passed.
     */
    SessionTO get(String sessionID, String domainID);

    /**
     * Removes the stored session, if any.
     */
    void delete(String sessionID, String domainID);

    /**
     * Stores (or replaces) a session under its session ID and domain ID.
     */
    void put(SessionTO session);

    /**
     * Sets the expiry and removal times of stored sessions; index i of the four arrays describes
     * one session. Sessions that are not stored are skipped.
     */
    void touch(String[] sessionIDs, String[] domainIDs, long[] expires, long[] removalTimes);

    /**
     * The session store kept in this process. Sessions are held in their encoded (JSON) form, as
     * on the wire, so a caller's later changes to a record do not reach the store; a session is
     * dropped when it is read after its removal time.
     */
    class InProcess implements SessionStore
    {
        private final Map<List<String>, String> sessions = new ConcurrentHashMap<List<String>, String>();

        @Override
        public SessionTO get(String sessionID, String domainID)
        {
            List<String> key = key(sessionID, domainID);
            String json = sessions.get(key);
            if (json == null)
            {
                return null;
            }
            SessionTO session = decode(json);
            long removalTime = session.getRemovalTime();
            if (removalTime > 0 && removalTime <= System.currentTimeMillis())
            {
                // past its removal time the store no longer holds the session
                sessions.remove(key, json);
                return null;
            }
            return session;
        }

        @Override
        public void delete(String sessionID, String domainID)
        {
            sessions.remove(key(sessionID, domainID));
        }

        @Override
        public void put(SessionTO session)
        {
            if (session.getSessionID() == null || session.getDomainID() == null)
            {
                throw new IllegalArgumentException("A session needs a session ID and a domain ID");
            }
            sessions.put(key(session.getSessionID(), session.getDomainID()), new Encoder().defaultStore().encode(session));
        }

        @Override
        public void touch(String[] sessionIDs, String[] domainIDs, long[] expires, long[] removalTimes)
        {
            if (domainIDs.length != sessionIDs.length || expires.length != sessionIDs.length
                            || removalTimes.length != sessionIDs.length)
            {
                throw new IllegalArgumentException("touch needs four arrays of the same length");
            }
            for (int i = 0; i < sessionIDs.length; i++)
            {
                final long expiresAt = expires[i];
                final long removeAt = removalTimes[i];
                sessions.computeIfPresent(key(sessionIDs[i], domainIDs[i]), (k, json) -> {
                    SessionTO session = decode(json);
                    session.setExpires(expiresAt);
                    session.setRemovalTime(removeAt);
                    return new Encoder().defaultStore().encode(session);
                });
            }
        }

        private static List<String> key(String sessionID, String domainID)
        {
            return Arrays.asList(sessionID, domainID);
        }

        private static SessionTO decode(String json)
        {
            return new Decoder().defaultStore().types(SessionTO.class).decode(json);
        }
    }
}
