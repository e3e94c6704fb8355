/*
 * Encrypts and decrypts strings with serial-numbered keys held by KeyMgr, and separately with
 * per-attribute AES keys for password export and import. Call initialize on the singleton before
 * any method that delegates to keyMgr, because keyMgr stays null until then. Key-based encryption
 * appends a random salt after a '|' separator, ciphers the bytes and Base64-encodes them;
 * decryption reverses these steps and strips the salt. Registered EncryptedObjectDAOs are queried
 * together to report which key serials stored data still uses. Events on the reencryption channel
 * make the instance wait until KeyMgr sees the newly activated key.
 */
package com.dralelor.beehive.core.internal.crypt;

import com.dralelor.beehive.core.capi.common.ManagerImpl;
import com.dralelor.beehive.core.capi.common.NullArgumentException;
import com.dralelor.beehive.core.capi.crypt.EncryptedObjectDAO;
import com.dralelor.beehive.core.capi.crypt.EncryptionException;
import com.dralelor.beehive.core.capi.crypt.EncryptionMgr;
import com.dralelor.beehive.core.capi.crypt.KeyId;
import com.dralelor.beehive.core.capi.domain.LegacyUtils;
import com.dralelor.beehive.core.capi.domain.meta.ObjectAttributeDefinition;
import com.dralelor.beehive.core.capi.domain.meta.ObjectTypeDefinition;
import com.dralelor.beehive.core.capi.environment.PropertyMgr;
import com.dralelor.beehive.core.capi.event.EventHandler;
import com.dralelor.beehive.core.capi.file.FileUtils;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.search.QueryException;
import com.dralelor.beehive.core.capi.util.RandomHelper;
import com.dralelor.beehive.core.capi.util.UUIDMgr;
import com.dralelor.beehive.core.internal.environment.ServerEnvironment;
import com.dralelor.beehive.core.internal.event.EventMgrImpl;
import com.dralelor.beehive.foundation.util.Base64;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;

/**
 * EncryptionMgrImpl.
 * 
 * Manages encryption keys and encrypts/decrypts data with them.
 * 
 */
public class EncryptionMgrImpl extends ManagerImpl implements
		EncryptionMgr, EventHandler
{
    /**
     * Subdirectory of the shared data directory that initialize passes to KeyMgr as the key store.
     */
    public static final String KEYSTORE_SUBDIR = ".epoc";
    /**
     * Name of the key history file inside KEYSTORE_SUBDIR; initialize creates it empty when it is
     * absent.
     */
    public static final String KEYHISTORY_NAME = ".map.dat";

    /**
     * Channel the constructor subscribes to, and the only channel handleEvent acts on.
     */
    public static final String REENCRYPT_SCOPE_CHANNEL = "creditCardReencryption";

    private static EncryptionMgr instance;

    private static final char SALT_SEPARATOR = '|';
    /**
     * Number of failed lookups of one missing key after which decryptWithKey stops logging at WARN
     * or ERROR and logs at DEBUG instead.
     */
    private static final int MAX_ERROR_LOG_MESSAGES_FOR_MISSING_KEY = 10;
    
    private KeyMgr keyMgr;
    /**
     * Months added to the active key's creation date in getNextKeyRotationDate; zero or less means
     * no date is returned.
     */
    private int encryptionKeyRenewalPeriod;
    /**
     * Counts, per key serial, how often decryptWithKey found no key; the entry is removed as soon
     * as that key is found again.
     */
    private final Map<Integer, Integer> missingKeys = new ConcurrentHashMap<Integer, Integer>();

    /**
     * Keys are held weakly, so a DAO drops out of the registry once nothing else references it;
     * only the keys are read, so the map serves as a set.
     */
    private final Map<EncryptedObjectDAO, Object> encryptedObjectDAOs = new WeakHashMap<EncryptedObjectDAO, Object>();

	private EncryptionMgrImpl()
	{
        // Registration happens during construction, so the instance receives reencryption events
        // from the first getInstance call, possibly before initialize has set keyMgr.
        EventMgrImpl.getInstance().registerEventHandler(this, REENCRYPT_SCOPE_CHANNEL);
        try
        {
            // The property is read as a string with default "12"; an unparseable value such as
            // "abc" falls back to 12 months below.
            encryptionKeyRenewalPeriod = Integer.valueOf(PropertyMgr.getInstance().getProperty("dralelor.encryption.pi.KeyRenewalPeriod", "12"));
        }
        catch(NumberFormatException nfe)
        {
            encryptionKeyRenewalPeriod = 12;
        }
	}

	/**
	 * Lazily creates the single instance; synchronization ensures only one instance is constructed
	 * and registered as an event handler.
	 */
	public static synchronized EncryptionMgr getInstance()
	{
		if (instance == null)
		{
			instance = new EncryptionMgrImpl();
		}
		return instance;
	}
	
    /* (non-Javadoc)
     * @see com.dralelor.beehive.core.capi.crypt.EncryptionMgr#registerEncryptedObjectDAO(com.dralelor.beehive.core.capi.crypt.EncryptedObjectDAO)
     */
    @Override
    public void registerEncryptedObjectDAO(EncryptedObjectDAO encryptedObjectDAO)
    {
        // Registering the same DAO again only replaces its value, so a DAO is never counted twice
        // by the aggregate queries.
        encryptedObjectDAOs.put(encryptedObjectDAO, encryptedObjectDAO.toString());
    }
    /* (non-Javadoc)
     * @see com.dralelor.beehive.core.capi.crypt.EncryptionMgr#getRegisteredEncryptedObjectDAOs()
     */
    @Override
    public Collection<EncryptedObjectDAO> getRegisteredEncryptedObjectDAOs()
    {
        // Returns a snapshot copy, so callers iterating it are unaffected by later registrations
        // or by entries the weak map drops.
        return new HashSet<EncryptedObjectDAO>(encryptedObjectDAOs.keySet());
    }
    
    /* (non-Javadoc)
     * @see com.dralelor.beehive.core.capi.crypt.EncryptionMgr#getActiveKeySerialNr()
     */
    @Override
    public int getActiveKeySerialNr()
    {
        return keyMgr.getActiveKeySerial();
    }

    /* (non-Javadoc)
     * @see com.dralelor.beehive.core.capi.crypt.EncryptionMgr#activateNewKey()
     */
    @Override
    public void activateNewKey()
    {
        keyMgr.generateAndActivateNewKey();
    }

    /* (non-Javadoc)
     * @see com.dralelor.beehive.core.capi.crypt.EncryptionMgr#removeAllOtherKeys(java.util.Set)
     */
    @Override
    public Collection<String> removeAllOtherKeys(Set<Integer> serialsOfKeysToKeep)
    {
        // A null set is logged and answered with an empty collection instead of an exception.
        if(serialsOfKeysToKeep == null)
        {
            Logger.log(LogScope.ERROR, "core.security", this, "deleteAllOtherKeys: serialsOfKeysToKeep can't be null.");
            return new HashSet<String>();
        }
        
        // The active serial is added to the caller's own set, so the active key is always kept and
        // the caller sees its set changed.
        serialsOfKeysToKeep.add(getActiveKeySerialNr());
        return keyMgr.removeAllOtherKeys(serialsOfKeysToKeep);
    }

    /* (non-Javadoc)
     * @see com.dralelor.beehive.core.capi.crypt.EncryptionMgr#removeKeys(java.util.Set)
     */
    @Override
    public Collection<String> removeKeys(Set<Integer> serialsOfKeysToRemove)
    {
        return keyMgr.removeKeys(serialsOfKeysToRemove);
    }
    
    /*
     * (non-Javadoc)
     * @see com.dralelor.beehive.core.capi.crypt.EncryptionMgr#encryptString(com.dralelor.beehive.core.capi.crypt.EncryptionMgr.PkiEncryptionMethod, java.lang.String, java.lang.String)
     */
    @Override
    public String encryptString(PkiEncryptionMethod method, String plainText, String publicKey)
    {
        // Only RSA is handled; any other enum constant ends in IllegalArgumentException.
        switch (method)
        {
            case RSA:
                return PkiUtils.encryptRSA(plainText, publicKey);
            default:
                throw new IllegalArgumentException("Unsupported encryption method: " + method);
        }
    }
    
    /* (non-Javadoc)
     * @see com.dralelor.beehive.core.capi.crypt.EncryptionMgr#getNextKeyRotationDate()
     */
    @Override
    public Date getNextKeyRotationDate()
    {
        Date activeKeyCreationDate = null;
        int activeKeyId = getActiveKeySerialNr();
        // A serial of zero or below is treated as no active key, which leads to a null result.
        if(activeKeyId > 0)
        {
            activeKeyCreationDate = keyMgr.getKeyId(activeKeyId).getCreationDate();
        }
        
        // With the default period of 12, the result is the creation date plus twelve months; a
        // null creation date or a period of zero gives null.
        return activeKeyCreationDate != null && encryptionKeyRenewalPeriod > 0 ? DateUtils.addMonths(activeKeyCreationDate, encryptionKeyRenewalPeriod) : null;
    }
    
    /* (non-Javadoc)
     * @see com.dralelor.beehive.core.capi.crypt.EncryptionMgr#getUsedKeySerialNumbers()
     */
    @Override
    public Collection<Integer> getUsedKeySerialNumbers() throws QueryException
    {
        Collection<Integer> usedKeySerialNumbers = new HashSet<Integer>();
        // Unions the serials reported by every registered DAO; serials reported by several DAOs
        // collapse into one entry.
        for (EncryptedObjectDAO encrObjDAO : getRegisteredEncryptedObjectDAOs()) 
        {
            usedKeySerialNumbers.addAll(encrObjDAO.getUsedKeySerialNumbers());
        }
        return usedKeySerialNumbers;
    }
        
    @Override
    public int getKeyUsageCount(int keySerialNr) throws QueryException
    {
        int usageCount = 0;
        for (EncryptedObjectDAO encrObjDAO : getRegisteredEncryptedObjectDAOs()) 
        {
            // Sums the counts from all DAOs, so a key used by two DAOs counts the usages of both.
            usageCount += encrObjDAO.getKeyUsageCount(keySerialNr);
        }
        return usageCount;
    }
    
    @Override
    public boolean isLegacyEncryptionUsed() throws QueryException
    {
        for (EncryptedObjectDAO encrObjDAO : getRegisteredEncryptedObjectDAOs()) 
        {
            // Stops at the first DAO that reports legacy encryption, so later DAOs are not
            // queried.
            if(encrObjDAO.isLegacyEncryptionUsed()) return true; //lazy break
        }
        return false;
    }
    
    /**
     * Appends '|' and four random characters, so "4111" becomes something like "4111|aB3x" and
     * equal inputs encrypt differently.
     */
    private String addSalt(String plainText)
	{
		StringBuilder sb = new StringBuilder(plainText);
		String salt = RandomHelper.getInstance().createMixedCaseRandomString(4, true);
		sb.append(SALT_SEPARATOR);
		sb.append(salt);
		return sb.toString();
	}

	private String removeSalt(String saltedPlainText)
	{
		// the salt is appended after the last separator
		int pos = saltedPlainText.lastIndexOf(SALT_SEPARATOR);
		String saltFreePlainText;
		// Cutting at the last separator keeps any '|' inside the data: "a|b|aB3x" gives "a|b".
		// Text without a separator is returned unchanged.
		if (pos >= 0)
		{
			saltFreePlainText = saltedPlainText.substring(0, pos);
		}
		else
		{
			saltFreePlainText = saltedPlainText;
		}
		return saltFreePlainText;
	}
    
    /**
     * Builds a cipher for the algorithm name a key reports, turning the checked lookup failures
     * into EncryptionKeyException.
     */
    private Cipher getCipher(String sunAlgorithmName)
	{
		if (sunAlgorithmName == null)
		{
			throw new NullPointerException(
					"getCipher: algorithm can't be null.");
		}
		try
		{
			return Cipher.getInstance(sunAlgorithmName);
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new EncryptionKeyException("No such algorithm: " + sunAlgorithmName, e);
		}
		catch (NoSuchPaddingException e)
		{
			throw new EncryptionKeyException("Padding error for: " + sunAlgorithmName, e);
		}
	}
    
    public void initialize()
    {
        File keyStoreDir = new File(FileUtils.getSharedataDirectoryAsFile(), EncryptionMgrImpl.KEYSTORE_SUBDIR);
        File keyHistory = new File(keyStoreDir, EncryptionMgrImpl.KEYHISTORY_NAME);
         
        try
        {
            // Creates the directory and an empty history file on first start; an IOException
            // aborts initialization with EncryptionKeyException.
            if(!keyHistory.exists())
            {
                keyHistory.getParentFile().mkdirs();
                keyHistory.createNewFile();
            }
        }
        catch (IOException e)
        {
            throw new EncryptionKeyException("Error creating key history file: " + keyHistory, e);
        }

        // KeyMgr is initialized with these locations before getInstance is called, and keyMgr is
        // set only after that succeeds.
        KeyMgr.initialize(keyStoreDir, keyHistory);
        keyMgr = KeyMgr.getInstance();
    }
    
    /*
     * (non-Javadoc)
     * @see com.dralelor.beehive.core.capi.crypt.EncryptionMgr#getKeyIdentifier(int)
     */
    @Override
    public String getKeyIdentifier(int keyId)
    {
        return keyMgr.getKeyIdentifier(keyId);
    }
    
    /*
     * (non-Javadoc)
     * @see com.dralelor.beehive.core.capi.crypt.EncryptionMgr#getKeyIds()
     */
    @Override
    public Set<KeyId> getKeyIds() 
    {
        return keyMgr.getKeyIds();
    }
    
    /*
     * (non-Javadoc)
     * @see com.dralelor.beehive.core.capi.crypt.EncryptionMgr#getKeySerials()
     */
    @Override
    public Set<Integer> getKeySerials() 
    {
        return keyMgr.getSerials();
    }
        
    // invokes the payment manager's check reflectively
    public void checkReencryptionContinueRequirered() 
    {
        try 
        {
            // The class is looked up by name at run time, its static getInstance is invoked, and
            // the no-argument check is called on the returned object; any failure, including an
            // absent class, is only logged.
            Class<?> paymentMgrClass = Class.forName("com.dralelor.beehive.bpc.internal.payment.PaymentMgrImpl");
            Method instance = paymentMgrClass.getMethod("getInstance", (Class[]) null);
            Object paymentMgr = instance.invoke(null, (Object[]) null);
            Method method = paymentMgrClass.getMethod("checkReencryptionContinueRequirered",  (Class[])null);
            method.invoke(paymentMgr, (Object[])null);
        } 
        catch (Exception ex) 
        {
            Logger.log(LogScope.ERROR, "core", this, "core.Exception", ex);
        }        
    }
    
	/* (non-Javadoc)
     * @see com.dralelor.beehive.core.capi.crypt.EncryptionMgr#encryptWithKey(java.lang.String, int)
     */
	@Override
	public String encryptWithKey(String plainData, int keySerialNr) throws EncryptionException
	{
		// A missing key throws here at once, unlike decryptWithKey, which counts missing keys and
		// rate-limits their logging.
		Key key = keyMgr.getKey(keySerialNr);

		if (key == null)
		{
			throw new EncryptionKeyException("Unable to get encryption key for serial number: " + keySerialNr);
		}

		// initialize cipher
		Cipher cipher = getCipher(key.getAlgorithm());
		
		// Salt is added before ciphering so that equal inputs give different ciphertexts;
		// decryptWithKey strips it again.
		String saltedPlainData = addSalt(plainData);

		// return the encrypted data Base64 encoded
		try
		{
			cipher.init(Cipher.ENCRYPT_MODE, key);
			// getBytes uses the platform default charset, and decryptWithKey rebuilds the string
			// with the default as well, so both sides must run with the same charset.
			String result = Base64
					.encode(cipher.doFinal(saltedPlainData.getBytes()));
			return result;
		}
		catch (InvalidKeyException e)
		{
			throw new EncryptionKeyException("Invalid Key.", e);
		}
		catch (IllegalBlockSizeException e)
		{
			throw new EncryptionKeyException("Illegal Block Size.", e);
		}
		catch (BadPaddingException e)
		{
			throw new EncryptionKeyException("Bad Padding.", e);
		}
	}

    /* (non-Javadoc)
     * @see com.dralelor.beehive.core.capi.crypt.EncryptionMgr#decryptWithKey(java.lang.String, int)
     */
    @Override
    public String decryptWithKey(String encryptedData, int keySerialNr) throws EncryptionException
    {
        // Null, empty or whitespace-only input is returned unchanged, without any key being looked
        // up.
        if(StringUtils.isBlank(encryptedData))
        {
        	return encryptedData;
        }
        
        Key key = keyMgr.getKey(keySerialNr);

        if (key == null)
        {
        	// The first miss records count 1 and throws EncryptionException. Misses two to ten
        	// return null and log WARN with the attempt number. The eleventh logs ERROR with "11.
        	// attempt" and the give-up note. Later misses return null and log at DEBUG without
        	// raising the count.
        	Integer failedCount = missingKeys.get(keySerialNr);
        	String msg = "No such key stored: " + keySerialNr;
        	
        	if (failedCount == null)
        	{
        		missingKeys.put(keySerialNr, 1);
        		throw new EncryptionException(msg);
        	}
        	else
        	{
        		final LogScope logScope;
        		if (failedCount > MAX_ERROR_LOG_MESSAGES_FOR_MISSING_KEY)
        		{
        			logScope = LogScope.DEBUG;
        		}
        		else if (failedCount == MAX_ERROR_LOG_MESSAGES_FOR_MISSING_KEY)
        		{
        			missingKeys.put(keySerialNr, ++failedCount);
          			logScope = LogScope.ERROR;
          			msg = msg + " ( " + failedCount + ". attempt)";
          			msg = msg + ". Giving up further logging to error log for this key.";
        		}
        		else
        		{
        			missingKeys.put(keySerialNr, ++failedCount);
        			logScope = LogScope.WARN;
        			msg = msg + " ( " + failedCount + ". attempt)";
        		}
        		Logger.log(logScope, "core.security", this, msg);
                return null;
        	}
        }
        else if (missingKeys.containsKey(keySerialNr))
        {
        	missingKeys.remove(keySerialNr);
        }

        Cipher cipher = getCipher(key.getAlgorithm());

        // Cipher failures surface as EncryptionException here, rather than the
        // EncryptionKeyException used by encryptWithKey.
        byte[] encrypted = Base64.decode(encryptedData);
        byte[] plain;
        try
        {
            cipher.init(Cipher.DECRYPT_MODE, key);
            plain = cipher.doFinal(encrypted);
        }
        catch (InvalidKeyException e)
        {
            throw new EncryptionException("Invalid Key.", e);
        }
        catch (IllegalBlockSizeException e)
        {
            throw new EncryptionException("Illegal Block Size.", e);
        }
        catch (BadPaddingException e)
        {
            throw new EncryptionException("Bad Padding.", e);
        }

        // The bytes are decoded with the platform default charset, matching how encryptWithKey
        // produced them.
        String saltedPlainText = new String(plain);

        return removeSalt(saltedPlainText);
    }
    
    /*
     * (non-Javadoc)
     * @see com.dralelor.beehive.core.capi.crypt.EncryptionMgr#encryptPasswordForExport(com.dralelor.beehive.core.capi.domain.meta.ObjectAttributeDefinition, java.lang.String)
     */
    @Override
    public String encryptPasswordForExport(ObjectAttributeDefinition definition, String plainTextPassword)
    {
        NullArgumentException.assertArgs("EncryptionMgrImpl.encryptPassword", definition, plainTextPassword);
        
        // The key depends only on realm ID, type and attribute, so import succeeds only where
        // these match the exporting side.
        Key key = passwordEncryptionKey(definition);
        Cipher aesCipher = passwordEncryptionCipher(key, Cipher.ENCRYPT_MODE);
        
        // The UUID string is split at index 13 and its halves wrap the password, as "<first
        // 13>|secret|<rest>". decryptPasswordForImport rejects the result unless the two halves
        // together are 26 characters from the Base64 set.
        String salt = UUIDMgr.getInstance().createUUIDString();
        String saltedPassword = salt.substring(0, 13) + '|' + plainTextPassword + '|' + salt.substring(13);
               
        byte[] cipherTextBytes;
        try 
        {
            // Padding and block-size errors are wrapped in unchecked RuntimeException, so callers
            // need no checked handling.
            cipherTextBytes = aesCipher.doFinal(saltedPassword.getBytes());
        }
        catch (BadPaddingException ex)
        {
            throw new RuntimeException(ex);
        }
        catch (IllegalBlockSizeException ex) 
        {
            throw new RuntimeException(ex);
        }
        
        return Base64.encode(cipherTextBytes);
    }

        
    @Override
    public String decryptPasswordForImport(ObjectAttributeDefinition definition, String cipherTextPassword)
    {
        NullArgumentException.assertArgs("EncryptionMgrImpl.decryptPassword", definition, cipherTextPassword);
 
        Key key = passwordEncryptionKey(definition);
        Cipher aesCipher = passwordEncryptionCipher(key, Cipher.DECRYPT_MODE);
        
        // make sure that the string is in base64 character set and is of valid length
        if(!Base64.inCharacterSet(cipherTextPassword)) return null; 
        if(!Base64.validRealLength(cipherTextPassword.getBytes())) return null;
        
        byte[] cipherTextBytes = Base64.decode(cipherTextPassword.getBytes());
        
        String saltedPlainText;
        try
        {
            // Malformed input yields null rather than an exception; this covers wrong characters
            // or length, and a wrong key that shows up as a padding error.
            byte[] saltedPlainTextBytes = aesCipher.doFinal(cipherTextBytes);
            saltedPlainText = new String(saltedPlainTextBytes);
        }
        catch (BadPaddingException ex) 
        {
            return null;
        }
        catch (IllegalBlockSizeException ex)
        {
            return null;
        }
        
        // now extract the plain password
        int leftIndex = saltedPlainText.indexOf("|");
        int rightIndex = saltedPlainText.lastIndexOf("|");
        
        // Using the first and last '|' lets a password contain '|' itself: "s1|a|b|s2" yields
        // "a|b". Fewer than two separators yields null.
        if((leftIndex != -1) && (leftIndex != rightIndex))
        {
            String salt = saltedPlainText.substring(0, leftIndex) + saltedPlainText.substring(rightIndex + 1);
            // The two salt parts must total 26 characters and use only Base64 characters, which
            // also keeps '|' out of the salt.
            if(salt.length() != 26) return null;
            if(!Base64.inCharacterSet(salt)) return null;
            return saltedPlainText.substring(leftIndex + 1, rightIndex);
        }
        else
        {
            return null;
        }
    }

    @Override
    public void handleEvent(Serializable anEvent, String channel) 
    {
        //try to refresh active key id
        if(REENCRYPT_SCOPE_CHANNEL.equals(channel)) 
        {
            // Other event types, and events on other channels, are ignored.
            if(anEvent instanceof ActiveKeyChangeEvent)
            {
                ActiveKeyChangeEvent ev = (ActiveKeyChangeEvent) anEvent;
                try 
                {
                    int newActiveKeySerial = ev.getActiveKeySerial();
                    
                    // retry until the refreshed active key is the one from the event or a newer one
                    int counter = 1;
                    // Polls KeyMgr every 30 seconds until it reports the event's serial or a
                    // higher one, blocking the delivering thread meanwhile. For an event serial of
                    // 5, a refresh returning 4 sleeps once, and the next returning 5 ends the
                    // loop.
                    while(keyMgr.refreshAndGetActiveKeySerial() < newActiveKeySerial)
                    {
                        // log failed attempt
                        Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1", "EncryptionMgrImpl: " + counter++ + ". attempt to get new keyID failed, sleeping for a while before retrying ...");
                        Thread.sleep(30000); // 30 secs
                    }
                }
                catch (Exception ex)
                {
                    // An interrupt during the sleep or a KeyMgr failure ends the wait; it is only
                    // logged.
                    Logger.log(LogScope.ERROR, "core", this, "core.Exception", ex);
                    return;
                }
            }
        }
        
    }
    
    /**
     * Derives the key by hashing, with SHA-256, the realm ID, the object class (plus ":" and the
     * object type for custom types) and the attribute ID.
     */
    private Key passwordEncryptionKey(ObjectAttributeDefinition attrDef)
    {
        ObjectTypeDefinition typeDef = attrDef.getTypeDefinition();
        String typeName =  LegacyUtils.safeGet(typeDef.getObjectClass());
        
        if (typeDef.isCustomType()) 
        {
            typeName += ":" + LegacyUtils.safeGet(typeDef.getObjectType());
        }
        
        String raw = ServerEnvironment.getInstance().getRealmID() + typeName + LegacyUtils.safeGet(attrDef.getID());
        MessageDigest digest;
        
        try 
        {
            digest = MessageDigest.getInstance("SHA-256");
        }
        catch (NoSuchAlgorithmException ex) 
        {
            throw new RuntimeException("SHA-256 algorithm not supported on this system");
        }
        
        digest.update(raw.getBytes());
        // SHA-256 yields 32 bytes, so the result is a 256-bit AES key.
        return new SecretKeySpec(digest.digest(), "AES");        
    }
    
    private Cipher passwordEncryptionCipher(Key key, int cipherMode)
    {
        Cipher aesCipher;
        try 
        {
            // "AES" alone leaves mode and padding to the provider's defaults, so export and import
            // must run with the same provider defaults.
            aesCipher = Cipher.getInstance("AES");
        }
        catch (NoSuchAlgorithmException ex)
        {
            throw new RuntimeException(ex);
        }
        catch (NoSuchPaddingException ex) 
        {
            throw new RuntimeException(ex);
        }
        
        try
        {
            // The cipher is returned already initialized in the requested mode, ready for a single
            // doFinal.
            aesCipher.init(cipherMode, key);
        }
        catch (InvalidKeyException ex)
        {
            throw new RuntimeException(ex);
        }
        
        return aesCipher;
    }

}
