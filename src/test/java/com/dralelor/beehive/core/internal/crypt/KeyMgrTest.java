/*
 * Starts a server whose home holds one DESede key file and a key map that names it under serial
 * 11, then encrypts a value with that key and activates a new key. The new key must be an AES key
 * of 32 bytes that round-trips a value. Data encrypted before activation must still decrypt with
 * serial 11.
 */
package com.dralelor.beehive.core.internal.crypt;

import static org.junit.Assert.assertEquals;

import com.dralelor.beehive.core.capi.crypt.EncryptionMgr;
import com.dralelor.beehive.core.internal.environment.TestServer;

import java.security.Key;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.KeyGenerator;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class KeyMgrTest
{
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void newKeyOfAServerWithADESedeKeyIsAES256AndDataOfTheOldKeyStillDecrypts() throws Exception
    {
        Key oldKey = KeyGenerator.getInstance("DESede").generateKey();
        Map<String, String> files = new HashMap<String, String>();
        // The key file holds the algorithm name, a colon and the Base64 of the raw key bytes.
        files.put("sharedata/.epoc/desede-192-7.key", "DESede:" + Base64.getEncoder().encodeToString(oldKey.getEncoded()));
        files.put("sharedata/.epoc/.map.dat", "11!2025-01-01 00:00:00.000 UTC!desede-192-7\n");
        TestServer server = TestServer.start(folder.newFolder("home").toPath(), files);
        try
        {
            EncryptionMgr encryptionMgr = EncryptionMgrImpl.getInstance();
            // This is encrypted before the new key is activated, so it can only use the DESede
            // key.
            String oldData = encryptionMgr.encryptWithKey("4111111111111111", 11);

            encryptionMgr.activateNewKey();
            int serial = encryptionMgr.getActiveKeySerialNr();
            // The regex strips a trailing dash and digits, so an identifier such as aes-256-12
            // compares as aes-256.
            assertEquals("aes-256", KeyMgr.getInstance().getKeyIdentifier(serial).replaceAll("-\\d+$", ""));
            assertEquals(32, KeyMgr.getInstance().getKey(serial).getEncoded().length);
            assertEquals("4111111111111111", encryptionMgr.decryptWithKey(encryptionMgr.encryptWithKey("4111111111111111", serial), serial));
            assertEquals("4111111111111111", encryptionMgr.decryptWithKey(oldData, 11));
        }
        finally
        {
            server.stop();
        }
    }
}
