package com.dralelor.beehive.core.internal.crypt;

import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Key;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.spec.SecretKeySpec;

/**
 * Stores the encryption keys of a server in a directory of the file system: one file per key,
 * named after the key id with the suffix {@value #KEY_FILE_SUFFIX}, holding the key's algorithm
 * and its encoded bytes. The creation date of a key is the date its file was written.
 */
public class KeyStorage
{
    /** suffix of the key files */
    public static final String KEY_FILE_SUFFIX = ".key";

    /**
     * One instance per absolute directory path, so a relative and an absolute File for the same
     * directory share one storage and one lock.
     */
    private static final Map<File, KeyStorage> instances = new HashMap<File, KeyStorage>();

    private final File directory;

    private KeyStorage(File directory)
    {
        this.directory = directory;
    }

    /**
     * Returns the key storage of the given directory, creating the directory if needed.
     *
     * @param directory the key store directory
     * @return the key storage
     */
    public static synchronized KeyStorage getInstance(File directory)
    {
        File dir = directory.getAbsoluteFile();
        KeyStorage storage = instances.get(dir);
        if (storage == null)
        {
            // isDirectory is checked first because mkdirs returns false when the directory already
            // exists.
            if (!dir.isDirectory() && !dir.mkdirs())
            {
                throw new EncryptionKeyException("Unable to create key store directory '" + dir + "'.");
            }
            storage = new KeyStorage(dir);
            instances.put(dir, storage);
        }
        return storage;
    }

    /**
     * Reads all keys of the storage.
     *
     * @return the keys by key id
     * @throws EncryptionKeyException if a key file cannot be read
     */
    public synchronized Map<String, Key> loadCreditCardEncryptionKeys()
    {
        Map<String, Key> keys = new HashMap<String, Key>();
        // listFiles returns null when the path is not a directory or cannot be read.
        File[] files = directory.listFiles();
        if (files == null)
        {
            throw new EncryptionKeyException("Unable to list key store directory '" + directory + "'.");
        }
        for (File file : files)
        {
            String name = file.getName();
            // Subdirectories and other files are skipped. The id is the file name without the
            // suffix, so "a1.key" gives the id "a1".
            if (file.isFile() && name.endsWith(KEY_FILE_SUFFIX))
            {
                keys.put(name.substring(0, name.length() - KEY_FILE_SUFFIX.length()), readKey(file));
            }
        }
        return keys;
    }

    /**
     * Writes the given keys, each to its own file; an existing key with the same id is replaced.
     *
     * @param keys the keys by key id
     * @throws EncryptionKeyException if a key file cannot be written
     */
    public synchronized void saveCreditCardEncryptionKeys(Map<String, Key> keys)
    {
        for (Map.Entry<String, Key> entry : keys.entrySet())
        {
            Key key = entry.getValue();
            File file = getKeyFile(entry.getKey());
            // The file holds "algorithm:base64". readKey splits at the first colon, and Base64
            // never contains one, so only the algorithm name must be free of colons.
            String content = key.getAlgorithm() + ":" + Base64.getEncoder().encodeToString(key.getEncoded());
            try
            {
                // Files.write truncates an existing file. Keys written before a failure stay
                // written, because the loop stops at the first exception.
                Files.write(file.toPath(), content.getBytes(StandardCharsets.US_ASCII));
                // The order matters: clearing read access for everybody and then granting it to
                // the owner leaves the file readable by the owner only.
                file.setReadable(false, false);
                file.setReadable(true, true);
            }
            catch (IOException e)
            {
                throw new EncryptionKeyException("Unable to write key file '" + file + "': " + e.getMessage(), e);
            }
        }
    }

    /**
     * Deletes the keys with the given ids.
     *
     * @param keyIds ids of the keys to delete
     * @return the ids of the keys that were deleted
     */
    public synchronized Collection<String> removeKeys(Set<String> keyIds)
    {
        List<String> removed = new ArrayList<String>();
        for (String keyId : keyIds)
        {
            File file = getKeyFile(keyId);
            // delete also returns false for an id without a file, so unknown ids are logged and
            // left out of the result.
            if (file.delete())
            {
                removed.add(keyId);
            }
            else
            {
                Logger.log(LogScope.WARN, "core.security", this, "Could not delete key file '" + file + "'.");
            }
        }
        return removed;
    }

    /**
     * Returns the date the key with the given id was stored.
     *
     * @param keyId the key id
     * @return the creation date
     * @throws EncryptionKeyException if there is no such key
     */
    public Date getCreationDate(String keyId)
    {
        File file = getKeyFile(keyId);
        if (!file.isFile())
        {
            throw new EncryptionKeyException("No key with id '" + keyId + "' in key storage.");
        }
        // lastModified changes on every write, so saving a key again under the same id resets its
        // date.
        return new Date(file.lastModified());
    }

    private File getKeyFile(String keyId)
    {
        // The key id is used verbatim as the file name.
        return new File(directory, keyId + KEY_FILE_SUFFIX);
    }

    private Key readKey(File file)
    {
        try
        {
            // trim drops a trailing line break, for example one added when the file is edited by
            // hand.
            String content = new String(Files.readAllBytes(file.toPath()), StandardCharsets.US_ASCII).trim();
            int colon = content.indexOf(':');
            // Rejects both a missing colon (-1) and an empty algorithm name (0).
            if (colon <= 0)
            {
                throw new EncryptionKeyException("Malformed key file '" + file + "'.");
            }
            return new SecretKeySpec(Base64.getDecoder().decode(content.substring(colon + 1)), content.substring(0, colon));
        }
        catch (IOException | IllegalArgumentException e)
        {
            throw new EncryptionKeyException("Unable to read key file '" + file + "': " + e.getMessage(), e);
        }
    }
}
