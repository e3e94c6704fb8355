package com.dralelor.beehive.core.internal.crypt;

import com.dralelor.beehive.core.capi.crypt.KeyId;
import com.dralelor.beehive.core.capi.event.EventMgr;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.internal.log.Util;
import com.dralelor.beehive.core.internal.resource.NamedResources;

import java.io.File;
import java.io.IOException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGenerator;

/**
 * The KeyMgr creates, validates and caches the keys used on a peer for creditcard encryption. On the file system, all
 * keys are collected in a single KeyStore. There is may be only one active key at a given time. Older keys a normally
 * preserved in order to decrypt not yet upgraded encrypted credit card data. More details are in {@link KeyId}.
 *
 * @see KeyId
 */
class KeyMgr
{
    /**
     * Log name event for key generation.
     */
    private static final String LOG_EVENT_PCI = "KEYGEN";

    /** Algorithm to be used for regular key generation **/
    protected static final String DEFAULT_ALGORITHM = "AES";

    /** Length of keys to be generated with the DEFAULT_ALGORITHM **/
    protected static final int DEFAULT_KEY_LENGTH = 256;

    private static final SimpleResourceLock resourceLock =
            new SimpleResourceLock( NamedResources.CREDIT_CARD_ENCRYPTION_KEYMGR,
                                    "Key Manager" );

    /** encoded key container */
    private final KeyStorage keyStorage;

    /** key id history container */
    private final KeyHistory keyHistory;

    /** Map between keyId and key, all keys read from the keystore are cached here. */
    private final Map<String, Key> keyIdsToKeyMap;

    private KeyId validatedActiveKey;

    private static KeyMgr instance;

    /** Get access to the key manager singleton */
    protected static KeyMgr getInstance()
    {
        if( instance == null )
        {
            throw new IllegalStateException( "KeyMgr not inititialized!" );
        }
        return instance;
    }


    /**
     * Initialize KeyMgr.
     *
     * @param keyStore File object that holds keys
     * @param keyIdHistory File object that holds KeyId history
     */
    protected synchronized static void initialize( final File keyStore, final File keyIdHistory )
    {
        if( instance != null )
        {
            Logger.log( LogScope.WARN, "core.security", instance, "Double creation of KeyMgr!" );
        }
        instance = new KeyMgr( keyStore, keyIdHistory );
    }


    /**
     * serial number of the currently active key.
     *
     * @return 0 if there is no active key, else the serial number.
     */
    protected int getActiveKeySerial()
    {
        final KeyId newestKeyId = keyHistory.getNewestKeyId();

        // if keyhistory is empty, newestKeyId will be null
        return ( newestKeyId != null ? getValidatedActiveKeySerial( newestKeyId ) : 0 );
    }


    /**
     * Refreshes the key history and returns the serial number of the currently active key.
     *
     * @return the serial number of the currently active key
     * @see #getActiveKeySerial()
     */
    protected int refreshAndGetActiveKeySerial()
    {
        keyHistory.refresh();
        return getActiveKeySerial();
    }


    /**
     * Does the key checking and the caching.
     *
     * @param newestKey the newest key
     * @return the validated serial of the key
     */
    private synchronized int getValidatedActiveKeySerial( final KeyId newestKey )
    {
        if( validatedActiveKey == null || !validatedActiveKey.getId().equals( newestKey.getId() ) )
        {
            loadEncryptionKeys();
            final Key key = keyIdsToKeyMap.get( newestKey.getId() );
            if( key == null )
            {
                throw new EncryptionKeyException( "Key for serial: " + newestKey.getSerialNumber()
                                + " not found in key storage" );
            }
            validatedActiveKey = newestKey;
        }

        return validatedActiveKey.getSerialNumber();
    }


    /**
     * Get the key for the given key serial number
     * If no key could be found, null will be returned.
     *
     * @param serial key serial
     * @return corresponding key
     */
    protected synchronized Key getKey( final int serial )
    {
        if( keyIdsToKeyMap == null )
        {
            loadEncryptionKeys();
        }

        final String keyIdentifier = getKeyIdentifier( serial );

        if( keyIdentifier == null )
        {
            Logger.log( LogScope.WARN, "core.security", this,
                        "NO key identifier found for key id: " + serial + ", returning null." );
            return null;
        }

        Key retKey = keyIdsToKeyMap.get( keyIdentifier );
        if( retKey != null )
        {
            return retKey;
        }

        try
        {
            loadEncryptionKeys();
        }
        catch( final Exception e )
        {
            Logger.log( LogScope.ERROR,
                        "core.security",
                        this,
                        "Unable to load credit  card encryption key from file (key id: " + serial + ").", e );
        }

        retKey = keyIdsToKeyMap.get( keyIdentifier );

        return retKey;
    }


    /**
     * Get the KeyId related to the key with this serial number.
     *
     * @param serial the serial number of the key
     * @return the KeyId or null if no keyId can be found
     */
    protected synchronized KeyId getKeyId( final int serial )
    {
        if( keyIdsToKeyMap == null )
        {
            loadEncryptionKeys();
        }

        final String keyIdentifier = getKeyIdentifier( serial );

        if( keyIdentifier == null )
        {
            Logger.log( LogScope.WARN, "core.security", this,
                        "NO key identifier found for key serial: " + serial + ", returning null." );
            return null;
        }

        return keyHistory.getKeyId( keyIdentifier );
    }


    /**
     * Remove all currently loaded keys which are not the active key nor in the given set of serials to keep.
     *
     * @param serialsToKeep serial numbers of keys which shall not be removed
     * @return set of key identifiers which has been deleted
     */
    protected Collection<String> removeAllOtherKeys( final Set<Integer> serialsToKeep )
    {
        final Collection<String> removedKeyIDs = new HashSet<String>();
        loadEncryptionKeys();
        if( serialsToKeep == null )
        {
            return removedKeyIDs;
        }

        getLock();
        try
        {

            // get serial number of active key
            int activeKeySerial = getActiveKeySerial();

            // collect all key identifiers which shall be deleted
            final Set<String> keyIdsToDelete = new HashSet<String>();
            loadEncryptionKeys();
            for( String keyId : keyIdsToKeyMap.keySet() )
            {
                final Integer serial = keyHistory.getSerialNr( keyId );
                if( serial.equals( activeKeySerial ) || serialsToKeep.contains( serial ) )
                {
                    // skip active key and keys to keep
                    continue;
                }
                else
                {
                    keyIdsToDelete.add( keyId );
                }
            }

            // delete all keys ids from storage
            for( String removedKeyId : keyStorage.removeKeys( keyIdsToDelete ) )
            {
                removedKeyIDs.add( removedKeyId );
                keyIdsToKeyMap.remove( removedKeyId );
            }

            return removedKeyIDs;
        }
        finally
        {
            releaseLock();
        }
    }


    /**
     * Remove all currently loaded keys which are not the active key but in the given set of serials to delete.
     *
     * @param serialsToDelete serial numbers of keys which shall be removed
     * @return set of key identifiers which has been deleted
     */
    protected Collection<String> removeKeys( final Set<Integer> serialsToDelete )
    {
        final Collection<String> removedKeyIDs = new HashSet<String>();
        loadEncryptionKeys();
        if( serialsToDelete == null )
        {
            return removedKeyIDs;
        }

        getLock();
        try
        {
            // get serial number of active key
            int activeKeySerial = getActiveKeySerial();

            // collect all key identifiers which shall be deleted
            final Set<String> keyIdsToRemove = new HashSet<String>();
            for( String keyId : keyIdsToKeyMap.keySet() )
            {
                final Integer serial = keyHistory.getSerialNr( keyId );
                if( serial.equals( activeKeySerial ) )
                {
                    // skip active key, if set to delete
                    continue;
                }
                else if( serialsToDelete.contains( serial ) )
                {
                    // mark key with given serial number to be deleted
                    keyIdsToRemove.add( keyId );
                }
            }

            // delete all keys ids from storage
            for( String removedKeyId : keyStorage.removeKeys( keyIdsToRemove ) )
            {
                removedKeyIDs.add( removedKeyId );
                keyIdsToKeyMap.remove( removedKeyId );
            }

            return removedKeyIDs;
        }
        finally
        {
            releaseLock();
        }
    }


    /**
     * Generates and Activates a new default key.
     */
    protected synchronized void generateAndActivateNewKey()
    {
        final long logId = System.currentTimeMillis();
        Util.logSecurity( LOG_EVENT_PCI, "Starting credit card key generation. (" + logId + ")" );
        getLock();
        try
        {
            // Prepare new key
            final KeyIdImpl.RawKeySpec keySpec = createNewRawKeySpec();
            final Key newKey = generateKey( keySpec );
            final String newId = keySpec.toString();
            Util.logSecurity( LOG_EVENT_PCI, "New credit card key generated, key id: " + newId + ". (" + logId + ")" );

            // refresh key caches
            loadEncryptionKeysIfPossible();

            // add new key to storage
            Map<String, Key> newKeyMap = new HashMap<String, Key>();
            newKeyMap.put( newId, newKey );
            keyStorage.saveCreditCardEncryptionKeys( newKeyMap );

            // activate the new key
            final KeyId keyId = new KeyIdImpl( keySpec, keyStorage.getCreationDate( newId ), getNewSerial( keyHistory ) );
            final KeyId oldActiveKeyId = keyHistory.getNewestKeyId();
            keyHistory.setActiveKeyId( keyId );

            // add key to cache
            keyIdsToKeyMap.putAll( newKeyMap );

            if( oldActiveKeyId != null )
            {
                // we have just switched the active key. Fire an event to tell the cluster!
                final EventMgr eventMgr = (EventMgr)NamingMgr.getInstance().lookupManager( "EventMgr" );
                try
                {
                    final ActiveKeyChangeEvent event = new ActiveKeyChangeEvent( keyId.getSerialNumber() );
                    eventMgr.distributeEvent( event, "creditCardReencryption" );
                }
                catch( IOException ex )
                {
                    Logger.log( LogScope.ERROR, "core", this, "core.Exception", ex );
                }
            }

            Util.logSecurity( LOG_EVENT_PCI, "New credit card key activated, serial: " + keyId.getSerialNumber()
                            + ". (" + logId + ")" );
        }
        finally
        {
            releaseLock();
        }
    }


    /**
     * @return string representation of a key to serial. May be used for quick checks, if key has changed
     */
    String getKeyIdentifier( final int serial )
    {
        return keyHistory.getKeyIdentifier( serial );
    }


    /**
     * Returns a list of keys serial from the currently loaded keys.
     *
     * @return a list of keys serial from the currently loaded keys
     */
    Set<Integer> getSerials()
    {
        if( keyIdsToKeyMap == null )
        {
            loadEncryptionKeys();
        }

        // sort keys by serial numbers in DESCENDING order
        final Set<Integer> result = new TreeSet<Integer>( new Comparator<Integer>()
        {
            public int compare( final Integer serial1, final Integer serial2 )
            {
                return serial2 - serial1;
            }
        } );

        // add serial for each key id in cache
        if( keyIdsToKeyMap != null )
        {
            for( String keyIdentifier : keyIdsToKeyMap.keySet() )
            {
                result.add( keyHistory.getSerialNr( keyIdentifier ) );
            }
        }

        // return sorted set containing all serial
        return result;

    }


    /**
     * Returns a set of key which are KNOWN to the current peer, i.e., which exist on the file system and for which we
     * know the keyId including serial and creation date. May differ among different peers! Use {@link KeyId#equals(KeyId)}
     * to compare keys across different peers!
     *
     * @return the set of keys of the current peer
     * @see KeyId#equals(KeyId)
     */
    Set<KeyId> getKeyIds()
    {
        final Set<KeyId> setOfCurrentKeyIds = new LinkedHashSet<KeyId>();
        for( Integer serialNr : getSerials() )
        {
            final KeyId keyId = getKeyId( serialNr );
            if( keyId != null )
            {
                setOfCurrentKeyIds.add( keyId );
            }
        }

        return setOfCurrentKeyIds;
    }

    /**
     * Exception that is thrown, when the KeyManager cannot acquire the lock.
     */
    public class LockException extends RuntimeException
    {
        private static final long serialVersionUID = 20060802001L;

        public LockException()
        {
            super( "Could not acquire key manager lock." );
        }
    }

    /**
     * Creates a new unique key spec.
     *
     * @return the new key spec-
     */
    private KeyIdImpl.RawKeySpec createNewRawKeySpec()
    {
        KeyIdImpl.RawKeySpec newUniqueKeySpec = null;
        while( newUniqueKeySpec == null || keyIdsToKeyMap.containsKey( newUniqueKeySpec.toString() ) )
        {
            newUniqueKeySpec = new KeyIdImpl.RawKeySpec( DEFAULT_ALGORITHM, DEFAULT_KEY_LENGTH );
        }

        return newUniqueKeySpec;
    }


    /**
     * Generate a crypto key for the given key spec.
     */
    private Key generateKey( final KeyIdImpl.RawKeySpec spec )
    {
        try
        {
            final KeyGenerator generator = KeyGenerator.getInstance( spec.getAlgorithm() );
            generator.init( spec.getKeyLength() );
            return generator.generateKey();
        }
        catch( final NoSuchAlgorithmException e )
        {
            throw new EncryptionKeyException( "Could not generate key for id " + spec + ": " + e, e );
        }
    }


    /**
     * Loads all keys into the cache which are found on the filesystem and which are known to the current peer.
     */
    private void loadEncryptionKeys()
    {
        // read all keys from file
        final Map<String, Key> keysOnFilesystem = keyStorage.loadCreditCardEncryptionKeys();

        // load keyids and add corresponding key found on filesystem to keyIdsToKeyMap
        keyHistory.refresh();
        for( KeyId knownKeyId : keyHistory.getKeyIds() )
        {
            // get key matching this id
            final Key foundKey = keysOnFilesystem.get( knownKeyId.getId() );
            if( foundKey != null )
            {
                keyIdsToKeyMap.put( knownKeyId.getId(), foundKey );
            }
        }

    }


    /**
     * Loads all keys which are found on the filesystem and which are known to the current peer, ignoring failures.
     */
    private void loadEncryptionKeysIfPossible()
    {
        try
        {
            loadEncryptionKeys();
        }
        catch( final Exception e )
        {
            // loading fails if no credit card encryption keys are available yet
            Logger.log( LogScope.DEBUG, "core.security", this, "Could not load credit card encryption keys.", e );
        }
    }


    /**
     * Returns a new serial number.
     */
    private static int getNewSerial( KeyHistory kh )
    {
        int base = kh.getMaxSerialNr();

        if( base == 0 )
        {
            // just started. We'll start with a random ID base.
            final int prefix = new Random( System.currentTimeMillis() ).nextInt( 10000 );
            base = prefix * 10;
        }

        return base + 1;
    }


    /**
     * Removes singleton instance of KeyMgr; not supported.
     */
    @SuppressWarnings("deprecation")
    private static void removeInstance()
    {
        instance = null;
        throw new UnsupportedOperationException( "This method is not supported." );
    }


    /**
     * Constructor
     *
     * @param keyStoreDir File object that holds keys
     * @param keyHistoryFile File object that holds KeyId history
     */
    private KeyMgr( final File keyStoreDir, final File keyHistoryFile )
    {
        this.keyStorage = KeyStorage.getInstance( keyStoreDir );
        if( !keyHistoryFile.exists() )
        {
            try
            {
                Logger.log( LogScope.DEBUG, "core.security", this, "Creating new key history ('" + keyHistoryFile
                                + "')." );
                keyHistoryFile.createNewFile();
            }
            catch( IOException e )
            {
                throw new EncryptionKeyException( "Unable to create key history file '" + keyHistoryFile + "': "
                                + e.getMessage(), e );
            }
        }

        this.keyHistory = FileBasedKeyHistory.getInstance( keyHistoryFile );
        this.keyIdsToKeyMap = new ConcurrentHashMap<String, Key>();
        this.validatedActiveKey = null;

        if( getActiveKeySerial() == 0 )
        {
            // there is no active key, yet, generate one
            generateAndActivateNewKey();
        }

        // Now initialize the key maps if possible
        loadEncryptionKeysIfPossible();
    }


    /**
     * Release the lock on the keymgr.
     */
    private void releaseLock()
    {
        resourceLock.releaseLock();
    }


    /**
     * Get a lock on the keymgr.
     */
    private void getLock()
    {
        resourceLock.acquireLock();
    }
}
