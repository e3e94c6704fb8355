/*
 * Thread-safe table of sessions, keyed by session ID and then domain ID. Each session ID owns a
 * SessionNode in a concurrent map, and the same node sits in a doubly linked list between two
 * sentinel nodes, ordered by recency: every access moves it directly behind startNode. cleanup
 * walks backwards from endNode to evict the least recently used nodes, first to bring the table
 * down to a size limit and then to remove expired sessions. The list is guarded by startNode's
 * monitor and each node's session map by that node's monitor; the code shown never holds a node
 * lock while waiting for the list lock.
 */
package com.dralelor.beehive.core.internal.request;

import com.codahale.metrics.Gauge;
import com.codahale.metrics.MetricRegistry;
import com.dralelor.beehive.core.capi.request.Session;
import com.dralelor.core.metric.MetricRegistryHolder;
import com.google.common.base.Preconditions;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Session table implementation.
 */
public class SessionTable {
    private final Map<String, SessionNode> sessionNodes;

    private final SessionNode startNode;

    private final SessionNode endNode;

    private final MetricRegistry metricRegistry;

    public SessionTable() {
        this(MetricRegistryHolder.getRegistry());
    }

    public SessionTable(MetricRegistry registry) {
        // Sized by session ID, so getSize counts nodes, not individual sessions.
        sessionNodes = new ConcurrentHashMap<String, SessionNode>(511);
        startNode = new SessionNode(null);
        endNode = new SessionNode(null);
        metricRegistry = Preconditions.checkNotNull(registry);

        // Puts endNode directly behind startNode, so an empty list is just the two sentinels
        // pointing at each other.
        SessionNode.synchMoveToHead(startNode, endNode);

        // MetricRegistry.register rejects a name that is already registered, so building a second
        // table on the same registry throws.
        metricRegistry.register(MetricRegistry.name("sessions", "session-nodes"),
                new Gauge<Integer>() {

            @Override
            public Integer getValue() {
                return sessionNodes.size();
            }
        });
    }

    public Session createNew(String sessionId, String domainID, SessionFactory sf) {
        return createSession(unify(sessionId), domainID, sf, false);
    }

    public Session createIfNotExist(String sessionId, String domainID, SessionFactory sf) {
        return createSession(unify(sessionId), domainID, sf, true);
    }

    /**
     * Returns null when there is no node or the node was invalidated, and the caller then builds a
     * fresh node. With onlyIfNotExists false, any existing session for the domain is replaced by a
     * new one from the factory.
     */
    private Session createIfValid(String sessionId, String domainID,
            SessionNode sn, SessionFactory sf, boolean onlyIfNotExists) {
        if (null == sn) {
            return null;
        }

        Session session = null;

        synchronized (sn) {
            if (!sn.isValid()) {
                // Altered by other thread
                return null;
            }
            if (onlyIfNotExists)
                session = sn.get(domainID);
            if (null == session) {
                sn.put(domainID, session = sf.create());
            }
            session.setLastAccessedTime(System.currentTimeMillis());
        }

        // Done after the node lock is released, so the node lock and the list lock are never held
        // together here.
        SessionNode.synchMoveToHead(startNode, sn);

        return session;
    }

    private Session createSession(String sessionId, String domainID, SessionFactory sf,
            boolean onlyIfNotExists) {
        // unify is idempotent, so the public wrappers having truncated the ID already causes no
        // harm.
        sessionId = unify(sessionId);

        SessionNode sn = sessionNodes.get(sessionId);

        Session session = createIfValid(sessionId, domainID, sn, sf, onlyIfNotExists);

        if (null != session) {
            // found session
            return session;
        }

        // create outside session atomic lock
        synchronized (sessionNodes) {
            // first retry to find session (atomic removed from table)
            sn = sessionNodes.get(sessionId);
            // A second lookup under the table lock catches a node that another thread added or
            // invalidated since the unlocked attempt.
            session = createIfValid(sessionId, domainID, sn, sf, onlyIfNotExists);

            if (null != session)
                // found session
                return session;

            // add new session node
            sn = new SessionNode(sessionId);

            // A brand-new node is empty, so creating the session unconditionally gives the same
            // result as the onlyIfNotExists path would.
            session = createIfValid(sessionId, domainID, sn, sf, false);

            // inside session atomic lock
            sessionNodes.put(sessionId, sn);

            return session;
        }
    }

    public Session getSession(String sessionID, String domainID) {
        // save to lock because session nodes are only removed from table
        SessionNode node = sessionNodes.get(unify(sessionID));
        if (node == null)
            return null;

        Session session;

        synchronized (node) {
            session = node.get(domainID);

            if (session == null)
                return null;

            session.setLastAccessedTime(System.currentTimeMillis());
        }

        SessionNode.synchMoveToHead(startNode, node);

        return session;
    }

    public Session findSession(String sessionID, String domainID) {
        SessionNode node = sessionNodes.get(unify(sessionID));
        return (node == null) ? null : node.get(domainID);
    }

    public void putSession(final Session session) {
        String sessionID = unify(session.getSessionID());
        // The factory returns the given session, so it replaces any session already stored for the
        // same session ID and domain.
        createNew(sessionID, session.getDomainID(), new SessionFactory() {
            @Override
            public Session create() {
                return session;
            }

        });
    }

    public void removeSession(Session session) {
        String sessionID = unify(session.getSessionID());
        SessionNode node = sessionNodes.get(sessionID);

        if (node != null) {
            boolean emptied;
            synchronized (node) {
                node.remove(session.getDomainID());

                // The size check and the invalidation happen under the node lock, so a concurrent
                // add either lands before the check or sees the node invalid and builds a new one.
                emptied = node.isValid() && node.size() == 0;
                if (emptied)
                    removeSessionNode(node);
            }
            // The node is unlinked from the recency list only after its own lock is released; the
            // isValid check keeps a node that cleanup has already removed from being removed a
            // second time.
            if (emptied)
                SessionNode.synchRemoveNode(startNode, node);
        }
    }

    public void setLastAccessedTime(Session session, long now) {
        SessionNode node = sessionNodes.get(unify(session.getSessionID()));
        if (node != null) {

            synchronized (node) {
                session.setLastAccessedTime(now);
            }

            SessionNode.synchMoveToHead(startNode, node);
        } else {
            // A session whose ID has no node in the table only gets its timestamp updated; there
            // is no list entry to reorder.
            session.setLastAccessedTime(now);
        }
    }

    private Collection<Session> getSessions(SessionFilter filter) {
        // Locks each node separately, so the result is not an atomic snapshot across nodes; the
        // capacity counts nodes and may be smaller than the number of sessions.
        ArrayList<Session> sessions = new ArrayList<Session>(sessionNodes.values().size());
        for (SessionNode node : sessionNodes.values()) {
            node.retrieveSessions(sessions, filter);
        }
        return sessions;
    }

    public Collection<Session> getSessions(final Class<? extends Session> sessionType) {
        return getSessions(new SessionFilter() {
            @Override
            public boolean test(Session s) {
                // A null type matches every session; otherwise only the exact class matches, not
                // subclasses.
                return null == sessionType ? true : s.getClass().equals(sessionType);
            }
        });
    }

    /**
     * Returns the number of nodes removed. While the table holds more than maxTableSize nodes,
     * each tail node is dropped unless one of its sessions has current requests. After that, the
     * walk stops at the first node reporting NOT_EXPIRED. Nodes kept along the way are parked in
     * browseHistory and put back at the tail afterwards.
     */
    public int cleanup(int maxTableSize) {
        int removed = 0;
        long now = System.currentTimeMillis();

        Deque<SessionNode> browseHistory = new ArrayDeque<SessionNode>();

        SessionNode last;

        for (;;) {

            synchronized (startNode) {

                last = endNode.getPrevious();

                // Reaching startNode means every node has been examined and the list is now empty.
                if (last == startNode)
                    break;

                SessionNode.synchRemoveNode(startNode, last);

            }

            synchronized (last) {

                // Over the limit, idle nodes are evicted even if they have not expired.
                if (sessionNodes.size() > maxTableSize) {
                    if (last.isActive()) {
                        browseHistory.push(last);
                    } else {
                        removeSessionNode(last);
                        ++removed;
                    }
                    continue;
                }

                int expStatus = last.checkExpiration(now);
                if (SessionNode.NOT_EXPIRED == expStatus) {
                    // not expired, put it back into the list
                    browseHistory.push(last);
                    // Stops the walk here and leaves every newer node untouched.
                    break;
                }

                if (expStatus == SessionNode.EXPIRED_BUT_ACTIVE) {
                    browseHistory.push(last);
                    continue;
                }

                removeSessionNode(last);
                ++removed;
            }
        }

        // Popping the stack reverses the push order, so the original order is restored: with A
        // pushed before B, B is reinserted first and A ends up at the tail again, just as before.
        while (!browseHistory.isEmpty()) {
            SessionNode n = browseHistory.pop();

            synchronized (startNode) {

                // A non-null previous means another thread has already moved the node back into
                // the list, so it is not inserted a second time.
                if (null == n.getPrevious())
                    n.insertBefore(endNode);

            }

        }

        return removed;
    }

    /**
     * Invalidating first makes any thread that later locks this node see it as gone and build a
     * replacement. Every caller shown holds the node's lock.
     */
    private void removeSessionNode(SessionNode n) {
        n.invalidate();
        sessionNodes.remove(n.getSessionID());
        n.clear();
    }

    public int getSize() {
        return sessionNodes.size();
    }

    /**
     * IDs longer than 36 characters are cut to their first 36, so a 40-character ID and its
     * 36-character prefix map to the same node; null passes through unchanged.
     */
    private static String unify(String aSessionID) {
        return ((aSessionID != null) && (aSessionID.length() > 36)) ? aSessionID.substring(0, 36) : aSessionID;
    }

}
