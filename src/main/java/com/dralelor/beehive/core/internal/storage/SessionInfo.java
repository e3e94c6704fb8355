/*
 * Defines the persistent fields of a session, plus helpers for copying them and for keying
 * sessions. Utils.copy moves every property of one SessionInfo onto another. Key pairs a session
 * ID with a domain ID to identify a session in maps. Keys compare by session ID and then by domain
 * ID, which agrees with their equals, so they work both as hash keys and in sorted maps such as
 * the batched expiration updater's pending map.
 */
package com.dralelor.beehive.core.internal.storage;

import com.dralelor.beehive.core.internal.request.SessionImpl;
import com.dralelor.core.transport.annotations.Record;
import com.google.common.base.Preconditions;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * DB representation of a session.
 * 
 */
@Record
public interface SessionInfo
{
    String getSessionID();

    void setSessionID(String sessionID);

    String getDomainID();

    void setDomainID(String domainID);

    String getUserID();

    void setUserID(String userID);

    Integer getUserAuthenticationState();

    void setUserAuthenticationState(Integer userAuthenticationState);

    byte[] getDictionary();

    void setDictionary(byte[] dictionary);

    long getExpires();

    void setExpires(long expires);

    long getRemovalTime();

    void setRemovalTime(long removalTime);

    Integer getCustomerAuthenticationState();

    void setCustomerAuthenticationState(Integer customerAuthenticationState);

    String getCustomerID();

    void setCustomerID(String customerID);

    boolean isBusinessManagerSession();

    void setBusinessManagerSession(boolean businessManagerSession);

    // =================================================================================================================
    //
    // utility class
    //
    // =================================================================================================================
    class Utils
    {
        /**
         * Sets all ten properties of the target from the source and returns the target so the call
         * can be chained; a null source or target fails before anything is written.
         */
        public static SessionInfo copy(SessionInfo from, SessionInfo to)
        {
            Preconditions.checkNotNull(from);
            Preconditions.checkNotNull(to);

            to.setSessionID(from.getSessionID());
            to.setDomainID(from.getDomainID());
            to.setUserID(from.getUserID());
            to.setUserAuthenticationState(from.getUserAuthenticationState());
            to.setDictionary(from.getDictionary());
            to.setExpires(from.getExpires());
            to.setRemovalTime(from.getRemovalTime());
            to.setCustomerAuthenticationState(from.getCustomerAuthenticationState());
            to.setCustomerID(from.getCustomerID());
            to.setBusinessManagerSession(from.isBusinessManagerSession());

            return to;
        }

        public static Key keyFor(SessionImpl s)
        {
            // Uses the unique session ID, the same value the ORM storage puts into its primary
            // key.
            return keyFor(s.getUniqueSessionID(), s.getDomainID());
        }

        public static Key keyFor(String sessionId, String domainId)
        {
            return new Key(sessionId, domainId);
        }
    }

    // =================================================================================================================
    //
    // KEY
    //
    // =================================================================================================================
    class Key implements Comparable<Key>
    {
        private final String sessionID;
        private final String domainID;
        private transient int hashCode;

        public static Key keyFor(SessionInfo s)
        {
            return new Key(s.getSessionID(), s.getDomainID());
        }

        /**
         * A null session or domain ID is rejected with a NullPointerException, so equals, hashCode
         * and compareTo can dereference both fields without checks.
         */
        public Key(String sessionID, String domainID)
        {
            this.sessionID = Preconditions.checkNotNull(sessionID);
            this.domainID = Preconditions.checkNotNull(domainID);
        }

        public String getSessionID()
        {
            return sessionID;
        }

        public String getDomainID()
        {
            return domainID;
        }

        @Override
        public String toString()
        {
            return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE).append("sessionId", sessionID).append(
                            "domainId", domainID).toString();
        }

        @Override
        public boolean equals(Object o)
        {
            if (this == o)
            {
                return true;
            }
            if (null == o)
            {
                return false;
            }
            // Requires exactly the same class, so a subclass instance never equals a plain Key
            // even with the same IDs.
            if (o.getClass() != this.getClass())
            {
                return false;
            }

            Key other = (Key) o;
            return sessionID.equals(other.sessionID) && domainID.equals(other.domainID);
        }

        @Override
        public int hashCode()
        {
            // Zero marks a hash not yet computed; if the formula itself gives zero, the hash is
            // recomputed on each call with the same result. Caching is sound because both fields
            // are final.
            if (hashCode == 0)
            {
                // For example, sessionID "a" (hash 97) and domainID "b" (hash 98) give 31*97 +
                // 37*98 = 3007 + 3626 = 6633.
                hashCode = 31 * sessionID.hashCode() + 37 * domainID.hashCode();
            }
            return hashCode;
        }

        @Override
        public int compareTo(Key o)
        {
            // Session ID decides first and the domain ID only breaks ties, so ("a","d2") sorts
            // after ("a","d1") but before ("b","d1").
            int ret = sessionID.compareTo(o.sessionID);
            if (0 != ret)
            {
                return ret;
            }
            return domainID.compareTo(o.domainID);
        }
    }
}
