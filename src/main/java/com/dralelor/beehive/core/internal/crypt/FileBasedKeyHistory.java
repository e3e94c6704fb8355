/*
 * Keeps a history of key ids in a text file, one KeyIdImpl string per line, and mirrors it in an
 * in-memory map keyed by id. Reads are served from the map, which is reloaded when the file's
 * modification time has changed or the last load read no keys. Lookups that miss reload once
 * before failing. Adding a key writes the whole history plus the new entry back to the file, then
 * updates memory. File reads and writes hold a static resource lock, and a file that has
 * disappeared is rewritten from memory.
 */
package com.dralelor.beehive.core.internal.crypt;

import com.dralelor.beehive.core.capi.crypt.KeyId;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.internal.resource.NamedResources;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;

public class FileBasedKeyHistory implements KeyHistory {

    /**
     * Keeps the order in which entries appear in the file; each load swaps in a new map instead of
     * editing this one.
     */
    private Map<String, KeyId> keyIds;
    /**
     * Holds serial-to-id lookups already resolved; it is only touched inside synchronized methods
     * and is cleared on each load, so it never outlives the map it was built from.
     */
    private Map<Integer, String> serial2IdentifierCache;
    /**
     * Static, so every instance in the process, test instances included, acquires the same lock
     * around file access.
     */
    private static final SimpleResourceLock resourceLock = new SimpleResourceLock(NamedResources.CREDIT_CARD_ENCRYPTION_KEYHISTORY, "Key History");

    private File historyFile;

    /**
     * Set at the start of each load and cleared only once a load reads at least one key, so an
     * empty, unreadable or missing file is re-read on every later check whatever its timestamp.
     */
    private boolean readErrorOccured = false;

    private static KeyHistory instance = null;

    /**
     * Computed lazily by getNewestKeyId and reset to null by each load.
     */
    private volatile KeyId newestKeyId;
    /**
     * File modification time taken during the last load, compared by loadIfModified.
     */
    private volatile long lastModified;

    /**
     * The file must already exist; a read failure during the initial load propagates out of the
     * constructor.
     */
    private FileBasedKeyHistory(File file) {
        this.historyFile = file;
        if (!file.exists()) {
            throw new IllegalArgumentException("Key history file does not exist: " + file);
        }
        keyIds = Collections.synchronizedMap(new LinkedHashMap<String, KeyId>());
        serial2IdentifierCache = new HashMap<>();
        load();
    }

    /**
     * Returns the first instance ever created; later calls get that instance whatever file they
     * pass.
     */
    public static KeyHistory getInstance(File historyFile) {
        if (instance == null) {
            instance = new FileBasedKeyHistory(historyFile);
        }
        return instance;
    }

    /**
     * Bypasses the shared instance and gives a fresh history over the given file, though it still
     * uses the static lock.
     */
    public static KeyHistory createNewTestInstance(File historyFile) {
        return new FileBasedKeyHistory(historyFile);
    }

    /**
     * Throws IllegalArgumentException from getKeyId when the id is unknown even after a reload.
     */
    public int getSerialNr(String id) {
        return getKeyId(id).getSerialNumber();
    }

    /**
     * A hit is answered from memory; only a miss triggers a reload check before the second lookup.
     */
    @Override public boolean containsKeyId(String keyIdentifier) {
        if (!keyIds.containsKey(keyIdentifier)) {
            loadIfModified();
        }
        return keyIds.containsKey(keyIdentifier);
    }

    public String getKeyIdentifier(int serialNr) {
        return getKeyIdentifier(serialNr, true);
    }

    /**
     * Looks in the cache first, then scans the map and caches any hit. On a miss it reloads if the
     * file changed and retries once with refresh off, so the recursion stops at depth two. The
     * retry runs even when nothing was reloaded, and then throws IllegalArgumentException.
     */
    private synchronized String getKeyIdentifier(int serialNr, boolean tryWithRefreshIfNoFound) {
        if (serial2IdentifierCache.containsKey(serialNr)) {
            return serial2IdentifierCache.get(serialNr);
        }

        Iterator<KeyId> iter = keyIds.values().iterator();
        while(iter.hasNext()) {
            KeyId keyId = iter.next();
            if (keyId.getSerialNumber() == serialNr) {
                serial2IdentifierCache.put(serialNr, keyId.getId());
                return keyId.getId();
            }
        }
        if (tryWithRefreshIfNoFound) {
            loadIfModified();
            return getKeyIdentifier(serialNr, false);
        } else {
            throw new IllegalArgumentException("No such history entry for serial number: " + serialNr);
        }
    }

    /**
     * Returns 0 for an empty history, and also when every serial is zero or negative.
     */
    public int getMaxSerialNr() {
        loadIfModified();
        int maxSerialNr = 0;
        for (KeyId kid : keyIds.values()) {
            int serial = kid.getSerialNumber();
            if (serial > maxSerialNr) {
                maxSerialNr = serial;
            }
        }

        return maxSerialNr;
    }

    public synchronized void addKeyId(KeyId newKey) {
        loadIfModified();
        String newKeyID = newKey.getId();
        // Duplicates are checked after the reload, so an id written to the file since the last
        // load is caught as well.
        if (keyIds.containsKey(newKeyID)) {
            throw new EncryptionKeyException("Key with ID: " + newKeyID + " already exists in key history");
        }
        //Add new Entry and save
        Map<String, KeyId> listWithNewKey = new LinkedHashMap<String, KeyId>();
        listWithNewKey.putAll(keyIds);
        listWithNewKey.put(newKeyID, newKey);
        // Saving before the in-memory put means a failed save, which throws, leaves memory as it
        // was.
        saveToFile(listWithNewKey);

        //Add the new list into memory
        keyIds.put(newKeyID, newKey);
        // If the write moved the file's timestamp, memory is replaced by what was read back and
        // both caches are reset.
        loadIfModified();  //Load again from file
    }

    /**
     * Returns a new list sorted by ascending serial number; the map itself stays in file order.
     */
    public List<KeyId> getKeyIds() {
        loadIfModified();
        List<KeyId> list = new LinkedList<>(keyIds.values());
        Collections.sort(list, new SerialNumberBasedKeyIdComparator());
        return list;
    }

    /**
     * Reloads only on a miss, and throws IllegalArgumentException if the id is still absent.
     */
    public KeyId getKeyId(String keyIdentifier) {
        if(!keyIds.containsKey(keyIdentifier)) {
            loadIfModified();
            if (!keyIds.containsKey(keyIdentifier)) {
                throw new IllegalArgumentException("No such history entry: " + keyIdentifier);
            }
        }
        return keyIds.get(keyIdentifier);
    }

    /**
     * Picks the entry with the latest creation date; with equal dates the one earlier in file
     * order wins, because the comparison is strict. Returns null for an empty history. It reads
     * the map without a reload check, and the cached result lasts until the next load resets it.
     */
    public KeyId getNewestKeyId() {
        if (this.newestKeyId == null) {
            KeyId foundNewestKey = null;
            for (KeyId key: keyIds.values()) {
                if (foundNewestKey == null || key.getCreationDate().after(foundNewestKey.getCreationDate())) {
                    foundNewestKey = key;
                }
            }
            this.newestKeyId = foundNewestKey;
        }
        return newestKeyId;
    }

    /**
     * Returns true only when the file was actually reloaded without error.
     */
    public boolean refresh() {
        return loadIfModified();
    }

    @Override
    public synchronized void setActiveKeyId(KeyId newKeyId) {
        addKeyId(newKeyId);
    }

    /**
     * Reloads when the file timestamp differs from the one seen at the last load, or when that
     * load read no keys. A load failure is logged and the current map kept, and the method returns
     * false, as it does when nothing needed loading.
     */
    private synchronized boolean loadIfModified() {
        if (lastModified != historyFile.lastModified() || readErrorOccured) {
            try {
                load();
                return true;
            } catch(RuntimeException e) {
                // best we do in this case is keep the existing keys as 'the best known state'
                Logger.log(LogScope.ERROR, "core.security", this, "Could not load key ids from file based key store.", e);
            }
        }
        return false;
    }

    /**
     * Reads every line into a fresh map and counts lines KeyIdImpl cannot parse, then swaps the
     * map in and clears both caches. The swap is skipped when an exception leaves the method.
     */
    protected synchronized void load() {
        Map<String, KeyId> newHistory = Collections.synchronizedMap(new LinkedHashMap<String, KeyId>());
        setLock();
        InputStream is = null;
        BufferedReader reader = null;
        readErrorOccured = true;
        int errorLineCount = 0;
        int keyIdsReadCount = 0;
        try {
            String line;
            lastModified = historyFile.lastModified();
            is = new FileInputStream(historyFile);
            reader = new BufferedReader(new InputStreamReader(is));
            while((line = reader.readLine()) != null) {
                KeyIdImpl keyId = KeyIdImpl.createKeyIdFromString(line);
                // Null means the line was malformed, so it is skipped and counted.
                if (keyId != null) {
                    // A repeated id in the file keeps its first position but takes the later
                    // line's value.
                    newHistory.put(keyId.getId(), keyId);
                    keyIdsReadCount++;
                } else {
                    errorLineCount++;
                }
            }
        } catch (FileNotFoundException e) {
            // Also reached when the file exists but cannot be opened, in which case only the
            // in-memory keys are kept. When the file is gone and memory holds keys, the file is
            // rewritten from memory.
            if (!historyFile.exists() && keyIds.size()>0) { //If the file is gone and we have history in memory
                try {
                    //try to recover
                    saveToFile(keyIds);
                } catch (EncryptionKeyException encryptionKeyException) {
                    // Memory is the only copy left, so it is dumped to the security log before
                    // giving up.
                    logEmergencyDump();
                    throw new EncryptionKeyException("History file (" +
                            historyFile + ") disappeared (" +
                            e.getMessage() + ") and can't be recovered: " +
                            encryptionKeyException.getMessage() +
                            ", see security log for history dump!", encryptionKeyException);
                }
            }
            // The in-memory keys carry over as the new map, and since no key was read here the
            // next check loads again.
            newHistory.putAll(keyIds);
        } catch (IOException e) {
            throw new EncryptionKeyException("Error reading key history file (" +
                    historyFile + "): " + e.getMessage(), e);
        } finally {
            // Closing the reader closes the wrapped stream; the lock is released even when reading
            // throws.
            IOUtils.closeQuietly(reader);
            releaseLock();
        }
        String msg = "Key history loaded with ";
        if (errorLineCount > 0) {
            Logger.log(LogScope.WARN, "core.security", this, msg + errorLineCount + " erroneous entries (ignored)" +
                    " and " + keyIdsReadCount + " key ids read.");
        } else {
            Logger.log(LogScope.DEBUG, "core.security", this, msg + keyIdsReadCount + " correct key ids.");
        }
        if (keyIdsReadCount > 0) {
            //until at least one key id has been read, the next check reloads the file
            readErrorOccured = false;
        }
        serial2IdentifierCache.clear();
        keyIds = newHistory;
        newestKeyId = null;
    }

    /**
     * Truncates the file and rewrites it from the given map, one entry per line in the map's
     * iteration order, under the shared lock.
     */
    private synchronized void saveToFile(Map<String, KeyId> keysToSave) {
        setLock();
        // If creation fails, the PrintWriter below still tries to open the file and reports the
        // failure as FileNotFoundException.
        createFileIfNecessary(historyFile);
        PrintWriter writer = null;
        try {
            writer = new PrintWriter(historyFile);
            for (String id: keysToSave.keySet()) {
                KeyId keyId = keysToSave.get(id);
                writer.println(keyId);
                writer.flush();
            }
            // PrintWriter does not throw on write errors, so checkError is the only sign that a
            // line was not written.
            if (writer.checkError()) {
                throw new EncryptionKeyException("Error writing history file (" + historyFile + ")");
            }
        } catch (FileNotFoundException e) {
            throw new EncryptionKeyException("Could not open history file (" +
                    historyFile + ") for writing: " + e.getMessage(), e);
        } finally {
            IOUtils.closeQuietly(writer);
            releaseLock();
        }
    }

    /**
     * Creates missing parent directories and then the file; failures are only logged at debug
     * level.
     */
    private void createFileIfNecessary(File file) {
        //This may bomb on concurrent 'create'. It's not big matter, as in read we check if it exists.
        try {
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
        } catch (IOException e) {
            //we do a best effort, no need to log warn
            Logger.log(LogScope.DEBUG, "core.security", this, "Unable to crate file: " + file, e);
        }
    }

    /**
     * Builds one text block of every in-memory entry between start and end markers and logs it at
     * security scope.
     */
    private void logEmergencyDump() {
        String historyBuffer = "----- Key History START -----\n";
            for (String id : keyIds.keySet()) {
                historyBuffer += keyIds.get(id) + "\n" ;
            }
            historyBuffer += "----- Key History END -----\n";
        Logger.log(LogScope.SECURITY,
                "core.security", this,
                "Recovery of history file failed," +
                " dumping memory snapshot:\n" + historyBuffer);
    }

    /**
     * Orders by ascending serial; comparing instead of subtracting keeps extreme serials from
     * overflowing.
     */
    private class SerialNumberBasedKeyIdComparator implements Comparator<com.dralelor.beehive.core.capi.crypt.KeyId> {
        public int compare(KeyId o1, KeyId o2) {
            if (o1.getSerialNumber() < o2.getSerialNumber()) {
                return -1;
            } else if (o1.getSerialNumber() > o2.getSerialNumber()) {
                return 1;
            }
            return 0;
        }
    }

    /**
     * load and saveToFile call this before their try blocks and release the lock in their finally
     * blocks.
     */
    private void setLock() {
        resourceLock.acquireLock();
    }

    private void releaseLock(){
        resourceLock.releaseLock();
    }
}
