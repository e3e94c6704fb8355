/*
 * Tests that KVSSessionRedirectStorage keeps a cookie list under its token until deleteCookies
 * removes it, and stores nothing for a list without a token. Each test runs against the redirect
 * protocol served in process on a channel built in setUp.
 */
package com.dralelor.session.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dralelor.core.rpc.cfgRpc;
import com.dralelor.core.transport.data.Records;
import com.dralelor.dg.session.protocol.CookieListTO;
import com.dralelor.dg.session.protocol.CookieTO;
import com.dralelor.dg.session.protocol.SessionRedirects;

import org.junit.Before;
import org.junit.Test;

/**
 * Shared session redirect tokens kept by KVSSessionRedirectStorage in the data grid (served in
 * process through the "moce" channel).
 */
public class KVSSessionRedirectStorageTest
{
    private static final String TOKEN = "1700000000000==0a1b2c";

    private KVSSessionRedirectStorage storage;

    @Before
    public void setUp()
    {
        // A new channel per test means a new ServiceLoader lookup of the SessionRedirects
        // implementation, so no stub is reused from another test's channel.
        storage = new KVSSessionRedirectStorage(new cfgRpc().moceChannel().createStub(SessionRedirects.class));
    }

    @Test
    public void tokenResolvesToItsCookiesUntilDeleted()
    {
        CookieListTO cookies = Records.newRecord(CookieListTO.class).setToken(TOKEN)
                        .addCookies(Records.newRecord(CookieTO.class).setName("dwsid_x").setValue("session-1"))
                        .addCookies(Records.newRecord(CookieTO.class).setName("dwanonymous_y").setValue("a1"));
        storage.saveCookies(cookies);

        assertTrue(storage.hasToken(TOKEN));
        CookieListTO resolved = storage.getCookies(TOKEN);
        assertEquals(TOKEN, resolved.getToken());
        // Two cookies went in, so two must come back, in the order they were added.
        assertEquals(2, resolved.getCookies().size());
        assertEquals("dwsid_x", resolved.getCookies().get(0).getName());
        assertEquals("session-1", resolved.getCookies().get(0).getValue());
        assertEquals("a1", resolved.getCookies().get(1).getValue());

        // After deletion both lookups must report absence: false from hasToken, and null rather
        // than an empty list from getCookies.
        storage.deleteCookies(TOKEN);

        assertFalse(storage.hasToken(TOKEN));
        assertNull(storage.getCookies(TOKEN));
    }

    @Test
    public void cookieListWithoutTokenIsNotStored()
    {
        // Neither an empty token nor a null list may be stored, and neither call may throw.
        storage.saveCookies(Records.newRecord(CookieListTO.class).setToken(""));
        storage.saveCookies(null);

        assertFalse(storage.hasToken(""));
        assertNull(storage.getCookies("unknown"));
    }
}
