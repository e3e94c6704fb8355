/*
 * Tests that KVSSessionStorage reads sessions written by KVSSessionDAO to the data grid's session
 * store, sets their removal time and finds nothing after a delete. The DAO and the storage share
 * one stub, so a record written through the DAO is the one the storage reads. Sessions are looked
 * up by session ID together with domain ID, so the same ID in another domain is a different
 * session.
 */
package com.dralelor.session.store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dralelor.beehive.core.internal.storage.SessionInfo;
import com.dralelor.core.rpc.cfgRpc;
import com.dralelor.core.transport.data.Records;
import com.dralelor.dg.session.protocol.SessionStore;

import java.io.File;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Sessions kept by KVSSessionStorage in the data grid's session store (served in process through
 * the "moce" channel).
 */
public class KVSSessionStorageTest
{
    private KVSSessionDAO dao;
    private KVSSessionStorage storage;

    @BeforeClass
    public static void serverHome()
    {
        // the session storage looks up the currency manager, which needs the server's home tree
        if (System.getProperty("IS_HOME") == null)
        {
            // This is set only when absent, so a home given on the command line wins, and the
            // relative path is resolved against the working directory.
            System.setProperty("IS_HOME", new File("home").getAbsolutePath());
        }
    }

    @Before
    public void setUp()
    {
        dao = new KVSSessionDAO(new cfgRpc().moceChannel().createStub(SessionStore.class));
        // The same dao backs both the storage and its expiration updater.
        storage = new KVSSessionStorage(dao, new BatchedSessionExpirationUpdater(dao, 30, 500), false);
    }

    private static SessionInfo session(String sessionId, String domainId)
    {
        SessionInfo info = Records.newRecord(SessionInfo.class);
        info.setSessionID(sessionId);
        info.setDomainID(domainId);
        return info;
    }

    @Test
    public void storedSessionIsReadBackByIdAndDomain() throws Exception
    {
        SessionInfo info = session("s1", "Sites-Site");
        info.setUserID("user-1");
        info.setUserAuthenticationState(Integer.valueOf(2));
        info.setCustomerID("customer-1");
        // The trailing (byte) 0xFF is -1, so the round trip must keep a negative byte unchanged.
        info.setDictionary(new byte[] { 1, 2, 3, (byte) 0xFF });
        info.setExpires(1000L);
        info.setBusinessManagerSession(true);
        dao.set(info);

        SessionInfo read = storage.findSessionInfo("s1", "Sites-Site");

        assertNotNull(read);
        assertEquals("user-1", read.getUserID());
        assertEquals(Integer.valueOf(2), read.getUserAuthenticationState());
        // This was never set above, so it must come back null rather than as some default value.
        assertNull(read.getCustomerAuthenticationState());
        assertEquals("customer-1", read.getCustomerID());
        assertArrayEquals(new byte[] { 1, 2, 3, (byte) 0xFF }, read.getDictionary());
        assertEquals(1000L, read.getExpires());
        assertTrue(read.isBusinessManagerSession());
        assertNull("another domain holds no such session", storage.findSessionInfo("s1", "Other-Site"));
    }

    @Test
    public void removalTimeIsSetOnStoredSessionsOnly() throws Exception
    {
        long removal = System.currentTimeMillis() + 60000L;
        dao.set(session("s2", "Sites-Site"));

        storage.setDBRemovalTime("s2", "Sites-Site", removal);
        // The second call names a session that was never stored, and the assertions below show
        // that it neither fails nor creates one.
        storage.setDBRemovalTime("gone", "Sites-Site", removal);

        assertEquals(removal, storage.findSessionInfo("s2", "Sites-Site").getRemovalTime());
        assertNull(storage.findSessionInfo("gone", "Sites-Site"));
    }

    @Test
    public void deletedSessionIsGone() throws Exception
    {
        dao.set(session("s3", "Sites-Site"));

        // Deletes by the key derived from session ID and domain ID, going around the storage
        // class.
        dao.del(SessionInfo.Utils.keyFor("s3", "Sites-Site"));

        assertNull(storage.findSessionInfo("s3", "Sites-Site"));
    }
}
