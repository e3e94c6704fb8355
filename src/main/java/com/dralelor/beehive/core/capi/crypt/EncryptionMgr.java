package com.dralelor.beehive.core.capi.crypt;

import com.dralelor.beehive.core.capi.domain.meta.ObjectAttributeDefinition;
import com.dralelor.beehive.core.capi.search.QueryException;

import java.util.Collection;
import java.util.Date;
import java.util.Set;

/**
 * Interface for a instance specific Encryption Manager.
 * 
 *
 */
public interface EncryptionMgr
{
    public enum PkiEncryptionMethod
    {
        RSA;
    }

    /**
     * Constants for the registry lookup name and the key-renewal setting, which defaults to 12
     * when unset.
     */
    public static final String REGISTRY_NAME                             = "EncryptionMgr";
    public static final String APPPROP_KEY_RENEWAL_PERIOD                = "dralelor.encryption.pi.KeyRenewalPeriod";
    public static final int    APPPROP_DEFAULT_KEY_RENEWAL_PERIOD        = 12; 

    /**
     * Registered DAOs are what key-usage questions are asked of.
     */
    void registerEncryptedObjectDAO( EncryptedObjectDAO encryptedObjectDAO );
    Collection<EncryptedObjectDAO> getRegisteredEncryptedObjectDAOs();
    
    /**
     * Serial of the key used for new encryption; activateNewKey replaces it.
     */
    int getActiveKeySerialNr();
    void activateNewKey();

    String getKeyIdentifier( int keySerialNr );
    Set<KeyId> getKeyIds();
    Set<Integer> getKeySerials();
    /**
     * One call keeps the given serials and removes the rest, the other removes exactly the given
     * serials; both return strings for the keys affected.
     */
    Collection<String> removeAllOtherKeys( Set<Integer> keySerialNrs );
    Collection<String> removeKeys( Set<Integer> keySerialNrs );

    /**
     * Returns next date when active encryption key should be rotated (new key creation date + some configured time span).
     * 
     * If there is no valid configured key to use then current date is returned.
     * 
     * @return date when the current active key should be rotated
     */
    Date getNextKeyRotationDate();
    
    /**
     * Encrypts a string with the given PKI encryption method and key.
     * 
     * @param pkiEncryptionMethod encryption method
     * @param keyId id of key to use
     * @param plainValue string to encrypt
     * @return encrypted string
     */
    String encryptString( PkiEncryptionMethod pkiEncryptionMethod, String keyId, String plainValue );

    /**
     * ekid is a key serial; KeySerialConstants gives the legacy and masked values.
     */
    String decryptWithKey( String encrString, int ekid ) throws EncryptionException;

    /**
     * Encrypts passed string using key with passed serial number.
     * Must support ekid equal to {@link KeySerialConstants#KEY_SERIAL_LEGACY} by using legacy key.
     * 
     * @param plainValue string to encrypt
     * @param ekid key serial number to use 
     * @return encrypted string, null in case value cannot be encrypted
     */
    String encryptWithKey( String plainValue, int ekid ) throws EncryptionException;

    /**
     * Returns
     * {@link Password#getId()}#{@link #encryptWithKey(String, int)}((
     * {@link Password#getClearTextValue()}, {@link Password#getEkid())
     * <p>
     * The string inserted into the database as a result of the value returned is a stored password.
     * 
     * @param attr the {@link Password} attribute
     * @param value clear text value to encrypt
     * @return encryption result
     */
    String encryptPasswordForExport( ObjectAttributeDefinition attr, String value );

    /**
     * Returns the clear text password from the passed string, which is expected to contain a stored password.
     * <p>
     * Parsing of a string containing a stored password is done by the actual attribute type itself.
     * 
     * @see Password#importPasswordAttributeValue(String)
     * 
     * @param attr the {@link Password} attribute
     * @param value the string with the stored password. 
     * @return the password value parsed from the source value
     */
    String decryptPasswordForImport( ObjectAttributeDefinition attr, String value );

    /**
     * These three usage queries match the ones on EncryptedObjectDAO.
     */
    Collection<Integer> getUsedKeySerialNumbers() throws QueryException;
    int getKeyUsageCount( int keySerialNr ) throws QueryException;
    boolean isLegacyEncryptionUsed() throws QueryException;
}
