// Stand-in for the data grid's shared session redirect client: the protocol, and (nested) the
// in-process store that keeps the cookie lists by token, each for a limited time.
package com.dralelor.dg.session.protocol;

import com.dralelor.core.transport.io.Decoder;
import com.dralelor.core.transport.io.Encoder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Keeps the cookies of shared session redirects by token.
 */
public interface SessionRedirects
{
    /**
     * Stores the cookie list under its token for the given number of seconds.
     */
    void put(CookieListTO cookies, int lifetimeSeconds);

    /**
     * Returns the cookie list stored under the token, or null when there is none or it expired.
     */
    CookieListTO get(String token);

    /**
     * Whether a cookie list that has not expired is stored under the token.
     */
    boolean exists(String token);

    /**
     * Removes the cookie list stored under the token.
     */
    void delete(String token);

    /**
     * The redirect store kept in this process; entries are held encoded, with their expiry time.
     */
    class InProcess implements SessionRedirects
    {
        private final Map<String, Entry> entries = new ConcurrentHashMap<String, Entry>();

        @Override
        public void put(CookieListTO cookies, int lifetimeSeconds)
        {
            if (cookies.getToken() == null)
            {
                throw new IllegalArgumentException("A cookie list needs a token");
            }
            long expiresAt = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(lifetimeSeconds);
            entries.put(cookies.getToken(), new Entry(new Encoder().defaultStore().encode(cookies), expiresAt));
        }

        @Override
        public CookieListTO get(String token)
        {
            Entry entry = live(token);
            return entry == null ? null : new Decoder().defaultStore().types(CookieListTO.class).decode(entry.json);
        }

        @Override
        public boolean exists(String token)
        {
            return live(token) != null;
        }

        @Override
        public void delete(String token)
        {
            entries.remove(token);
        }

        private Entry live(String token)
        {
            Entry entry = entries.get(token);
            if (entry != null && entry.expiresAt <= System.currentTimeMillis())
            {
                entries.remove(token, entry);
                return null;
            }
            return entry;
        }

        /**
         * An encoded cookie list and the time it expires.
         */
        private static final class Entry
        {
            final String json;
            final long expiresAt;

            Entry(String json, long expiresAt)
            {
                this.json = json;
                this.expiresAt = expiresAt;
            }
        }
    }
}
