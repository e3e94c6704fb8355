/*
 * Checks the round trip of credit card encryption keys through KeyStorage in a directory: a saved
 * DESede key is loaded again under its name, decrypts what it encrypted, has a creation date, and
 * can be removed by name.
 */
package com.dralelor.beehive.core.internal.crypt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.security.Key;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

import org.junit.Test;

public class KeyStorageTest
{
    @Test
    public void storedKeysDecryptWhatTheyEncryptedAfterReloadAndCanBeRemoved() throws Exception
    {
        // A new temporary directory for each run, so no keys from earlier runs are loaded.
        File dir = Files.createTempDirectory("epoc").toFile();
        // The storage is opened on a directory that already holds a map file.
        Files.write(new File(dir, ".map.dat").toPath(), "1!2026!desede-192-1".getBytes());
        KeyStorage storage = KeyStorage.getInstance(dir);
        Key key = KeyGenerator.getInstance("DESede").generateKey();
        storage.saveCreditCardEncryptionKeys(Collections.singletonMap("desede-192-7", key));

        Cipher enc = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        enc.init(Cipher.ENCRYPT_MODE, key);
        byte[] secret = enc.doFinal("4111111111111111".getBytes());

        // The keys are loaded through another getInstance call for the same directory.
        Map<String, Key> loaded = KeyStorage.getInstance(dir).loadCreditCardEncryptionKeys();
        assertEquals(Collections.singleton("desede-192-7"), loaded.keySet());
        Cipher dec = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        dec.init(Cipher.DECRYPT_MODE, loaded.get("desede-192-7"));
        // The loaded key decrypts the bytes the generated key encrypted, so it holds the same key
        // material.
        assertArrayEquals("4111111111111111".getBytes(), dec.doFinal(secret));
        assertTrue(storage.getCreationDate("desede-192-7").getTime() > 0);

        // Removing two names, one of which was never saved, returns only the name that was
        // actually removed, after which nothing is left to load.
        assertEquals(Collections.singletonList("desede-192-7"),
                storage.removeKeys(new HashSet<String>(java.util.Arrays.asList("desede-192-7", "desede-192-8"))));
        assertTrue(storage.loadCreditCardEncryptionKeys().isEmpty());
    }
}
