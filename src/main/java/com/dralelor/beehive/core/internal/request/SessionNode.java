/*
 * Node of a doubly linked list that holds every Session sharing one session ID, mapped by domain
 * ID. The list links are changed only through the static helpers, which lock the list head. The
 * session map is guarded by this node's own monitor. A node starts valid and, once invalidated,
 * stays invalid, which tells other threads that it has been dropped from its table.
 */
package com.dralelor.beehive.core.internal.request;

import com.dralelor.beehive.core.capi.request.Session;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Session node in a doubly linked list. Holds sessions belonging to
 * same session id but different domain ids.
 */
class SessionNode
{
    private static final long serialVersionUID = -1357822960851558678L;
    public static final int EXPIRED = 1;
    public static final int NOT_EXPIRED = 2;
    public static final int EXPIRED_BUT_ACTIVE = 3;

    private final String sessionID;
    private SessionNode next;
    private SessionNode previous;

    private final Map<String, Session> sessions = new HashMap<String, Session>(5);
    private boolean valid = true;

    public SessionNode(String sessionID)
    {
        this.sessionID = sessionID;
    }

    public String getSessionID()
    {
        return sessionID;
    }

    public SessionNode getPrevious()
    {
        return previous;
    }

    /**
     * Removes this object from the list.
     */
    private void unlink()
    {
        if (previous != null)
        {
            previous.next = next;
        }

        if (next != null)
        {
            next.previous = previous;
        }

        previous = null;
        next = null;
    }

    /**
     * Resets its own links before splicing in after node, so it must follow unlink; otherwise its
     * former neighbours would still point to it.
     */
    private void linkBehind(SessionNode node)
    {
        next = null;
        previous = null;

        if (node.next != null)
        {
            next = node.next;
            next.previous = this;
        }

        node.next = this;
        previous = node;
    }

    /**
     * Splices this node in just ahead of node, with the same precondition as linkBehind that this
     * node is already unlinked.
     */
    public void insertBefore(SessionNode node)
    {
        next = null;
        previous = null;

        if (node.previous != null)
        {
            previous = node.previous;
            previous.next = this;
        }
        node.previous = this;
        next = node;
    }

    /**
     * Returns on the first session decided in map iteration order. One session still inside its
     * window makes the whole node NOT_EXPIRED, but an expired session with current requests met
     * earlier returns EXPIRED_BUT_ACTIVE before later sessions are checked. For example, with now
     * = 10000, lastAccessed = 4000 and maxInactive = 5000, the gap of 6000 is not below 5000, so
     * that session counts as expired. An empty node is EXPIRED.
     */
    public synchronized int checkExpiration(long now)
    {
        for (Session session : sessions.values())
        {
            if ((now - session.getLastAccessedTime()) < session.getMaxInactiveInterval())
            {
                return NOT_EXPIRED;
            }

            if (session.hasCurrentRequests())
            {
                return EXPIRED_BUT_ACTIVE;
            }
        }

        return EXPIRED;
    }

    public synchronized boolean isActive()
    {
        for (Session session : sessions.values())
        {
            if (session.hasCurrentRequests())
            {
                return true;
            }
        }
        return false;
    }

    synchronized void retrieveSessions(Collection<Session> c, SessionFilter filter)
    {
        for (Session s : sessions.values())
        {
            if (filter.test(s)) c.add(s);
        }
    }

    synchronized Session get(String domainId)
    {
        return sessions.get(domainId);
    }

    synchronized Session put(String domainId, Session s)
    {
        return sessions.put(domainId, s);
    }

    synchronized void remove(String domainId)
    {
        sessions.remove(domainId);
    }

    synchronized void clear()
    {
        sessions.clear();
    }

    synchronized int size()
    {
        return sessions.size();
    }

    /**
     * HashMap.values() is a live view, so callers must hold this node's lock while iterating it.
     */
    synchronized Collection<Session> values()
    {
        return sessions.values();
    }

    /**
     * All list mutations lock the head node, so structural changes from different threads are
     * serialized on a single monitor.
     */
    public static void synchRemoveNode(SessionNode head, SessionNode node)
    {
        synchronized (head)
        {
            node.unlink();
        }
    }

    public static void synchMoveToHead(SessionNode head, SessionNode node)
    {
        synchronized (head)
        {
            node.unlink();
            node.linkBehind(head);
        }
    }

    public synchronized boolean isValid()
    {
        return valid;
    }

    public synchronized void invalidate()
    {
        this.valid = false;
    }
}
